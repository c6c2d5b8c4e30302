/*
 * Runs the create-table wizard: one NewTableWizardPage collects the table definition, and
 * performFinish turns it into SQL on the session's JDBC connection. Finishing first checks
 * database metadata for an existing table of the same name. It then generates, formats and
 * executes the CREATE TABLE DDL, and after that runs the generated comment statements one at a
 * time. Comment failures and generator warnings are gathered in the warnings list and shown
 * together after success. A failure in the existence check, in DDL generation or in the CREATE
 * itself opens an error dialog and keeps the wizard open.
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
 * Create table dialog.
 */
public class NewTableWizard extends NewCoreWizard
{
    private SessionTreeNode sessionNode;
    private Object node;
    private NewTableWizardPage page;
    /**
     * Recreated on each finish attempt; performFinish must create it before executeComments runs,
     * because executeComment appends to it.
     */
    private List warnings;

    public NewTableWizard(SessionTreeNode sessionNode, Object node)
    {
        this.sessionNode = sessionNode;
        this.node = node;
        setWindowTitle(Messages.NewTableWizard_title); 
    }
    
    public void addPages()
    {
        super.addPages();
        page = new NewTableWizardPage(sessionNode, node);
        addPage(page);
    }

    protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException
    {
    }

    /**
     * Works only after addPages has run, since page is null until then.
     */
    public boolean canFinish()
    {
        return page.isPageComplete();
    }

    /**
     * Returning false keeps the wizard open so the user can correct the input; returning true lets
     * it close.
     */
    public boolean performFinish()
    {
        String ddl = ""; //$NON-NLS-1$
        warnings = new ArrayList();
        try
        {
            // When the table already exists, the error is shown on the page rather than in a
            // dialog, and no SQL is executed.
            if (checkIfTableExists())
            {
                page.setErrorMessage(Messages.format(Messages.NewTableWizard_error_object_exists, page.getMeTable().getName()));  
                return false;
            }
            
            // Quoting is off here and also in getUnquotedTableName, so the existence check looks
            // for the name the way the database folds an unquoted identifier.
            boolean useQuote = false;
            DDLGenerator ddlGenerator = new DDLGenerator(page.getMeTable(), sessionNode.getConnection().getConnection(), useQuote);
            ddl = ddlGenerator.generateCreateTable();
            // The formatted text is what gets executed, written to the SQL history and shown in
            // any error dialog.
            ddl = new DDLFormatter(ddl).format();
            // When execute returns false it has already shown its own error dialog, so this branch
            // only keeps the wizard open.
            if (!execute(ddl))
                return false;
            
            // Comments run only after the table has been created; a failing comment becomes a
            // warning instead of a failure.
            executeComments(ddlGenerator);

            warnings.addAll(ddlGenerator.getWarnings());

            // Joins the warnings with newlines and adds no trailing newline, so two warnings "a"
            // and "b" give "a\nb". An empty list leaves the buffer empty, and no dialog opens.
            StringBuffer messageBuffer = new StringBuffer();
            for (Iterator iter = warnings.iterator(); iter.hasNext();)
            {
                String warning = (String) iter.next();
                messageBuffer.append(warning);
                if (iter.hasNext())
                    messageBuffer.append("\n"); //$NON-NLS-1$
            }

            if (messageBuffer.length() > 0)
                MessageDialog.openWarning(getShell(), 
                        Messages.NewTableWizard_dialog_table_created_with_warning,   
                        messageBuffer.toString());
            
            return true;
        }
        catch (Exception e)
        {
            // If the failure came before generation, ddl still holds "" and showError leaves the
            // DDL part out of the message.
            showError(getShell(), 
                    Messages.NewTableWizard_error_table_could_not_be_created,    
                    ddl, e);
            return false;
        }
    }

    /**
     * One Statement is opened on the first comment and reused for the rest; when there are no
     * comments, no statement is created.
     */
    private void executeComments(DDLGenerator ddlGenerator) throws SQLException
    {
        List comments = ddlGenerator.generateComments();
        Statement stmt = null;
        Iterator iter = comments.iterator();
        while (iter.hasNext())
        {
            String comment = (String) iter.next();
            if (stmt == null)
                stmt = sessionNode.getConnection().getConnection().createStatement();
            executeComment(stmt, comment);
        }
        if (stmt != null)
            stmt.close();            
    }

