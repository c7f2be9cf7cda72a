package de.braretix.onx.common.business.configfile.parser;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * In the config file, an <b>options for</b> block was used like shown in the following example:
 * <code><pre>
 * options for env          &lt;<b>options for</b> block
 *   env  = X DEVEL / forced      /- forced option
 *   d7e  = X DEVEL / forced     / /- forced option
 *   d8e  = X DEVEL             /-/- normal option
 *   d7el = X DEVEL
 *   d8el = X DEVEL
 *   stbx = X DEVEL
 *   stbx = - DEVEL / default &lt;- use 'stbx' as default if ...
 * </pre></code> This <b>options for</b> block provides <b>options</b> for a
 * <b>choice</b> which is defined by the <b>path</b> following the keyword
 * <b>options for</b>. The names of the presented options are shown in the left
 * column.
 *
 */
public class ConfOptionsFor extends ConfStatement {

    public static final Function<ConfOptionsFor, Iterable<ConfOption>> GET_CONF_OPTIONS = new NullPermeableFunction<ConfOptionsFor, Iterable<ConfOption>>() {

        @Override
        protected Iterable<ConfOption> applySafe(final ConfOptionsFor confOptionsFor) {
            return confOptionsFor.getOptions().values();
        }
    };

    private final List<ConfPathElement> _path;
    /**
     * Keyed by option name and iterated in the order the options were given.
     */
    private final ImmutableMap<String, ConfOption> _options;

    public ConfOptionsFor(@Nullable final ConfFilePosition pos, @Nonnull final List<ConfPathElement> path,
            @Nonnull final Iterable<ConfOption> options) {
        super(pos);
        _path = path;
        try {
            // uniqueIndex rejects a name that appears twice, and it also fails on a null name.
            // Either failure is rethrown as a load error carrying this block's position.
            _options = Maps.uniqueIndex(options, ConfOption.GET_OPTION_NAME);
        } catch (final RuntimeException e) {
            throw new LoadConfigFileException(pos, e);
        }
    }

    @Nonnull
    public List<ConfPathElement> getPath() {
        return _path;
    }

    @Nonnull
    public ImmutableMap<String, ConfOption> getOptions() {
        return _options;
    }

    @Override
    public void addTo(final ConfFileNode n) {
        // The block registers itself as options on the node; ConfigurationFor registers as
        // facilities instead.
        n.addOption(this);
    }

    /**
     * Names are already unique as map keys, so the set keeps every match in map order.
     */
    @Nonnull
    public ImmutableSet<String> getOptionNamesFiltered(@Nonnull final Predicate<ConfOption> filter) {
        return FluentIterable.from(_options.values()).filter(filter).transform(ConfOption.GET_OPTION_NAME).toSet();
    }

    @Nonnull
    public ImmutableSet<String> getOptionNames() {
        return getOptionNamesFiltered(Predicates.<ConfOption>alwaysTrue());
    }

}
