package com.privavik.eclipse.blue.websphere.deployment;

import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.version.JEE;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.templates.VelocityEvaluationOperation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;

public class ProjectDeploymentUtils {

  private static final String PROP_EAR_NODE = "com.privavik.eclipse.j2eedt.core";

  private static final String PROP_PROCESS_CONFIG = "j2ee.deployment.ear.process_config";
  private static final String PROP_USE_METADATA_FROM_BIN = "ear.blue.use_metadata_from_bin";

  private static final boolean PROP_PROCESS_CONFIG_DEFAULT = true;
  private static final boolean PROP_USE_METADATA_FROM_BIN_DEFAULT = false;

  /**
   * Indicates if the extracted classes should be used for metadata scanning
   * instead of original project content.
   * 
   * @param project the web project
   * @return project flag value
   */
  public static final boolean isUseMetadataFromBinary(IProject project) {
    IEclipsePreferences prefs = getPrefs(project);

    return prefs.getBoolean(PROP_USE_METADATA_FROM_BIN,
        PROP_USE_METADATA_FROM_BIN_DEFAULT);
  }

  /**
   * Indicates if the project supports processing of bindings/extensions files.
   * 
   * @param project the web project
   * @return project flag value
   */
  public static final boolean isProcessEmbeddedConfiguration(IProject project) {
    IEclipsePreferences prefs = getPrefs(project);

    return prefs.getBoolean(PROP_PROCESS_CONFIG, PROP_PROCESS_CONFIG_DEFAULT);
  }

  /**
   * Sets up the deployment processor properties for a project.
   * 
   * @param project the project to update
   * @param useMetadataFromBinary flag indicating use of classes scanned for EAR
   *          metadata building
   * @param processEmbeddedConfiguration flag indicating processing of embedded
   *          configuration files
   */
  public static final void setDeploymentProperties(IProject project,
      boolean useMetadataFromBinary, boolean processEmbeddedConfiguration) {
    IEclipsePreferences prefs = getPrefs(project);

    putBoolean(prefs, PROP_USE_METADATA_FROM_BIN, useMetadataFromBinary,
        PROP_USE_METADATA_FROM_BIN_DEFAULT);
    putBoolean(prefs, PROP_PROCESS_CONFIG, processEmbeddedConfiguration,
        PROP_PROCESS_CONFIG_DEFAULT);

    // A failed flush is only logged, so the change may not be saved while the caller still sees
    // success.
    try {
      prefs.flush();
    } catch (BackingStoreException e) {
      WebSpherePlugin.getDefault().log(e);
    }
  }

  /**
   * Preferences live in the project scope under the core node, so they travel with the project
   * rather than the workspace.
   */
  private static IEclipsePreferences getPrefs(IProject project) {
    // IProject.getProject returns the project itself.
    IScopeContext projectScope = new ProjectScope(project.getProject());
    return projectScope.getNode(PROP_EAR_NODE);
  }

  private static void putBoolean(IEclipsePreferences prefs, String property,
      boolean value, boolean defaultVal) {
    // Only values that differ from the default are stored, so a missing key and a default value
    // read the same and the node holds no redundant entries.
    if (value != defaultVal)
      prefs.putBoolean(property, value);
    else
      prefs.remove(property);
  }

  /**
   * Restore default settings for a project.
   * 
   * @param project the project to update
   */
  public static void restoreDefaults(IProject project) {
    IEclipsePreferences prefs = getPrefs(project);

    // Removing both keys makes the getters fall back to their defaults: configuration processing
    // on, binary metadata off.
    prefs.remove(PROP_PROCESS_CONFIG);
    prefs.remove(PROP_USE_METADATA_FROM_BIN);

    try {
      prefs.flush();
    } catch (BackingStoreException e) {
      WebSpherePlugin.getDefault().log(e);
    }
  }

  /**
   * Generate the EAR wrapper for standalone deployment.
   * 
   * @param project the project to generate the wrapper for
   * @param targetFile the target file to create
   * @throws PrivavikCoreException
   */
  public static void generateEARWrapper(IJEEProject project, File targetFile)
      throws PrivavikCoreException {
    // Creates the parent folders and deletes any existing file so the template output is written
    // into a fresh file.
    targetFile.getParentFile().mkdirs();
    if (targetFile.exists()) {
      targetFile.delete();
    }
    VelocityEvaluationOperation.generateFile(
        "templates/application.xml.vtl",
        "com.privavik.eclipse.blue.websphere.core",
        getEARWrapperParams(project), null, targetFile);
  }

  public static ByteArrayInputStream generateEARWrapper(IJEEProject project)
      throws PrivavikCoreException {
    return VelocityEvaluationOperation.generateToStream(
        "templates/application.xml.vtl",
        "com.privavik.eclipse.blue.websphere.core",
        getEARWrapperParams(project), null);
  }

  private static Map<String, Object> getEARWrapperParams(IJEEProject project)
      throws PrivavikCoreException {
    // The template only supports JEE 7.0
    if (!project.getJEESpec().matches(null, JEE.V_7_0)) {
      throw new PrivavikCoreException(
          "Application.xml template does not support version {0}",
          WebSpherePlugin.getDefault(), new String[] {project.getJEESpec().toString()});
    }
    if (project.getType() != JEEProjectType.WEB
        && project.getType() != JEEProjectType.EJB) {
      throw new PrivavikCoreException(
          "Project {0} is neither Web or EJB.",
          WebSpherePlugin.getDefault(), new String[] {project.getName()});
    }
    Map<String, Object> params = new HashMap<String, Object>();
    boolean isWeb = (project.getType() == JEEProjectType.WEB);
    params.put("web", isWeb);
    // The spec version string becomes a whole number for the template, e.g. "7.0" gives 70.
    params.put("version", (int) (10 * Double.parseDouble(project.getJEESpec()
        .getVersion())));
    String name = project.getArchiveName();
    // The module name is the archive name without a .jar or .war suffix, e.g. "shop.war" gives
    // "shop"; other names are kept whole.
    if (name.endsWith(".jar") || name.endsWith(".war"))
      name = name.substring(0, name.length() - 4);
    params.put("name", name);
    params.put("archive", project.getArchiveName());
    // Only web projects have a context root; EJB projects pass null.
    params.put("context", isWeb ? ((IWebProject) project).getContextRoot()
        : null);
    return params;
  }
}
