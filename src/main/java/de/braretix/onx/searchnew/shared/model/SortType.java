package de.braretix.onx.searchnew.shared.model;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.model.EnumWithLongId;
import de.braretix.onx.common.shared.util.Enums2;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Enumeration over the different sort options for the search result.
 */
@ParametersAreNonnullByDefault
public enum SortType implements EnumWithLongId {
    /**
     * The id is written into search tokens and read back by getById. Changing it makes old tokens
     * resolve to another sort type or to null. Each criteria string is "field direction", passed
     * to the backend unchanged.
     */
    RELEVANCE(1L, "score desc", new Acceptor() {
        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitRelevance();
        }
    }),
    ACTIVITY(2L , "modify_date desc", new Acceptor() {
        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitActivity();
        }
    }),
    ALPHABETICAL(3L, "name_sort asc", new Acceptor() {
        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitAlphabetical();
        }
    }),
    TIME_ASCENDING(4L, "start_date asc", new Acceptor() {
        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitTimeAscending();
        }
    }),
    TIME_DESCENDING(5L, "start_date desc", new Acceptor() {
        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitTimeDescending();
        }
    }),
    PUBLICATION_DATE(6L, "publication_date desc", new Acceptor() {
        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitPublicationDate();
        }
    }),
    /**
     * Sorts ascending, like ALPHABETICAL and TIME_ASCENDING. All other constants sort descending.
     */
    EXPIRATION_DATE(7L, "expiration_date asc", new Acceptor() {
        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitExpirationDate();
        }
    });

    /** A mapping of all possible values of this enum by there name for easy access. */
    @Nonnull
    public static final ImmutableMap<String, SortType> VALUE_OF_MAP = Enums2.index(values());
    
    /** Mapping an element to it's long id. */
    private static final ImmutableMap<Long, SortType> BY_ID_MAP = Maps.uniqueIndex(Iterators.forArray(values()), TO_ID);

    /** The id of this item. */
    private final long _id;
    
    /** The sort criteria string sent to the backend. */
    private final String _sortCriteria;

    /**
     * Each constant supplies its own acceptor, so every constant names its Visitor method
     * explicitly and needs no switch.
     */
    private final Acceptor _acceptor;

    SortType(long id, String sortCriteria, Acceptor acceptor) {
        _id = id;
        _sortCriteria = sortCriteria;
        _acceptor = acceptor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getId() {
        // Ids must be unique. BY_ID_MAP is built with Maps.uniqueIndex, which throws on a
        // duplicate, so the enum fails to load.
        return _id;
    }
    
    /**
     * Find an sort type by id.
     * 
     * @param id the id which might be null (then you get the return value null)
     * @return the sort type or null if the id does not match or the id was null.
     */
    @CheckForNull
    public static SortType getById(@Nullable Long id) {
        // Null and unknown ids both return null, because ImmutableMap.get returns null for them.
        return BY_ID_MAP.get(id);
    }

    /**
     * Gets the sort criteria string that will be used by the backend.
     * 
     * @return the sort criteria string that will be used by the backend.
     */
    @Nonnull
    public String getSortCriteria() {
        return _sortCriteria;
    }
    
    /**
     * accept the visitor
     * @param visitor the visitor
     * @param <T> the type of the visitor
     * @return the result of the visitor
     */
    @Nonnull
    public <T> T accept(Visitor<T> visitor) {
        // Delegates to the constant's acceptor. Every Visitor must implement a method for each of
        // the seven constants.
        return _acceptor.accept(visitor);
    }

    /**
     * visitor to visit the sort type.
     * 
     * @param <T> the return type of the visitor
     */
    public interface Visitor<T> {
        /** activity. */
        @Nonnull
        T visitActivity();
        /** alphabetical. */
        @Nonnull
        T visitAlphabetical();
        /** relevance. */
        @Nonnull
        T visitRelevance();
        /** time ascending. */
        @Nonnull
        T visitTimeAscending();
        /** time descending. */
        @Nonnull
        T visitTimeDescending();
        /** publication date. */
        @Nonnull
        T visitPublicationDate();
        /** expiration date. */
        @Nonnull
        T visitExpirationDate();
    }
    
    /**
     * Visitor acceptance in a lambda style object way.
     */
    private interface Acceptor {
        /**
         * accept.
         * @param <T> the return type
         * @param visitor the visitor
         * @return the result of the visitor
         */
        @Nonnull
        <T> T accept(@Nonnull Visitor<T> visitor);
    }

}
