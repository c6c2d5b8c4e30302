/*
 * Describes a JBoss server to the launcher framework: it builds the deploy location from the
 * SERVER_NAME preference, maps JSP paths to Jasper-generated class names and back, and checks the
 * server settings. The map from class names to JSP paths is filled only by
 * javaClassnameNameForJspPath, so jspPathForJavaClassname finds a JSP path only for names produced
 * earlier by the same instance. getValidationMessage writes JDK_HOME and LIBRARY_PATH into the
 * server's preference store. JBossConstant's launch tables later read those keys, so validation
 * has to run before a launch for them to be current.
 */
package com.privavik.eclipse.easie.jboss;

import org.apache.jasper.compiler.JspUtil;
import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEServer;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.core.preference.IServerPreferences;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;
import com.privavik.eclipse.easie.jboss.preference.JBossPreferences;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.jface.preference.IPreferenceStore;

/** Describes all JBoss servers.
 */
public abstract class JBoss extends EASIEServer {
    /**
     * The same prefix is used to build generated class names and, in isProducedBy, to recognise
     * them.
     */
    private static String JSP_PACKAGE_PREFIX = "org.apache.jsp"; //$NON-NLS-1$

    /**
     * Each instance has its own map, and entries are never removed; mapping a second JSP path to
     * the same class name replaces the earlier entry.
     */
    private HashMap<String, String> javaToJspName = new HashMap<>();

    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.EASIEServer#createAppServerManager()
     */
    protected IAppServerManager createAppServerManager() {
        // Each call creates a new manager bound to this server.
        return new JBossManager(this);
    }

    protected String getServerName() {
        // Surrounding whitespace is trimmed, so " default " becomes "default"; a null value is
        // returned unchanged.
        String serverName = getServerPreferences().getString(JBossConstant.SERVER_NAME_KEY);
        if (serverName != null) {
            serverName = serverName.trim();
        }
        return serverName;
    }
    
    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.EASIEServer#getRelativePackagedDeploymentLocation()
     */
    public String getRelativePackagedDeploymentLocation() {
        // For example, a server name of "default" gives "server/default/deploy".
        return new StringBuilder( "server/" ).append(getServerName()).append( "/deploy" ).toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public String javaClassnameNameForJspPath( String theJspPath ) {
        // The result is the prefix, a dot, and Jasper's package form of the JSP path.
        String jasperName = new StringBuilder( JSP_PACKAGE_PREFIX ).append( "." ).append( JspUtil.makeJavaPackage( theJspPath ) ).toString(); //$NON-NLS-1$
        // Stores the reverse mapping so that jspPathForJavaClassname can later recover the JSP
        // path from this class name.
        javaToJspName.put(jasperName, theJspPath);
        return jasperName;
    }
    
    public boolean isProducedBy( String theJavaFilename ) {
        // This is only a prefix test on the name and does not consult the map.
        return theJavaFilename.startsWith( JSP_PACKAGE_PREFIX );
    }

    public String jspPathForJavaClassname( String theJavaClassName ) {
        String jspFromClassName = javaToJspName
                .get(theJavaClassName);
        String jspfName = theJavaClassName;
        // A class name that has no recorded mapping is returned as it is.
        if ( jspFromClassName != null ) {
            return jspFromClassName;
        } else {
            return jspfName;
        }
    }

    public boolean isSupportedModel( int theModel ) {
        // Returns true only when neither bit 0x08 nor 0x10 is set: 0x04 gives true, while 0x0C and
        // 0x10 give false.
        if( ( theModel & 0x18 ) == 0 ) {
            return true;
        } else {
            return false;
        }
    }

    public boolean useSuffixOnExplodedDirs() {
        return true;
    }

    public String getExplodedRootContextDirName() {
        return null;
    }
    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.EASIEServer#getImageURL()
     */
    public URL getImageURL() throws MalformedURLException {
        // The icon is resolved relative to this plugin's install location.
        URL installURL = JBossLauncherPlugin.getInstance().getDescriptor().getInstallURL();
        URL imageURL = new URL(installURL, "icons/jboss_logo.gif" ); //$NON-NLS-1$
        return imageURL;
    }
    
    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.EASIEServer#createServerPreferences()
     */
    protected IServerPreferences createServerPreferences() {
        // The preferences are backed by this plugin's preference store.
        return new JBossPreferences( this, getLauncherPlugin().getPreferenceStore());
    }
    


    /* (non-Javadoc)
     * @see com.privavik.eclipse.easie.core.EASIEServer#getValidationMessage()
     */
    @Override
    public String getValidationMessage() {
        String errorKey;
        // A message from the superclass's checks is returned first, so the JBoss checks run only
        // after those checks pass.
        if((errorKey=super.getValidationMessage())!=null) return errorKey;
        IPreferenceStore prefs = getServerPreferences();
        
        // set JDK_HOME from the selected workspace JDK
        String jdkName = ServerPreferencesUtils.getJDKInstallationName(prefs);
        // JDK_HOME is overwritten on every validation, before the JBoss home check, so it is
        // updated even when validation then fails.
        prefs.setValue(JBossConstant.JDK_HOME_KEY, JavaVMUtility.getVMInstallLocation(jdkName).getAbsolutePath());

        // check the jboss home directory
        String jbossHome = prefs.getString( JBossConstant.JBOSS_HOME_KEY );
        // Fails when JBOSS_HOME is unset, empty or not an existing directory, and returns the
        // prompt text looked up from the resource bundle.
        if( jbossHome == null || jbossHome.length() == 0 || !new File( jbossHome ).isDirectory() ) return getLauncherPlugin().getResourceString( JBossConstant.JBOSS_HOME_PROMPT_KEY );
        
        // LIBRARY_PATH is rebuilt only after the home check has passed.
        buildJavaLibraryPath();

        return null;
    }

    private void buildJavaLibraryPath() {
        // build the library path
        IPreferenceStore prefs = getServerPreferences();
        StringBuffer libraryPath = new StringBuffer( 128 );
        // The whole path sits inside one pair of quotes. Quotes inside the optional entries are
        // stripped at 142, so that pair stays the only one.
        libraryPath.append( '"' );
        libraryPath.append( JavaVMUtility.getVMInstallLocation(ServerPreferencesUtils.getJDKInstallationName(prefs)).getAbsolutePath() );
        libraryPath.append( File.separator );
        libraryPath.append( "bin" ); //$NON-NLS-1$
        
        String optValue = prefs.getString("OPT_LIBRARYPATH1"); //$NON-NLS-1$
        // Optional entries are added only when OPT_LIBRARYPATH1 is non-blank.
        if(optValue!=null && optValue.trim().length()>0) {
            ParameterizedArgument[] optLibs = new ParameterizedArgument[] {
                new ParameterizedArgument( null, "OPT_LIBRARYPATH1", 1, true ) //$NON-NLS-1$
            };
            String[] optEntries = ParameterizedArgument.convertToStringArray( optLibs, prefs );
            for (int i = 0; i < optEntries.length; i++) {
                // On Unix, with a JDK at /opt/jdk and one entry /native, this gives
                // "/opt/jdk/bin:/native" inside quotes.
                libraryPath.append( File.pathSeparator );
                libraryPath.append(optEntries[i].replaceAll("\"", "")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        
        libraryPath.append( '"' );
        // STARTUP_VM_ARGS turns this key into -Djava.library.path.
        prefs.setValue( "LIBRARY_PATH", libraryPath.toString() ); //$NON-NLS-1$
    }
}
