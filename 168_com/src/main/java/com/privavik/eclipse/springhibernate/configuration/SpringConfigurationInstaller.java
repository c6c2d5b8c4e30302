/*
 * Prepares an Eclipse project for Spring with static helpers: registering it as a Spring beans
 * project, grouping its config files into a set, creating a bean configuration file from a
 * Velocity template and adding it to the beans model, and copying library jars into a project
 * folder and onto the Java classpath. The two multi-step installers start the given progress
 * monitor, call done() on it in a finally block and collect failures as IStatus objects in a list.
 * When that list is empty they return an OK status, and otherwise a MultiStatus wrapping every
 * collected error. installLibraries calls installLibrary once per jar and then
 * installClassPathEntries once with the jars that were copied. findPathCollisions lets a caller
 * find in advance which target files already exist. No state is kept between calls.
 */
package com.privavik.eclipse.springhibernate.configuration;

import com.privavik.eclipse.core.util.FileCreateUtil;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.builder.WebClasspathBuilder;
import com.privavik.eclipse.springhibernate.Messages;
import com.privavik.eclipse.springhibernate.SpringHibernatePlugin;
import com.privavik.eclipse.templates.VelocityEvaluationOperation;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.internal.ui.util.CoreUtility;
import org.eclipse.wst.xml.core.internal.XMLCorePlugin;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansConfigSet;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansModel;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansProject;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;

public class SpringConfigurationInstaller {

    /**
     * Key under which the chosen XML encoding is put into the template variables, so the template
     * can write it into the generated file's XML declaration.
     */
    protected static final String VM_OPT_ENCODING = "encoding"; //$NON-NLS-1$
    /**
     * Template path, resolved by VelocityEvaluationOperation together with the plugin id passed
     * beside it in installConfigFile.
     */
    protected static final String VM_TEMPLATE_PATH = "data/1.2/applicationContext-template.xml.vtl"; //$NON-NLS-1$

    /**
     * Registers the project with the Spring beans model if it is not already there. An existing
     * beans project is left untouched and gives OK, and a CoreException from creation is returned
     * as its status rather than thrown.
     */
    public static IStatus installSpringProject(IProject theProject) {

        IStatus status = Util.getOKStatus();

        IBeansProject beansProject = BeansCorePlugin.getModel().getProject(theProject);

        if (null == beansProject) {

            // createProject lives on the BeansModel implementation, so the model interface
            // returned by getModel() has to be cast first.
            try {
                ((BeansModel) BeansCorePlugin.getModel()).createProject(theProject, false);
            } catch (CoreException ex) {
                status = ex.getStatus();
            }

        }
        return status;
    }

    /**
     * Expects theProject to be a beans project already, for example via installSpringProject,
     * because the lookup result is dereferenced without a null check. It builds one set named
     * configSetName holding every config name the project has at the time of the call.
     */
    public static void installInitialConfigSet(IProject theProject,
            String configSetName) {

        final BeansProject beansProject = (BeansProject) BeansCorePlugin
                .getModel().getProject(theProject);

        // The set gets its own ArrayList built from the project's current config names, so names
        // added to the project later do not appear in this set.
        final BeansConfigSet configSet = new BeansConfigSet(beansProject,
                configSetName, new ArrayList<String>(beansProject
                        .getConfigNames()));

        final List configSets = new ArrayList();
        configSets.add(configSet);
        // The list handed over holds only the new set.
        beansProject.setConfigSets(configSets);

    }