    /**
     * The comment is added to the SQL history before it runs, so a failing comment still appears
     * there. An SQLException becomes a warning message and a WARNING log entry, and the next
     * comment still runs.
     */
    private void executeComment(Statement stmt, String comment)
    {
        try
        {
            SQLExplorerPlugin.getDefault().addSQLtoHistory(comment);
            stmt.execute(comment);
        }
        catch (SQLException e)
        {
            String message = Messages.format(Messages.NewTableWizard_error_in_comment, comment);  
            warnings.add(message);

            IStatus status = new Status(IStatus.WARNING, "com.privavik.eclipse.sqlexplorer", //$NON-NLS-1$
                    0, message, e); 
            ILog log = SQLExplorerPlugin.getDefault().getLog();
            log.log(status);
        }        
    }
    
    /**
     * Returns true only when the statement executes without an SQLException; on failure it shows
     * the error dialog itself. The statement is closed on both paths, and an error while closing
     * is ignored.
     */
    private boolean execute(String ddl)
    {
        Statement stmt = null;
        try
        {
            SQLExplorerPlugin.getDefault().addSQLtoHistory(ddl);
            stmt = sessionNode.getConnection().getConnection().createStatement();
            stmt.execute(ddl);
        }
        catch (SQLException e)
        {
            showError(getShell(), Messages.NewTableWizard_error_table_could_not_be_created, ddl, e);  
            return false;
        }
        finally 
        {
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (SQLException e)
                {
                    // ignore, nothing we can do
                }            
            }
        }
        return true;
    }

    /**
     * Calls getTables with the case-folded name and null table types, which means all types; any
     * returned row counts as an existing table. The name goes in as a JDBC pattern, so '_' and '%'
     * in it act as wildcards.
     */
    private boolean checkIfTableExists() throws SQLException
    {
        String catalog = page.getMeTable().getCatalog();
        String schema = page.getMeTable().getSchema();
        String name = getUnquotedTableName();
        ResultSet tablesRs = getMetaData().getTables(catalog, schema, name, null);
        boolean exists = false;
        if (tablesRs.next())
            exists = true;
        try
        {
            tablesRs.close();
        }
        catch (SQLException e) {}
        return exists;    
    }

    /**
     * Folds the entered name to the case the database stores unquoted identifiers in. For example,
     * "Orders" becomes "orders" when storesLowerCaseIdentifiers is true and "ORDERS" when
     * storesUpperCaseIdentifiers is true; on mixed-case databases the name stays as typed. Because
     * useQuote is fixed at false, the folding branch always runs.
     */
    private String getUnquotedTableName() throws SQLException
    {
        boolean useQuote = false;

        String name = page.getMeTable().getName();
        if (!useQuote)
        {
            if (getMetaData().storesLowerCaseIdentifiers())
                name = name.toLowerCase();
            else if (getMetaData().storesUpperCaseIdentifiers())
                name = name.toUpperCase();
        }
        return name;
    }

    /**
     * Fetches the metadata from the session's connection on every call; nothing is cached.
     */
    private DatabaseMetaData getMetaData() throws SQLException
    {
        return sessionNode.getConnection().getConnection().getMetaData();
    }

    /**
     * Show error.
     * 
     * @param shell shell
     * @param errorMsg error message
     * @param ddl ddl
     * @param e exception
     * @return status
     */
    public static IStatus showError(Shell shell, String errorMsg, String ddl, Exception e)
    {
        // The message starts with the reason and the exception text from getMySQLMessage, and the
        // DDL is appended only when it has non-blank content. The status carries no exception, so
        // the dialog shows only the message text; the status is returned to the caller.
        String eMessage = SQLExplorerPlugin.getMySQLMessage(e);
        String message = Messages.format(Messages.NewTableWizard_error_reason, errorMsg, eMessage);  
        if (ddl != null && ddl.trim().length() > 0)
            message = Messages.format(Messages.NewTableWizard_error_generated_ddl, message, ddl);  

        IStatus status = new Status(IStatus.ERROR, "com.privavik.eclipse.sqlexplorer", //$NON-NLS-1$
                0, message, null);
        ErrorDialog.openError(shell, Messages.NewTableWizard_dialog_error_title, null, status);
        return status;
    }
}
