package de.braretix.onx.common.business.configfile.pathmatcher;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Ein Pfadelement aus einem Wort und einem Kontext
 * @param <C> Typ des Kontexts
 */
public final class PathMatchElement<C>
{
    private final C _context;
    private final String _word;

    /**
     * Erstellt einen neuen PathMatchElement
     * @param word ein Wort
     * @param context den zugehörigen Kontext
     */
    public PathMatchElement(@Nonnull final String word, @Nonnull final C context)
    {
        _word = word;
        _context = context;
    }

    /**
     * Gibt das Wort des Elements zurück
     * @return ein Wort
     */
    @Nonnull
    String getWord()
    {
        return _word;
    }

    /**
     * Gibt den Kontext des Elements zurück
     * @return ein Kontext
     */
    @Nonnull
    C getContext()
    {
        return _context;
    }

    @Override
    public int hashCode()
    {
        // Uses the same class name, word and context that equals compares, so equal elements get
        // equal hashes.
        return getClass().getName().hashCode() ^ Arrays.hashCode(new Object[] {_word, _context});
    }

    @Override
    public boolean equals(final Object obj)
    {
        // Requires the exact same class and an equal word and context. Elements with the same word
        // but different contexts are not equal.
        return this == obj
               || obj != null && getClass().equals(obj.getClass()) && Objects.equals(_word, ((PathMatchElement<?>) obj)._word)
                       && Objects.equals(_context, ((PathMatchElement<?>) obj)._context);
    }
}
