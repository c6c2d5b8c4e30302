/*
 * Creates a new table in the session's database from the METable that NewTableWizardPage fills in.
 * On finish it first asks the JDBC metadata whether a table with that catalog, schema and name
 * already exists. It then has DDLGenerator produce a CREATE TABLE statement, formats it with
 * Hibernate's DDLFormatter, runs it, and then runs the generated comment statements. A failed main
 * statement ends with an error dialog. Failed comments and generator warnings are collected and
 * shown together in one warning dialog, and each statement run is added to the plugin's SQL
 * history.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.edittable.DDLGenerator;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.hibernate.pretty.DDLFormatter;

/**
 * This wizard allows creation of a new table.
 */
public class NewTableWizard extends NewCoreWizard {
    
    private SessionTreeNode sessionNode;
    private Object node;
    private NewTableWizardPage page;
    /**
     * This list is reset at the start of each performFinish and then filled by executeComment and
     * the generator, so it holds only the current attempt's messages.
     */
    private List warnings;

    public NewTableWizard(SessionTreeNode sessionNode, Object node) {
        this.sessionNode = sessionNode;
        this.node = node;
        setWindowTitle(Messages.NewTableWizard_title);
    }

    @Override
    public void addPages() {
        super.addPages();
        page = new NewTableWizardPage(sessionNode,node);
        addPage(page);
    }

    @Override
    protected void finishPage(IProgressMonitor monitor)
        throws InterruptedException, CoreException {
    }

    @Override
    public boolean canFinish() {
        return page.isPageComplete();
    }

    @Override
    public boolean performFinish() {
    	String ddl = "";
    	warnings = new ArrayList();
        try {
            // An existing table is reported as an inline error on the page rather than in a
            // dialog, and returning false keeps the wizard open.
            if (checkIfTableExists()) {
                page.setErrorMessage(Messages.format(Messages.NewTableWizard_error_object_exists, page.getMeTable().getName()));
                return false;
            }
            boolean useQuote = false;
            DDLGenerator ddlGenerator = new DDLGenerator(page.getMeTable(),sessionNode.getConnection().getConnection(), 
                    useQuote);
            ddl = ddlGenerator.generateCreateTable();
            ddl = new DDLFormatter(ddl).format();
            // execute has already shown its own error dialog on failure, so this line only returns
            // false.
            if (!execute(ddl))
                return false;
            executeComments(ddlGenerator);
            warnings.addAll(ddlGenerator.getWarnings());
            
            StringBuffer messageBuffer = new StringBuffer();
            Iterator iter = warnings.iterator();
            while (iter.hasNext()) {
				// Warnings are joined with newlines and no trailing separator; for two warnings A
				// and B the text is A, then a newline, then B.
				String warning = (String) iter.next();
				messageBuffer.append(warning);
				if (iter.hasNext())
					messageBuffer.append("\n"); //$NON-NLS-1$
			}

            if (messageBuffer.length()>0)
            	MessageDialog.openWarning(getShell(),
            			Messages.NewTableWizard_dialog_table_created_with_warning, messageBuffer.toString());
        } catch (Exception e) {
            // If the failure came before generation, ddl still holds the empty string, so the
            // dialog shows an empty DDL section.
            showError(getShell(),Messages.NewTableWizard_error_table_could_not_be_created, ddl, e);
            return false;
        }
        return true;
    }
    
    private void executeComments(DDLGenerator ddlGenerator) throws SQLException {
        List comments = ddlGenerator.generateComments();
        Statement stmt = null;
        Iterator iter = comments.iterator();
        while (iter.hasNext()) {
            String comment = (String)iter.next();
            // One statement is created lazily on the first comment and then reused, so an empty
            // comment list opens no statement at all.
            if (stmt == null)
                stmt = sessionNode.getConnection().getConnection().createStatement();
            executeComment(stmt,comment);
        }
        if (stmt!=null)
            stmt.close();
    }

    /**
     * Executes a comment statement; a failure is recorded as a warning and logged.
     */
    private void executeComment(Statement stmt, String comment) {
        try {
            SQLExplorerPlugin.getDefault().addSQLtoHistory(comment);
            stmt.execute(comment);
        } catch (SQLException e) {
        	String message = Messages.format(Messages.NewTableWizard_error_in_comment, comment);
            warnings.add(message);
            IStatus status = new Status(IStatus.WARNING, "com.privavik.eclipse.sqlexplorer", 0, message, e); //$NON-NLS-1$
            ILog log = SQLExplorerPlugin.getDefault().getLog();
            log.log(status);
        }
    }

    /**
     * Returns true once the statement has run. An SQLException shows the error dialog with the DDL
     * and returns false, and the statement is closed in every case with close failures ignored.
     */
    private boolean execute(String ddl) {
        Statement stmt = null;
        try {
            SQLExplorerPlugin.getDefault().addSQLtoHistory(ddl);
            stmt = sessionNode.getConnection().getConnection().createStatement();
            stmt.execute(ddl);
        } catch (SQLException e) {
            showError(getShell(),Messages.NewTableWizard_error_table_could_not_be_created, ddl, e);
            return false;
        } finally {
            if (stmt!=null)
                try {
                    stmt.close();
                } catch (SQLException e) {
                }
        }
        return true;
    }

    private boolean checkIfTableExists() throws SQLException {
        String catalog = page.getMeTable().getCatalog();
        String schema = page.getMeTable().getSchema();
        String name = getUnquotedTableName();
        // A null type filter matches tables of any type, and the name is used as a getTables
        // pattern. The first row found is enough to report that the table exists.
        ResultSet tablesRs = getMetaData().getTables(catalog,schema,name,null);
        boolean exists = false;
        while (tablesRs.next()) {
            exists = true;
            break;
        }
        try {
            tablesRs.close();
        } catch (SQLException e) {
        }
        return exists;
    }

    private String getUnquotedTableName() throws SQLException {
        boolean useQuote = false;
        String name = page.getMeTable().getName();
        // The name is converted to the case in which the database stores unquoted identifiers, so
        // that the metadata lookup matches. For example, Orders becomes ORDERS when upper case is
        // stored, and stays Orders if neither case is reported.
        if (!useQuote) {
            if (getMetaData().storesLowerCaseIdentifiers())
                name = name.toLowerCase();
            else if (getMetaData().storesUpperCaseIdentifiers())
                name = name.toUpperCase();
        }
        return name;
    }

    private DatabaseMetaData getMetaData() throws SQLException {
        return sessionNode.getConnection().getConnection().getMetaData();
    }

    /**
     * Builds the message from the reason text and the exception, appends the DDL when it is not
     * null, shows it in an error dialog, and returns the same status.
     */
    public static IStatus showError(Shell shell, String errorMsg, String ddl, Exception e) {
        String message = Messages.format(Messages.NewTableWizard_error_reason, errorMsg, e);
        if (ddl!=null) {
            message = Messages.format(Messages.NewTableWizard_error_generated_ddl, message, ddl);
        }
        IStatus status = new Status(IStatus.ERROR, "com.privavik.eclipse.sqlexplorer", 0, message, null); //$NON-NLS-1$
        ErrorDialog.openError(shell, Messages.NewTableWizard_dialog_error_title, null, status);
        return status;
    }

}
