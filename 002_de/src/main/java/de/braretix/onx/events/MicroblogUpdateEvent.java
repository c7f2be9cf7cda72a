/*
 * Update event keyed by a WorkstreamMessageId, which visitors receive through visitWorkstream,
 * with a Guava function that builds these events from message ids.
 */
package de.braretix.onx.events;

import com.google.common.base.Function;

import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.Nonnull;

public class MicroblogUpdateEvent extends UpdateEvent<WorkstreamMessageId> {
    public static final Function<WorkstreamMessageId, MicroblogUpdateEvent> FROM_WORKSTREAM_MESSAGE_ID =
            new Function<WorkstreamMessageId, MicroblogUpdateEvent>() {
                @Override
                public MicroblogUpdateEvent apply(WorkstreamMessageId input) {
                    // A null id maps to null and not to an event, because the constructor declares
                    // its id @Nonnull.
                    if (input == null) {
                        return null;
                    }
                    return new MicroblogUpdateEvent(input);
                }
            };

    public MicroblogUpdateEvent(@Nonnull WorkstreamMessageId id) {
        super(id);
    }

    @Override
    public <T> T accept(UpdateEventVisitor<T> visitor) {
        return visitor.visitWorkstream(this);
    }
}
