/*
 * Acts as the Eclipse plug-in activator and a singleton reached through getDefault. On bundle
 * start it builds the driver manager, then the data cache, then the profile and driver models that
 * depend on it, loads contributions, registers preference defaults and opens sessions for profiles
 * flagged as active. On stop it saves the cache and closes the session connections. It also keeps
 * an in-memory SQL history with listeners, and closes SQL editors and edit-data views before
 * workbench shutdown. Its static helpers run catalog-switched metadata or drop commands and hand
 * result sets to the results view on the UI thread; most of them go through getDefault, so start
 * must have run first.
 */
package com.privavik.eclipse.sqlexplorer.core;

import com.privavik.eclipse.erdesigner.ERDConstants;
import com.privavik.eclipse.sqlexplorer.ContributionManager;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.editors.SQLEditorInput;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.RootSessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeModel;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfileModel;
import com.privavik.eclipse.sqlexplorer.utils.DataCache;
import com.privavik.eclipse.sqlexplorer.utils.DriverModel;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;
import com.privavik.eclipse.sqlexplorer.utils.URLUtil;
import com.privavik.eclipse.sqlexplorer.views.SQLResultsView;
import com.privavik.eclipse.sqlexplorer.views.SQLTableSorter;
import com.privavik.eclipse.sqlexplorer.views.SqlTableModel;
import com.privavik.sqldialect.MESQLDialect;

import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import net.sourceforge.dorlaria.fw.sql.ISQLDriver;
import net.sourceforge.dorlaria.fw.sql.ResultSetReader;
import net.sourceforge.dorlaria.fw.sql.SQLConnection;
import net.sourceforge.dorlaria.fw.sql.SQLDriverManager;

