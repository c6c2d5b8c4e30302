/*
 * Declares the operations of a WebSphere administration client, together with the string keys and
 * values used to configure it and integer application state codes. Connection keys cover host,
 * port, connection type, security flag, credentials and profile directory, and the CONN_TYPE_
 * constants are values for the type key. Further keys name the target node, cell and server, and
 * the DPL_ constants describe deployment options. Every remote operation declares Throwable, so
 * callers must handle any failure the implementation raises.
 */
package com.privavik.eclipse.blue.websphere.admin.proxy;

import java.util.Map;

public interface IWebSphereAdminClientProxy {
    
    public final static String CONN_HOST = "host"; //$NON-NLS-1$
    public final static String CONN_PORT = "port"; //$NON-NLS-1$
    public final static String CONN_TYPE = "type"; //$NON-NLS-1$
    public final static String CONN_SEC_ENABLED = "securityEnabled"; //$NON-NLS-1$
    public final static String CONN_USER_NAME = "username"; //$NON-NLS-1$
    public final static String CONN_PASSWORD = "password"; //$NON-NLS-1$
    public final static String CONN_PROFILE_DIR = "profile-dir"; //$NON-NLS-1$
    
    /**
     * Accepted values for the CONN_TYPE key.
     */
    public final static String CONN_TYPE_IPC = "IPC"; //$NON-NLS-1$
    public final static String CONN_TYPE_RMI = "RMI"; //$NON-NLS-1$
    public final static String CONN_TYPE_JMS = "JMS"; //$NON-NLS-1$
    public final static String CONN_TYPE_SOAP = "SOAP"; //$NON-NLS-1$
    public final static String CONN_TYPE_JSR160RMI = "JSR160RMI"; //$NON-NLS-1$

    // server properties
    public final static String CONN_AUTODETECT_SERVER_ID = "autodetect-server"; //$NON-NLS-1$
    /**
     * Node, cell and server names identify the target server, alongside the autodetect key above.
     */
    public final static String CONN_NODE_NAME = "node-name"; //$NON-NLS-1$
    public final static String CONN_CELL_NAME = "cell-name"; //$NON-NLS-1$
    public final static String CONN_SERVER_NAME = "server-name"; //$NON-NLS-1$
    
    // deployment options
    public final static String DPL_MODE = "deployment-mode"; //$NON-NLS-1$
    /**
     * Values for the DPL_MODE key: loose configuration or classic deployment.
     */
    public final static String DPL_MODE_LOOSE_CONFIG = "loose-config"; //$NON-NLS-1$
    public final static String DPL_MODE_CLASSIC = "classic"; //$NON-NLS-1$
    public final static String DPL_USE_METADATA_FROM_BINARY = "use-metadata-from-binary"; //$NON-NLS-1$
    public final static String DPL_PROCESS_EMBEDDED_CONFIGURATION = "process-embedded-configuration"; //$NON-NLS-1$
    
    /**
     * State codes run from 0 to 4, with STATE_UNKNOWN as 0, which is also the default value of an
     * int.
     */
    public final static int STATE_UNKNOWN = 0;
    public final static int STATE_STARTING = 1;
    public final static int STATE_STARTED = 2;
    public final static int STATE_STOPPING = 3;
    public final static int STATE_STOPPED = 4;
    
    public boolean isAlive();
    public void disconnect();

    public String getHost();
    public String getNodeName();
    public String getCellName();
    public String getServerName();

    public void stopServer() throws Throwable;

    /**
     * Takes string-keyed deployment parameters, reports progress through the callback, and returns
     * a String result.
     */
    public String deployApplication( Map<String,Object> deploymentParams, IProgressCallback progressCallback ) throws Throwable;
    public void undeployApplication( String server, IProgressCallback progressCallback ) throws Throwable;

    public boolean stopApplication( String name ) throws Throwable;
    public boolean startApplication( String name ) throws Throwable;

    public int getApplicationState( String name ) throws Throwable;

	public boolean isDeployed(String key) throws Throwable;
}
