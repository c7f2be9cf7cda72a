/*
 * Answers lookups against a loaded configuration: action expressions, option sets and
 * configuration values, each found by matching a Path's elements against the PathMatchers it was
 * given. Actions default to false and have their placeholder variables rewritten with the path's
 * action parameter. A single configuration value comes from the last match that sets the option
 * and is memoized per option and path. The role and authority sets are returned exactly as they
 * were stored.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.boolexpr.AbstractSubstituteBoolExprVisitor;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.boolexpr.ImmutableBoolContext;
import de.braretix.onx.common.business.configfile.boolexpr.VarExpr;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.business.configfile.pathmatcher.PathMatchElement;
import de.braretix.onx.common.business.configfile.pathmatcher.PathMatcher;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.container.business.OptionName;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
class ConfFileImpl implements ConfFile {

  /**
   * Marks a cached miss, because the concurrent map accepts no null values; a lookup that once
   * found nothing can then skip matching.
   */
  private static final Object NULL = new Object();

  /**
   * Returned when no options-for entry matches: it has no position, no path and no options.
   */
  private static final ConfOptionsFor DEFAULT_OPTIONS_FOR =
      new ConfOptionsFor(null, Collections.<ConfPathElement> emptyList(), ImmutableList.<ConfOption> of());

  private final PathMatcher<BoolExpr, ImmutableBoolContext> _actions;
  private final PathMatcher<ConfOptionsFor, ImmutableBoolContext> _optionsFor;
  private final PathMatcher<ConfigurationFor, ImmutableBoolContext> _configurationFor;
  private final ImmutableListMultimap<OptionName<?>, Object> _allConfigurations;

  private final ImmutableSet<PersonRole> _allPersonRoles;
  private final ImmutableSet<PersonRole> _hiddenPersonRoles;

  private final ImmutableSet<NameAndParam> _allAuthorities;

  /**
   * Maps a list made of the option name plus the path elements to a found value or to NULL; only
   * cachedConfigurationFor reads or writes it.
   */
  private final Map<Object, Object> _cache = Maps.newConcurrentMap();

  ConfFileImpl(final PathMatcher<BoolExpr, ImmutableBoolContext> actions,
               final PathMatcher<ConfOptionsFor, ImmutableBoolContext> optionsFor,
               final PathMatcher<ConfigurationFor, ImmutableBoolContext> configurationFor,
               final ImmutableListMultimap<OptionName<?>, Object> allConfigurations,
               final ImmutableSet<PersonRole> allPersonRoles,
               final ImmutableSet<PersonRole> hiddenPersonRoles,
               final ImmutableSet<NameAndParam> allAuthorities) {
    this._actions = actions;
    this._optionsFor = optionsFor;
    this._configurationFor = configurationFor;
    this._allConfigurations = allConfigurations;
    this._allPersonRoles = allPersonRoles;
    this._hiddenPersonRoles = hiddenPersonRoles;
    this._allAuthorities = allAuthorities;
  }

  @Override
  public BoolExpr getAction(final Path path) {
    // When no action matches, the constant false is used, and it still goes through the same
    // substitution.
    BoolExpr orgExpr = _actions.get(path.getPath()).orElse(BoolExpr.FALSE);
    return orgExpr.accept(new PlaceholderSubstituteBoolExprVisitor(path.getActionParameter()));
  }

  @Override
  public boolean isActionPathDefined(final Path path) {
    // A path counts as defined when at least one action pattern matches it, whatever its
    // expression would evaluate to.
    return !_actions.getAllMatches(path.getPath()).isEmpty();
  }

  @Override
  public ConfOptionsFor getConfOption(final Path path) {
    return _optionsFor.get(path.getPath()).orElse(DEFAULT_OPTIONS_FOR);
  }

  @Override
  public <T> T getConfigurationFor(final Path path,
                                   final OptionName<T> optionName,
                                   final T defaultValue) {

    T result = cachedConfigurationFor(path, optionName);
    // A cached miss comes back as null, so the caller's default is returned.
    return result != null ? result : defaultValue;
  }

  @Override
  public <T> Iterable<T> getAllConfigurationsFor(final Path path,
                                                 final OptionName<T> optionName) {

    // Unlike the single lookup, this one is not cached. Values keep the order of the matches, and
    // any match without the option is skipped.
    List<ConfigurationFor> matches = _configurationFor.getAllMatches(path.getPath());
    ImmutableList.Builder<T> result = ImmutableList.<T> builder();
    for (ConfigurationFor m : matches) {
      T t = m.getOption(optionName);
      if (t != null) {
        result.add(t);
      }
    }
    return result.build();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> ImmutableList<T> getAllConfigurationsForOption(final OptionName<T> optionName) {
    // The unchecked cast assumes that the values stored under an option name have that option's
    // type. An absent option gives an empty list.
    ImmutableList<T> result =
        (ImmutableList<T>)(ImmutableList<?>)_allConfigurations.get(optionName);
    return result;
  }

  @CheckForNull
  private <T> T cachedConfigurationFor(final Path path, final OptionName<T> optionName) {
    final ImmutableList<PathMatchElement<ImmutableBoolContext>> pathElements =
        path.getPath();

    // For example, option X on path elements p and q gives the key [X, p, q], so an equal option
    // and equal path share one entry.
    ImmutableList<Object> key =
        ImmutableList.<Object> builder().add(optionName).addAll(pathElements).build();
    Object cached = _cache.get(key);
    if (cached != null) {
      if (cached == NULL) {
        return null;
      }
      @SuppressWarnings("unchecked")
      final T casted = (T)cached;
      return casted;
    }

    List<ConfigurationFor> matches = _configurationFor.getAllMatches(pathElements);
    // Walking the matches from the end lets the last match that sets the option win; for matches
    // A, B and C where only A and C set it, C's value is returned.
    for (ConfigurationFor c : Lists.reverse(matches)) {
      T v = c.getOption(optionName);
      if (v != null) {
        _cache.put(key, v);
        return v;
      }
    }

    // Reached only when no match sets the option, so the miss is cached as well.
    _cache.put(key, NULL);
    return null;
  }

  @Override
  public ImmutableSet<PersonRole> getAllPersonRoles() {
    return _allPersonRoles;
  }

  @Override
  public ImmutableSet<PersonRole> getHiddenPersonRoles() {
    return _hiddenPersonRoles;
  }

  @Override
  public ImmutableSet<NameAndParam> getAllAuthorities() {
    return _allAuthorities;
  }

  /**
   * Overrides only the handling of variables while an action expression is walked.
   */
  private static class PlaceholderSubstituteBoolExprVisitor
      extends AbstractSubstituteBoolExprVisitor {

    private final String _actionParam;

    public PlaceholderSubstituteBoolExprVisitor(@Nullable final String actionParam) {
      super();
      _actionParam = actionParam;
    }

    @Override
    public BoolExpr visit(final VarExpr expr) {

      // A variable whose parameter is "_" is rebuilt with the same position and name but with the
      // path's action parameter, which may be null. Any other variable is returned unchanged.
      return "_".equals(expr.getVarName().getParam())
             ? BoolExpr.var(expr.getPos(),
                            expr.getVarName().getName(),
                            _actionParam)
             : expr;
    }
  }

}
