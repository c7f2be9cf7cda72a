package de.braretix.onx.usergroup.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Collection;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;

/**
 * Mybatis mapper for user groups.
 */
@Mapper
@ParametersAreNonnullByDefault
public interface UserGroupMapper {
    /**
     * Upserts a user group.
     *
     * @param id                     the ID of the user group
     * @param name                   the name of the user group
     * @param tenantId               the tenant ID of the user group
     * @param isAllTenantUsersGroup  whether the group contains all users of the tenant
     */
    @Insert({"INSERT INTO user_group (id, name, tenant_id, is_all_tenant_users_group) ",
            "VALUES (#{id}, #{name}, #{tenantId}, #{isAllTenantUsersGroup}) ",
            "ON CONFLICT(id) DO UPDATE SET tenant_id = #{tenantId}, name = #{name}, is_all_tenant_users_group = #{isAllTenantUsersGroup}"

    })
    void upsertUserGroup(@Param("id") final UserGroupId id, @Param("name") final String name,
                         @Param("tenantId") final TenantId tenantId,
                         @Param("isAllTenantUsersGroup") final boolean isAllTenantUsersGroup);

    /**
     * Inserts a member into a user group.
     *
     * @param groupId  the ID of the user group
     * @param personId the ID of the person to add to the group
     */
    @Insert("INSERT INTO user_group_member (user_group_id, person_id) VALUES (#{groupId}, #{personId})  ON CONFLICT(user_group_id, person_id) DO NOTHING")
    void insertUserGroupMember(@Param("groupId") final UserGroupId groupId,
                               @Param("personId") final PersonId personId);

    /**
     * Deletes a user group.
     *
     * @param id the ID of the user group to delete
     */
    @Delete("DELETE FROM user_group WHERE id=#{id}")
    void deleteUserGroup(@Param("id") final UserGroupId id);

    /**
     * Deletes a member from a user group.
     *
     * @param groupId  the ID of the user group
     * @param personId the ID of the person to remove
     */
    @Delete("DELETE FROM user_group_member WHERE user_group_id=#{groupId} AND person_id=#{personId}")
    void deleteUserGroupMember(@Param("groupId") final UserGroupId groupId,
                               @Param("personId") final PersonId personId);

    /**
     * Looks up a UserGroup given its id.
     *
     * @param userGroupId the id of the UserGroup to look up
     * @return the UserGroup or null if not found
     */
    @Select("SELECT ug.id, ug.name, ug.tenant_id, ug.is_all_tenant_users_group FROM user_group ug WHERE ug.id = #{userGroupId}")
    @ResultType(value = UserGroup.class)
    UserGroup getUserGroupById(UserGroupId userGroupId);

    /**
     * Finds all PersonIds that are members of the given user groups.
     *
     * @param userGroupIds the ids of the user groups
     * @return the PersonIds that are members of the user groups
     */
    @Select({"<script>", "SELECT ugm.person_id FROM user_group_member ugm ",
            "WHERE ugm.user_group_id IN (<foreach collection='userGroupIds' item='i' separator=','>#{i}</foreach>)",
            "</script>"})
    @ResultType(value = PersonId.class)
    Set<PersonId> getUserGroupMembers(@Param("userGroupIds") Collection<UserGroupId> userGroupIds);
}
