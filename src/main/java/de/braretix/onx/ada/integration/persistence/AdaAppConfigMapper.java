/*
 * Declares the MyBatis SQL mapping for three tables: core_app_config, external_app_config and
 * app_home_screen_position. Placements live in app_placement. Config reads join each app with its
 * position row and return only active apps, in ascending position. Config writes are upserts keyed
 * on id. Position and placement rows are plain inserts, removed by app id or tenant. External app
 * clients are converted to and from one VARCHAR column by AdaExternalAppSettingsClientTypeHandler.
 */
package de.braretix.onx.ada.integration.persistence;

import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.ada.model.AdaExternalAppConfigClient;
import de.braretix.onx.ada.model.AppPlacementType;
import de.braretix.onx.ada.model.DBAdaAppConfigPlacement;
import de.braretix.onx.ada.model.DBAdaCoreAppConfig;
import de.braretix.onx.ada.model.DBAdaExternalAppConfig;
import de.braretix.onx.ada.model.OpenUrlIn;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.permission.client.model.Role;

import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;

@Mapper
@ParametersAreNonnullByDefault
public interface AdaAppConfigMapper {

  /**
   * The inner JOIN means a core app with no app_home_screen_position row is not returned, even
   * when active. Only rows with active = 't' and the given tenant are read. Columns map onto
   * DBAdaCoreAppConfig through the result type.
   */
  @Select({
      "<script>",
      "SELECT "
          + "a.id, a.tenant_id, a.app_color, a.home_screen_app_color, a.active,"
          + " pos.position, "
          + "a.app, a.icon_id, a.icon_default_url, a.name ",
      "FROM core_app_config a "
          + "JOIN app_home_screen_position pos ON a.id = pos.app_id "
          + "WHERE a.tenant_id=#{tenantId} AND a.active = 't' ORDER BY pos.position ASC",
      "</script>"
  })
  @ResultType(DBAdaCoreAppConfig.class)
  List<DBAdaCoreAppConfig> getAdaCoreAppConfigs(TenantId tenantId);

  /**
   * UNION ALL checks both config tables at once. One matching row yields the literal 1, read as
   * Boolean true. No row yields null, which the DAO converts to false.
   */
  @Select({
      "<script>",
      "SELECT 1 FROM ("
          + "SELECT id FROM core_app_config cac UNION ALL SELECT id FROM external_app_config eac"
          + ") apps "
          + "WHERE id=#{appId}",
      "</script>"
  })
  @CheckForNull
  Boolean appExists(AdaAppId appId);

  /**
   * The result object is built through its constructor. The arguments are matched by column name
   * from SELECT * in this exact order, so it must follow DBAdaExternalAppConfig's constructor
   * signature.
   */
  @ConstructorArgs({
      // id = true marks the id column as the row identifier MyBatis uses when grouping result
      // rows.
      @Arg(javaType = AdaAppId.class, column = "id", id = true),
      @Arg(javaType = TenantId.class, column = "tenant_id"),
      @Arg(javaType = String.class, column = "name"),
      @Arg(javaType = String.class, column = "url"),
      @Arg(javaType = String.class, column = "home_screen_app_color"),
      @Arg(javaType = int.class, column = "position"),
      @Arg(javaType = OpenUrlIn.class, column = "open_url_in"),
      @Arg(javaType = boolean.class, column = "active"),
      @Arg(javaType = DriveDocumentId.class, column = "icon_id"),
      @Arg(javaType = String.class, column = "icon_default_url"),
      @Arg(
          javaType = Set.class,
          column = "clients",
          typeHandler = AdaExternalAppSettingsClientTypeHandler.class
      )
  })
  @Select({
      "<script>",
      "SELECT * "
          + "FROM external_app_config a JOIN app_home_screen_position pos "
          + "ON a.id = pos.app_id "
          + "WHERE a.tenant_id=#{tenantId} AND a.active = 't' "
          + "ORDER BY pos.position ASC",
      "</script>"
  })
  @ResultType(DBAdaExternalAppConfig.class)
  List<DBAdaExternalAppConfig> getAdaExternalAppConfigs(TenantId tenantId);


  /**
   * On an id conflict every column is overwritten, including tenant_id. An upsert with an existing
   * id can therefore move that config to another tenant. The icon parameter may be null and is
   * bound as such.
   */
  @Insert({
      "INSERT INTO core_app_config"
          + " (id, tenant_id, app, app_color, active, icon_id, icon_default_url, name, "
          + "home_screen_app_color) "
          + "VALUES (#{id}, #{tenantId}, #{app}, #{appColor}, #{active}, #{icon}, #{iconDefaultUrl}, "
          + "#{name}, #{homeScreenAppColor}) ",
      "ON CONFLICT(id) DO UPDATE SET tenant_id = #{tenantId}, app = #{app}, app_color = #{appColor}, "
          + "active = #{active}, icon_id = #{icon}, ",
      "icon_default_url = #{iconDefaultUrl}, name = #{name}, home_screen_app_color = #{homeScreenAppColor}"
  })
  void upsertCoreAppConfig(
      @Param("id") final AdaAppId id,
      @Param("tenantId") final TenantId tenantId,
      @Param("app") final CoreApp app,
      @Param("appColor") final String appColor,
      @Param("homeScreenAppColor") final String homeScreenAppColor,
      @Param("active") final boolean active,
      @Nullable @Param("icon") final DriveDocumentId icon,
      @Param("iconDefaultUrl") final String iconDefaultUrl,
      @Param("name") final String name);


