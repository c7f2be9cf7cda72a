package de.braretix.onx.tasks.shared.model;

import com.google.common.base.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Names a set of tasks of the current user: those assigned to them ("my"), those they created
 * ("created") or those of one task list ("list_&lt;id&gt;"). Parsed by TaskFilterIds.
 */
public final class TaskFilterId {

    public enum Kind {
        MY, CREATED, LIST
    }

    private final Kind _kind;
    private final TaskListId _listId;

    TaskFilterId(@Nonnull final Kind kind, @Nullable final TaskListId listId) {
        _kind = kind;
        _listId = listId;
    }

    @Nonnull
    public Kind getKind() {
        return _kind;
    }

    /**
     * Set only for kind LIST.
     */
    @CheckForNull
    public TaskListId getListId() {
        return _listId;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof TaskFilterId && _kind == ((TaskFilterId) obj)._kind
                && Objects.equal(_listId, ((TaskFilterId) obj)._listId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_kind, _listId);
    }

    @Override
    public String toString() {
        return _kind == Kind.LIST ? TaskFilterIds.LIST_PREFIX + _listId : _kind.name().toLowerCase();
    }
}
