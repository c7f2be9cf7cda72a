package de.braretix.onx.person.business;

/**
 * A command that changes a stored person.
 */
public abstract class PersonUpdateCommand implements PersonCommand {

  @Override
  public final void accept(final PersonCommandVisitor visitor) {
    visitor.visit(this);
  }
}
