package de.braretix.onx.tasks.shared.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import de.braretix.onx.common.shared.model.LongId;

import javax.annotation.Nonnull;

/**
 * Id of one task list. Written as its number, both in JSON and in paths.
 */
public final class TaskListId extends LongId {

    private static final long serialVersionUID = 1L;

    public TaskListId(final long id) {
        super(id);
    }

    /**
     * Used by Spring to bind path variables and request parameters.
     */
    @JsonCreator
    @Nonnull
    public static TaskListId valueOf(@Nonnull final String s) {
        return new TaskListId(Long.parseLong(s.trim()));
    }

    @JsonValue
    @Nonnull
    public String asString() {
        return toString();
    }
}
