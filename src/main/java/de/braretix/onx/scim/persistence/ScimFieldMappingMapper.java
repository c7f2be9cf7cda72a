package de.braretix.onx.scim.persistence;

import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mybatis.typehandler.SetMultimapToJsonTypeHandler;
import de.braretix.onx.scim.persistence.model.DbFieldMapping;

import java.time.Instant;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;

/**
 * MyBatis mapper over import_fieldmapping, where a tenant can have several rows, one per version.
 */
@Mapper
@ParametersAreNonnullByDefault
public interface ScimFieldMappingMapper {

  /**
   * created_at is not supplied, so its value comes from the database. The mapping is written
   * through the SetMultimap JSON type handler and cast to jsonb in SQL.
   */
  @Insert("INSERT INTO import_fieldmapping " +
          "    (tenant_id, version, mapping, created_by) " +
          "    VALUES " +
          "    (#{tenantId}, " +
          "    #{version}, " +
          "    #{mapping, typeHandler=de.braretix.onx.mybatis.typehandler.SetMultimapToJsonTypeHandler}::jsonb, " +
          "    #{createdBy})")
  void insertFieldMapping(
          @Param("version") final int version,
          @Param("tenantId") final TenantId tenantId,
          @Param("mapping") final SetMultimap<String, String> mapping,
          @Param("createdBy") final PersonId createdBy
  );

  /**
   * offset counts back from the tenant's highest version and requires the exact version max -
   * offset. For versions 1, 2 and 5, offset 0 returns version 5. Offset 1 looks for version 4,
   * finds no row, and returns null.
   */
  @Select("SELECT a.tenant_id, a.version, a.mapping, a.created_at, a.created_by " +
          "FROM import_fieldmapping a " +
          "INNER JOIN ( " +
          "    SELECT tenant_id, max(version) max_version " +
          "    FROM import_fieldmapping " +
          "    GROUP BY tenant_id " +
          ") b ON a.tenant_id = b.tenant_id AND a.version = b.max_version - #{offset} " +
          "WHERE a.tenant_id = #{tenantId}")
  @ConstructorArgs({
          // The argument order must match the parameter order of the DbFieldMapping constructor.
          @Arg(javaType = TenantId.class, column = "tenant_id"),
          @Arg(javaType = int.class, column = "version"),
          @Arg(javaType = SetMultimap.class, column = "mapping", typeHandler = SetMultimapToJsonTypeHandler.class),
          @Arg(javaType = Instant.class, column = "created_at"),
          @Arg(javaType = PersonId.class, column = "created_by")
  })
  @ResultType(DbFieldMapping.class)
  @CheckForNull
  DbFieldMapping findByTenantId(@Param("tenantId") final TenantId tenantId, @Param("offset") final int offset);

  /**
   * Finds the current field mappings for a tenant.
   *
   * @param tenantId The tenant to find the current field mappings for.
   * @return The database field mappings for a tenant.
   */
  @CheckForNull
  default DbFieldMapping findCurrentByTenantId(final TenantId tenantId) {
    return findByTenantId(tenantId, 0);
  }

  /**
   * Finds the previous field mappings for a tenant.
   *
   * @param tenantId The tenant to find the previous field mappings for.
   * @return The database field mappings for a tenant.
   */
  @CheckForNull
  default DbFieldMapping findPreviousByTenantId(final TenantId tenantId) {
    // "Previous" means exactly max version - 1, not the next lower version that is stored.
    return findByTenantId(tenantId, 1);
  }

  /**
   * MAX over zero rows yields NULL, hence the nullable Integer.
   */
  @Select("SELECT MAX(version) FROM import_fieldmapping WHERE tenant_id = #{tenantId}")
  @CheckForNull
  Integer findLatestVersion(final TenantId tenantId);

  /**
   * Finds the currently active version of the FieldMapping for the tenant.
   *
   * @param tenantId The {@link TenantId} to retrieve the active version for.
   * @return The currently active version of the FieldMapping for the tenant or <code>0</code> if no Fieldmapping is set up for the tenant.
   */
  default int latestVersion(final TenantId tenantId) {
    Integer latestVersion = findLatestVersion(tenantId);

    return latestVersion == null ? 0 : latestVersion;
  }
}