    /**
     * Runs in two phases. When shouldInstallFromTemplate is true it first generates the file,
     * which must not already exist unless overwriteExisting is set. Then, if no error was
     * collected, it adds the file to the project's beans model. When shouldInstallFromTemplate is
     * false the file is assumed to exist and is only registered.
     */
    public static IStatus installConfigFile(IProject theProject,
            IFile theNewConfigFile, boolean shouldInstallFromTemplate,
            boolean overwriteExisting, IProgressMonitor theProgressMonitor) {

        IStatus status = null;

        final ArrayList<IStatus> errorList = new ArrayList<IStatus>();

        // The monitor is given 10 units and 5 are reported here. done() in the finally block
        // completes the task.
        final int TOTAL_WORK = 1 * 10;
        IProgressMonitor progressMonitor = theProgressMonitor;
        progressMonitor.beginTask("", TOTAL_WORK); //$NON-NLS-1$

        progressMonitor
                .subTask(Messages.SpringConfigurationInstaller_message_Create_spring_Benas_configuration_file);
        progressMonitor.worked(5);

        try {

            IFile file = theNewConfigFile;
            IPath path = file.getProjectRelativePath();
            path = path.removeLastSegments(1);

            if (shouldInstallFromTemplate) {

                // if overwrite is false, make sure file doesn't already exist
                try {

                    // An existing file without permission to overwrite becomes an error. That
                    // error stops both the template generation and the registration, since each
                    // checks that errorList is empty.
                    if (file.exists() && !overwriteExisting) {

                        status = new Status(
                                IStatus.ERROR,
                                "com.privavik.eclipse.springhibernate", //$NON-NLS-1$
                                0,
                                Messages.SpringConfigurationInstaller_error_Configuration_file_already_exists
                                        + file.getName(), null);

                        errorList.add(status);
                    }

                } catch (Exception e) {

                    // Any exception from the existence check is reported as an invalid path,
                    // naming the file's workspace-absolute path.
                    status = new Status(
                            IStatus.ERROR,
                            "com.privavik.eclipse.springhibernate", //$NON-NLS-1$
                            0,
                            Messages.SpringConfigurationInstaller_error_Invalid_path
                                    + file.getFullPath(), e);
                    errorList.add(status);
                }

                if (errorList.isEmpty()) {

                    try {

                        /*
                         * Generate the bean configuration file using velocity
                         * templating.
                         */
                        Map<String, Object> variables = new HashMap<String, Object>();

                        // The same encoding is used both as a template variable and as the
                        // character encoding the file is written in, so the declaration and the
                        // bytes agree.
                        final String encoding = getXMLEncodingPreference();
                        variables.put(VM_OPT_ENCODING, encoding);

                        boolean outcome = VelocityEvaluationOperation
                                .generateFile(SpringConfigurationInstaller.VM_TEMPLATE_PATH,
                                        "com.privavik.eclipse.springhibernate", //$NON-NLS-1$
                                        variables, encoding, file);

                        // A false outcome gets a StatusInfo error without the file name and is not
                        // logged. The exception branch below adds the file name and also writes to
                        // the plugin log.
                        if (!outcome) {

                            IStatus errStatus = new StatusInfo(
                                    IStatus.ERROR,
                                    Messages.SpringConfigurationInstaller_error_Error_creating_Spring_config_file);

                            errorList.add(errStatus);

                        }

                    } catch (Exception e) {

                        status = new Status(
                                IStatus.ERROR,
                                "com.privavik.eclipse.springhibernate", //$NON-NLS-1$
                                0,
                                Messages.SpringConfigurationInstaller_error_Error_creating_Spring_config_file
                                        + file.getName(), e);

                        errorList.add(status);

                        IStatus statusError = status;

                        SpringHibernatePlugin.getDefault().log(statusError);

                    }
                }
            }

            // Reached when the template step was skipped or succeeded. The file is attached to the
            // beans project looked up again from the model.
            if (errorList.isEmpty()) {

                // add this config file to the Spring beans project
                BeansProject beansProject = (BeansProject) BeansCorePlugin
                        .getModel().getProject(theProject);

                final BeansModel model = (BeansModel) BeansCorePlugin
                        .getModel();
                model.addConfigFile(beansProject, file);

            }
        } finally {
            // done() runs even if registration throws. The status aggregation below only runs when
            // no exception escaped.
            progressMonitor.done();
            progressMonitor = null;
        }

        Object status2 = null;

        if (errorList.isEmpty()) {

            status2 = Util.getOKStatus();

        }

        else {

            IStatus[] statuses = new IStatus[errorList.size()];
            errorList.toArray(statuses);
            // The MultiStatus takes its severity from its child statuses and carries the plugin
            // id, code 0 and a summary message.
            status2 = new MultiStatus(
                    "com.privavik.eclipse.springhibernate", //$NON-NLS-1$
                    0,
                    statuses,
                    Messages.SpringConfigurationInstaller_error_Unable_to_create_a_new_Spring_bean_configuration_file,
                    null);
        }

        return (IStatus) status2;
    }

