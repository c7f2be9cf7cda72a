/*
 * Abstract base for one page of people-API results: the rows on that page, the offset of its first
 * row, and the total count across all pages. Subclasses fix the row type T, and the fields are
 * stored as given.
 */
package de.braretix.mobile.api.people.model;

import com.google.common.base.MoreObjects;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class PeopleApiPagedResult<T>
{
    private final List<T> _rows;
    private final long _offset;
    private final long _totalCount;

    public PeopleApiPagedResult(
            final List<T> rows,
            final long offset,
            final long totalCount)
    {
        _rows = rows;
        _offset = offset;
        _totalCount = totalCount;
    }

    @Nonnull
    public List<T> getRows()
    {
        return _rows;
    }

    public long getOffset()
    {
        return _offset;
    }

    public long getTotalCount()
    {
        return _totalCount;
    }

    /**
     * Reports only the number of rows, leaving out their contents, the offset and the total, which
     * keeps log lines short for large pages.
     */
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("rows", _rows.size())
                .toString();
    }
}
