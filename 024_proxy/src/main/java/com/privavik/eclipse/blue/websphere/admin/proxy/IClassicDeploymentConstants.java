/*
 * Constant keys for the deployment configuration map used in classic deployment mode. They name
 * the archive location and the options for the EJB deployment step, such as classpath, Java
 * compliance, database vendor, schema and name, SQLJ, OCC column and outer semantics.
 */
package com.privavik.eclipse.blue.websphere.admin.proxy;

public interface IClassicDeploymentConstants {
	/**
	 * Key naming the archive to install; the interface documents ear-location as one of the
	 * entries updateApplication reads.
	 */
	String EAR_LOCATION = "ear-location"; //$NON-NLS-1$

	// EJB Compiler
	String EJB_DEPLOY_RUN = "ejb.deploy.enabled"; //$NON-NLS-1$
	
	String EJB_DEPLOY_CLASSPATH = "ejb.deploy.classpath"; //$NON-NLS-1$
	
	String EJB_DEPLOY_JAVA_COMPLIANCE = "ejb.deploy.java.compliance"; //$NON-NLS-1$
	
	String EJB_DEPLOY_DB_TYPE = "ejb.deploy.db.vendor"; //$NON-NLS-1$

	String EJB_DEPLOY_DB_SCHEMA = "ejb.deploy.db.schema"; //$NON-NLS-1$
	
	String EJB_DEPLOY_DB_NAME = "ejb.deploy.db.name"; //$NON-NLS-1$
	
	String EJB_DEPLOY_USE_SQLJ = "ejb.deploy.sqlj"; //$NON-NLS-1$
	
	String EJB_DEPLOY_GEN_OCC_COLUMN = "ejb.deploy.occ.column"; //$NON-NLS-1$

	String EJB_DEPLOY_USE_OUTER_SEM = "ejb.deploy.outer"; //$NON-NLS-1$

}
