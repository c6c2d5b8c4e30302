/*
 * Holds the launch settings for the 6.1 server type as string arrays: relative jar paths, JVM
 * arguments, classpath entries and environment pairs. Most entries are templates built from the
 * ${server-location}, ${profile-dir} and ${java-location} variables, some wrapped in ${path:...},
 * and they are resolved outside these arrays. WebSphere61Behaviour hands the admin jar list to the
 * admin client, the start arrays to its server launch configuration and the client arrays to
 * application-client launches. The start program arguments are not here; they come from the
 * inherited base constants.
 */
package com.privavik.eclipse.blue.websphere.v61;

import com.privavik.eclipse.blue.websphere.IWebSphereConstants;

/**
 * Extends the shared constants interface, so implementers see these 6.1 values alongside the base
 * values.
 */
public interface IWebSphere61Constants extends IWebSphereConstants {

    /**
     * Jar paths relative to the server install, with no variable prefix unlike the other arrays.
     * The osgi entry has a * wildcard in place of its version, so it names a pattern rather than
     * one file.
     */
    String[] ADMIN_CLIENT_JARS = new String[] {
            "lib/bootstrap.jar",                                  
            "runtimes/com.ibm.ws.admin.client_6.1.0.jar",         
            "java/jre/lib/ibmjgssprovider.jar",                   
            "plugins/com.ibm.ws.runtime_6.1.0.jar",               
            "plugins/com.ibm.ws.security.crypto_6.1.0.jar",       
            "plugins/org.eclipse.osgi_*.jar",                    
            "lib/j2ee.jar",                                       
    };
    
    /**
     * Arguments passed to java when launching the server JVM to start the server.
     * These values are passed to -vmarg.
     */
    String[] LAUNCH_START_VM_ARGS = new String[] {
        "-Dosgi.install.area=${path:${server-location}}",
        "-Dosgi.configuration.area=${path:${profile-dir}/configuration}",
        "-Dws.ext.dirs=${path:${java-location}/lib;${server-location}/classes;" +
            "${server-location}/lib;" +
            "${server-location}/installedChannels;" +
            "${server-location}/lib/ext;" +
            "${server-location}/web/help;" +
            "${server-location}/deploytool/itp/plugins/com.ibm.etools.ejbdeploy/runtime}",
        "-Dwas.install.root=${path:${server-location}}",
        "-Djava.util.logging.manager=com.ibm.ws.bootstrap.WsLogManager",
        "-Djava.util.logging.configureByServer=true",
        "-Djava.library.path=${path:${java-location}/jre/bin;" +
            "${java-location}/jre/bin/classic;"+
            "${server-location}/bin}",
        "-Duser.install.root=${path:${profile-dir}}"
    };
    
    /**
     * Classpath for the server JVM, in search order. The profile's properties directory comes
     * before the install's, so under normal classpath lookup a profile copy of a resource shadows
     * the shared one.
     */
    String[] LAUNCH_START_CLASSPATH = new String[] {
        "${profile-dir}/properties",
        "${server-location}/properties",
        "${server-location}/lib/startup.jar",
        "${server-location}/lib/bootstrap.jar",
        "${server-location}/lib/j2ee.jar",
        "${server-location}/lib/lmproxy.jar",
        "${server-location}/lib/urlprotocols.jar",
        "${java-location}/lib/tools.jar"
    };
    
    /**
     * Flat name/value pairs: each even index is a variable name and the next index is its value,
     * so entries must be added in twos. PATH puts the server and Java bin directories ahead of the
     * inherited ${env:PATH}, while WAS_PATH holds the same directories without it.
     */
    String[] LAUNCH_ENV_VARS = new String[] {
        "WAS_HOME",         "${path:${server-location}}",
        "JAVA_HOME",        "${path:${java-location}}",
        "PATH",             "${path:${server-location}/bin;${java-location}/bin;${java-location}/jre/bin;${env:PATH}}",
        "WAS_PATH",         "${path:${server-location}/bin;${java-location}/bin;${java-location}/jre/bin}",
        "LD_LIBRARY_PATH",  "${path:${server-location}/bin}"
    };
    
    /**
     * Mirrors the server start arguments and adds the SOAP, SSL, JAAS and ORB settings, whose
     * files are read from the profile's properties directory.
     */
    String[] CLIENT_LAUNCH_VM_ARGS = new String[] {
        "-Djava.library.path=${path:${java-location}/jre/bin;${java-location}/jre/bin/classic;${server-location}/bin}",
        "-Dcom.ibm.ws.client.installedConnectors=${profile-dir}",
        "-Dws.output.encoding=console",
        "-Dcom.ibm.SOAP.ConfigURL=file:${profile-dir}/properties/soap.client.props",
        "-Dwas.install.root=${server-location}",
        "-Djava.security.auth.login.config=${profile-dir}/properties/wsjaas.conf",
        "-Djava.util.logging.manager=com.ibm.ws.bootstrap.WsLogManager",
        "-Djava.util.logging.configureByServer=true",
        "-Duser.install.root=${profile-dir}",
        "-Dosgi.install.area=${server-location}",
        "-Dosgi.configuration.area=${profile-dir}/configuration",
        "-Dcom.ibm.SSL.ConfigURL=file:${profile-dir}/properties/ssl.client.props",
        "-Dcom.ibm.CORBA.RasManager=com.ibm.websphere.ras.WsOrbRasManager",
        "-Dws.ext.dirs=${path:${java-location}/lib;${server-location}/classes;${server-location}/lib;" +
            "${server-location}/installedChannels;${server-location}/lib/ext;" +
            "${server-location}/web/help;" +
            "${server-location}/deploytool/itp/plugins/com.ibm.etools.ejbdeploy/runtime}"
    };
    
    /**
     * Holds the same entries as LAUNCH_START_CLASSPATH with launchclient.jar placed first, so its
     * classes are found ahead of the rest.
     */
    String[] CLIENT_LAUNCH_CLASSPATH = new String[] {
            "${server-location}/lib/launchclient.jar",
            "${profile-dir}/properties",
            "${server-location}/properties",
            "${server-location}/lib/startup.jar",
            "${server-location}/lib/bootstrap.jar",
            "${server-location}/lib/j2ee.jar",
            "${server-location}/lib/lmproxy.jar",
            "${server-location}/lib/urlprotocols.jar",
            "${java-location}/lib/tools.jar"
        };
}
