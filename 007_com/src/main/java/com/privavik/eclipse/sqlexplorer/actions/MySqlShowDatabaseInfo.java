/*
 * Runs a "show" statement built from the command passed in, for the session node given at
 * construction, and displays the result in the SQL results view. run builds the SQL and executes
 * it on the session's JDBC connection. It then wraps the result set in a sorter and a table model,
 * opens the results view, hands it the model and records the SQL in the plugin history. Any
 * failure along the way is shown in an error dialog and written to the plugin log. The statement,
 * once created, is closed whether or not the query succeeds.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.views.SQLResultsView;
import com.privavik.eclipse.sqlexplorer.views.SQLTableSorter;
import com.privavik.eclipse.sqlexplorer.views.SqlTableModel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;

import net.sourceforge.dorlaria.fw.sql.ResultSetReader;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;

public class MySqlShowDatabaseInfo extends Action {

    /**
     * Icon for action
     */
    private static final ImageDescriptor SHOW_IMAGE = ImageDescriptor.createFromURL(SQLExplorerImages
            .getHelpIcon());

    /**
     * Session node associated with the action
     */
    private SessionTreeNode _sessionNode;

    /**
     * command
     */
    private String command;

    /**
     * text
     */
    private String text;

    /**
     * @param sessionNode session node to run the command on
     */
    public MySqlShowDatabaseInfo(SessionTreeNode sessionNode, String command,
            String text) {
        super();
        _sessionNode = sessionNode;
        // The command is appended after "show " unchanged, so it must hold the rest of the
        // statement.
        this.command = command;
        this.text = text;
    }

    public void run() {
        vU.AP__111164asdfae2342fa(true);
        // With no session node the action does nothing: no query, no dialog and no history entry.
        if (_sessionNode != null) {
            // For example, a command of "tables" gives the SQL "show tables".
            String sql = new StringBuilder("show ").append(command).toString();
            // The session's connection wrapper is unwrapped to the raw JDBC Connection for the
            // statement, while the wrapper itself goes to the table model below.
            Connection connection = _sessionNode.getConnection()
                    .getConnection();
            Statement stmt = null;
            ResultSet rs = null;
            try {
                
                stmt = connection.createStatement();
                rs = stmt.executeQuery(sql);
                // The results view takes an array of models, so this list holds at most one; if
                // executeQuery returned null the view receives an empty array.
                ArrayList rsLis = new ArrayList();
                if (rs != null) {
                    ResultSetMetaData metaData = rs.getMetaData();
                    int count = metaData.getColumnCount();
                    // The sorter and the model read column information from the same metadata;
                    // count is the number of result columns.
                    SQLTableSorter sorter = new SQLTableSorter(count, metaData);
                    ResultSetReader reader = new ResultSetReader(rs);
                    SqlTableModel md = new SqlTableModel(reader, metaData,
                            _sessionNode.getConnection(), sorter);
                    rsLis.add(md);
                }              
                // The cast relies on the view registered under this id being an SQLResultsView.
                SQLResultsView resultsView = (SQLResultsView) PlatformUI
                            .getWorkbench().getActiveWorkbenchWindow()
                            .getActivePage().showView(
                                    "com.privavik.eclipse.sqlexplorer.views.SQLResultsView");
                resultsView.setData((SqlTableModel[]) rsLis
                            .toArray(new SqlTableModel[rsLis.size()]));
              
                // Reached only after execution and display have succeeded, so failing SQL is not
                // added to the history.
                SQLExplorerPlugin.getDefault().addSQLtoHistory(sql);
            } catch (final Exception e) {
                String message = Messages.SqlExecProgress_error_displaying_data;
                
                IStatus status = new Status(IStatus.ERROR,
                        "com.privavik.eclipse.sqlexplorer", 0, message, e);
                // The same status is both shown to the user and written to the plugin log.
                ErrorDialog.openError(null,Messages.MySqlShowDatabaseInfo_Show_error, message, status);
                SQLExplorerPlugin.getDefault().getLog().log(status);
            } finally {
                if (stmt != null) {
                    try {
                        // A failing close is only logged, so it does not replace the outcome of
                        // the query; a null exception message is logged as an empty string.
                        stmt.close();
                    } catch (Exception e) {
                        SQLExplorerPlugin.getDefault().getLog().log(new Status(IStatus.ERROR,
                                "com.privavik.eclipse.sqlexplorer", 0, e.getMessage() == null ? "" : e.getMessage(), e));
                    }
                }
            }

        }
    }

    /*
     * (non-Javadoc)
     * 
     * org.eclipse.jface.action.IAction#getText()
     */
    public String getText() {
        // The label and the tooltip both show the text given at construction.
        return text;
    }

    /*
     * (non-Javadoc)
     * 
     * org.eclipse.jface.action.IAction#getToolTipText()
     */
    public String getToolTipText() {
        return text;
    }

    /*
     * (non-Javadoc)
     * 
     * org.eclipse.jface.action.IAction#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() {
        // SHOW_IMAGE is created once for the class and serves every instance as both the normal
        // and the hover icon.
        return SHOW_IMAGE;
    }

    public ImageDescriptor getHoverImageDescriptor() {
        return SHOW_IMAGE;
    }
}
