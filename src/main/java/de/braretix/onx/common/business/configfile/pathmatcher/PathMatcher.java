package de.braretix.onx.common.business.configfile.pathmatcher;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Ordnet Pfaden Objekte über einen NFA zu. Passen mehrere Pfade, gewinnt der zuletzt hinzugefügte.
 * @param <T> Typ der zugeordneten Objekte
 * @param <C> Typ des Kontexts der Pfadelemente
 */
@ParametersAreNonnullByDefault
public class PathMatcher<T, C>
{
    /**
     * ANY matches exactly one element of any word, but that element's context is still checked.
     */
    public static final String ANY = "*";
    /**
     * ANYANY matches zero or more elements, whatever their words or contexts.
     */
    public static final String ANYANY = "**";
    /**
     * Empty words are skipped both when adding and when matching, so they never consume a step.
     */
    public static final String EPSILON = "";

    /**
     * Die Sortierreihenfolge nach der Reihenfolge des Hinzufügens der Pfade.
     */
    private static final Ordering<PathMatcher<?, ?>.NFAState> ORDER =
            Ordering.<Integer> natural().<PathMatcher<?, ?>.NFAState> onResultOf(state -> state.getPathNum());

    /**
     * Das ist der NFA Startzustand.
     */
    private final NFAState _start = new NFAState(context -> true);

    /**
     * _idCount only numbers states for toString. _pathCount is the last path number handed out; it
     * starts at zero, so the first path gets 1.
     */
    private int _idCount;
    private int _pathCount = 0;

    /**
     * Fügt ein eindeutiges Wort in den NFA ein
     * @param last der bisherige Zustand
     * @param word ein Pfadelement
     * @return der neue Zustand
     */
    @Nonnull
    private NFAState addWordState(final NFAState last, final PathElement<C> word)
    {
        // Every added path gets a fresh chain of states, and prefixes are never shared between
        // paths. The condition is the pattern element's test, applied to the context of the
        // element that enters this state.
        final NFAState next = new NFAState(word::test);
        last.addNextState(word.getWord(), next);
        return next;
    }

    /**
     * Fügt ein Wort in den NFA ein, das sich der "Any-Any"-Logik verpflichtet
     * @param last der bisherige Zustand
     * @return der neue Zustand
     */
    @Nonnull
    private NFAState addAnyAnyState(final NFAState last)
    {
        final NFAState next = new NFAState(context -> true);
        last.addNextState(EPSILON, next);
        next.addNextState(ANY, next);
        return next;
    }

    /**
     * Fügt einen Pfad dem PathMatcher hinzu, am Endzustand wird das Objekt hinterlegt
     * @param word Path
     * @param object das zugeordnete Objekt
     */
    public void add(final List<? extends PathElement<C>> word, final T object)
    {
        NFAState state = _start;

        for (final PathElement<C> w : prepareList(word))
        {
            final String text = w.getWord();
            switch (text)
            {
                case EPSILON:
                    // leeres Wort erzeugt keinen Zustand
                    continue;

                // Handled like a plain word: the edge is keyed by "*", and lookup follows that key
                // for every word.
                case ANY:
                    // z.B. ABC/*/DEF
                    state = addWordState(state, w);
                    break;

                case ANYANY:
                    // z.B. ABC (Sprung) *
                    state = addAnyAnyState(state);
                    break;

                default:
                    // z.B. ABC/MY/DEF
                    state = addWordState(state, w);
                    break;
            }
        }
        // The end state of this chain takes the object and the next path number. A path with no
        // non-empty words ends at the start state, so a second such path throws
        // IllegalStateException.
        state.setObject(object);
    }

    /**
     * Drehe eine Liste um, wenn es sich um den ReversedPathMatcher handelt
     * @param <X> Elementtyp
     * @param word eine Liste
     * @return eine Liste
     */
    @Nonnull
    protected <X> List<X> prepareList(final List<X> word)
    {
        return word;
    }

    /**
     * Liefert das Objekt des zuletzt hinzugefügten Pfades, der zu dem Path passt
     * @param word der Pfad
     * @return das Objekt oder leer, wenn kein Pfad passt
     */
    @Nonnull
    public Optional<T> get(final List<? extends PathMatchElement<C>> word)
    {
        final Iterable<NFAState> l = allUnorderedMatches(word);
        // The highest path number wins, i.e. the last added matching path. End states always hold
        // an object, so getObject cannot fail here.
        return Iterables.isEmpty(l) ? Optional.empty() : Optional.of(ORDER.max(l).getObject());
    }

    /**
     * Liefert die Objekte aller Pfade, die zu diesem Path passen
     * @param word der Pfad
     * @return die Objekte, geordnet nach der Reihenfolge des Hinzufügens
     */
    @Nonnull
    public List<T> getAllMatches(final List<? extends PathMatchElement<C>> word)
    {
        // Ascending path numbers, so the first added path comes first.
        final ImmutableList<NFAState> l = ORDER.immutableSortedCopy(allUnorderedMatches(word));
        // This is a lazy view; getObject runs on each access of the returned list.
        return Lists.transform(l, NFAState::getObject);
    }