  /**
   * The clients set is written through the custom type handler as VARCHAR in both the insert and
   * the update branches. It is read back through the same handler in getAdaExternalAppConfigs.
   */
  @Insert({
      "INSERT INTO external_app_config (id, tenant_id, name, url, home_screen_app_color, "
          + "open_url_in, active, icon_id, icon_default_url, clients) ",
      "VALUES (#{id}, #{tenantId}, #{name}, #{url}, #{homeScreenAppColor}, #{openUrlIn}, #{active}, "
          + "#{icon}, #{iconDefaultUrl}, ",
      "#{clients, typeHandler="
          + "de.braretix.onx.ada.integration.persistence.AdaExternalAppSettingsClientTypeHandler, "
          + "jdbcType=VARCHAR} ) ",
      "ON CONFLICT(id) DO UPDATE SET tenant_id = #{tenantId}, name = #{name}, url = #{url}, "
          + "home_screen_app_color = #{homeScreenAppColor}, open_url_in = #{openUrlIn}, "
          + "active = #{active}, icon_id = #{icon}, icon_default_url = #{iconDefaultUrl}, ",
      "clients = #{clients, typeHandler="
          + "de.braretix.onx.ada.integration.persistence.AdaExternalAppSettingsClientTypeHandler, "
          + "jdbcType=VARCHAR}"
  })
  void upsertExternalAppConfig(
      @Param("id") final AdaAppId id,
      @Param("tenantId") final TenantId tenantId,
      @Param("name") final String name,
      @Param("url") final String url,
      @Param("homeScreenAppColor") final String homeScreenAppColor,
      @Param("openUrlIn") final OpenUrlIn openUrlIn,
      @Param("active") final boolean active,
      @Nullable @Param("icon") final DriveDocumentId icon,
      @Param("iconDefaultUrl") final String iconDefaultUrl,
      @Param("clients") final Set<AdaExternalAppConfigClient> clients
  );

  @Delete({
      "<script>", "DELETE FROM external_app_config WHERE id=#{id}", "</script>"
  })
  void deleteExternalAppConfig(@Param("id") final AdaAppId id);

  @Delete({
      "<script>", "DELETE FROM core_app_config WHERE id=#{id}", "</script>"
  })
  void deleteCoreAppConfig(@Param("id") final AdaAppId id);

  /**
   * Removes the position row for one app. The DAO calls this before deleting the app's config row.
   */
  @Delete({"<script>", "DELETE FROM app_home_screen_position WHERE app_id=#{id}", "</script>"})
  void deleteAppConfigPosition(@Param("id") final AdaAppId id);

  /**
   * Clears every position row of a tenant so that saveAppConfigPosition can write a fresh layout.
   */
  @Delete({"<script>", "DELETE FROM app_home_screen_position WHERE tenant_id=#{tenantId}", "</script>"})
  void deleteAllAppConfigPositionsByTenant(@Param("tenantId") final TenantId tenantId);

  /**
   * Inserts without an ON CONFLICT clause. A second call for the same app adds another row or
   * fails, depending on table constraints.
   */
  @Insert({
      "<script>",
      "INSERT INTO app_home_screen_position (app_id, position, tenant_id) VALUES (#{id}, #{position}, #{tenantId})",
      "</script>"
  })
  void saveAppConfigPosition(
      @Param("id") final AdaAppId id,
      @Param("position") int position,
      @Param("tenantId") final TenantId tenantId
  );

  /**
   * Removes all placements of an app across every role and type.
   */
  @Delete({"<script>", "DELETE FROM app_placement WHERE app_id=#{appId}", "</script>"})
  void deleteAllAppConfigPlacementsByAppId(@Param("appId") final AdaAppId appId);

  @Insert({
      "<script>",
      "INSERT INTO app_placement (app_id, role, type, tenant_id) VALUES (#{id}, #{role}, #{type}, #{tenantId})",
      "</script>"
  })
  void saveAppConfigPlacement(
      @Param("id") final AdaAppId id,
      @Param("role") final Role role,
      @Param("type") final AppPlacementType type,
      @Param("tenantId") final TenantId tenantId
  );

  /**
   * The query has no ORDER BY, so the set's iteration order is not defined by the SQL. Rows come
   * back for the tenant in every role and type.
   */
  @Select({
      "<script>",
      "SELECT a.app_id, a.role, a.type, a.tenant_id FROM app_placement a WHERE a.tenant_id=#{tenantId}",
      "</script>"
  })
  @ResultType(DBAdaAppConfigPlacement.class)
  Set<DBAdaAppConfigPlacement> getAppConfigPlacementsForTenant(
      @Param("tenantId") final TenantId tenantId
  );

}
