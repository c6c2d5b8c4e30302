package com.privavik.eclipse.sqlexplorer.views;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL Explorer View constant singleton
 * 
 * 
 */
public final class SQLExplorerViewConstants {
	/**
	 * Singleton.
	 */
	private static SQLExplorerViewConstants singleton = null;

	public static final String SQLEXPLORER_DATABASES = "com.privavik.eclipse.sqlexplorer.views.DatabaseView";

	public static final String SQLEXPLORER_SQLRESULT = "com.privavik.eclipse.sqlexplorer.views.SQLResultsView";

	public static final String SQLEXPLORER_CONNINFO = "com.privavik.eclipse.sqlexplorer.views.ConnectionInfo";

	public static final String SQLEXPLORER_SQLHISTORY = "com.privavik.eclipse.sqlexplorer.views.SQLHistoryView";

	public static final String SQLEXPLORER_TABLEINFO = "com.privavik.eclipse.sqlexplorer.views.TableInfoView";

	public static final String SQLEXPLORER_ERDOVERVIEW = "com.privavik.eclipse.erdesigner.OverviewView";

	public static final String SQLEXPLORER_EDITTABLE = "com.privavik.eclipse.sqlexplorer.views.EditDataView";
	public static final String ORACLE_SOURCEERRORS = "com.privavik.eclipse.sqlexplorer.oracle.views.SourceErrorsView";

	private List defaultViewList = null;
	private List fullViewList = null;

	/**
	 * Ctor.
	 */
	private SQLExplorerViewConstants() {
		// Must run before setupFullViewList, which copies the default list through
		// getDefaultViewList; in the reverse order that copy would read null.
		setupDefaultViewList();
		setupFullViewList();
	}

	/**
	 * Set up values for the default view list
	 */
	private void setupDefaultViewList() {
		defaultViewList = new ArrayList(5);
		defaultViewList.add(SQLEXPLORER_DATABASES);
		defaultViewList.add(SQLEXPLORER_SQLRESULT);
		defaultViewList.add(SQLEXPLORER_CONNINFO);
		defaultViewList.add(SQLEXPLORER_TABLEINFO);
		defaultViewList.add(SQLEXPLORER_SQLHISTORY);
		defaultViewList.add(SQLEXPLORER_EDITTABLE);
		defaultViewList.add(SQLEXPLORER_ERDOVERVIEW);
	}

	/**
	 * Set values for the extended view list
	 */
	private void setupFullViewList() {
		// The full list is a separate copy of the default list, in the same order, with the Oracle
		// source errors view added last.
		fullViewList = new ArrayList(getDefaultViewList());
		fullViewList.add(ORACLE_SOURCEERRORS);
	}

	/**
	 * Singleton call method
	 * 
	 * @return SQLExplorerViewConstants Singleton for constant view definitions
	 */
	public static SQLExplorerViewConstants getInstance() {
		// Built on the first call; later calls return the same instance and the same lists.
		if (singleton == null) {
			singleton = new SQLExplorerViewConstants();
		}

		return singleton;
	}

	/**
	 * Return the default view list
	 * 
	 * @return List of view constants
	 */
	public List getDefaultViewList() {
		// Returns the shared list itself, so a change made by one caller is seen by every other
		// caller.
		return defaultViewList;
	}

	/**
	 * Returns the full view list
	 * 
	 * @return List of view constants
	 */
	public List getFullViewList() {
		return fullViewList;
	}
}