import org.apache.log4j.PropertyConfigurator;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class SQLExplorerPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.sqlexplorer"; //$NON-NLS-1$

    /**
     * Singleton instance, assigned in initialize rather than in the constructor, so getDefault
     * returns null until start has run.
     */
    private static SQLExplorerPlugin _this;

    private SessionTreeModel _sessionModel = new SessionTreeModel();

    private ContributionManager _extensionManager;

    private SQLDriverManager _driverMgr;

    private DataCache _cache;

    private ConnectionProfileModel _profileModel;

    private DriverModel _driverModel;

    /**
     * Listeners that sqlHistoryChanged notifies each time addSQLtoHistory appends a statement that
     * was not already present.
     */
    private ListenerList _listeners = new ListenerList();

    /**
     * Distinct SQL strings in the order they were first added. getSQLHistory returns this list
     * itself, so changes made through that reference do not notify the listeners.
     */
    private ArrayList _sqlHistory = new ArrayList();

    /**
     * Counter behind getNextElement, starting at zero.
     */
    private int _count = 0;
    
    /**
     * Lookup table for getBundleMessage, loaded once in initialize.
     */
    private static ResourceBundle jdbcTypes;
    
    /**
     * Flag set through setRcp and read through isRcp; nothing else in this class reads it.
     */
    private  boolean rcp = false;

    public SQLExplorerPlugin() {
        super();
    }

    /**
     * Sets up the plug-in once the platform has started its bundle (the state location and the
     * preference store need it), before anything else of the plug-in runs.
     */
    private void initialize() {
        
        // This runs before _this is assigned, so a missing bundle throws MissingResourceException
        // out of start and leaves getDefault returning null.
        jdbcTypes = ResourceBundle.getBundle("com.privavik.eclipse.sqlexplorer.jdbctypes");        
        
        // Must be set before the calls below to error and getDefault().getPreferenceStore(), both
        // of which go through getDefault.
        _this = this;
        // The driver manager is created first because the cache is constructed with it, and both
        // models are constructed with the cache.
        _driverMgr = new SQLDriverManager() {
            public synchronized void registerSQLDriver(ISQLDriver sqlDriver)
                    throws IllegalAccessException, InstantiationException,
                    ClassNotFoundException, MalformedURLException {

                // only register drivers whose JDBC class is not loaded yet
                if (! sqlDriver.isJDBCDriverClassLoaded()) {
                    super.registerSQLDriver(sqlDriver);
                }
            }
        };
        // The profile and driver models share this one cache, which stop saves.
        _cache = new DataCache(_driverMgr);
        _profileModel = new ConnectionProfileModel(_cache);
        _driverModel = new DriverModel(_cache);
        // Configures log4j from the log4j.properties resource located by URLUtil.
        PropertyConfigurator.configure(URLUtil.getResourceURL("log4j.properties"));
        try {
            // Throwable is caught so a failing contribution only gets logged and does not abort
            // start. If the constructor itself fails, _extensionManager stays null and
            // getExtensionManager returns null.
            _extensionManager = new ContributionManager();
            _extensionManager.loadContributions();
        } catch (Throwable e) {
            error("Error loading plugins preference pages", e);
        }

        IPreferenceStore store = getDefault().getPreferenceStore();
        initializeDefaultPreferences(store);
        // Runs last, after the preference defaults are registered, and opens connections for
        // active profiles.
        initializeSessionTree();
    }

    public static SQLExplorerPlugin getDefault() {
        return _this;
    }

    /**
     * For each profile whose activate flag is set, resolves its driver and opens the connection on
     * the calling thread. Creation of the session tree node is then queued on the display thread.
     * A failure for one profile is logged with its name, and the loop goes on with the next
     * profile.
     */
    private void initializeSessionTree() {
        Object[] profiles = _profileModel.getElements();
        for (int i = 0; i < profiles.length; i++) {
            final IConnectionProfile profile = (IConnectionProfile) profiles[i];
            if (profile.getActivate()) {
                try {
                    ISQLDriver driver = _driverModel.getDriver(profile
                            .getDriverIdentifier());
                    final SQLConnection conn = _driverMgr.getConnection(driver,
                            profile, profile.getUserName(), profile
                                    .getPassword());
                    // asyncExec returns at once, so the nodes appear in the session tree only
                    // after the display thread runs these runnables. An interruption during node
                    // creation surfaces as a RuntimeException with no message, thrown on the
                    // display thread.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            try {
                                _sessionModel.createSessionTreeNode(conn,
                                        profile, null, profile.getPassword());
                            } catch (InterruptedException e) {
                                throw new RuntimeException();
                            }

                        }

                    });
                } catch (Throwable e) {
                    error(new StringBuilder(
                            "Error creating sql connection to ")
                            .append(profile.getName()).toString(), e);
                }
            }
        }
    }

    public ArrayList getSQLHistory() {
        return _sqlHistory;
    }

    /**
     * ListenerList ignores a listener that is already registered, so adding the same one twice
     * still leads to a single notification.
     */
    public void addListener(SqlHistoryChangedListener listener) {
        _listeners.add(listener);
    }

    public void removeListener(SqlHistoryChangedListener listener) {
        _listeners.remove(listener);
    }

    /**
     * Calls each listener on the caller's thread, working from the snapshot array that
     * getListeners returns. Any Throwable from one listener is swallowed so the remaining
     * listeners are still notified.
     */
    private void sqlHistoryChanged() {
        Object[] ls = _listeners.getListeners();
        for (int i = 0; i < ls.length; i++) {
            try {
                ((SqlHistoryChangedListener) ls[i]).changed();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Looks for an exact match with equals in a linear scan. A duplicate is ignored and triggers
     * no notification. For example, adding "select 1" twice leaves one entry and fires the
     * listeners once, while "SELECT 1" counts as a separate entry.
     */
    public void addSQLtoHistory(String newSql) {
        boolean found = false;
        for (int i = 0; i < _sqlHistory.size(); i++) {
            String sql = (String) _sqlHistory.get(i);

            if (sql.equals(newSql)) {
                found = true;
                break;
            }
        }
        if (!found) {
            _sqlHistory.add(newSql);
            sqlHistoryChanged();
        }
    }

    /**
     * @return Returns the _driverMgr.
     */
    public SQLDriverManager getSQLDriverManager() {
        return _driverMgr;
    }

    /**
     * @return Returns the _profileModel.
     */
    public ConnectionProfileModel getProfileModel() {
        return _profileModel;
    }

    /**
     * @return Returns the _driverModel.
     */
    public DriverModel getDriverModel() {
        return _driverModel;
    }

    /**
     * @return Returns the _cache.
     */
    public DataCache getDataCache() {
        return _cache;
    }

    /**
     * @return Returns the _extensionManager.
     */
    public ContributionManager getExtensionManager() {
        return _extensionManager;
    }

    /**
     * @return Returns the _sessionModel.
     */
    public SessionTreeModel getSessionTreeModel() {
        return _sessionModel;
    }

    /**
     * Saves the cache before closing the session connections, and calls super.stop only after
     * both.
     */
    public void stop(BundleContext context) throws Exception {
        _cache.save();
        RootSessionTreeNode rstn = _sessionModel.getRoot();
        rstn.closeAllConnections();

        super.stop(context);
    }

    /**
     * Hides every edit-data view on the page whose part has been created. getView(false) does not
     * restore parts that were never instantiated; those come back null and are skipped.
     */
    private void closeAllEditDataViews(IWorkbenchPage page) {
    	IViewReference[] viewReferences = page.getViewReferences();
    	int i = 0;
    	while (i < viewReferences.length) {
    		IViewPart view = viewReferences[i].getView(false);
    		if (view != null) {
    			String viewId = viewReferences[i].getId();
    			if (viewId.equals("com.privavik.eclipse.sqlexplorer.views.EditDataView")) //$NON-NLS-1$
    				page.hideView(view);
    		}
    		i++;
    	}
    }

    /**
     * @return the workspace instance.
     */
    public static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }

    /**
     * @return the next element number
     */
    public int getNextElement() {
        // Post-increment: the first call returns 0, the next returns 1, and so on.
        return _count++;
    }

    /**
     * Initialize default preference values.
     */
    protected void initializeDefaultPreferences(IPreferenceStore store) {
        // These values apply only while the user has not stored their own value. Colours are RGB
        // triples, and fonts are taken from the current JFace font registry when this runs.
        super.initializeDefaultPreferences(store);

        store.setDefault("indentationChar", "tab"); //$NON-NLS-1$ //$NON-NLS-2$
        store.setDefault("indentationSize", 1); //$NON-NLS-1$

        PreferenceConverter.setDefault(store,
                "sql_keyword", new RGB(0, 0, 255)); //$NON-NLS-1$
        PreferenceConverter.setDefault(store,
                "sql_multi_line_comment", new RGB(0, 100, //$NON-NLS-1$
                        0));
        PreferenceConverter.setDefault(store,
                "sql_single_line_comment", new RGB(0, 100, //$NON-NLS-1$
                        0));
        PreferenceConverter.setDefault(store, "sql_string", //$NON-NLS-1$
                new RGB(255, 0, 0));
        PreferenceConverter.setDefault(store,
                "sql_default", new RGB(0, 0, 0)); //$NON-NLS-1$
        PreferenceConverter.setDefault(store, "sql_table", //$NON-NLS-1$
                new RGB(0, 100, 255));
        PreferenceConverter.setDefault(store,
                "sql_columns", new RGB(100, 0, 255)); //$NON-NLS-1$
        PreferenceConverter.setDefault(store, "font", //$NON-NLS-1$
                JFaceResources.getTextFontDescriptor().getFontData());

        store.setDefault("disableRowLimit", false); //$NON-NLS-1$
        store.setDefault("maxSQLRows", 2000); //$NON-NLS-1$
        store.setDefault("preRowCount", 80); //$NON-NLS-1$
        // Stored as the string "100". getFetchSize reads it back with getInt, which gives the
        // number 100.
        store.setDefault("fetchRowLimit", "100"); //$NON-NLS-1$ //$NON-NLS-2$
        store.setDefault("autocommit", true); //$NON-NLS-1$
        store.setDefault("commitonclose", false); //$NON-NLS-1$
        store.setDefault("fastLoadMetadata", false); //$NON-NLS-1$
        store.setDefault("clip_export_columns", false); //$NON-NLS-1$
        store.setDefault("clip_export_separator", //$NON-NLS-1$
            ";"); //$NON-NLS-1$
        store.setDefault("quotenames", true); //$NON-NLS-1$
        // The default for a broken connection is the string "prompt", not a boolean.
        store.setDefault("reconnectBrokenConnection", //$NON-NLS-1$
        		"prompt"); //$NON-NLS-1$
        store.setDefault("showUsernameinConnection", false); //$NON-NLS-1$
        store.setDefault("maxProcRows", 500); //$NON-NLS-1$
        store.setDefault("useCatalogQuoteForSybase", true); //$NON-NLS-1$
        store.setDefault("derby_enable_autostart", true); //$NON-NLS-1$
        store.setDefault("derby_autostart_timeout", 3000); //$NON-NLS-1$
        store.setDefault("Connection Width", 1); //$NON-NLS-1$
        PreferenceConverter.setDefault(store, "Title Color", //$NON-NLS-1$
        		ERDConstants.TITLE_COLOR.getRGB());
        PreferenceConverter.setDefault(store, "Detail Color", //$NON-NLS-1$
        		ERDConstants.DETAIL_COLOR.getRGB());
        PreferenceConverter.setDefault(store, "Connection Color", //$NON-NLS-1$
        		ERDConstants.CONNECTION_COLOR.getRGB());
        PreferenceConverter.setDefault(store, "Grid Color", //$NON-NLS-1$
        		ERDConstants.GRID_COLOR.getRGB());
        PreferenceConverter.setDefault(store, "Title Font", //$NON-NLS-1$
        		JFaceResources.getFontDescriptor("org.eclipse.jface.bannerfont").getFontData()); //$NON-NLS-1$
        PreferenceConverter.setDefault(store, "Detail Font", //$NON-NLS-1$
        		JFaceResources.getDialogFontDescriptor().getFontData());
        PreferenceConverter.setDefault(store, "Connection Font", //$NON-NLS-1$
        		JFaceResources.getDialogFontDescriptor().getFontData());
        store.setDefault("Grid Spacing", 20); //$NON-NLS-1$
        
    }

    /**
     * Logs an ERROR status to this plug-in's log, with String.valueOf turning a null message into
     * "null". It depends on getDefault, so it cannot be used before initialize sets _this.
     */
    public static void error(String message, Throwable t) {
        getDefault().getLog().log(
                new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, String
                        .valueOf(message), t));
    }

    /**
     * Returns the shared text-editor preference store, not this plug-in's own store.
     */
    public static IPreferenceStore getTextEditorPreferenceStore() {
       return EditorsPlugin.getDefault().getPreferenceStore();
    }
    
    /**
     * super.start runs first so the bundle is active before initialize. The listener is registered
     * afterwards through PlatformUI, which needs the workbench to be running.
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        initialize();
        PlatformUI.getWorkbench().addWorkbenchListener(
                new IWorkbenchListener() {

                    public void postShutdown(IWorkbench workbench) {

                    }

                    // Runs before the workbench closes, and only on the active page of the active
                    // window, or of the first window when none is active. Edit-data views are
                    // hidden, and SQL editors and query builders are
                    // closed without saving. Returning true never vetoes shutdown.
                    public boolean preShutdown(IWorkbench workbench,
                            boolean forced) {

                        IWorkbenchWindow window = PlatformUI.getWorkbench()
                                .getActiveWorkbenchWindow();
                        if (window == null && workbench.getWorkbenchWindows().length > 0)
                            window = workbench.getWorkbenchWindows()[0];
                        // With no window, or a window without an active page, nothing is closed
                        // and shutdown goes ahead.
                        IWorkbenchPage page = window == null ? null : window.getActivePage();
                        if (page != null) {
                        	closeAllEditDataViews(page);
                            closeSQLEditorInputs(page);
                        }

                        return true;
                    }
                });
    }

    /**
     * Closes without saving two kinds of editor: SQL editors whose input is an SQLEditorInput, and
     * editors with the query builder id. Editor references whose part was never instantiated
     * return null from getEditor(false) and are skipped.
     */
    private void closeSQLEditorInputs(IWorkbenchPage page) {
        IEditorReference[] editorReferences = page.getEditorReferences();
        int i = 0;
        while (i < editorReferences.length) {
            IEditorPart editor = editorReferences[i].getEditor(false);
            if (editor != null) {
                String editorId = editorReferences[i].getId();
            	if (editorId.equals("com.privavik.eclipse.sqlexplorer.editors.SQLEditor")) { //$NON-NLS-1$
                    IEditorInput input = editor.getEditorInput();
                    if (input instanceof SQLEditorInput)
                        page.closeEditor(editor, false);
            	} else {
            		if ("com.privavik.eclipse.sqlexplorer.editor.QueryBuilder".equals(editorId))  //$NON-NLS-1$
            			page.closeEditor(editor, false);
            	}
            }
            i++;
        }
    }

    /**
     * Returns true only when the dialect name is exactly "sybase" or "mssql".
     */
    public static boolean isSqlServerorSybase(Connection connection){
        MESQLDialect dialect = TableEditUtil.getDialect(connection);
        if ((!dialect.getName().equals("sybase"))  //$NON-NLS-1$
            && (!dialect.getName().equals("mssql"))){  //$NON-NLS-1$
                return false;
            }else
                return true;
    }    
    /**
     * Switches the connection to the given catalog and runs sp_help on schema.name. It wraps every
     * returned result set in a SqlTableModel and posts them to the results view on the UI thread.
     * Afterwards it switches back to the earlier catalog and closes the statement. For schema dbo
     * and name orders, mssql gets sp_help '[dbo].[orders]', and other dialects get sp_help
     * 'dbo.orders'.
     */
    public static void spHelp(SQLConnection connection, String catalog, 
            String schema, String name, boolean useQuote) throws Exception{
        List rsLis = new ArrayList();
        MESQLDialect dialect = TableEditUtil.getDialect(connection.getConnection());
        Statement stmt = null;
        // Taken before the switch so that the finally block can restore it.
        String oldCatalog = connection.getConnection().getCatalog();
        try{
            String command = dialect.getUseCatalogCommand(connection.getConnection(), 
                    catalog, useQuote);
            stmt = connection.getConnection().createStatement();
            // The same statement is reused for the catalog switch and for sp_help.
            stmt.execute(command);
            String sql = null;
            if(dialect.getName().equals("mssql")){
                sql = new StringBuilder("sp_help '")
                .append("[").append(schema).append("].[").append(name).append("]'")
                .toString();
            }else{
                sql = new StringBuilder("sp_help '")
                .append(schema).append(".").append(name).append("'")
                .toString();
            }
            // execute returns false when the first result is an update count rather than a result
            // set.
            boolean hasResults = stmt.execute(sql);
            MESQLDialect meDialect = TableEditUtil.getDialect(connection.getConnection());
            // On Sybase only, this advances past a leading update count once. getMoreResults
            // returns true only when the next result is a result set, and getUpdateCount is -1 in
            // that case, so hasResults becomes true only if a result set follows.
            if(!hasResults && meDialect.getName().equals("sybase")){
                boolean moreResults = stmt.getMoreResults();
                int updateCount = stmt.getUpdateCount();
                hasResults = updateCount == -1 && moreResults;
            }
            if(hasResults){
                boolean haveMoreResults = true;
                // Collects result sets until getMoreResults returns false.
                while (haveMoreResults){
                    ResultSet rs = stmt.getResultSet();

                    if (rs != null){
                        ResultSetMetaData metaData = rs.getMetaData();
                        int count = metaData.getColumnCount();
                        SQLTableSorter sorter = new SQLTableSorter(count,metaData);
                        ResultSetReader reader = new ResultSetReader(rs);
                        SqlTableModel md = new  SqlTableModel(reader, metaData, 
                                connection, sorter);
                        rsLis.add(md);
                    }
                    // An exception while advancing is treated as the end of the results.
                    try{
                        haveMoreResults = stmt.getMoreResults();
                    }catch(Throwable e){
                        haveMoreResults = false;
                    }

                }
            }
            // The runnable is posted asynchronously, so this method returns before the view shows
            // anything. Errors while displaying are logged, not thrown to the caller.
            Display.getDefault().asyncExec(new Runnable(){
                public void run() {
                    try{
                        Iterator iter = rsLis.iterator();
                        while(iter.hasNext()){
                            SqlTableModel md = (SqlTableModel)iter.next();
                            // Each model is marked as part of a multiple result set before the
                            // array is handed to the view.
                            md.setMultipleResultSet();
                        }
                        IWorkbenchPage page = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getActivePage();
                        SQLResultsView resultsView = (SQLResultsView) page
                        .showView("com.privavik.eclipse.sqlexplorer.views.SQLResultsView"); //$NON-NLS-1$
                        resultsView.setData((SqlTableModel[])rsLis.toArray(
                                new SqlTableModel[rsLis.size()]));
                    }catch(Throwable e){
                        error(Messages.SqlExecProgress_error_displaying_data, e);
                    }
                }

            });
        }finally{
            // Restores the catalog only when the earlier catalog was non-null and non-empty and a
            // statement exists. Only this restoring command, not the first switch, is recorded in
            // the SQL history. A SQLException here is swallowed so the statement still gets
            // closed.
            if(oldCatalog != null && stmt != null){
                if(oldCatalog.length() > 0){
                    try{
                        // reset the destination catalog to original
                        String command = dialect.getUseCatalogCommand(connection.getConnection(), 
                                oldCatalog, useQuote);
                        getDefault().addSQLtoHistory(command);
                        stmt.execute(command);
                    }catch (SQLException ex){
                    }
                }
            }
            if(stmt != null){
                try{
                    stmt.close();
                }catch (SQLException e1){
                }
            }
        }
    }
    /**
     * Builds a composite that spans two parent columns. It holds two spacer rows, a warning icon
     * and a wrapped warning text formatted with the connection's identifier quote string. If
     * reading the metadata throws SQLException, a double quote is used instead. The width hint of
     * 350 makes the text wrap instead of widening the dialog.
     */
    public static Composite getWarningLabel(Composite composite, SessionTreeNode sessionNode){

        String quoteString = "\"";
        try{
            Connection connection = sessionNode.getConnection().getConnection();
            quoteString = connection.getMetaData().getIdentifierQuoteString();                    
        }catch(SQLException e){

        }
        Composite warnComposite = new Composite(composite, SWT.NONE);
        GridLayout gl = new GridLayout(2,false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        warnComposite.setLayoutData(gd);
        warnComposite.setLayout(gl);
        DialogField.createEmptySpace(warnComposite,2);
        DialogField.createEmptySpace(warnComposite,2);
        Label warningLabel = new Label(warnComposite, SWT.NONE);
        warningLabel.setImage(PlatformUI.getWorkbench().getSharedImages()
                .getImage( ISharedImages.IMG_OBJS_WARN_TSK)); 
        warningLabel.setLayoutData(new GridData(GridData.CENTER));
        Label warningText = new Label(warnComposite, SWT.WRAP);
        String text = Messages
        .format(
                Messages.NewTableWizardPage_warningLabel,
                quoteString);
        warningText.setText(text);  
        GridData data = new GridData(GridData.FILL_HORIZONTAL|GridData.VERTICAL_ALIGN_CENTER);
        data.widthHint = 350;
        warningText.setLayoutData(data);

        return warnComposite;
    }
    /**
     * Works like spHelp, but runs "show create <type> <name>" with both parts appended exactly as
     * given. For example, type table and name orders give "show create table orders". The Sybase
     * branch takes effect only when the dialect name is sybase.
     */
    public static void mySqlShow(SQLConnection connection, String type, String catalog, 
            String name, boolean useQuote) throws Exception{
        List rsLis = new ArrayList();
        MESQLDialect dialect = TableEditUtil.getDialect(connection.getConnection());
        Statement stmt = null;
        String oldCatalog = connection.getConnection().getCatalog();
        try{
            String command = dialect.getUseCatalogCommand(connection.getConnection(), 
                    catalog, useQuote);
            stmt = connection.getConnection().createStatement();
            stmt.execute(command);
            // The statement used for the catalog switch is closed here. A second one, created
            // through SQLConnection, runs the show command and is the one the finally block
            // restores the catalog with and closes.
            stmt.close();
            stmt = connection.createStatement();
            String sql = null;

            sql = new StringBuilder("show create ")
            .append(type)  //$NON-NLS-1$
            .append(" ")   //$NON-NLS-1$
            .append(name)   
           .toString();

            boolean hasResults = stmt.execute(sql);
            MESQLDialect meDialect = TableEditUtil.getDialect(connection.getConnection());
            if(!hasResults && meDialect.getName().equals("sybase")){
                boolean moreResults = stmt.getMoreResults();
                int updateCount = stmt.getUpdateCount();
                hasResults = updateCount == -1 && moreResults;
            }
            if(hasResults){
                boolean haveMoreResults = true;
                while (haveMoreResults){
                    ResultSet rs = stmt.getResultSet();

                    if (rs != null){
                        ResultSetMetaData metaData = rs.getMetaData();
                        int count = metaData.getColumnCount();
                        SQLTableSorter sorter = new SQLTableSorter(count,metaData);
                        ResultSetReader reader = new ResultSetReader(rs);
                        SqlTableModel md = new  SqlTableModel(reader, metaData, 
                                connection, sorter);
                        rsLis.add(md);
                    }
                    try{
                        haveMoreResults = stmt.getMoreResults();
                    }catch(Throwable e){
                        haveMoreResults = false;
                    }

                }
            }
            Display.getDefault().asyncExec(new Runnable(){
                public void run() {
                    try{
                        Iterator iter = rsLis.iterator();
                        while(iter.hasNext()){
                            SqlTableModel md = (SqlTableModel)iter.next();
                            md.setMultipleResultSet();
                        }
                        IWorkbenchPage page = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getActivePage();
                        SQLResultsView resultsView = (SQLResultsView) page
                        .showView("com.privavik.eclipse.sqlexplorer.views.SQLResultsView"); //$NON-NLS-1$
                        resultsView.setData((SqlTableModel[])rsLis.toArray(
                                new SqlTableModel[rsLis.size()]));
                    }catch(Throwable e){
                        error(Messages.SqlExecProgress_error_displaying_data, e);
                    }
                }

            });
        }finally{
            if(oldCatalog != null && stmt != null){
                if(oldCatalog.length() > 0){
                    try{
                        // reset the destination catalog to original
                        String command = dialect.getUseCatalogCommand(connection.getConnection(), 
                                oldCatalog, useQuote);
                        getDefault().addSQLtoHistory(command);
                        stmt.execute(command);
                    }catch (SQLException ex){
                    }
                }
            }
            if(stmt != null){
                try{
                    stmt.close();
                }catch (SQLException e1){
                }
            }
        }
    }
    /**
     * Reads the fetchRowLimit preference as an int; its default string "100" yields 100.
     */
    public static int getFetchSize(){
        return getDefault().getPreferenceStore().getInt("fetchRowLimit"); //$NON-NLS-1$
    }

    /**
     * Turns spaces into underscores to form the key and looks it up in the jdbctypes bundle. If
     * the lookup throws a RuntimeException, such as a missing key, the original name with spaces
     * is returned. For example, "LONG VARCHAR" is looked up as "LONG_VARCHAR".
     */
    public static String getBundleMessage(String _name) {
        String name = _name.replace(' ', '_');
        try {
            name = jdbcTypes.getString(name);
        } catch (RuntimeException e) {
            name = _name;
        }
        return name;
    }
    public boolean isRcp(){
        return rcp;
    }

    public void setRcp(boolean rcp){
        this.rcp = rcp;
    }
    /**
     * Executes "drop <type> <qualified name>", with the name built by
     * TableEditUtil.getQualifiedName using the quotenames preference. On SQLException it opens an
     * error dialog on the active window's shell and logs the cause, so it must run on the UI
     * thread. The statement is closed in every case.
     */
    public static void dropAction(final SQLConnection connection, String type, 
            String catalog, String schema, String name){
        Statement stmt = null;
        try{
            String sql = new StringBuilder("drop ")  //$NON-NLS-1$
            .append(type)  //$NON-NLS-1$
            .append(" ") //$NON-NLS-1$
            .append(TableEditUtil.getQualifiedName(connection.getConnection(), catalog, schema, name,
                    getQuoted()))
            .toString();
            stmt = connection.getConnection().createStatement();
            stmt.execute(sql);
        }catch (SQLException e){                
            final String title = Messages.SQLExplorerPlugin_Drop_action;
            final String message = Messages.SQLExplorerPlugin_Error_in_drop_action;
            MessageDialog.openError(getShell(), title, message);
            final IStatus status = new Status(IStatus.ERROR,
                    PLUGIN_ID, 0, message, e); //$NON-NLS-1$
            getDefault().getLog().log(status);
        }finally{
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ignore) {
                }
            }

        }
    }
    /**
     * Needs an active workbench window; its shell becomes the parent of error dialogs.
     */
    private static Shell getShell(){
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }
    /**
     * Reads the quotenames preference, whose default is true.
     */
    public static boolean getQuoted(){
        return getDefault().getPreferenceStore().getBoolean(
            "quotenames"); //$NON-NLS-1$
    }
    /**
     * Returns an empty string for a null throwable or a null message, and otherwise cuts the
     * message at the nested-exception marker. For example, "Access denied ** BEGIN NESTED
     * EXCEPTION ** ..." becomes "Access denied " with its trailing space kept.
     */
    public static String getMySQLMessage(Throwable e){
        if (e == null || e.getMessage() == null) return ""; //$NON-NLS-1$
        String message = e.getMessage();
        int index = message.indexOf("** BEGIN NESTED EXCEPTION **"); //$NON-NLS-1$
        if (index > -1) message = message.substring(0,index);
        return message;
    }    
    /**
     * Finds the profile by name through getDuplicateProfile with a null second argument, then
     * resolves its driver. If there is no profile or driver, it logs an error and still asks the
     * driver manager for a class loader with a null driver.
     */
    public static ClassLoader getLoaderForProfile(String profileName){
        ISQLDriver driver=null;
        SQLExplorerPlugin plugin = getDefault();
        IConnectionProfile profile = plugin.getProfileModel().getDuplicateProfile(profileName, null);
        if (profile!=null) {
            driver=plugin.getDriverModel().getDriver(profile.getDriverIdentifier());
        }
        if (driver==null){
            error("Could not locate driver: " + profileName,null);  //$NON-NLS-1$
        }
        return plugin.getSQLDriverManager().getSQLDriverClassLoader(driver);
    }

}
