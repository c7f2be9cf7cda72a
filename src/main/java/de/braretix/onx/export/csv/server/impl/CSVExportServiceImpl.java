/*
 * Turns member export data into CSV text. Member rows arrive as key-to-value maps from
 * ProfileDataExportService. Settings supplies the column keys, which fix both which columns appear
 * and their order. Header keys are translated for the caller's locale. Each cell goes through a
 * converter chosen by the value's class: strings are quoted and dates formatted, anything else
 * uses toString. Columns are joined with ";" and rows with "\n", with the header line first. The
 * constructor fills the converter map, so it is complete before any export method runs.
 */
package de.braretix.onx.export.csv.server.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.container.business.csvexport.ProfileDataExportService;
import de.braretix.onx.export.csv.server.CSVExportService;
import de.braretix.onx.export.csv.server.i18n.CsvExportConstants;
import de.braretix.onx.person.business.attributes.errors.ConfigErrorException;
import de.braretix.onx.person.business.attributes.i18n.Language;
import de.braretix.onx.person.business.attributes.i18n.Translation;
import de.braretix.onx.person.business.attributes.i18n.Translations;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.profile.business.ProfileAttributeTranslationService;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class CSVExportServiceImpl implements CSVExportService {

    /**
     * Turns one row array into one CSV line: each cell is converted by the column handler, then
     * the results are joined with ";".
     */
    @ParametersAreNonnullByDefault
    private static final class ExportRowHandler extends NullPermeableFunction<Object[], String> {
        private final ExportColumnHandler _exportColumnHandler;

        public ExportRowHandler(ExportColumnHandler exportColumnHandler) {
            _exportColumnHandler = exportColumnHandler;
        }

        @Override
        public String applySafe(Object[] dataRow) {
            // COLUMN_JOINER writes "" for a null cell, so the line keeps one field per column.
            return FluentIterable.from(dataRow).transform(_exportColumnHandler).join(COLUMN_JOINER);
        }
    }

    /**
     * Converts one cell value to text, using the converter registered for the value's class or
     * toString when there is none.
     */
    @ParametersAreNonnullByDefault
    private static final class ExportColumnHandler extends NullPermeableFunction<Object, String> {
        private final Map<Class<?>, ValueConverter<?>> _converters;

        public ExportColumnHandler(Map<Class<?>, ValueConverter<?>> converters) {
            _converters = converters;
        }

        @Override
        protected String applySafe(Object value) {
            // The lookup uses the exact runtime class, so a subclass of a registered type finds no
            // converter and falls back to toString; for example, a java.sql.Timestamp is not
            // formatted by the Date converter.
            ValueConverter<?> valueConverter = _converters.get(value.getClass());
            return valueConverter != null ? valueConverter.convert(value) : value.toString();
        }
    }

    /**
     * Projects one member's map onto the configured column keys and yields an array with one
     * element per key, in the same order as the header.
     */
    @ParametersAreNonnullByDefault
    private static final class ExportDataRowMapper extends NullPermeableFunction<ImmutableMap<String, ? extends Object>, Object[]> {
        private final Iterable<String> _columnNames;

        public ExportDataRowMapper(Iterable<String> exportColumnNames) {
            _columnNames = exportColumnNames;
        }

        @Override
        protected Object[] applySafe(ImmutableMap<String, ? extends Object> memberData) {
            return FluentIterable.from(_columnNames).transform(new ExportDataColumnMapper(memberData)).toArray(Object.class);
        }
    }

    @ParametersAreNonnullByDefault
    private static final class ExportDataColumnMapper implements Function<String, Object> {
        private final ImmutableMap<String, ? extends Object> _memberData;

        public ExportDataColumnMapper(ImmutableMap<String, ? extends Object> memberData) {
            _memberData = memberData;
        }

        @Override
        public Object apply(String key) {
            // A null key or a missing or null value becomes "", so every row has the header's
            // width. That "" is a String, so StringConverter later returns it unquoted.
            return key != null ? MoreObjects.firstNonNull(_memberData.get(key), "") : "";
        }
    }

    /**
     * The base for class-specific cell converters; getHandleClass is the key under which a
     * converter is registered.
     */
    private static abstract class ValueConverter<T> {
        private final Class<? extends T> _handleClass;

        public ValueConverter(@Nonnull Class<? extends T> handleClass) {
            _handleClass = handleClass;
        }

        @Nonnull
        public Class<? extends T> getHandleClass() {
            return _handleClass;
        }

        @Nonnull
        public String convert(@Nullable Object value) {
            // The unchecked cast holds because ExportColumnHandler only passes a value whose class
            // equals the registered handle class.
            return convertValue((T) value);
        }

        @Nonnull
        protected abstract String convertValue(@Nullable T value);
    }

    /**
     * Quotes string cells so that ";" or quotes inside a value do not split or break the field.
     */
    private static final class StringConverter extends ValueConverter<String> {
        private final String _stringStartCharacter;
        private final String _stringEndCharacter;

        @ParametersAreNonnullByDefault
        public StringConverter(String startChar, String endChar) {
            super(String.class);
            _stringStartCharacter = startChar;
            _stringEndCharacter = endChar;
        }

        @Override
        protected String convertValue(String value) {
            // A null or empty string gives an empty unquoted field, so it cannot be told apart
            // from a missing value.
            if (Strings.isNullOrEmpty(value)) {
                return "";
            } else {
                // Embedded quotes are doubled, "\n" becomes a space and "\r" is removed, keeping
                // each record on one line; for example a"b\r\nc becomes "a""b c" when the wrapping
                // characters are quotes.
                return _stringStartCharacter + value.replaceAll("\"", "\"\"").replaceAll("\n", " ").replaceAll("\r", "") + _stringEndCharacter;
            }
        }
    }

    /**
     * Formats date cells with a fixed pattern, using the JVM's default locale and time zone.
     */
    public static final class DateConverter extends ValueConverter<Date> {
        private final SimpleDateFormat _formatter;

        @ParametersAreNonnullByDefault
        public DateConverter(String format) {
            super(Date.class);
            _formatter = new SimpleDateFormat(format);
        }

        @Override
        protected String convertValue(Date value) {
            if (value == null) {
                return "";
            } else {
                return _formatter.format(value);
            }
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(CSVExportServiceImpl.class);
    /**
     * Separates the header and the data lines; null elements are dropped instead of being written.
     */
    private static final Joiner ROW_JOINER = Joiner.on("\n").skipNulls();
    /**
     * Separates cells within a line and writes null cells as empty text.
     */
    private static final Joiner COLUMN_JOINER = Joiner.on(";").useForNull("");
    /**
     * Holds one converter per exact class; registering a second converter for the same class
     * replaces the first.
     */
    private final Map<Class<?>, ValueConverter<?>> _converters = new HashMap<>();

    private final Settings _settings;
    private final I18nService _i18nService;
    private final ProfileDataExportService _profileDataExportService;

    /**
     * Field-injected, so it is not available inside the constructor; only
     * getProfileAttributeTranslations reads it, during an export.
     */
    @Autowired
    private ProfileAttributeTranslationService _profileAttributeTranslationService;

    @Autowired
    public CSVExportServiceImpl(final Settings settings,
                                final I18nService i18nService,
                                final ProfileDataExportService profileDataExportService) {
        _settings = settings;
        _i18nService = i18nService;
        _profileDataExportService = profileDataExportService;
        // Uses double quotes as the wrapping characters, which matches StringConverter's doubling
        // of embedded quotes.
        registerValueConverter(new StringConverter("\"", "\""));
        // Produces four-digit year, month, day, then 24-hour hours and minutes.
        registerValueConverter(new DateConverter("yyyy-MM-dd HH:mm"));
    }

    private void registerValueConverter(ValueConverter<?> converter) {
        _converters.put(converter.getHandleClass(), converter);
    }

    /**
     * Builds the override header translations for a language from CsvExportConstants; they are
     * passed as the first argument to CSVHeaderTranslator.
     */
    @Nonnull
    private Translations getCustomMemberHeaderTranslations(final Language language) throws ConfigErrorException {
        final CsvExportConstants c = _i18nService.createProxy(CsvExportConstants.class, language.toString());

        return new Translations(language, c.overriddenMemberExportHeader());
    }

    /**
     * Collects every known header translation for a language, in this order: the four fixed person
     * fields, the export column keys, then the profile attribute labels from
     * ProfileAttributeTranslationService.
     */
    @Nonnull
    private Translations getMemberHeaderTranslations(final Language language) throws ConfigErrorException {
        final ServerLocalizedMessages messages = _i18nService.getLocalizedMessages(language.toString());
        final ProfileConstants profileConstants = messages.profileConstants();
        final BasicConstants basicConstants = messages.basicConstants();
        final CsvExportConstants csvExportConstants = messages.csvExportConstants();

        return new Translations(
                language,
                FluentIterable.from(getStaticPersonFieldTranslations(language, profileConstants, basicConstants))
                        .append(ProfileDataExportService.ExportColmnKeysTranslator.translateAll(language, csvExportConstants, profileConstants))
                        .append(getProfileAttributeTranslations(language))
                        .toList()
        );
    }

    @Nonnull
    private Iterable<Translation> getProfileAttributeTranslations(final Language language) {
        ImmutableMap<String, String> profileAttributeTranslations = _profileAttributeTranslationService.getProfileAttributeTranslations(language.toString());
        // Each attribute key and label pair becomes a Translation; the notNull filter drops any
        // null the function returns.
        return FluentIterable.from(profileAttributeTranslations.entrySet())
            .transform(new NullPermeableFunction<Map.Entry<String, String>, Translation>() {
                @Override
                protected Translation applySafe(Map.Entry<String, String> input) {
                    return new Translation(language, input.getKey(), input.getValue());
                }
            })
            .filter(Predicates.<Translation>notNull());
    }

    @Nonnull
    private Iterable<Translation> getStaticPersonFieldTranslations(final Language language, final ProfileConstants profileConstants, final BasicConstants basicConstants) {
        Joiner keys = Joiner.on(".");
        // Keys are prefixed with "BASIC" and a dot; for example, birthday is stored under
        // "BASIC.birthday" with the profile label as its value.
        return ImmutableList.of(
                createTranslation(language, "birthday", profileConstants.birthday(), keys),
                createTranslation(language, "localeTime", profileConstants.localeTime(), keys),
                createTranslation(language, "roleTitlePlural", basicConstants.roleTitlePlural(), keys),
                createTranslation(language, "roleTitleSingular", basicConstants.roleTitleSingular(), keys)
        );
    }

    @Nonnull
    private Translation createTranslation(Language language, String key, String value, Joiner keys) {
        return new Translation(language, keys.join("BASIC", key), value);
    }

    @Nonnull
    private List<Object[]> getExportData(Iterable<ImmutableMap<String, Object>> entityMemberExportData) {
        List<Object[]> result;
        try {
            result = FluentIterable.from(entityMemberExportData).transform(new ExportDataRowMapper(_settings.getCSVExportColumns())).toList();
        } catch (NotLoggedInException e) {
            // A NotLoggedInException raised while reading the columns or mapping the rows is
            // reported to the caller as PermissionDeniedException.
            throw new PermissionDeniedException();
        }
        return result;
    }

    @Override
    public String getPlatformMembersAsCSV(final AuthorizationCheckContextWithUserId authCtx) {
        // The platform and tenant exports differ only in which member set ProfileDataExportService
        // returns; the caller's locale picks the header language.
        return getMemberAsCSV(_profileDataExportService.getPlatformMembersExportData(authCtx), authCtx.getLocale());
    }

    @Override
    public String getTenantMembersAsCSV(final AuthorizationCheckContextWithUserId authCtx) {
        return getMemberAsCSV(_profileDataExportService.getTenantMembersExportData(authCtx), authCtx.getLocale());
    }

    @Nonnull
    private String getMemberAsCSV(final Iterable<ImmutableMap<String, String>> csvData, final String locale) {
        final Language lang = Language.of(locale);
        // Identity is the fallback, so if loading translations throws ConfigErrorException the
        // header shows the raw column keys; the error is logged and the export still completes.
        Function<String, String> headerTranslator = Functions.identity();
        try {
            headerTranslator = new ProfileDataExportService.CSVHeaderTranslator(getCustomMemberHeaderTranslations(lang), getMemberHeaderTranslations(lang));
        } catch (ConfigErrorException e) {
            LOGGER.error("error mapping column header to translations:", e);
        }
        Function<ImmutableMap<String, ? extends Object>, ImmutableMap<String, ? extends Object>> identity = Functions.identity();
        // A lazy identity transform that retypes the String-valued maps to the wildcard element
        // type getCSV expects, because generic types are invariant.
        Iterable<ImmutableMap<String, ? extends Object>> copyCast = FluentIterable.from(csvData).transform(identity);
        return getCSV(_settings.getCSVExportColumns(), headerTranslator, copyCast);
    }

    @Nonnull
    private String getCSV(final Iterable<String> orderedHeaderColumns,
                          final Function<String, String> headerTranslator,
                          final Iterable<ImmutableMap<String, ? extends Object>> csvData) {
        // Header cells are the translated column keys joined directly and do not pass through the
        // value converters, so they are not quoted.
        final String csvHeader = FluentIterable.from(orderedHeaderColumns)
                .transform(headerTranslator)
                .join(COLUMN_JOINER);

        // Each member map becomes an array in column order, then one converted line; the lines are
        // joined with newlines.
        final String csvValues = FluentIterable.from(csvData)
                .transform(new ExportDataRowMapper(orderedHeaderColumns))
                .transform(new ExportRowHandler(new ExportColumnHandler(_converters)))
                .join(ROW_JOINER);

        // The trailing "" adds a final newline. For example, header "a;b" with rows r1 and r2
        // gives "a;b\nr1\nr2\n"; with no rows the values part is "", which gives "a;b\n\n".
        return ROW_JOINER.join(csvHeader, csvValues, "");
    }
}
