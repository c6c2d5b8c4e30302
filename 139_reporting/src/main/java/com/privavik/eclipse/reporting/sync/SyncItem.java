package com.privavik.eclipse.reporting.sync;

import com.privavik.eclipse.reporting.Messages;

/**
 * Represents incorrect driver elements inside of the .rptdesign file.
 */
public class SyncItem {
	
	/**
	 * {@link SyncItem} parent.
	 */
	private SyncResource parent;
	/**
	 * Names of the jdbc driver jar files.
	 */
	private String[] reportDataSourceJars = null;
	/**
	 * Connection profile name.
	 */
	private final String connectionProfile;
	/**
	 * Data source name.
	 */
	private final String dataSourceName;
	/**
	 * Type of sync actions. 
	 */
	private final int syncType;
	/**
	 * Full resynchronization
	 */
	public static final int SYNC_TYPE_FULL = 3;
	/**
	 * Jar files validation 
	 */
	public static final int SYNC_TYPE_JARS = 2;
	/**
	 * No jar files validation
	 */
	public static final int SYNC_TYPE_TEMPLATE = 1;
	/**
	 * Plain int codes. The constructor does not check the type against these values.
	 */
	public static final int SYNC_TYPE_NONE = 0;
	public static final int SYNC_TYPE_VALIDATE = 4;

	/**
	 * Create SyncItem.
	 * @param profile
	 * @param actualName
	 * @param type
	 */
	public SyncItem(String profile, String actualName, int type) {
		connectionProfile = profile;
		dataSourceName = actualName;
		syncType = type;
	}

	/**
	 * Parent getter.
	 * @return
	 */
	public SyncResource getParent() {
		return parent;
	}

	/**
	 * Parent setter.
	 * @param parent
	 */
	public void setParent(SyncResource parent) {
		this.parent = parent;
	}

	/**
	 * Connection profile getter.
	 * @return
	 */
	public String getConnectionProfile() {
		return connectionProfile;
	}

	/**
	 * Datasource name getter.
	 * @return
	 */
	public String getDataSourceName() {
		return dataSourceName;
	}

	/**
	 * Sync type getter.
	 * @return
	 */
	public int getSyncType() {
		return syncType;
	}

	/**
	 * Jar file name getter.
	 * @return
	 */
	public String[] getJarsFileNames() {
		return reportDataSourceJars;
	}

	/**
	 * Jar file name setter.
	 * @param jarFiles
	 */
	public void setJarsFileNames(String[] jarFiles) {
		// Keeps the caller's array reference, so later changes to that array show through
		// getJarsFileNames.
		this.reportDataSourceJars = jarFiles;
	}
	
	/**
	 * Create description for synchronization message.
	 * @return
	 */
	public String getDescription() {
		// The parent must already be set, normally by SyncResource.addSyncItem, or this throws
		// NullPointerException.
		String baseDescription = parent.getResource().getFullPath() + " - ";
		// A non-empty jar list gives the missing-driver message. A null or empty list gives the
		// incorrect-properties message.
		if(getJarsFileNames()!=null && getJarsFileNames().length>0) {
			baseDescription += Messages.SyncItem_driver_mising_message;
		} else {
			baseDescription += Messages.SyncItem_incorrect_properties_message;
		}
		return baseDescription;
	}

}