    /**
     * Liefert alle Endzustände, die diesem Path entsprechen, nicht geordnet
     * @param word der Pfad
     * @return die passenden Endzustände
     */
    @Nonnull
    private Iterable<NFAState> allUnorderedMatches(final List<? extends PathMatchElement<C>> word)
    {
        // Starts from the epsilon closure of the start state.
        NFAStateSet stateSet = new NFAStateSet();
        for (final PathMatchElement<C> w : prepareList(word))
        {
            if (!w.getWord().equals(EPSILON))
            {
                // leere Matches überspringen wir hier
                stateSet = stateSet.nextStateSet(w);
            }
        }
        // Once no state is reachable, the set stays empty and nothing matches.
        return Iterables.filter(stateSet.getStates(), NFAState::isEndState);
    }

    /**
     * Menge der aktuell erreichten NFA-Zustände
     */
    @ParametersAreNonnullByDefault
    private class NFAStateSet
    {

        private final HashSet<NFAState> _states;

        private NFAStateSet(final HashSet<NFAState> states)
        {
            _states = states;
        }

        public NFAStateSet()
        {
            this(new HashSet<NFAState>());
            // Wir starten auf EPSILON, ohne Kontext
            _start.collectEpsilon(_states, null);
        }

        @Nonnull
        public NFAStateSet nextStateSet(final PathMatchElement<C> w)
        {
            final HashSet<NFAState> result = new HashSet<>();
            for (final NFAState s : _states)
            {
                s.collectNextState(w, result);
            }
            return new NFAStateSet(result);
        }

        @Nonnull
        public Set<NFAState> getStates()
        {
            return _states;
        }
    }

    /**
     * Klasse zur Speicherung einzelner States
     */
    @ParametersAreNonnullByDefault
    private final class NFAState
    {
        private final int _id;
        private final Predicate<C> _condition;
        private T _object = null;
        private int _pathNum = 0;
        /**
         * Several targets per word make the automaton nondeterministic. The multimap keeps each
         * word/state pair only once.
         */
        private final Multimap<String, NFAState> _nextState = HashMultimap.create();

        /**
         * Erstellt einen neuen NFAState
         * @param condition die Bedingungen
         */
        public NFAState(final Predicate<C> condition)
        {
            // laufende Nummer für toString
            _id = _idCount++;
            _condition = condition;
        }

        /**
         * Fügt einen neuen NFA-State hinzu
         * @param word "Next key"
         * @param state "Next state"
         */
        public void addNextState(final String word, final NFAState state)
        {
            _nextState.put(word, state);
        }

        public void collectEpsilon(final HashSet<NFAState> nextStates, @Nullable final C context)
        {
            // Tested with the context of the element that led here; epsilon successors receive
            // that same context. From the start state, epsilon edges lead only to ANYANY states,
            // whose condition is always true.
            if (_condition.test(context))
            {
                // The add result stops a state that is reached twice from being expanded again, so
                // its epsilon successors are walked at most once per set.
                final boolean added = nextStates.add(this);
                if (added)
                {
                    // alle Nachfolger zu EPSILON
                    for (final NFAState s : _nextState.get(EPSILON))
                    {
                        s.collectEpsilon(nextStates, context);
                    }
                }
            }
        }

        /**
         * Sammelt alle Nachfolgezustände
         * @param w das aktuelle Pfadelement
         * @param nextStates die gesammelten Nachfolgezustände
         */
        public void collectNextState(final PathMatchElement<C> w, final HashSet<NFAState> nextStates)
        {
            // Follows edges for the exact word and for the "*" key. Each target then checks its
            // own condition against this element's context.
            for (final NFAState s : Iterables.concat(_nextState.get(w.getWord()), _nextState.get(ANY)))
            {
                s.collectEpsilon(nextStates, w.getContext());
            }
        }

        @Nonnull
        public T getObject()
        {
            // Only end states hold an object; calling this on any other state throws.
            return Preconditions.checkNotNull(_object);
        }

        public void setObject(final T object)
        {
            // Each state takes an object at most once. Since every add builds new states, this
            // only triggers when two paths both end at the start state.
            if (_object != null || _pathNum != 0)
            {
                throw new IllegalStateException();
            }
            _object = object;
            // Numbers start at 1, so 0 marks a state without an object.
            _pathNum = ++_pathCount;
        }

        public int getPathNum()
        {
            return _pathNum;
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder().append(_id + "[" + _condition + "](");
            String comma1 = "";
            for (final Map.Entry<String, Collection<NFAState>> e : _nextState.asMap().entrySet())
            {
                sb.append(comma1).append(e.getKey() + "->{");
                comma1 = ", ";
                String comma2 = "";
                for (final NFAState s : e.getValue())
                {
                    sb.append(comma2).append(s._id + "[" + s._condition + "]");
                    comma2 = " ";
                }
                sb.append("}");
            }
            return sb.append(")").toString();
        }

        /**
         * Soll heißen: "Habe ich ein T drin?"
         * @return ein Wahr oder ein Falsch
         */
        public boolean isEndState()
        {
            return _object != null;
        }
    }

    /**
     * PathMatcher, der die Pfade von hinten nach vorn auswertet
     * @param <T> Typ der zugeordneten Objekte
     * @param <C> Typ des Kontexts der Pfadelemente
     */
    public static class ReversedPathMatcher<T, C> extends PathMatcher<T, C>
    {
        @Override
        protected <X> List<X> prepareList(final List<X> word)
        {
            // Both added patterns and looked-up paths are reversed, so evaluation runs from the
            // last element. Each pattern still matches the same paths as in the forward matcher.
            return Lists.reverse(word);
        }
    }
}
