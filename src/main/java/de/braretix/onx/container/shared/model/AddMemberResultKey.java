package de.braretix.onx.container.shared.model;

/**
 * Key for {@link AddMemberResult#getResult()}
 *
 * <ul>
 * <li>{@link #MEMBER_ADDED}: Member added</li>
 * <li>{@link #ALREADY_MEMBER}: Person is already a member just select it</li>
 * </ul>
 */
public enum AddMemberResultKey {

  MEMBER_ADDED,

  ALREADY_MEMBER

}
