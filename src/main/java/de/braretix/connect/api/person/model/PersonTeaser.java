/*
 * Builds the compact teaser for a profile. The id, name and images go to BasicTeaser together with
 * a fixed teaser type and the people app id, while the deletion, block and activation flags and an
 * optional URL are kept here.
 */
package de.braretix.connect.api.person.model;

import de.braretix.connect.api.common.model.BasicTeaser;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemType;

import org.jspecify.annotations.Nullable;

public class PersonTeaser extends BasicTeaser<ProfileId>
{
    /**
     * ItemType.PROFILE.name() is the enum constant's identifier, so the type string is "PROFILE"
     * for every person teaser.
     */
    public static final String TEASER_TYPE = ItemType.PROFILE.name();

    private static final long serialVersionUID = 1L;

    private final boolean _deleted;

    private final @Nullable Boolean _blocked;

    private final @Nullable Boolean _activated;

    private final @Nullable String _url;

    public PersonTeaser(final ProfileId pId, final String pName, final @Nullable String pImageUrl,
        final @Nullable String pImageUrlPattern, final boolean pIsDeleted, final @Nullable Boolean pIsBlocked,
        final @Nullable Boolean pIsActive, final @Nullable String pUrl)
    {
        super(pId, TEASER_TYPE, pName, pImageUrl, pImageUrlPattern, CoreApp.PEOPLE.getAppId());
        _deleted = pIsDeleted;
        _blocked = pIsBlocked;
        // The parameter pIsActive is stored as _activated and read back through isActivated; null
        // is kept as null rather than mapped to false.
        _activated = pIsActive;
        _url = pUrl;
    }

    public boolean isDeleted()
    {
        return _deleted;
    }

    public @Nullable Boolean isBlocked()
    {
        return _blocked;
    }

    public @Nullable String getUrl()
    {
        return _url;
    }

    @Nullable
    public Boolean isActivated()
    {
        return _activated;
    }
}
