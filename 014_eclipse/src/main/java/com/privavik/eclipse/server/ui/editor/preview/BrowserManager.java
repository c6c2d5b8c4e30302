/*
 * Discovers installed web browsers for the running operating system, keeps one executable path per
 * browser, and launches a URL in a chosen one. init dispatches to a macOS, Windows or Linux
 * search. Each search feeds candidate paths to saveIfBrowserExec, which matches them against the
 * Browsers suffixes and fills the static browserExecMap, preferring a value stored in the
 * configuration-scope preference node. The singleton listens on that node and reruns discovery
 * when a browser preference key changes. openBrowser builds the platform launch command from that
 * preference or from the map.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.server.ui.CodeServerUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.IPreferenceChangeListener;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.PreferenceChangeEvent;
import org.eclipse.swt.graphics.Image;

public class BrowserManager implements IPreferenceChangeListener {

    private static final String EXE_EXTENSION = ".exe";

    private static final String SOFTWARE_REGISTERED_APPLICATIONS = "SOFTWARE\\RegisteredApplications";
    private static final String SOFTWARE_REGISTERED_APPLICATIONS_32 = "SOFTWARE\\Wow6432Node\\RegisteredApplications";

    private static final String SOFTWARE_PACKAGES = "Local Settings\\Software\\Microsoft\\Windows\\CurrentVersion\\AppModel\\PackageRepository\\Packages";
    private static final String MICROSOFT_EDGE = "Microsoft.MicrosoftEdge_";

    private static final String LSREGISTER = "/System/Library/Frameworks/CoreServices.framework/Versions/A/Frameworks/LaunchServices.framework/Versions/A/Support/lsregister";
    private static final String PATH_KEY = "path:";

    /**
     * Each constant holds an icon path, a display name, an executable suffix per OS (macOS app
     * bundle, Windows exe, Linux binary), its preference key, and the OS names it lists as
     * supported.
     */
    enum Browsers {
        CHROME( "images/chrome-16.png", "Google Chrome", "/Google Chrome.app", "\\chrome.exe", "chrome", "com.privavik.eclipse.code.server.ui.chrome", new String[] { "win32", "macosx", "linux" } ), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
        SAFARI( "images/safari-16.png", "Safari", "/Safari.app", "no-safari-for-win", "no-safari-for-lnx", "com.privavik.eclipse.code.server.ui.safari", new String[] { "macosx" } ), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        FIREFOX( "images/firefox-16.png", "Firefox", "/Firefox.app", "\\firefox.exe", "firefox", "com.privavik.eclipse.code.server.ui.firefox", new String[] { "win32", "macosx", "linux" } ), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
        IE( "images/ie-16.png", "Internet Explorer", "no-ie-for-mac", "\\iexplore.exe", "no-ie-for-lnx", "com.privavik.eclipse.code.server.ui.ie", new String[] { "win32" } ), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        EDGE( "images/edge-16.png", "Microsoft Edge", "no-ie-for-mac", "\\MicrosoftEdge.exe", "no-ie-for-lnx", "com.privavik.eclipse.code.server.ui.edge", new String[] { "win32" } ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

        private String imagePath;
        private String name;
        private String preference;
        private String macApp;
        private String winExe;
        private String lnxBin;
        private String[] supportedOS;

        private Browsers( String imagePath, String name, String macApp, String winExe, String lnxBin, String preference, String[] supportedOS ) {
            this.imagePath = imagePath;
            this.name = name;
            this.macApp = macApp;
            this.winExe = winExe;
            this.lnxBin = lnxBin;
            this.preference = preference;
            this.supportedOS = supportedOS;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getName() {
            return this.name;
        }

        public String getPreference() {
            return preference;
        }

        /**
         * The returned suffix is what saveIfBrowserExec matches with endsWith; for example, on
         * win32 CHROME gives "\chrome.exe". Any OS other than the three named yields null.
         */
        public String getExecutableName() {
            switch (Platform.getOS()) {
            case "macosx":
                return this.macApp;
            case "win32":
                return this.winExe;
            case "linux":
                return this.lnxBin;
            default:
                return null;
            }
        }

        /**
         * Uses an exact string match against the listed OS names, so SAFARI reports support only
         * for "macosx".
         */
        public boolean isSupportedOS( String os ) {
            return Arrays.stream( supportedOS ).filter( s -> s.equals( os ) ).findFirst().orElse( null ) != null;
        }
    }

    /**
     * Static, so every caller shares it. It is filled through saveIfBrowserExec and the Edge
     * package lookup, and cleared on a relevant preference change.
     */
    private static final Map<Browsers, String> browserExecMap = new HashMap<>();
    /**
     * Icons are created on first request and kept here, one per browser.
     */
    private static final Map<Browsers, Image> browserImages = new HashMap<>();

    private static BrowserManager instance;

    /**
     * Registering here makes discovery rerun whenever a browser preference key changes in the
     * configuration scope.
     */
    private BrowserManager() {
        IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode( "com.privavik.eclipse.code.server.ui" );
        if (node != null) {
            node.addPreferenceChangeListener( this );
        }
    }

    public static BrowserManager getInstance() {
        if (instance == null) {
            instance = new BrowserManager();
        }
        return instance;
    }

    /**
     * Any OS other than macosx and win32 takes the Linux search. Results are added to
     * browserExecMap without clearing it here; preferenceChange clears the map before calling this
     * again.
     */
    public void init() {
        if ("macosx".equals( Platform.getOS() )) {
            searchBrowsersMacOSX();
        } else if ("win32".equals( Platform.getOS() )) {
            searchBrowsersWindows();
        } else {
            searchBrowsersLinux();
        }
    }

    /**
     * Runs lsregister -dump and treats every "path:" entry in its output as a candidate path.
     */
    private void searchBrowsersMacOSX() {
        String[] command = { LSREGISTER, "-dump" }; //$NON-NLS-1$
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int pos = line.indexOf( PATH_KEY );
                if (pos != -1) {
                    // For example, a line "path: /Applications/Safari.app (12)" yields
                    // "/Applications/Safari.app (12)". The step below cuts that to
                    // "/Applications/Safari.app", which ends with SAFARI's suffix "/Safari.app".
                    String pathLine = line.substring( pos + PATH_KEY.length() ).trim();
                    /*
                     * Strip the trailing parenthesized part after the path
                     */
                    if (pathLine.endsWith( ")" )) { //$NON-NLS-1$
                        int lastOpenParenthesis = pathLine.lastIndexOf( '(' );
                        pathLine = pathLine.substring( 0, lastOpenParenthesis ).trim();
                    }
                    saveIfBrowserExec( pathLine );
                }
            }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            // Destroying the process in finally ends lsregister even if reading stopped early or
            // failed.
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Reads the RegisteredApplications values, trying the 64-bit key and then
     * SOFTWARE_REGISTERED_APPLICATIONS_32 if that fails. Each value names a capabilities key under
     * HKEY_LOCAL_MACHINE, whose values are then scanned for executable paths. After that, the
     * method looks for an Edge package.
     */
    private void searchBrowsersWindows() {
        TreeMap<String, Object> regApps = null;
        try {
            regApps = Advapi32Util.registryGetValues( WinReg.HKEY_LOCAL_MACHINE, SOFTWARE_REGISTERED_APPLICATIONS );
        } catch (Exception e) {
            try {
                regApps = Advapi32Util.registryGetValues( WinReg.HKEY_LOCAL_MACHINE, SOFTWARE_REGISTERED_APPLICATIONS_32 );
            } catch (Exception e1) {
                // The logged cause is the first lookup's exception. The method stops here without
                // scanning packages.
                CodeServerUI.getDefault().log( new Status( IStatus.WARNING, "com.privavik.eclipse.code.server.ui", "No registered applications found", e ) ); //$NON-NLS-1$
                return;
            }
        }

        for (String appKey : regApps.keySet()) {
            TreeMap<String, Object> appCapabilities = null;
            try {
                // A capabilities key that cannot be read is skipped, so the remaining keys are
                // still scanned.
                appCapabilities = Advapi32Util.registryGetValues( WinReg.HKEY_LOCAL_MACHINE, ((String) regApps.get( appKey )) );
            } catch (Exception e) {
                // ignore
                continue;
            }

            for (String key : appCapabilities.keySet()) {
                Object obj = appCapabilities.get( key );
                if (obj instanceof String && ((String) obj).contains( EXE_EXTENSION )) {
                    String value = (String) obj;
                    // For example, "@C:\Apps\chrome.exe,-100" loses its leading '@' and is cut
                    // just after ".exe" to "C:\Apps\chrome.exe", which ends with CHROME's suffix
                    // "\chrome.exe".
                    value = (value.trim().charAt( 0 ) == '@' ? value.substring( 1 ) : value);
                    int pos = value.indexOf( EXE_EXTENSION );
                    value = value.substring( 0, pos + EXE_EXTENSION.length() );
                    saveIfBrowserExec( value );
                }
            }
        }

        // Edge is not taken from RegisteredApplications. Instead, the first package key under
        // HKEY_CLASSES_ROOT whose name starts with the MICROSOFT_EDGE prefix is read. A failure at
        // either lookup ends the search, keeping what was found above.
        String[] packageKeys = null;
        try {
            packageKeys = Advapi32Util.registryGetKeys( WinReg.HKEY_CLASSES_ROOT, SOFTWARE_PACKAGES );
        } catch (Exception e) {
            return;
        }

        for ( String appKey : packageKeys ) {
            if ( appKey.startsWith( MICROSOFT_EDGE )) {
                
                TreeMap<String, Object> regValues = null;
                
                try {
                    regValues = Advapi32Util.registryGetValues( WinReg.HKEY_CLASSES_ROOT, SOFTWARE_PACKAGES + "\\" + appKey );
                } catch ( Exception e ) {
                    return;
                }
                
                // Find the path
                Optional<String> findPath = regValues.keySet().stream().filter( k -> "Path".endsWith( k ) ).findFirst();
                if ( findPath.isPresent() ) {
                    // This entry goes straight into the map, without the trash filter or
                    // preference lookup that saveIfBrowserExec applies.
                    browserExecMap.put( Browsers.EDGE, findPath.get() );
                }
                
                // Done
                break;
            }
        }
    }

    /**
     * which prints the path of each named program it finds, one per line. "/usr/bin/firefox" ends
     * with FIREFOX's "firefox", and "/usr/bin/google-chrome" ends with CHROME's "chrome".
     */
    private void searchBrowsersLinux() {
        String[] command = { "which", "google-chrome", "firefox" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                saveIfBrowserExec( line.trim() );
            }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Checks browsers in declaration order and stops at the first one whose suffix the path ends
     * with, so each path records at most one browser. A path containing "trash" in any letter case
     * is skipped. A stored preference value wins over the discovered path, and a later match for
     * the same browser replaces the earlier entry.
     */
    private void saveIfBrowserExec( String path ) {
        for (Browsers next : Browsers.values()) {
            if (path.endsWith( next.getExecutableName() )){

            // Exclude anything from trash folder
            if (path.toLowerCase().contains( "trash" ))
            {
                continue;
            }
            
            IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode( "com.privavik.eclipse.code.server.ui" );
            String prefValue = node.get( next.getPreference(), null );

            /*
             * Prefer the existing preference value (if any) over the path
             * auto-discovered during init
             */
            browserExecMap.put( next, (prefValue == null ? path : prefValue) );
                break;
            }
        }
    }

    /**
     * Returns the static map itself rather than a copy, so callers see later rediscovery and can
     * modify it.
     */
    public Map<Browsers, String> getAvailableBrowsers() {
        return browserExecMap;
    }

    /**
     * Images come from the images folder of the com.privavik.eclipse.code.ui bundle and are
     * cached, so each browser's image is created once.
     */
    public Image getIconFor( Browsers browser ) {
        Image image = browserImages.get( browser );
        if (image == null) {
            image = PlatformUIUtil.createImageDescriptor( Platform.getBundle( "com.privavik.eclipse.code.ui" ), new Path( browser.getImagePath() ) ).createImage();
            browserImages.put( browser, image );
        }
        return image;
    }

    /**
     * On macOS the app is opened by name through "open -a": a non-blank preference value is used
     * as is, otherwise the suffix minus its leading slash. Elsewhere the path from browserExecMap
     * is run with the URL as its argument; saveIfBrowserExec has already applied any preference
     * value to that path. Edge on Windows is started through cmd with a URL scheme prefix instead
     * of a path.
     */
    public void openBrowser( Browsers browser, TargetURL tgtUrl ) {
        IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode( "com.privavik.eclipse.code.server.ui" );
        String prefValue = node.get( browser.getPreference(), null );

        String[] command;
        if ("macosx".equals( Platform.getOS() )) {
            command = new String[] { "open", "-a", ((prefValue == null || prefValue.trim().length() == 0) ? browser.getExecutableName().substring( 1 ) : prefValue), tgtUrl.getURL() }; //$NON-NLS-1$ //$NON-NLS-2$
        } else if ("win32".equals( Platform.getOS() )) {
            if (browser.equals( Browsers.EDGE )) {
                // Escape cmd.exe metacharacters so the URL cannot inject commands
                command = new String[] { "cmd.exe", "/C", "start", "microsoft-edge:" + tgtUrl.getURL().replaceAll( "([&|<>^])", "^$1" ) };
            } else {
                command = new String[] { browserExecMap.get( browser ), tgtUrl.getURL() };
            }
        } else {
            command = new String[] { browserExecMap.get( browser ), tgtUrl.getURL() };
        }
        try {
            // A launch failure is only logged, and the started process is not waited on.
            Runtime.getRuntime().exec( command );
        } catch (IOException e) {
            CodeServerUI.getDefault().log( e );
        }
    }

    /**
     * Returns true only when the target is non-null, is not of type HTML, has a running server,
     * and urlEndsWith accepts one of the listed endings such as ".jsp" or "/". Every other case
     * returns false.
     */
    private boolean canOpenInBrowser( TargetURL targetUrl ) {
        if (targetUrl == null) {
            return false;
        }

        if (targetUrl.getType() == TargetURL.TargetType.HTML) {
            return false;
        }

        if (targetUrl.getServer() != null && targetUrl.getServer().isServerRunning()) {
            if (targetUrl.urlEndsWith( ".html", ".htm", ".jsp", ".php", ".py", "/" )) {
                return true;
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Only a key equal to some browser's preference key triggers work. The map is then emptied and
     * discovery reruns, so saveIfBrowserExec reads the changed preference.
     */
    @Override
    public void preferenceChange( PreferenceChangeEvent event ) {
        String key = event.getKey();

        boolean shouldProcess = false;
        for (Browsers b : Browsers.values()) {
            if (b.getPreference().equals( key )) {
                shouldProcess = true;
                break;
            }
        }

        if (shouldProcess) {
            browserExecMap.clear();
            this.init();
        }
    }
}
