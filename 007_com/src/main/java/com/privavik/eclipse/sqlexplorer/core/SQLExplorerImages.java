package com.privavik.eclipse.sqlexplorer.core;

import com.privavik.eclipse.sqlexplorer.utils.URLUtil;

import java.net.URL;

/**
 * The locations of the SQL explorer's pictures, in its bundle's icons folder.
 */
public class SQLExplorerImages {

	private SQLExplorerImages() {
	}

	public static URL getAddIcon() {
		return URLUtil.getResourceURL("icons/add.gif"); //$NON-NLS-1$
	}

	public static URL getBuilderIcon() {
		return URLUtil.getResourceURL("icons/builder.gif"); //$NON-NLS-1$
	}

	public static URL getCloseAllConnectionsIcon() {
		return URLUtil.getResourceURL("icons/close_all_connections.gif"); //$NON-NLS-1$
	}

	public static URL getClosureTableIcon() {
		return URLUtil.getResourceURL("icons/closure_table.gif"); //$NON-NLS-1$
	}

	public static URL getCommitIcon() {
		return URLUtil.getResourceURL("icons/commit.gif"); //$NON-NLS-1$
	}

	public static URL getCopyProfileWizardIcon() {
		return URLUtil.getResourceURL("icons/copy_profile_wizard.gif"); //$NON-NLS-1$
	}

	public static URL getDatabaseIcon() {
		return URLUtil.getResourceURL("icons/database.gif"); //$NON-NLS-1$
	}

	public static URL getEditProfileWizardIcon() {
		return URLUtil.getResourceURL("icons/edit_profile_wizard.gif"); //$NON-NLS-1$
	}

	public static URL getEditTableDataIcon() {
		return URLUtil.getResourceURL("icons/edit_table_data.gif"); //$NON-NLS-1$
	}

	public static URL getEditTableIcon() {
		return URLUtil.getResourceURL("icons/edit_table.gif"); //$NON-NLS-1$
	}

	public static URL getExecSQLIcon() {
		return URLUtil.getResourceURL("icons/exec_sql.gif"); //$NON-NLS-1$
	}

	public static URL getExportIcon() {
		return URLUtil.getResourceURL("icons/export.gif"); //$NON-NLS-1$
	}

	public static URL getExportTableIcon() {
		return URLUtil.getResourceURL("icons/export_table.gif"); //$NON-NLS-1$
	}

	public static URL getExportWizardBannerIcon() {
		return URLUtil.getResourceURL("icons/export_wizard_banner.gif"); //$NON-NLS-1$
	}

	public static URL getFKWizardIcon() {
		return URLUtil.getResourceURL("icons/fk_wizard.gif"); //$NON-NLS-1$
	}

	public static URL getForeignKeyIcon() {
		return URLUtil.getResourceURL("icons/foreign_key.gif"); //$NON-NLS-1$
	}

	public static URL getImportWizardBannerIcon() {
		return URLUtil.getResourceURL("icons/import_wizard_banner.gif"); //$NON-NLS-1$
	}

	public static URL getIndexIcon() {
		return URLUtil.getResourceURL("icons/index.gif"); //$NON-NLS-1$
	}

	public static URL getIndexcon() {
		return URLUtil.getResourceURL("icons/index.gif"); //$NON-NLS-1$
	}

	public static URL getKeyIcon() {
		return URLUtil.getResourceURL("icons/key.gif"); //$NON-NLS-1$
	}

	public static URL getModelIcon() {
		return URLUtil.getResourceURL("icons/model.gif"); //$NON-NLS-1$
	}

	public static URL getNewProfileWizardIcon() {
		return URLUtil.getResourceURL("icons/new_profile_wizard.gif"); //$NON-NLS-1$
	}

	public static URL getNewSQLFileWizardIcon() {
		return URLUtil.getResourceURL("icons/new_sql_file_wizard.gif"); //$NON-NLS-1$
	}

	public static URL getNullIcon() {
		return URLUtil.getResourceURL("icons/null.gif"); //$NON-NLS-1$
	}

	public static URL getOpenSQLIcon() {
		return URLUtil.getResourceURL("icons/open_sql.gif"); //$NON-NLS-1$
	}

	public static URL getPrimaryAndForeignKeyIcon() {
		return URLUtil.getResourceURL("icons/primary_and_foreign_key.gif"); //$NON-NLS-1$
	}

	public static URL getProfileWizardBannerIcon() {
		return URLUtil.getResourceURL("icons/profile_wizard_banner.gif"); //$NON-NLS-1$
	}

	public static URL getReadOnlyIcon() {
		return URLUtil.getResourceURL("icons/read_only.gif"); //$NON-NLS-1$
	}

	public static URL getRefreshIcon() {
		return URLUtil.getResourceURL("icons/refresh.gif"); //$NON-NLS-1$
	}

	public static URL getSessionIcon() {
		return URLUtil.getResourceURL("icons/session.gif"); //$NON-NLS-1$
	}

	public static URL getShowTablesIcon() {
		return URLUtil.getResourceURL("icons/show_tables.gif"); //$NON-NLS-1$
	}

	public static URL getTableIcon() {
		return URLUtil.getResourceURL("icons/table.gif"); //$NON-NLS-1$
	}

	public static URL getTableWizardIcon() {
		return URLUtil.getResourceURL("icons/table_wizard.gif"); //$NON-NLS-1$
	}
	public static URL getHelpIcon() {
		return URLUtil.getResourceURL("icons/help.gif"); //$NON-NLS-1$
	}

	public static URL getDeleteProfileWizardIcon() {
		return URLUtil.getResourceURL("icons/delete_profile_wizard.gif"); //$NON-NLS-1$
	}

	public static URL getOpenConnectionWizardIcon() {
		return URLUtil.getResourceURL("icons/open_connection_wizard.gif"); //$NON-NLS-1$
	}
}
