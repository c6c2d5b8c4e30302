/*
 * Represents one server type to the EASIE core as a lazily created, registered singleton, and
 * derives launch values from the WEBSPHERE_HOME and JDK preferences. getValidationMessage first
 * checks the home directory and then the parent's rules. Only after both pass does it write
 * EXTERNAL_DIRS, the two CORBA keys and LIBRARY_PATH into the shared server preference store,
 * where the argument arrays in Websphere4Constant read them. Launching itself is left to the
 * Websphere4Manager returned by createAppServerManager.
 */
package com.privavik.eclipse.easie.websphere4;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;
import com.privavik.eclipse.easie.websphere.WebsphereServer;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceStore;

public class Websphere4 extends WebsphereServer {
    
    /**
     * These fields are read when the class loads, so Websphere4LauncherPlugin must already be
     * constructed, or these initialisers fail on a null plugin.
     */
    private static Websphere4LauncherPlugin plugin = Websphere4LauncherPlugin.getInstance();
    private static String DEFAULT_INST_ID = plugin.getResourceString( "Websphere4_server_defaultinstanceid" );
    private static String DEFAULT_INST_NAME = plugin.getResourceString( "Websphere4_server_defaultinstancename" );  
    
    /**
     * The shared default instance
     */
    private static Websphere4 defaultInstance;
    
    /**
     * The first call creates and registers the instance; later calls return the same object
     * without registering it again.
     */
    public static Websphere4 getDefault() {
        if( defaultInstance == null ) {
            defaultInstance = new Websphere4();
            EASIECore.getDefault().registerServer( defaultInstance );
        }
        return defaultInstance;
    }
    
    protected IAppServerManager createAppServerManager() {
        return new Websphere4Manager( this );
    }
    
    /**
     * The id and name come from the plugin's resource bundle once, at class load, not on each
     * call.
     */
    public String getId() {
        return DEFAULT_INST_ID;
    }
    
    public String getName() {
        return DEFAULT_INST_NAME;
    }
    
    @Override
    public PrivavikPlugin getLauncherPlugin() {
        return Websphere4LauncherPlugin.getInstance();
    }
    
    public String getPreferenceRoot() {
        return "com.privavik.eclipse.easie.websphere.preferencepage";
    }
    
    @Override
    public String getValidationMessage() {
        IPreferenceStore prefs = getServerPreferences();
        // An empty value, or a path that is not an existing directory, yields the prompt before
        // any other check runs.
        String websphereHome = prefs.getString( "WEBSPHERE_HOME" );        
        if( websphereHome == null || 
            websphereHome.length() == 0 ||
            !new File( websphereHome ).isDirectory() )
            return plugin.getResourceString( "prompt.webspherehome" );
        // Any message from the parent stops validation before the derived values are written.
        String message = super.getValidationMessage();
        if( message != null )
            return message;
        // Reaching this point writes the derived keys as a side effect of validation.
        buildExternalLibraryPath();
        buildCorbaPaths();
        buildJavaLibraryPath();
        return null;
    }
    