    /**
     * The monitor has one unit per source jar plus 10 for the classpath step; for 3 jars that is
     * 13 units, 3 reported in the loop and 10 at the end. Jars that are skipped or fail are left
     * out of the classpath update.
     */
    public static IStatus installLibraries(IProject theProject,
            IPath theProjectTargetPath, IPath[] theSrcPaths,
            boolean overwriteExisting, boolean updateClasspath,
            IProgressMonitor theProgressMonitor) {

        IStatus status = null;

        final ArrayList<IStatus> errorList = new ArrayList<IStatus>();

        final int TOTAL_WORK = theSrcPaths.length * 1 + 10;
        IProgressMonitor progressMonitor = theProgressMonitor;
        progressMonitor
                .beginTask(
                        Messages.SpringConfigurationInstaller_message_Installing, TOTAL_WORK);

        final ArrayList<IPath> addedJarPaths = new ArrayList<IPath>();

        try {

            for (int i = 0; i < theSrcPaths.length; i++) {

                final IPath srcLibPath = theSrcPaths[i];

                progressMonitor
                        .subTask(Messages.SpringConfigurationInstaller_message_Installing
                                + srcLibPath.lastSegment());

                final Object outcome = SpringConfigurationInstaller.installLibrary(
                        theProject, srcLibPath, theProjectTargetPath,
                        overwriteExisting, progressMonitor);

                progressMonitor.worked(1);

                // A null outcome means the jar was skipped because it already existed and
                // overwriting was off. That case is neither added to the classpath nor counted as
                // an error.
                if (null != outcome) {

                    // Installed; add to classpath
                    if (outcome instanceof IPath) {
                        IPath resultPath = (IPath) outcome;
                        addedJarPaths.add(resultPath);
                    }

                    // Report error
                    else {

                        errorList.add((IStatus) outcome);

                    }

                }
            }

            // Only jars copied during this call go onto the classpath, so skipped jars that
            // already existed are not added again.
            if (updateClasspath) {
                SpringConfigurationInstaller.installClassPathEntries(theProject, addedJarPaths,
                        progressMonitor, errorList);
            }

            progressMonitor.worked(10);

        } finally {
            progressMonitor.done();
            progressMonitor = null;
        }

        Object status2 = null;

        if (errorList.isEmpty()) {

            status2 = Util.getOKStatus();

        }

        else {

            IStatus[] statuses = new IStatus[errorList.size()];
            errorList.toArray(statuses);
            status2 = new MultiStatus(
                    "com.privavik.eclipse.springhibernate", //$NON-NLS-1$
                    0,
                    statuses,
                    Messages.SpringConfigurationInstaller_error_Unable_to_populate_project_with_all_Spring_libraries,
                    null);
        }

        return (IStatus) status2;
    }

    /**
     * Installs the specified library to the project.
     * 
     * @param project
     *            Project to install to.
     * @param libPath
     *            Source path of library to add to project.
     * @param theProjectTargetPath
     *            Installation destination directory relative to the project.
     * @param overwriteExisting
     *            Indicates whether installation should skip if conflict.
     * @return Returns the installed <code>IPath</code> if successful, null if
     *         skipped; otherwise error status.
     */
    public static Object installLibrary(IProject project, IPath libPath,
            IPath theProjectTargetPath, boolean overwriteExisting,
            IProgressMonitor theProgressMonitor) {

        // If target directory is specified, make sure it's created
        IFolder installFolder = null;
        // A root or empty target path means the jar goes straight into the project root and no
        // folder is created.
        if (!theProjectTargetPath.isRoot() && !theProjectTargetPath.isEmpty()) {

            installFolder = project.getFolder(theProjectTargetPath);

            if (!installFolder.exists()) {

                try {

                    CoreUtility
                            .createFolder(
                                    installFolder,
                                    false,
                                    true,
                                    new SubProgressMonitor(theProgressMonitor,
                                            10));

                } catch (CoreException e) {

                    // A folder that cannot be created ends this jar's installation with an error
                    // status naming the target path, and nothing is copied.
                    return new Status(
                            IStatus.ERROR,
                            "com.privavik.eclipse.springhibernate", //$NON-NLS-1$
                            0,
                            Messages.SpringConfigurationInstaller_error_Error_creating_tag_library_folder
                                    + theProjectTargetPath.toString(), e);
                }

            }

            if (null == installFolder) {
                return null;
            }

        }

        // Copy Spring library to project
        final String libFilename = libPath.lastSegment();

        // Builds the project-relative target, for example target "WebRoot/WEB-INF/lib" with source
        // "/opt/libs/spring.jar" gives "WebRoot/WEB-INF/lib/spring.jar". With zero segments it
        // gives just "spring.jar".
        final IPath tgtPath = theProjectTargetPath.segmentCount() > 0 ? theProjectTargetPath
                .append(libFilename) : new Path(libFilename);

        IFile targetFile = project.getFile(tgtPath);

        // With overwrite off, an existing target returns null, which installLibraries treats as
        // skipped rather than failed.
        if (!overwriteExisting) {
            // make sure destination doesn't already exist

            if (targetFile.exists()) {
                return null; // not an error, spring lib already exists
            }
        }

        // Get file input stream for source
        FileInputStream srcContentStream = null;

        try {

            // FileCreateUtil takes a workspace-absolute container path as a string, such as
            // "/MyProj/WebRoot/WEB-INF/lib", plus the file name.
            final IPath folderPath = theProjectTargetPath.segmentCount() > 0 ? project
                    .getFullPath().append(theProjectTargetPath) : project
                    .getFullPath();
            // libPath is read from the local file system, not from the workspace.
            srcContentStream = new FileInputStream(libPath.toOSString());

            // Create the Spring lib file in project
            FileCreateUtil jarCreator = new FileCreateUtil(folderPath
                    .toString(), targetFile.getName(), srcContentStream, Util
                    .getActiveWorkbench());
            IFile tempFile = jarCreator.createNewFile();
            // On success it returns the target file's workspace-absolute path, not the created
            // file handle. That path is what installClassPathEntries later puts on the classpath.
            if (null != tempFile) {
                // installed, add to project classpath
                return targetFile.getFullPath();
            } else {
                // error creating jar file in project

                return new Status(
                        IStatus.ERROR,
                        "com.privavik.eclipse.springhibernate", //$NON-NLS-1$
                        0,
                        Messages.SpringConfigurationInstaller_error_Error_creating_file
                                + targetFile.getName(), null);
            }

        } catch (Exception e) {
            // error creating jar file in project

            return new Status(
                    IStatus.ERROR,
                    "com.privavik.eclipse.springhibernate", //$NON-NLS-1$
                    0,
                    Messages.SpringConfigurationInstaller_error_Error_creating_file
                            + targetFile.getName(), e);
        } finally {

            // The source stream is closed on every return path, and a failure while closing is
            // ignored so it cannot replace the result already chosen.
            if (null != srcContentStream) {
                try {
                    srcContentStream.close();
                } catch (Exception e2) {
                    // ignorable case
                }
                srcContentStream = null;
            }
        }

    }

