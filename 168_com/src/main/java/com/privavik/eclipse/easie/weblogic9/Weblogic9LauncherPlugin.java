/*
 * Registers itself as the static plugin instance when constructed, loads an optional local
 * resource bundle, and at startup creates and registers the default Weblogic9 server. It also
 * turns stored preferences into launch settings. buildJavaLibraryPath joins JDK and server native
 * directories, plus optional extra entries, into one quoted path list stored under LIBRARY_PATH,
 * then calls buildExtDirsPath to store a quoted patch jar path under EXT_DIRS_KEY. Both read and
 * write the same preference store, so JDK_INSTALLATION_NAME, SERVER_DIRECTORY and BEA_HOME should
 * already hold values.
 */
package com.privavik.eclipse.easie.weblogic9;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.weblogic.WeblogicLauncherPlugin;

import java.io.File;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;

public class Weblogic9LauncherPlugin extends WeblogicLauncherPlugin {
  /**
   * Set only by the constructor, so getInstance returns null until the plugin has been
   * constructed.
   */
  private static Weblogic9LauncherPlugin plugin;

  /**
   * Constructor for Weblogic9LauncherPlugin.
   * 
   * @param theDescriptor
   */
  public Weblogic9LauncherPlugin() {
    super();
    // Stored before startup runs, because Weblogic9's static fields call getInstance while that
    // class initialises.
    plugin = this;
    try {
      // A missing bundle is ignored, and no local bundle is set.
      setLocalResourceBundle(PropertyResourceBundle
          .getBundle("com.privavik.eclipse.easie.weblogic9.configuration"));
    }
    catch (MissingResourceException x) {
      // no local resource bundle available
    }
  }

  public static WeblogicLauncherPlugin getInstance() {
    return plugin;
  }

  public void startup() throws CoreException {
    super.startup();
    // Triggers Weblogic9 class initialisation, which reads its names from this plugin's resources,
    // and registers the default server the first time.
    Weblogic9.getDefault();
  }

  public static IWorkspace getWorkspace() {
    return ResourcesPlugin.getWorkspace();
  }

  /**
   * Builds the quoted native library path and stores it under LIBRARY_PATH.
   * 
   * @param thePreferences
   */
  protected void buildJavaLibraryPath(IPreferenceStore thePreferences) {
    // With jdkPath C:\jdk and serverDir C:\bea\server on Windows, the result is
    // "C:\jdk\bin;C:\jdk\jre\bin;C:\bea\server\native\win\32;C:\bea\server\bin;C:\bea\server\native\win\32\oci920_8",
    // with more entries appended before the closing quote.
    StringBuffer libraryPath = new StringBuffer(128);
    libraryPath.append('"');
    String jdkPath = JavaVMUtility.getVMInstallLocation(
        thePreferences.getString("JDK_INSTALLATION_NAME")).getAbsolutePath();
    libraryPath.append(jdkPath);
    libraryPath.append(File.separator);
    libraryPath.append("bin");
    libraryPath.append(File.pathSeparator);
    libraryPath.append(jdkPath);
    libraryPath.append(File.separator);
    libraryPath.append("jre");
    libraryPath.append(File.separator);
    libraryPath.append("bin");
    String serverDir = thePreferences.getString("SERVER_DIRECTORY");
    libraryPath.append(File.pathSeparator);
    libraryPath.append(serverDir);
    libraryPath.append(File.separator);
    libraryPath.append("native");
    libraryPath.append(File.separator);
    libraryPath.append("win");
    libraryPath.append(File.separator);
    libraryPath.append("32");
    libraryPath.append(File.pathSeparator);
    libraryPath.append(serverDir);
    libraryPath.append(File.separator);
    libraryPath.append("bin");
    libraryPath.append(File.pathSeparator);
    libraryPath.append(serverDir);
    libraryPath.append(File.separator);
    libraryPath.append("native");
    libraryPath.append(File.separator);
    libraryPath.append("win");
    libraryPath.append(File.separator);
    libraryPath.append("32");
    libraryPath.append(File.separator);
    libraryPath.append("oci920_8");
    String optValue = thePreferences.getString("OPT_LIBRARYPATH1");
    // Extra entries are added only when OPT_LIBRARYPATH1 holds non-blank text.
    if (optValue != null && optValue.trim().length() > 0) {
      ParameterizedArgument[] optLibs = new ParameterizedArgument[1];
      optLibs[0] = new ParameterizedArgument(null, "OPT_LIBRARYPATH1", 1, true);
      String[] optEntries = ParameterizedArgument.convertToStringArray(optLibs, thePreferences);

      for (int i = 0; i < optEntries.length; i++) {
        libraryPath.append(File.pathSeparator);
        // Quotes inside each entry are stripped, so the outer pair added around the whole list
        // stays the only quoting.
        libraryPath.append(optEntries[i].replaceAll("\"", ""));
      }
    }
    libraryPath.append('"');
    thePreferences.setValue("LIBRARY_PATH", libraryPath.toString());
    // The extension directory setting is rebuilt every time the library path is rebuilt.
    buildExtDirsPath(thePreferences);
  }

  protected void buildExtDirsPath(IPreferenceStore thePreferences) {
    StringBuffer libraryPath = new StringBuffer(128);
    libraryPath.append('"');
    String beaDir = thePreferences.getString("BEA_HOME");
    libraryPath.append(beaDir);
    libraryPath.append(File.separator);
    libraryPath.append("patch_weblogic901");
    libraryPath.append(File.separator);
    libraryPath.append("profiles");
    libraryPath.append(File.separator);
    libraryPath.append("default");
    libraryPath.append(File.separator);
    libraryPath.append("sys_manifest_classpath");
    libraryPath.append(File.separator);
    libraryPath.append("weblogic_patch.jar");
    libraryPath.append('"');
    thePreferences.setValue("EXT_DIRS_KEY", libraryPath.toString());

  }
}