    /**
     * For JDK /opt/jdk and home /ws on Unix, this stores
     * "/opt/jdk/lib:/ws/classes:/ws/lib:/ws/lib/ext:/ws/web/help" as EXTERNAL_DIRS, wrapped in one
     * pair of double quotes.
     */
    private void buildExternalLibraryPath() {
        IPreferenceStore prefs = getServerPreferences();
        String jdkDir = JavaVMUtility.getVMInstallLocation(
                ServerPreferencesUtils.getJDKInstallationName(prefs)).getAbsolutePath();
        String rootDir = prefs.getString( "WEBSPHERE_HOME" );
        StringBuffer libraryPath = new StringBuffer( 256 );
        libraryPath.append( '\"' );
        libraryPath.append( jdkDir );
        libraryPath.append( File.separator );
        libraryPath.append( "lib" );
        libraryPath.append( File.pathSeparator );
        libraryPath.append( rootDir );
        libraryPath.append( File.separator );
        libraryPath.append( "classes" );
        libraryPath.append( File.pathSeparator );
        libraryPath.append( rootDir );
        libraryPath.append( File.separator );
        libraryPath.append( "lib" );
        libraryPath.append( File.pathSeparator );
        libraryPath.append( rootDir );
        libraryPath.append( File.separator );
        libraryPath.append( "lib" );
        libraryPath.append( File.separator );
        libraryPath.append( "ext" );
        libraryPath.append( File.pathSeparator );
        libraryPath.append( rootDir );
        libraryPath.append( File.separator );
        libraryPath.append( "web" );
        libraryPath.append( File.separator );
        libraryPath.append( "help" );
        libraryPath.append( '\"' );
        prefs.setValue( "EXTERNAL_DIRS", libraryPath.toString() );
    }
    
    /**
     * The URLs are built by plain concatenation. For example, home C:\WAS gives
     * "file:/C:\WAS/properties/sas.server.props" in quotes for startup, and the matching
     * sas.client.props URL for shutdown.
     */
    private void buildCorbaPaths() {
        IPreferenceStore prefs = getServerPreferences();
        String rootDir = prefs.getString( "WEBSPHERE_HOME" );
        StringBuffer startupCorba = new StringBuffer( 128 );
        startupCorba.append( '\"' );
        startupCorba.append( "file:/" );
        startupCorba.append( rootDir );
        startupCorba.append( "/properties/sas.server.props" );
        startupCorba.append( '\"' );
        prefs.setValue( Websphere4Constant.STARTUP_CORBA_KEY, startupCorba.toString() );
        StringBuffer shutdownCorba = new StringBuffer( 128 );
        shutdownCorba.append( '\"' );
        shutdownCorba.append( "file:/" );
        shutdownCorba.append( rootDir );
        shutdownCorba.append( "/properties/sas.client.props" );
        shutdownCorba.append( '\"' );
        prefs.setValue( Websphere4Constant.SHUTDOWN_CORBA_KEY, shutdownCorba.toString() );
    }
    
    /**
     * With JDK /opt/jdk, home /ws and OPT_LIBRARYPATH1 giving /native, the Unix value is
     * "/opt/jdk/bin:/ws/bin:/native" in quotes.
     */
    private void buildJavaLibraryPath() {
        IPreferenceStore prefs = getServerPreferences();
        StringBuffer libraryPath = new StringBuffer( 128 );
        libraryPath.append( '\"' );
        libraryPath.append( JavaVMUtility.getVMInstallLocation(
                ServerPreferencesUtils.getJDKInstallationName(prefs)).getAbsolutePath());
        libraryPath.append( File.separator );
        libraryPath.append( "bin" );
        libraryPath.append( File.pathSeparator );
        libraryPath.append( prefs.getString( "WEBSPHERE_HOME" ) );
        libraryPath.append( File.separator );
        libraryPath.append( "bin" );
        String optValue = prefs.getString( "OPT_LIBRARYPATH1" );
        // A blank or whitespace-only option adds no entries to the path.
        if( optValue != null && optValue.trim().length() > 0 ) {
            ParameterizedArgument[] optLibs = { new ParameterizedArgument(null,
                    "OPT_LIBRARYPATH1", 1, true) };
            String[] optEntries = ParameterizedArgument.convertToStringArray( optLibs, prefs );
            for( int i = 0; i < optEntries.length; i++ ) {
                libraryPath.append( File.pathSeparator );
                // Quotes inside each entry are stripped, so the pair around the whole list stays
                // the only one.
                libraryPath.append( optEntries[i].replaceAll("\"", "") );
            }
        }
        libraryPath.append( '\"' );
        prefs.setValue( "LIBRARY_PATH", libraryPath.toString() );
    }
}
