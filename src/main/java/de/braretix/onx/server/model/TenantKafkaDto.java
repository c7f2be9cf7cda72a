/*
 * Describes a tenant (its name, colours, logo, managers and per-app settings) and turns it into a
 * JSON string. Instances come only from the nested Builder, whose setters chain and whose build
 * copies the collected values into the private constructor. toTopicJson then writes the fields
 * with org.json. A tenant id must be set before toTopicJson is called, because it dereferences the
 * id.
 */
package de.braretix.onx.server.model;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.CoreApp;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.json.JSONArray;
import org.json.JSONObject;

@ParametersAreNonnullByDefault
public final class TenantKafkaDto {
	private final TenantId _tenantId;
	private final String _name;
	private final String _globalHighlightColor;
	private final String _logoId;
	/**
	 * Holds manager ids already converted to strings, not ProfileId objects.
	 */
	private final List<String> _managers;
	/**
	 * The two maps are stored as given, so the DTO shares them with whoever passed them to the
	 * Builder.
	 */
	private final Map<CoreApp, String> _appColors;
	private final Map<CoreApp, Boolean> _hasManualPermissions;

	/**
	 * Private, so the Builder is the only way to create an instance.
	 */
	private TenantKafkaDto(
			final TenantId tenantId,
			final String name,
			final String globalHighlightColor,
			final String logoId,
			final List<String> managers,
			final Map<CoreApp, String> appColors,
			final Map<CoreApp, Boolean> hasManualPermissions) {
		_tenantId = tenantId;
		_name = name;
		_globalHighlightColor = globalHighlightColor;
		_logoId = logoId;
		_managers = managers;
		_appColors = appColors;
		_hasManualPermissions = hasManualPermissions;
	}

	public TenantId getTenantId() {
		return _tenantId;
	}

	public static class Builder {
		private TenantId _tenantId;

		private String _name;

		private String _globalHighlightColor;

		private String _logoId;

		private List<String> _managers;

		private Map<CoreApp, String> _appColors;

		private Map<CoreApp, Boolean> _hasManualPermissions;

		/**
		 * Any setter that was never called leaves its field null in the result; nothing here
		 * checks for that.
		 */
		public TenantKafkaDto build() {
			return new TenantKafkaDto(_tenantId, _name, _globalHighlightColor, _logoId, _managers, _appColors, _hasManualPermissions);
		}

		public Builder setTenantId(final TenantId tenantId) {
			_tenantId = tenantId;
			return this;
		}

		public Builder setName(final String name) {
			_name = name;
			return this;
		}

		public Builder setGlobalHighlightColor(final String globalHighlightColor) {
			_globalHighlightColor = globalHighlightColor;
			return this;
		}

		/**
		 * A null logo id is allowed; org.json drops a key whose put value is null, so the JSON
		 * then has no logoId entry.
		 */
		public Builder setLogoId(@Nullable final String logoId) {
			_logoId = logoId;
			return this;
		}

		/**
		 * Converts each ProfileId to its string form right away, into a new list, so later changes
		 * to the caller's list do not reach this builder.
		 */
		public Builder setManagers(final List<ProfileId> managers) {
			_managers = managers.stream()
			                    .map(ItemId::asString)
			                    .collect(Collectors.toList());
			return this;
		}

		public Builder setAppColors(final Map<CoreApp, String> appColors) {
			_appColors = appColors;
			return this;
		}

		public Builder setHasManualPermissions(final Map<CoreApp, Boolean> hasManualPermissions) {
			_hasManualPermissions = hasManualPermissions;
			return this;
		}
	}

	/**
	 * Null-valued fields are left out, because JSONObject.put removes the key on null. For
	 * example, with name "A" and no logo, the output has a name but no logoId. Map keys are
	 * written as strings.
	 */
	public String toTopicJson() {
		return new JSONObject()
		           .put("id", _tenantId.asString())
		           .put("name", _name)
		           .put("globalHighlightColor", _globalHighlightColor)
		           .put("logoId", _logoId)
		           .put("managers", new JSONArray(_managers))
		           .put("appColors", _appColors)
		           .put("hasManualPermissions", _hasManualPermissions)
		           .toString();
	}

	/**
	 * Prints the raw field values, including null ones, unlike toTopicJson, which leaves nulls
	 * out.
	 */
	@Override
	public String toString() {
		return "TenantKafkaDto{" +
		       "_tenantId=" + _tenantId +
		       ", _name='" + _name + '\'' +
		       ", _globalHighlightColor='" + _globalHighlightColor + '\'' +
		       ", _logoId='" + _logoId + '\'' +
		       ", _managers=" + _managers +
		       ", _appColors=" + _appColors +
		       ", _hasManualPermissions=" + _hasManualPermissions +
		       '}';
	}
}
