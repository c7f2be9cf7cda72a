/*
 * Runs two statements through one iBatis statement builder. archivePerson inserts one archive row
 * for a person under a delete action. profileImages lists the strings that the
 * getArchivedProfileImages select returns.
 */
package de.braretix.onx.person.business.impl;

import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonBackupService;

import java.util.Collection;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Copies the person row into the shadow table sh_person, marked with the delete action, which the
 * shadow table cleanup purges after the retention time.
 */
@Service
@ParametersAreNonnullByDefault
public class PersonBackupServiceImpl implements PersonBackupService {

  /**
   * Created once in the constructor and shared by both methods.
   */
  private final IbatisStatementBuilder _ibatisStatementBuilder;

  @Autowired
  public PersonBackupServiceImpl(final StatementBuilderFactory statementBuilderFactory) {
    // Every statement name used below, archivePerson and getArchivedProfileImages, resolves
    // against the "PersonBackup" builder.
    _ibatisStatementBuilder = statementBuilderFactory.ibatistStatementBuilder("PersonBackup");
  }

  @Override
  public void archivePerson(final PersonId personId, final DeleteActionId deleteActionId) {
    // Both ids go in as named parameters of a single insert.
    _ibatisStatementBuilder.insert("archivePerson").param("personId", personId, "deleteActionId", deleteActionId);
  }

  @Override
  public Collection<String> profileImages() {
    // The select takes no arguments, and its rows come back as a list of strings.
    return _ibatisStatementBuilder.select("getArchivedProfileImages").noParam().asList();
  }
}
