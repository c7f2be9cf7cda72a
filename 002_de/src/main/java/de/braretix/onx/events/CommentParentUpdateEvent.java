/*
 * Update event keyed by a GlobalId that visitors receive through visitCommentParentUpdate.
 */
package de.braretix.onx.events;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

public class CommentParentUpdateEvent extends UpdateEvent<GlobalId> {
	/**
	 * Guava Function for mapping GlobalIds to events, for example in a collection transform; the
	 * event itself is built in applySafe, which is reached through the NullPermeableFunction base.
	 */
	public static final Function<GlobalId, CommentParentUpdateEvent> FROM_GLOBAL_ID = new NullPermeableFunction<GlobalId, CommentParentUpdateEvent>() {
		@Override
		protected CommentParentUpdateEvent applySafe(GlobalId input) {
			return new CommentParentUpdateEvent(input);
		}
	};

	public CommentParentUpdateEvent(@Nonnull GlobalId itemId) {
		super(itemId);
	}

	@Override
	public <T> T accept(UpdateEventVisitor<T> visitor) {
		return visitor.visitCommentParentUpdate(this);
	}
}
