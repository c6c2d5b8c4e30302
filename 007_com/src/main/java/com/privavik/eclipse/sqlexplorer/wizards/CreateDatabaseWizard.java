package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;

import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;

/**
 * Creates a database on the session's server (CREATE DATABASE, with the character set and
 * collation when given).
 */
public class CreateDatabaseWizard extends Wizard {

	private final SessionTreeNode _sessionNode;

	private CreateDatabaseWizardPage _page;

	public CreateDatabaseWizard(SessionTreeNode sessionNode) {
		_sessionNode = sessionNode;
		setWindowTitle(Messages.CreateDatabaseWizard_title);
	}

	public void addPages() {
		_page = new CreateDatabaseWizardPage();
		addPage(_page);
	}

	public boolean performFinish() {
		Statement stmt = null;
		try {
			String quote = _sessionNode.getConnection().getConnection().getMetaData().getIdentifierQuoteString();
			if (quote == null || quote.trim().length() == 0) {
				quote = ""; //$NON-NLS-1$
			}
			String sql = buildCreateStatement(quote, _page.getDatabaseName(), _page.getCharacterSet(),
					_page.getCollation());
			SQLExplorerPlugin.getDefault().addSQLtoHistory(sql);
			stmt = _sessionNode.getConnection().createStatement();
			stmt.execute(sql);
			return true;
		} catch (SQLException e) {
			MessageDialog.openError(getShell(), Messages.CreateDatabaseWizard_title,
					Messages.format(Messages.CreateDatabaseWizard_Create_database_error, e.getMessage()));
			return false;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ignored) {
				}
			}
		}
	}

	/**
	 * CREATE DATABASE with the name quoted (a quote inside it doubled); the character set and
	 * collation are added when not empty.
	 */
	static String buildCreateStatement(String quote, String name, String characterSet, String collation) {
		StringBuilder sql = new StringBuilder("create database ").append(quote) //$NON-NLS-1$
				.append(quote.length() == 0 ? name : name.replace(quote, quote + quote)).append(quote);
		if (characterSet != null && characterSet.trim().length() > 0) {
			sql.append(" character set ").append(characterSet.trim()); //$NON-NLS-1$
		}
		if (collation != null && collation.trim().length() > 0) {
			sql.append(" collate ").append(collation.trim()); //$NON-NLS-1$
		}
		return sql.toString();
	}
}
