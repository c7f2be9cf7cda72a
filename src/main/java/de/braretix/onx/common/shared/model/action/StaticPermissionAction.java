package de.braretix.onx.common.shared.model.action;

/**
 * Actions checked against the permissions READ, WRITE and MANAGE (e.g. on a tenant).
 */
public enum StaticPermissionAction implements Action {
  READ,
  WRITE,
  MANAGE;

  @Override
  public String getName() {
    return name();
  }
}
