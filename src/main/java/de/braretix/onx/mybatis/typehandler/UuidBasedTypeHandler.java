/*
 * Generic handler for UUID-based ids, declared for TenantId and UserGroupId. It hands the concrete
 * id class and AbstractUUIDBasedId::getId to the UUIDBasedTypeHandler superclass.
 */
package de.braretix.onx.mybatis.typehandler;

import com.ellebex.toro.mybatis.toolbox.type.UUIDBasedTypeHandler;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.usergroup.model.UserGroupId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.type.MappedTypes;

@ParametersAreNonnullByDefault
@MappedTypes({TenantId.class, UserGroupId.class})
public class UuidBasedTypeHandler<ID extends AbstractUUIDBasedId> extends UUIDBasedTypeHandler<ID> {

	// The Class parameter lets MyBatis create one instance for each type listed in MappedTypes.
	public UuidBasedTypeHandler(final Class<ID> clz) {
		super(clz, AbstractUUIDBasedId::getId);
	}
	
}
