/*
 * Runs an index create-or-edit wizard against a live JDBC session: one IndexWizardPage collects
 * the definition, and finishing runs SQL directly on the session's connection. When an existing
 * index was passed in, performFinish first drops it through executeDrop and then creates the
 * page's edited copy through execute. Both steps build DDL from the connection's dialect, format
 * it, switch to the index's catalog when it has one, record every statement in the plugin's SQL
 * history, and switch back afterwards. Failures are written to the plugin log, and create failures
 * are also shown in a dialog.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.edittable.MEIndex;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.sqldialect.MESQLDialect;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.hibernate.pretty.DDLFormatter;

public class IndexWizard extends NewCoreWizard {
	private SessionTreeNode sessionNode;
	private TableNode node;
	private IndexWizardPage page;
	/**
	 * Index being edited, or null when creating; it decides the window title, whether a drop runs,
	 * and which create error message is shown.
	 */
	private MEIndex origIndex;
	
	public IndexWizard(SessionTreeNode sessionNode, TableNode node, MEIndex origIndex) {
		super();
		this.sessionNode = sessionNode;
		this.node = node;
		this.origIndex = origIndex;
		
		if (origIndex == null) {
			setWindowTitle(Messages.IndexWizard_title1);
			
		} else {
			setWindowTitle(Messages.IndexWizard_title2);
		}
	}
	
	public void addPages() {
		super.addPages();
		
		page = new IndexWizardPage(sessionNode, node, origIndex);
		addPage(page);
	}
	
	/**
	 * Finish follows the single page's completion state, which the page sets from its own
	 * validate() result.
	 */
	public boolean canFinish() {
		return page.isPageComplete();
	}
	
	/**
	 * The old index is dropped before the new definition is created, so an edited index replaces
	 * the original instead of sitting beside it; only the create result becomes the wizard's
	 * result.
	 */
	public boolean performFinish() {
		// drop first
		if (origIndex != null) {
			executeDrop();
		}
		
		// perform the create
		return execute();
	}

	/**
	 * Finishing is handled entirely in performFinish, so this hook does nothing.
	 */
	protected void finishPage(IProgressMonitor monitor)
		throws InterruptedException, CoreException {
		// not used
	}
	
	private boolean execute() {
		String ddlFormated = null;
		Connection connection = sessionNode.getConnection().getConnection();
		MESQLDialect meDialect = TableEditUtil.getDialect(connection);
		// Identifiers are generated unquoted here, both in the DDL and in the catalog switch.
		boolean useQuote = false;
		Statement stmt = null;
		String oldCatalog = null;
		
		try {
			String ddl = null;
			String catalog = page.getMEIndex().getCatalog();
			ddl = meDialect.getCreateIndexString(connection, page.getMEIndex(), useQuote);
			
			ddlFormated = new DDLFormatter(ddl).format();			
			stmt = connection.createStatement();
			
			// A non-empty catalog on the index means the statement must run in that catalog, so
			// the current catalog is saved first and the finally block can switch back; a null or
			// empty catalog leaves the connection as it is.
			if (catalog != null && catalog.length() > 0) {				
				oldCatalog = connection.getCatalog();
				String command = meDialect.getUseCatalogCommand(connection, catalog, useQuote);
				SQLExplorerPlugin.getDefault().addSQLtoHistory(command);
				stmt.execute(command);
			}
			
			SQLExplorerPlugin.getDefault().addSQLtoHistory(ddlFormated);			
			stmt.execute(ddlFormated);
			
		} catch (SQLException e) {
			String dialogMessage = null;
			
			// When editing, the original index has already been dropped by this point, so a
			// separate message is used.
			if (origIndex == null) {
				dialogMessage = Messages.IndexWizard_error_index_not_created; 
			} else {
				dialogMessage = Messages.IndexWizard_error_index_not_created_warning; 
			}
			
			IStatus status = NewTableWizard.showError(getShell(), dialogMessage, 
					ddlFormated, 
					e);

			ILog log = SQLExplorerPlugin.getDefault().getLog();
			log.log(status);

			return false;
			
		} finally {
			// Restores the saved catalog only if a switch happened, on both the success and
			// failure paths; a failing restore is ignored so it can't replace the create's
			// outcome.
			if (oldCatalog != null && stmt != null && oldCatalog.length() > 0) {				
				try {
					String command = meDialect.getUseCatalogCommand(connection, oldCatalog, useQuote);
					SQLExplorerPlugin.getDefault().addSQLtoHistory(command);
					stmt.execute(command);
					
				} catch (SQLException e) {
					// not interesting
				}
			}
			
			if (stmt != null) {
				try {
					stmt.close();
					
				} catch (SQLException e) {
					// not intersting
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Mirrors execute but issues the dialect's drop statement for origIndex, so it is only called
	 * when origIndex is non-null. On SQLException it logs an error status that carries the
	 * formatted DDL, shows no dialog, and returns false.
	 */
	private boolean executeDrop() {
		String ddlFormated = null;
		String oldCatalog = null;
		Connection connection = sessionNode.getConnection().getConnection();
		MESQLDialect meDialect = TableEditUtil.getDialect(connection);
		boolean useQuote = false;
		Statement stmt = null;
		
		try {
			String catalog = origIndex.getCatalog();
			String ddl = meDialect.getDropIndexString(connection, origIndex, useQuote);
			
			ddlFormated = new DDLFormatter(ddl).format();			
			stmt = connection.createStatement();
			
			if (catalog != null && catalog.length() > 0) {				
				oldCatalog = connection.getCatalog();
				String command = meDialect.getUseCatalogCommand(connection, catalog, useQuote);
				SQLExplorerPlugin.getDefault().addSQLtoHistory(command);
				stmt.execute(command);
			}
			
			SQLExplorerPlugin.getDefault().addSQLtoHistory(ddlFormated);			
			stmt.execute(ddlFormated);
			
		} catch (SQLException e) {
			String message = Messages.format(Messages.IndexWizard_error_generating_DDL, ddlFormated);
			IStatus status = new Status(IStatus.ERROR, "com.privavik.eclipse.sqlexplorer", 0, message, e); //$NON-NLS-1$
			ILog log = SQLExplorerPlugin.getDefault().getLog();
			log.log(status);

			return false;
			
		} finally {
			if (oldCatalog != null && stmt != null && oldCatalog.length() > 0) {
				try {
					String command = meDialect.getUseCatalogCommand(connection, oldCatalog, useQuote);
					SQLExplorerPlugin.getDefault().addSQLtoHistory(command);
					stmt.execute(command);
					
				} catch (SQLException e) {
					// not interesting
				}
			}
			
			if (stmt != null) {
				try {
					stmt.close();
					
				} catch (SQLException e) {
					// not intersting
				}
			}
		}
		
		return true;
	}

}
