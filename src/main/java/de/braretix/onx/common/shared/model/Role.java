/*
 * Role combines Authority and AuthorityCreator and adds a name-extracting function plus a visitor
 * for dispatching on the kind of static role. RoleVisitor has one callback per role kind.
 * DefaultRoleVisitor sends all four callbacks to visitDefault, so a subclass implements that one
 * fallback and overrides only the callbacks it needs to treat differently.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.authorization.business.StaticPermissionRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public interface Role extends Authority, AuthorityCreator{
	/**
	 * Reads getName through applySafe, for mapping collections of roles to their names.
	 */
	public static final Function<Role, String> TO_NAME = new NullPermeableFunction<Role, String>(){
		@Override
		protected String applySafe(final Role input) {
			return input.getName();
		}
	};

	@ParametersAreNonnullByDefault
	public interface RoleVisitor<T> {
		@Nonnull
		T visitAll(StaticRole role);

		@Nonnull
		T visitLoggedIn(StaticRole role);

		@Nonnull
		T visitProfileOwner(StaticRole role);

		@Nonnull
		T visitPermissionRole(StaticPermissionRole role);
	}

	@ParametersAreNonnullByDefault
	public abstract static class DefaultRoleVisitor<T> implements RoleVisitor<T> {
		@Override
		public T visitAll(final StaticRole role) {
			return visitDefault(role);
		}

		@Override
		public T visitLoggedIn(final StaticRole role) {
			return visitDefault(role);
		}

		@Override
		public T visitProfileOwner(final StaticRole role) {
			return visitDefault(role);
		}

		@Override
		public T visitPermissionRole(final StaticPermissionRole role) {
			// This compiles only because StaticPermissionRole is assignable to StaticRole, so
			// permission roles also reach the shared fallback.
			return visitDefault(role);
		}

		@Nonnull
		protected abstract T visitDefault(StaticRole input);
	}
}
