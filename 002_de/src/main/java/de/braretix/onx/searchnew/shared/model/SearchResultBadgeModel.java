package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.Teaser;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.container.shared.model.SearchableId;

import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * 
 * DAO to transport the search results but also persist them on the client.
 *
 * @param <I> the id type
 * @param <T> the type
 */
public interface SearchResultBadgeModel<I extends SearchableId, T extends Type>
        extends Teaser<I,T>, FederatedSearchResultEntry {

    /**
     * Fields in which the hit was found. addFoundInField adds to them, so the model can change
     * after it is built.
     */
    @Nonnull
    List<BadgeField> getFoundInFields();

    void addFoundInField(@Nonnull BadgeField badgeField);

    @CheckForNull
    <R> R visit(@Nonnull SearchResultBadgeVisitor<R> visitor);
    
    /**
     * Both dates may be null and must be checked before use.
     */
    @CheckForNull
    Date getModifyDate();
    
    @CheckForNull
    Date getPublicationDate();

}
