/*
 * Two administration roles, each carrying a fixed order value (ADMIN 6, CO_ADMIN 5) and sending a
 * role visitor to its own visit method. getName reports the enum constant name.
 */
package de.braretix.onx.container.shared.model;

enum AdminstrationWorkflowRole implements EntityMemberWorkflowRole {

  ADMIN(6) {

    @Override
    public <T> T accept(final EntityMemberRole.Visitor<T> visitor) {
      return visitor.visitAdmin();
    }

  },

  CO_ADMIN(5) {

    @Override
    public <T> T accept(final EntityMemberRole.Visitor<T> visitor) {
      return visitor.visitCoAdmin();
    }

  };

  private final int _order;

  private AdminstrationWorkflowRole(final int order) {
    this._order = order;
  }

  @Override
  public int getOrder() {
    return _order;
  }

  @Override
  public String getName() {
    return name();
  }

}