    /**
     * Adds Spring Jar files to the project classpath.
     * 
     * @param project
     * @param addedJarPaths
     */
    protected static void installClassPathEntries(IProject project,
            ArrayList addedJarPaths, IProgressMonitor theProgressMonitor,
            List<IStatus> errorList) {
        // With no copied jars it returns before touching the monitor or the Java project.
        if (addedJarPaths.isEmpty()) {
            return;
        }

        // The sub-monitor takes one parent unit per jar and splits it internally into 10 units, of
        // which 1 is reported before done().
        final IProgressMonitor progressMonitor = new SubProgressMonitor(
                theProgressMonitor, addedJarPaths.size());
        progressMonitor.beginTask("", 1 * 10);

        // The raw list must hold only IPath elements, as installLibraries adds; any other element
        // type would fail this array store.
        final IPath[] paths = (IPath[]) addedJarPaths
                .toArray(new IPath[addedJarPaths.size()]);

        try {

            WebClasspathBuilder.addJar2ProjectClasspath(Util
                    .getJavaProject(project), paths,
                    progressMonitor);

            progressMonitor.worked(1);

        } catch (CoreException t) {

            // A classpath failure is logged and added to the collected errors.
            SpringHibernatePlugin.getDefault().log(
                    "Unable to add Spring Jars to project classpath.", t); //$NON-NLS-1$
            // The failure's status is added to the caller's errorList, so installLibraries returns
            // a MultiStatus instead of OK.
            errorList.add(t.getStatus());

        } finally {
            progressMonitor.done();
        }
    }

    /**
     * Finds which jars would clash with existing files, using the same project-relative target
     * path that installLibrary builds. An empty target path appends to just the file name, so both
     * methods aim at the same file. It returns an empty array when nothing clashes.
     */
    public static IFile[] findPathCollisions(IProject theProject,
            IPath theProjectTargetPath, IPath[] srcPaths) {

        final ArrayList<IFile> collisions = new ArrayList<IFile>();

        for (int i = 0; i < srcPaths.length; i++) {

            final IPath srcLibPath = srcPaths[i];
            final String srcBaseLibFilepath = srcLibPath.lastSegment();
            final IPath tgtPath = theProjectTargetPath.append(srcBaseLibFilepath);
            final IFile targetFile = theProject.getFile(tgtPath);

            if (targetFile.exists()) {
                collisions.add(targetFile);
            }

        }

        final IFile[] theCollisions = collisions
                .toArray(new IFile[collisions.size()]);
        return theCollisions;

    }

    /**
     * Construct MyEclipse XML Core preference encoding.
     * 
     * @return Character encoding if preferred; otherwise UTF-8.
     */
    public static String getXMLEncodingPreference() {

        // Reads the XML core plugin's "outputCodeset" preference. A null or empty value falls back
        // to UTF-8, so callers always get a usable encoding name.
        String encoding = "UTF-8"; //$NON-NLS-1$

        XMLCorePlugin plugin = XMLCorePlugin.getDefault();
        Preferences prefs = plugin.getPluginPreferences();
        String key = "outputCodeset"; //$NON-NLS-1$
        encoding = prefs.getString(key);
        if (Util.isNullOrEmpty(encoding)) {
            encoding = "UTF-8"; //$NON-NLS-1$
        }

        return encoding;
    }

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private SpringConfigurationInstaller() {
    }
}
