/*
 * Serializable summary of an item: its id, a type string, an optional name and image URLs, and an
 * app id. Jackson writes the type string into a typeInfo property through TeaserTypeResolver, and
 * when reading it turns that id back into a concrete class. @JsonIgnoreProperties keeps typeInfo
 * from also being handled as an ordinary property, while getTypeInfo exposes the same value as
 * getType.
 */
package de.braretix.connect.api.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.google.common.base.Enums;
import com.google.common.base.Optional;

import de.braretix.connect.api.person.model.Person;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.server.model.AbstractTypeIdResolver;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;

import java.io.Serializable;

import org.jspecify.annotations.Nullable;

@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.PROPERTY, property = "typeInfo")
@JsonTypeIdResolver(BasicTeaser.TeaserTypeResolver.class)
@JsonIgnoreProperties({ "typeInfo" })
public class BasicTeaser<T extends ItemId> implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final class TeaserTypeResolver extends AbstractTypeIdResolver<BasicTeaser<?>> {

		@Override
		@Nullable
		public String toId(final @Nullable BasicTeaser<?> value, final Class<? extends BasicTeaser<?>> suggestedType) {
			// The type id is the teaser's own type string, and a null value gives a null id.
			return value != null ? value.getType() : null;
		}

		@Nullable
		public Class<? extends BasicTeaser<?>> fromId(final String id) {
			// getIfPresent returns absent instead of throwing when id names no ItemType constant.
			final Optional<ItemType> typeEnum = Enums.getIfPresent(ItemType.class, id);

			// Only PROFILE resolves to a class: "PROFILE" gives Person.class, while any other
			// constant or unknown name gives null.
			if (typeEnum.isPresent() && ItemType.PROFILE.equals(typeEnum.get())) {
				return Person.class;
			}

			return null;
		}
	}

	private final T _id;

	private final AppId _appId;

	private final String _type;

	private final @Nullable String _name;

	private final @Nullable String _imageUrl;

	private final @Nullable String _imageUrlPattern;

	public BasicTeaser(
		final T id,
		final String type,
		final @Nullable String name,
		final @Nullable String imageUrl,
		final @Nullable String imageUrlPattern,
		final AppId appId) {
		_id = id;
		_type = type;
		_name = name;
		_imageUrl = imageUrl;
		_imageUrlPattern = imageUrlPattern;
		_appId = appId;
	}

	public T getId() {
		return _id;
	}

	public AppId getAppId() {
		return _appId;
	}

	public @Nullable String getName() {
		return _name;
	}

	public String getType() {
		return _type;
	}

	public @Nullable String getImageUrl() {
		return _imageUrl;
	}

	public @Nullable String getImageUrlPattern() {
		return _imageUrlPattern;
	}

	// Returns the same string as getType, under the typeInfo name used for the type id.
	public String getTypeInfo() {
		return getType();
	}
}
