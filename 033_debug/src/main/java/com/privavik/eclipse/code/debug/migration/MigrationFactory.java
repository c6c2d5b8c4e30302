/*
 * Maps an old launch configuration type id to its migration delegate through one shared instance.
 * Each call returns a new delegate, since delegates keep per-configuration state, and any other id
 * gives null.
 */
package com.privavik.eclipse.code.debug.migration;

public class MigrationFactory {
	
	private static final String WEB_APP = "com.privavik.eclipse.javascript.debug.core.jsWebAppLaunchConfigurationType"; //$NON-NLS-1$
	private static final String STANDALONE = "com.privavik.eclipse.javascript.debug.core.jsStandaloneAppLaunchConfigurationType"; //$NON-NLS-1$
	
	private static final MigrationFactory INSTANCE = new MigrationFactory();
	
	public static MigrationFactory getIstance(){
		return INSTANCE;
	}
	
	public IMigrateLaunchTypeDelegate getMigrationDelegate(String id){
		if(WEB_APP.equals(id)){
			return new JSWebAppMigrationDelegate();
		}else if(STANDALONE.equals(id)){
			return new JSStandaloneMigrationDelegate();
		}
		return null;
	}

}
