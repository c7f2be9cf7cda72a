/*
 * Holds the shared filter constants and turns text into TaskFilterId values: MY and CREATED are
 * single instances, while list filters are built per id. fromString normalises case and
 * surrounding whitespace before matching, and turns any unrecognised text into
 * FilterIdParseException.
 */
package de.braretix.onx.tasks.shared.model;

import javax.annotation.Nonnull;

public final class TaskFilterIds {

    public static final String LIST_PREFIX = "list_";

    public static final TaskFilterId MY = new TaskFilterId(TaskFilterId.Kind.MY, null);
    public static final TaskFilterId CREATED = new TaskFilterId(TaskFilterId.Kind.CREATED, null);

    private TaskFilterIds() {
    }

    /**
     * The tasks of one task list ("list_&lt;id&gt;").
     */
    @Nonnull
    public static TaskFilterId ofList(@Nonnull final TaskListId listId) {
        return new TaskFilterId(TaskFilterId.Kind.LIST, listId);
    }

    /**
     * Parses "my", "created" or "list_&lt;id&gt;" (case-insensitive); anything else throws
     * FilterIdParseException.
     */
    @Nonnull
    public static TaskFilterId fromString(@Nonnull final String text) throws FilterIdParseException {
        // After trimming and lower-casing, " LIST_7 " becomes "list_7", which yields the list
        // filter for id 7.
        final String s = text.trim().toLowerCase();
        if (s.equals("my")) {
            return MY;
        } else if (s.equals("created")) {
            return CREATED;
        } else if (s.startsWith(LIST_PREFIX)) {
            try {
                return ofList(TaskListId.valueOf(s.substring(LIST_PREFIX.length())));
            } catch (final NumberFormatException e) {
                // A non-numeric or empty list id such as "list_x" makes TaskListId.valueOf throw
                // NumberFormatException, which is rethrown as the parse exception carrying the
                // caller's original text.
                throw new FilterIdParseException(text);
            }
        }
        throw new FilterIdParseException(text);
    }

    public static class FilterIdParseException extends IllegalArgumentException {

        private static final long serialVersionUID = 1L;

        public FilterIdParseException(final String text) {
            super("'" + text + "' is no task filter id");
        }
    }
}
