/*
 * Stores and reads delete actions through an iBatis statement builder bound to "DeleteAction", and
 * each method hands its parameters to one named statement. Creation fills a map with personId,
 * itemId, descriptor, archiveData and deletedAt, then returns the generated DeleteActionId. The
 * short create overload takes deletedAt from the injected Clock. Single-row reads come back as
 * DBDeleteAction and are copied into an immutable DeleteAction, or become null when nothing
 * matches. getByItemId returns the mapper's rows unchanged. The remaining methods count or remove
 * rows older than a cutoff, or remove one action by id.
 */
package de.braretix.onx.common.deletion.persistence.ibatis;

import com.google.common.collect.ImmutableList;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.deletion.model.DeleteActionDescriptor;
import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.deletion.persistence.DeleteActionDAO;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.HashMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Repository to store and retrieve delete actions from db.
 */
@Repository
public class IbatisDeleteActionDAO implements DeleteActionDAO
{

	private final IbatisStatementBuilder _ibatisStatementBuilder;
	private final Clock _clock;

	@Autowired
	@ParametersAreNonnullByDefault
	public IbatisDeleteActionDAO(final StatementBuilderFactory statementBuilderFactory, final Clock clock)
	{
		// The builder is created once for "DeleteAction", so every statement name used below is
		// looked up among those statements.
		_ibatisStatementBuilder = statementBuilderFactory.ibatistStatementBuilder("DeleteAction");
		_clock = clock;
	}

	@Override
	public DeleteActionId create(
		final ItemId itemToDeleteId,
		final PersonId actorId,
		final DeleteActionDescriptor descriptor,
		final boolean archiveData)
	{
		// Delegates to the full overload with the Clock's current time, so the stored deletedAt
		// follows the application Clock rather than the database's time.
		return create(itemToDeleteId, actorId, descriptor, archiveData, _clock.now());
	}

	@Override
	public DeleteActionId create(
		final ItemId itemToDeleteId,
		final PersonId actorId,
		final DeleteActionDescriptor descriptor,
		final boolean archiveData,
		final DateTime deletedAt)
	{
		// The map keys are the property names the insert statement reads, so they must stay in
		// step with that statement. A renamed key would no longer reach the SQL.
		final HashMap<String, Object> param = new HashMap<>();
		param.put("personId", actorId);
		param.put("itemId", itemToDeleteId);
		param.put("descriptor", descriptor);
		param.put("archiveData", archiveData);
		param.put("deletedAt", deletedAt);
		// The explicit type argument types the generated key returned by the insert as a
		// DeleteActionId.
		return _ibatisStatementBuilder.<DeleteActionId>insertDbSpecific("insert")
			.param(param)
			.get();
	}

	@Override
	public DeleteAction getById(final DeleteActionId id)
	{
		// A missing row arrives as null and toDeleteAction passes it through as null, so callers
		// must check the result.
		return toDeleteAction(_ibatisStatementBuilder.select("selectById").param(id).asObject());
	}

	@CheckForNull
	private DeleteAction toDeleteAction(@Nullable final DBDeleteAction actionModel)
	{
		// Converts a mutable row into the immutable DeleteAction by field copy; null in means null
		// out.
		return actionModel != null ? new DeleteAction(actionModel) : null;
	}

	@Override
	public void markDeleteActionAsFinished(final DeleteActionId id)
	{
		_ibatisStatementBuilder.update("markDeleteActionAsFinished").param(id);
	}

	@Override
	public DeleteAction getCurrentDeleteAction()
	{
		// Takes no parameter, so the statement alone decides which action counts as current. When
		// nothing matches, toDeleteAction returns null.
		return toDeleteAction(_ibatisStatementBuilder.selectDbSpecific("getCurrentDeleteAction").noParam().asObject());
	}

	@Override
	public ImmutableList<DBDeleteAction> getByItemId(final ItemId deletedItemId)
	{
		// Passes the item id as its string form rather than the ItemId object. The rows are
		// returned without being copied into DeleteAction.
		return _ibatisStatementBuilder.select("selectByItemId").param(deletedItemId.asString()).asList();
	}

	@Override
	public int getNumberOfRecordsToDelete(final DateTime deleteBeforeDate)
	{
		return _ibatisStatementBuilder.select("getNumberOfRecordsToDelete").param(deleteBeforeDate).asCount();
	}

	@Override
	public int deleteOldRecords(final DateTime deleteBeforeDate)
	{
		// Returns the row count the delete reports. For the same cutoff, it can be compared with
		// getNumberOfRecordsToDelete.
		return _ibatisStatementBuilder.delete("deleteOldRecords").param(deleteBeforeDate);
	}

	@Override
	public void delete(final DeleteActionId deleteActionId)
	{
		_ibatisStatementBuilder.delete("delete").param(deleteActionId);
	}

}
