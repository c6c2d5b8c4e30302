package com.privavik.eclipse.sqlexplorer.oracle;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the Oracle extensions of the SQL explorer (messages.properties beside this class).
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.privavik.eclipse.sqlexplorer.oracle.messages"; //$NON-NLS-1$

	public static String PrivilegesPanel_column_grantable;
	public static String PrivilegesPanel_column_grantee;
	public static String PrivilegesPanel_column_grantor;
	public static String PrivilegesPanel_column_privilege;
	public static String PrivilegesPanel_error_unable_to_retrieve_privileges_info;
	public static String UsersNode_Created;
	public static String UsersNode_User_Id;
	public static String UsersNode_Username;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
