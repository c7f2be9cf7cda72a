/*
 * Stores and loads themes through iBatis statements in the "Theme" namespace and turns database
 * rows into shared Theme objects. Both read methods go through enrichToTheme, which adds the
 * theme's attribute rows before conversion. updateTheme rewrites the theme row and replaces all of
 * its attributes inside one transaction.
 */
package de.braretix.onx.design.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.design.persistence.ThemeDao;
import de.braretix.onx.design.persistence.model.DBTheme;
import de.braretix.onx.design.persistence.model.DBThemeAttribute;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service
public class IbatisThemeDao implements ThemeDao {

  /**
   * Prefix for every statement id, so each call names a mapped statement such as
   * "Theme.selectById".
   */
  private static final String NAMESPACE = "Theme";

  @Autowired @Qualifier("sqlMapClient")
  private SqlMapClient _sqlMapClient;

  @Autowired
  private TransactionHelper _transactionHelper;

  @Override
  public ThemeId createTheme(final String name) {
    final DBTheme theme = new DBTheme(name);
    // Only the name is set on the new row; the insert's return value is cast to ThemeId, so the
    // mapped statement must yield that type.
    return (ThemeId) IbatisDAOUtil.wrappedInsert(_sqlMapClient, NAMESPACE + ".insertTheme", theme);
  }

  @Override
  public Theme getById(final ThemeId themeId) {
    final DBTheme theme = (DBTheme) IbatisDAOUtil.wrappedQueryForObject(_sqlMapClient, NAMESPACE + ".selectById", themeId);
    return enrichToTheme(theme);
  }

  @CheckForNull
  private Theme enrichToTheme(@Nullable final DBTheme theme) {
    // A missing row passes through as null, which matches the CheckForNull result of both public
    // read methods.
    if (theme == null) {
      return null;
    }
    final ImmutableList<DBThemeAttribute> elements = IbatisDAOUtil.wrappedQueryForImmutableList(_sqlMapClient, NAMESPACE + ".selectThemeAttributesForTheme", theme
        .getId());
    // Attributes come from a second query and are attached before Theme.copyOf, so the converted
    // theme carries them.
    theme.setThemeElements(elements);
    return Theme.copyOf(theme);
  }

  @Override
  public void updateTheme(final DBTheme theme) {
    final ThemeId themeId = theme.getId();
    if (themeId == null) {
      throw new IllegalArgumentException("themeId is null");
    }

    // The update, the delete and the re-inserts run inside one transaction callback, so they share
    // a single transaction.
    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
      @Override
      protected void doInTransactionWithoutResult(final TransactionStatus status) {
        IbatisDAOUtil.wrappedUpdate(_sqlMapClient, NAMESPACE + ".updateTheme", theme);
        IbatisDAOUtil.wrappedDelete(_sqlMapClient, NAMESPACE + ".deleteThemeAttributesForTheme", themeId);
        // getThemeAttributes never returns null, so only the empty case is skipped; then no insert
        // runs and the theme is left with no attributes.
        if (!Iterables.isEmpty(theme.getThemeAttributes())) {
          IbatisDAOUtil.executeInBatch(_sqlMapClient, ImmutableList.copyOf(theme.getThemeAttributes()), 1000, (client, partitionPart) -> {
            // Each insert gets a map pairing the batch item with the id checked above, so the
            // statement receives this theme's id explicitly.
            return client.insert(NAMESPACE + ".insertThemeAttribute", ImmutableMap.of("attribute", partitionPart, "themeId", themeId));
          });
        }
      }
    });
  }

  @Override
  public Theme getDefaultTheme() {
    final DBTheme dbTheme = (DBTheme) IbatisDAOUtil.wrappedQueryForObject(_sqlMapClient, NAMESPACE + ".getDefaultTheme");
    return enrichToTheme(dbTheme);
  }

  @Override
  public void setDefaultTheme(final ThemeId themeId) {
    IbatisDAOUtil.wrappedUpdate(_sqlMapClient, NAMESPACE + ".setDefaultTheme", themeId);
  }

}
