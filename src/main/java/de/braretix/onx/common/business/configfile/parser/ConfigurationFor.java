/*
 * A configuration-for block: settings that apply to a path of ConfPathElement steps. addOption
 * maps each key to a known OptionName, converts the JSON value with that option's type, and stores
 * it once per block; getOption reads it back typed. addTo hands the block to a node through
 * addFacilities.
 */
package de.braretix.onx.common.business.configfile.parser;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.container.business.OptionName;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationFor extends ConfStatement {

    private static final Logger LOG = LoggerFactory.getLogger(ConfigurationFor.class);

    private final List<ConfPathElement> _path;

    /**
     * Values are stored already converted by the key's option type, which is what lets getOption
     * cast them to T.
     */
    private final Map<OptionName<?>, Object> _options = new HashMap<OptionName<?>, Object>();

    public ConfigurationFor(@Nullable final ConfFilePosition pos, @Nonnull final List<ConfPathElement> path) {
        super(pos);
        _path = path;
    }

    @Nonnull
    public List<ConfPathElement> getPath() {
        return _path;
    }

    @Override
    public void addTo(final ConfFileNode n) {
        n.addFacilities(this);
    }

    @CheckForNull
    private OptionName<?> getOptionName(@Nonnull final String key) {
        final OptionName<?> facilityName = OptionName.optionNameForString(key);
        // Unknown keys are logged and dropped instead of failing, so a config with an unrecognised
        // setting still loads.
        if (facilityName == null) {
            LOG.info("The option name \"" + key
                    + "\" is unknown and will be ignored. Please remove this value from configuration.");
            return null;

        }
        return facilityName;
    }

    public void addOption(@Nonnull final String key, @Nonnull final ConfJsonNode value,
            @Nonnull final ConfFilePosition pos) {
        final OptionName<?> optionName = getOptionName(key);
        if (optionName == null) {
            return;
        }

        // The new value is stored before the duplicate check, so when the exception is thrown the
        // later value is already in the map; a first value that converted to null leaves no trace,
        // so a repeat of that key is not reported.
        final Object oldVal = _options.put(optionName, optionName.getOptionType().convert(value));
        if (oldVal != null) {
            throw new LoadConfigFileException(pos, String.format("The setting '%s' is already set in this block", key));
        }

    }

    @CheckForNull
    @SuppressWarnings("unchecked")
    public <T> T getOption(@Nonnull final OptionName<T> optionName) {
        final T result = (T) _options.get(optionName);
        return result;
    }

    @Nonnull
    public Map<OptionName<?>, Object> getOptions() {
        // Read-only view over the live map: later addOption calls show through it.
        return Collections.unmodifiableMap(_options);
    }

    @Override
    public String toString() {
        return new StringBuilder("ConfigurationFor(").append(getPos()).append(",").append(_path).append(") = \n")
        .append(_options).toString();
    }

}
