package de.braretix.onx.mybatis.typehandler;

import com.ellebex.toro.mybatis.toolbox.type.StringBasedTypeHandler;

import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.type.MappedTypes;

/**
 * A generic string based type handler that uses the id of {@link StringId} AdaAppIds.
 */
@ParametersAreNonnullByDefault
@MappedTypes(AdaAppId.class)
public class StringIdTypeHandler<ID extends StringId> extends StringBasedTypeHandler<ID> {
	
	/**
	 * MyBatis passes the mapped class, such as AdaAppId. The column holds the value of
	 * StringId.getId.
	 */
	public StringIdTypeHandler(final Class<ID> clz) {
		super(clz, StringId::getId);
	}
	
}
