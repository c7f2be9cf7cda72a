package de.braretix.onx.container.business.csvexport;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.export.csv.server.i18n.CsvExportConstants;
import de.braretix.onx.person.business.attributes.i18n.Language;
import de.braretix.onx.person.business.attributes.i18n.Translation;
import de.braretix.onx.person.business.attributes.i18n.Translations;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ProfileDataExportService {

    public static final String BASIC_PREFIX = "BASIC";
    public static final String ATTRIBUTES_PART_SEPARATOR = ".";

    /**
     * <p>
     * Collects all platform members and returns
     * their attribute values in CSV-compatible format.
     * </p>
     * <p><strong>
     *     Caller of this method is responsible for making sure that userId has super user permission.
     * </strong></p>
     * @param auth authorization context. Users id must be non-<code>null</code>.
     * @return Set, containing one attribute map per platform member. Will never be <code>null</code>, but may be empty.
     */
    @Nonnull
    ImmutableSet<ImmutableMap<String, String>> getPlatformMembersExportData(AuthorizationCheckContextWithUserId auth);

    /**
     * <p>
     * Collects all tenant members and returns
     * their attribute values in CSV-compatible format.
     * </p>
     * <p>
     * If caller of this method is an administrator, service must return all members.
     * </p>
     *
     * <p><strong>
     * Caller of this method is responsible for making sure that the user has permission to view profiles of the whole organization.
     * </strong></p>
     * @return Set, containing one attribute map per tenant member. Will never be <code>null</code>, but may be empty.
     */
    @Nonnull
    ImmutableSet<ImmutableMap<String, String>> getTenantMembersExportData(AuthorizationCheckContextWithUserId auth);

    /**
     * Translator used to translate csv headers. To be determined which header name will be used, this class
     * checks headers specified in overriden translations, then it checks keys in common platform translations,
     * and if no string found with this key - will return the key itself
     */
    @ParametersAreNonnullByDefault
    public final static class CSVHeaderTranslator extends NullPermeableFunction<String, String> {
        private final Translations _overridenHeaderNames;
        private final Translations _platformTranslations;

        /**
         * The first argument has priority over the second in applySafe, so swapping them changes
         * which header text wins.
         */
        public CSVHeaderTranslator(final Translations overridenHeaderNames, final Translations platformTranslations) {
            _overridenHeaderNames = overridenHeaderNames;
            _platformTranslations = platformTranslations;
        }

        @Override
        protected String applySafe(final String input) {
            // Lookup order is fixed: overridden header names win over platform translations, and
            // the key itself is the last fallback, so a header is never left blank. For example,
            // if the override has nothing for "PERSON_ID" but the platform translation has "Id",
            // the header becomes "Id".
            String overriddenTranslation = _overridenHeaderNames.translate(input);
            // A result that StringUtil.isEmpty accepts counts as no translation, so an empty
            // override falls through to the platform translation instead of hiding it.
            if(!StringUtil.isEmpty(overriddenTranslation)){
                return overriddenTranslation;
            }
            String defaultTranslation = _platformTranslations.translate(input);
            if(!StringUtil.isEmpty(defaultTranslation)){
                return defaultTranslation;
            }
            // Returning the untranslated key keeps the column visible even when neither source
            // knows it.
            return input;
        }
    }

    public interface ExportColumnKeysVisitor<T>{
        @Nonnull
        T visitPersonFullName();

        @Nonnull
        T visitPersonIsActive();

        @Nonnull
        T visitPersonId();

        @Nonnull
        T visitPersonExternalId();

        @Nonnull
        T visitPersonEmail();

        @Nonnull
        T visitPersonTitle();

        @Nonnull
        T visitPersonFirstName();

        @Nonnull
        T visitPersonLastName();

        @Nonnull
        T visitPersonAdditionalTitle();
    }

    @ParametersAreNonnullByDefault
    public enum ExportColumnKeys {
        /**
         * values() returns constants in declaration order, so reordering them here reorders the
         * output of ExportColmnKeysTranslator.translateAll.
         */
        PERSON_FULL_NAME {
            @Override
            public <T> T apply(final ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitPersonFullName();
            }
        },
        PERSON_IS_ACTIVE{
            @Override
            public <T> T apply(final ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitPersonIsActive();
            }
        },
        PERSON_ID{
            @Override
            public <T> T apply(final ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitPersonId();
            }
        },
        PERSON_EXTERNAL_ID{
            @Override
            public <T> T apply(final ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitPersonExternalId();
            }
        },
        PERSON_EMAIL{
            @Override
            public <T> T apply(final ExportColumnKeysVisitor<T> visitor) {
                return visitor.visitPersonEmail();
            }
        },
        PERSON_ADDITIONAL_TITLE{
            @Override
            public <T> T apply(final ExportColumnKeysVisitor<T> visitor){
                return visitor.visitPersonAdditionalTitle();
            }
        },
        PERSON_FIRST_NAME{
            @Override
            public <T> T apply(final ExportColumnKeysVisitor<T> visitor){
                return visitor.visitPersonFirstName();
            }
        },
        PERSON_LAST_NAME{
            @Override
            public <T> T apply(final ExportColumnKeysVisitor<T> visitor){
                return visitor.visitPersonLastName();
            }
        },
        PERSON_TITLE{
            @Override
            public <T> T apply(final ExportColumnKeysVisitor<T> visitor){
                return visitor.visitPersonTitle();
            }
        };

        /**
         * Being abstract, this forces every constant to choose one visitor method, so adding a
         * constant fails to compile until it does. A new constant also needs a new method on
         * ExportColumnKeysVisitor and on every implementation.
         */
        @Nonnull
        public abstract <T> T apply(ExportColumnKeysVisitor<T> visitor);
    }

    @ParametersAreNonnullByDefault
    static class ExportColmnKeysTranslator extends NullPermeableFunction<ExportColumnKeys, Translation> implements ExportColumnKeysVisitor<String> {
        private final Language _language;
        private final CsvExportConstants _csvExportConstants;
        private final ProfileConstants _profileConstants;

        public ExportColmnKeysTranslator(final Language language, final CsvExportConstants csvExportConstants,
                        final ProfileConstants profileConstants) {
            _language = language;
            _csvExportConstants = csvExportConstants;
            _profileConstants = profileConstants;
        }

        @Nonnull
        public static Iterable<Translation> translateAll(final Language language, CsvExportConstants csvExportConstants, ProfileConstants profileConstants) {
            // Guava's transform is a lazy view, so each iteration builds new Translation objects
            // by calling the constants again.
            return FluentIterable.from(ExportColumnKeys.values()).transform(new ExportColmnKeysTranslator(language, csvExportConstants, profileConstants));
        }

        @Override
        protected Translation applySafe(ExportColumnKeys key) {
           // The translation key is the constant's name(), so renaming a constant changes the key
           // that header lookups must match.
           return new Translation(_language, key.name(), key.apply(this));
        }

        @Override
        public String visitPersonFullName(){
            return _csvExportConstants.personFullname();
        }

        @Override
        public String visitPersonIsActive() {
            return _csvExportConstants.personIsActive();
        }

        @Override
        public String visitPersonId() {
            return _csvExportConstants.personId();
        }

        @Override
        public String visitPersonExternalId() {
            return _csvExportConstants.personExternalId();
        }

        /**
         * From here on, labels come from ProfileConstants rather than CsvExportConstants, so these
         * columns share their wording with the profile fields.
         */
        @Override
        public String visitPersonEmail() {
            return _profileConstants.email();
        }

        @Override
        public String visitPersonTitle() {
            return _profileConstants.title();
        }

        @Override
        public String visitPersonAdditionalTitle() {
            return _profileConstants.additionalTitle();
        }

        @Override
        public String visitPersonFirstName() {
            return _profileConstants.firstName();
        }

        @Override
        public String visitPersonLastName() {
            return _profileConstants.lastName();
        }
    }
}
