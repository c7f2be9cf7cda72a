package de.braretix.onx.person.business;

/**
 * A command that creates a new person.
 */
public abstract class PersonInsertCommand implements PersonCommand {

  @Override
  public final void accept(final PersonCommandVisitor visitor) {
    visitor.visit(this);
  }
}
