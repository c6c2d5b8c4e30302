package com.privavik.eclipse.easie.geronimo1;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEPlugin;

import java.io.File;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;

/*
 * The main plugin class to be used in the desktop.
 */
public class GeronimoLauncherPlugin extends EASIEPlugin implements IStartup
{
	// The shared instance.
	private static GeronimoLauncherPlugin plugin;

  /**
   * Geronimo1 reads getInstance() in its static initializers, so this constructor must run before
   * Geronimo1 is first used.
   */
  public GeronimoLauncherPlugin ()
  {
    super ();
    // Set first, so code reached from the rest of this constructor already sees the shared
    // instance.
    plugin = this;

    try {

      setResourceBundle (
        PropertyResourceBundle.getBundle(GeronimoConstant.PROPERTY_FILENAME_ROOT));
    
    } catch (MissingResourceException ex)
    {
      // A missing bundle is only logged; construction continues without one.
      log ("Can't find resource bundle '" + GeronimoConstant.PROPERTY_FILENAME_ROOT +
        "'. Exception: " + ex); //$NON-NLS-1$ //$NON-NLS-2$
    }

    // Make sure the preference store is loaded
    getPreferenceStore();
   }

	public static GeronimoLauncherPlugin getInstance()
	{
		return plugin;
	}

  public void startup() throws CoreException
  {
    super.startup();

    // Initializing the default server-specific implementation is enough to register it with
    // the EASIE framework, because Geronimo1.getDefault() does so.
    Geronimo1.getDefault();
  }

  // Implementation of the IStartup interface.
  public void earlyStartup ()
  {
    try
    {
      startup();
    } catch (CoreException ex)
    {
      // Startup failures are printed only and not passed on to the workbench.
      ex.printStackTrace ();
    }
  }

	protected void initializeDefaultPreferences(IPreferenceStore store)
	{ 
    // If the default preferences for JDK installation name (and maybe others) that we're initalizing
    // here aren't being saved, check the overall plugin preferences file in the workspace, before
    // messing around with this.

    String prefVMKey = "JDK_INSTALLATION_NAME"; //$NON-NLS-1$
    // An empty string means no JDK has been chosen; an existing choice is never overwritten.
    String vmName = store.getString (prefVMKey);

    // Default the JDK name to the default VM install
    if (vmName.length() == 0)
    {
      IVMInstall defaultVM = JavaRuntime.getDefaultVMInstall();

      String defaultVMName = (defaultVM != null ? defaultVM.getName() : ""); //$NON-NLS-1$
      store.setValue (prefVMKey, defaultVMName);
      // Saved at once so the default survives a restart.
      savePluginPreferences();
    }
	}

	public String isConfigured()
	{
    final IPreferenceStore prefs = getPreferenceStore();
    // Checks run in order: home directory, then the base class checks. Preferences are written
    // only after both pass.
    final String geronimoHome = prefs.getString (GeronimoConstant.GERONIMO_HOME_KEY);
    final String jdkName = prefs.getString ("JDK_INSTALLATION_NAME"); //$NON-NLS-1$

    // Geronimo Home needs to contain a valid directory
    if (geronimoHome == null || geronimoHome.length() == 0 
      || !(new File(geronimoHome)).isDirectory())
      {
      return getResourceString (GeronimoConstant.GERMONIMO_HOME_PROMPT_KEY);
      }

    // Run super impl to do other validations.
    String errorKey = super.isConfigured();
    if (errorKey != null)
      return errorKey;

    // JDK_HOME feeds the tools.jar classpath entry at launch.
    getPreferenceStore().setValue (GeronimoConstant.JDK_HOME_KEY, 
        JavaVMUtility.getVMInstallLocation (
          jdkName).getAbsolutePath());      
         
    // LIBRARY_PATH feeds -Djava.library.path.
    buildJavaLibraryPath();

    return null;
	}
	
  // Build the library path from the bin directory of the selected JDK, followed by the entries
  // of the OPT_LIBRARYPATH1 preference
  //
  private void buildJavaLibraryPath ()
  {
    final IPreferenceStore prefs = getPreferenceStore();
    final StringBuffer libraryPath = new StringBuffer (128);

    // The whole path is wrapped in one pair of quotes, and quotes inside option entries are
    // stripped, so quotes never nest. For a JDK at C:\jdk and one option entry D:\lib on Windows,
    // the result is "C:\jdk\bin;D:\lib".
    libraryPath.append('"');
    libraryPath.append(JavaVMUtility.getVMInstallLocation(
        prefs.getString("JDK_INSTALLATION_NAME")).getAbsolutePath()); //$NON-NLS-1$
    libraryPath.append (File.separator);
    libraryPath.append("bin"); //$NON-NLS-1$

    String optValue = prefs.getString ("OPT_LIBRARYPATH1"); //$NON-NLS-1$
    // Blank or whitespace-only values add nothing after the JDK bin directory.
    if (optValue != null && (optValue.trim()).length() > 0)
    {
      ParameterizedArgument[] optLibs = new ParameterizedArgument[] {
        new ParameterizedArgument (null, "OPT_LIBRARYPATH1", //$NON-NLS-1$
          1, true),      
      };
      String[] optEntries = ParameterizedArgument.convertToStringArray (optLibs, prefs);
      for (int i = 0; i < optEntries.length; i++)
      {
        libraryPath.append(File.pathSeparator);
        libraryPath.append (optEntries[i].replaceAll ("\"", "")); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
    libraryPath.append ('"');
    prefs.setValue ("LIBRARY_PATH", libraryPath.toString()); //$NON-NLS-1$
  }  
}
