/*
 * Pairs an EntityBadge with an immutable sorted set of EntityMemberRole values. Both are set once
 * in the constructor and exposed through plain getters.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSortedSet;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class EntityBadgeWithRole implements Serializable {
	private static final long serialVersionUID = 1L;
	private EntityBadge _badge;
	private ImmutableSortedSet<EntityMemberRole> _roles;

	public EntityBadgeWithRole(@Nonnull final EntityBadge badge, @Nonnull ImmutableSortedSet<EntityMemberRole> roles) {
		_badge = badge;
		_roles = roles;
	}

	@Nonnull
	public EntityBadge getBadge() {
		return _badge;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("badge", _badge)
			.add("roles", _roles)
			.toString();
	}

	@Nonnull
	public ImmutableSortedSet<EntityMemberRole> getRoles() {
		return _roles;
	}

	/**
	 * Leaves both fields null, so getBadge and getRoles return null for an instance built this
	 * way.
	 */
	@SuppressWarnings("deprecation")
	@Deprecated
	public EntityBadgeWithRole() {
	}
}
