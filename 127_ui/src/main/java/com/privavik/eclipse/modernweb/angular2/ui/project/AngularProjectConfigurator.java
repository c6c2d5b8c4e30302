/*
 * Finds Angular CLI projects for the Eclipse smart-import wizard and configures the ones it
 * imports. A directory counts as an Angular root when it holds one of the three CLI config file
 * names and also a package.json. findConfigurableLocations walks the file tree and collects such
 * roots into a set that the instance keeps between calls. For each imported project, configure
 * first adds the JSDT web and TypeScript facets. It then runs the npm command list in a dedicated
 * terminal session, shows a popup on failure or cancellation, and refreshes the project when the
 * commands finish.
 */
package com.privavik.eclipse.modernweb.angular2.ui.project;

import com.privavik.eclipse.core.util.UIDelegationUtils;
import com.privavik.eclipse.modernweb.angular2.core.cli.Command;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;
import com.privavik.eclipse.modernweb.common.core.terminal.ITerminalCommandsDataModelProperties;
import com.privavik.eclipse.modernweb.startup.node.INodejsProjectDataModelProperties;
import com.privavik.eclipse.typescript.facet.TypeScriptInstallDataModelProvider;
import com.privavik.eclipse.webclipse.terminal.session.DedicatedSessionBuilder;
import com.privavik.eclipse.webclipse.terminal.session.IDedicatedSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.ide.StatusUtil;
import org.eclipse.ui.internal.wizards.datatransfer.DataTransferMessages;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.ui.wizards.datatransfer.ProjectConfigurator;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

@SuppressWarnings("restriction")
public class AngularProjectConfigurator implements ProjectConfigurator,
	ITerminalCommandsDataModelProperties, INodejsProjectDataModelProperties {

    private static final String FACET_JSDT = "wst.jsdt.web";

    private static final String ANGULARCLI_JSON_FILE_NAME1 = "angular-cli.json";

    private static final String ANGULARCLI_JSON_FILE_NAME2 = ".angular-cli.json";

    private static final String ANGULARCLI_JSON_FILE_NAME3 = "angular.json";

    /**
     * Result set of the current search; being a HashSet, it lists a root reached twice only once.
     */
    private HashSet<File> rootDirList = new HashSet<File>();

    public AngularProjectConfigurator() {
    }

    @Override
    public Set<File> findConfigurableLocations(File root, IProgressMonitor monitor) {
	// The returned set is this field itself, so a second search clears and refills the set an
	// earlier caller still holds.
	rootDirList.clear();
	collectAngularRootDir(root, monitor);
	return rootDirList;
    }

    private void collectAngularRootDir(File root, IProgressMonitor monitor) {
	// One visited set is shared by every walk started here, so a directory whose canonical path
	// was recorded in an earlier walk is not descended into again.
	Set<String> directoriesVisited = new HashSet<String>();
	findAngularCliJsonFiles(root, directoriesVisited, monitor);
	File[] contents = root.listFiles();
	// listFiles returns null when root isn't a readable directory, and then nothing more is
	// searched.
	if (contents == null) {
	    return;
	}
	// When root is itself an Angular root, the first walk stops at root's own level; this second
	// pass still scans each immediate child, so Angular projects one level down are found.
	// Otherwise the children's subdirectories are already in the visited set, so the rescan reads
	// each child's own files without descending again, and the result set drops repeats.
	for (File dir : contents) {
	    if (dir.isDirectory()) {
		findAngularCliJsonFiles(dir, directoriesVisited, monitor);
	    }
	}
    }

    /**
     * Searches the given directory and its subdirectories for Angular CLI
     * configuration files and records each valid Angular root directory found.
     * 
     * @param directory
     *        the directory to search
     * @param directoriesVisited
     *        the canonical paths of directories searched to this point, to guard
     *        against duplicate or infinitely circular paths
     * @param monitor
     *        the progress monitor
     */
    private void findAngularCliJsonFiles(File directory, Set<String> directoriesVisited,
	    IProgressMonitor monitor) {

	// Each recursive call checks cancellation first, so a cancel ends this level and the rest of
	// the walk.
	if (monitor.isCanceled()) {
	    return;
	}

	monitor.subTask(NLS.bind(DataTransferMessages.WizardProjectsImportPage_CheckingMessage,
		directory.getPath()));

	if (directoriesVisited == null) {
	    directoriesVisited = new HashSet<String>();
	    try {
		directoriesVisited.add(directory.getCanonicalPath());
	    } catch (IOException exception) {
		StatusManager.getManager().handle(
			StatusUtil.newStatus(IStatus.ERROR, exception.getLocalizedMessage(), exception));
	    }
	}

	// listFiles gives null when the directory can't be listed, which quietly ends this branch.
	File[] files = directory.listFiles();
	if (files == null) {
	    return;
	}

	// Get all angular-cli.json files in directory
	List<File> directories = new ArrayList<File>();
	// Example: a folder holding src/, angular.json and package.json is recorded, and none of its
	// subfolders is searched; a folder holding angular.json but no package.json keeps scanning,
	// and its subdirectories are searched as usual.
	for (File file : files) {
	    if (file.isDirectory()) {
		directories.add(file);
	    } else if (file.isFile()
		    && (file.getName().equals(ANGULARCLI_JSON_FILE_NAME1)
			    || file.getName().equals(ANGULARCLI_JSON_FILE_NAME2) || file.getName()
			    .equals(ANGULARCLI_JSON_FILE_NAME3))) {
		// Null when no package.json sits beside the file; the loop then goes on with the next
		// entry.
		File rootDir = getRootDirectory(file);
		if (rootDir != null) {
		    rootDirList.add(rootDir);
		    // we don't need to search any subdirectories, if
		    // current directory is root Angular directory
		    directories.clear();
		    break;
		}
	    }
	}

	for (File dir : directories) {
	    // node_modules is skipped at any depth, so files inside installed packages are never
	    // scanned.
	    if (!dir.getName().equals("node_modules")) { //$NON-NLS-1$
		try {
		    String canonicalPath = dir.getCanonicalPath();
		    // Set.add returns false for a canonical path already seen, which stops symlink loops
		    // and repeat visits.
		    if (!directoriesVisited.add(canonicalPath)) {
			// already been here --> do not recurse
			continue;
		    }
		} catch (IOException exception) {
		    // When the canonical path can't be resolved, the error is reported and the directory
		    // is still searched, without a visited-set guard.
		    StatusManager.getManager().handle(
			    StatusUtil.newStatus(IStatus.ERROR, exception.getLocalizedMessage(),
				    exception));
		}
		findAngularCliJsonFiles(dir, directoriesVisited, monitor);
	    }
	}
    }

    /**
     * Returns the folder containing cliFile when that folder also holds package.json, else null; a
     * null or missing file also gives null.
     */
    private File getRootDirectory(File cliFile) {
	if (cliFile != null && cliFile.exists()) {
	    File parentPath = new File(cliFile.getParent());
	    if (parentPath.isDirectory() && isValidAngularRootDir(parentPath)) {
		return parentPath;
	    }
	    return null;
	}
	return null;
    }

    // A valid Angular root directory also contains a package.json file
    private boolean isValidAngularRootDir(File parentPath) {
	// Only names are compared, so a directory named package.json also passes.
	for (File file : parentPath.listFiles()) {
	    if (file.getName().equals("package.json")) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Checks only the container's own top level for any of the three config names; unlike the
     * location search, it does not require package.json.
     */
    @Override
    public boolean shouldBeAnEclipseProject(IContainer container, IProgressMonitor monitor) {
	// Is it an Angular File folder?
	if (container.getFile(new Path(ANGULARCLI_JSON_FILE_NAME1)).exists()
		|| container.getFile(new Path(ANGULARCLI_JSON_FILE_NAME2)).exists()
		|| container.getFile(new Path(ANGULARCLI_JSON_FILE_NAME3)).exists()) {
	    return true;
	}
	return false;
    }

    @Override
    public Set<IFolder> getFoldersToIgnore(IProject project, IProgressMonitor monitor) {
	return null;
    }

    @Override
    public boolean canConfigure(IProject project, Set<IPath> ignoredDirectories,
	    IProgressMonitor monitor) {
	// Same test as shouldBeAnEclipseProject; ignoredDirectories is not consulted.
	return shouldBeAnEclipseProject(project, monitor);
    }

    /**
     * The command session starts only after configureFacets returns, even when a facet step failed
     * and was merely logged.
     */
    @Override
    public void configure(IProject project, Set<IPath> ignoredPaths, IProgressMonitor monitor) {
	// Add facets to the Angular Project
	configureFacets(project, monitor);

	// Run commands on Angular project
	runCommands(project, monitor);
    }

    private void runCommands(final IProject project, IProgressMonitor m) {
	// Reports 1 of 100 ticks and then done before invoke, so this progress covers session setup,
	// not command execution.
	SubMonitor monitor = SubMonitor.convert(m, "Running commands for Angular project", 100);
	monitor.worked(1);

	DedicatedSessionBuilder builder = new DedicatedSessionBuilder();
	builder.setProject(project);
	IDedicatedSession session = builder.build();
	monitor.done();

	String label = new StringBuilder("Preparing ").append(project.getName()).toString();

	// The outcome arrives through the callback: an ERROR-or-worse status shows a failure popup,
	// any other status turns the session interactive. The project, if it still exists, is then
	// refreshed so files written by the commands, such as those from npm install, appear in the
	// workspace.
	session.invoke(label, generateCommands(),
		new IDedicatedSession.IDedicatedSessionCallback() {
		    public void done(IDedicatedSession session, IStatus status) {
			if (status.getSeverity() >= IStatus.ERROR) {
			    showInfoMessagePopup("Import Angular Project failed",
				    "Project initialization commands execution failed, check terminal output for details");
			} else {
			    session.asyncConvertToInteractive();
			}
			if (project.exists()) {
			    refreshProject(project, new NullProgressMonitor());
			}
		    };

		    // Cancellation only shows a popup; no refresh happens on this path.
		    public void canceled() {
			showInfoMessagePopup("Import Angular Project cancelled",
				"Project initialization commands execution cancelled, hence project may not be configured completely");
		    };
		});
    }

    /**
     * Overridable command list; here it holds a single npm install, with "npm install" passed as
     * both constructor arguments.
     */
    protected List<Command> generateCommands() {
	List<Command> commands = new ArrayList<>();

	Command installCommand = new Command("npm install", "npm install");
	commands.add(installCommand);

	return commands;
    }

    /**
     * Progress is split as 5 ticks for faceted conversion and 20 for JSDT; the TypeScript install
     * runs on the parent monitor.
     */
    private void configureFacets(IProject project, IProgressMonitor m) {
	SubMonitor monitor = SubMonitor.convert(m, "Configuring Angular project", 100);

	IFacetedProject facetedProject = null;
	try {
	    // Passing true converts a plain project to a faceted one. On failure the error is logged
	    // and facetedProject stays null, which skips JSDT, while the TypeScript step still runs
	    // because it checks facets on its own.
	    facetedProject = ProjectFacetsManager.create(project, true, monitor.newChild(5));
	} catch (CoreException e) {
	    Angular2UIPlugin.getDefault().log(e);
	}

	// Add JavaScript IDE Web Facet
	if (facetedProject != null && !hasFacet(project, FACET_JSDT)) {
	    try {
		addJSDTFacet(facetedProject, monitor.newChild(20,
			SubMonitor.SUPPRESS_BEGINTASK | SubMonitor.SUPPRESS_SETTASKNAME));
	    } catch (CoreException e) {
		Angular2UIPlugin.getDefault().log(e);
	    }
	}

	// Add Web Clipse TypeScript Facet
	if (!hasFacet(project, "webclipse.typescript")) {
	    IDataModel dm = DataModelFactory
		    .createDataModel(new TypeScriptInstallDataModelProvider());

	    // The TypeScript facet is installed through its data model provider, keyed by project
	    // name, with tsconfig generation turned off.
	    dm.setProperty("IFacetDataModelProperties.FACET_PROJECT_NAME", project.getName());
	    dm.setBooleanProperty(
		    "ITypeScriptFacetInstallDataModelProperties.GENERATE_TSCONFIG", false);

	    try {
		dm.getDefaultOperation().execute(monitor, null);
	    } catch (ExecutionException e) {
		// An ExecutionException is only logged, and configuration carries on.
		Angular2UIPlugin.getDefault().log(e);
	    }
	}
	monitor.worked(1);
    }

    protected void addJSDTFacet(IFacetedProject facetedProject, IProgressMonitor monitor)
	    throws CoreException {
	final IProjectFacet facet = ProjectFacetsManager.getProjectFacet(FACET_JSDT);
	final IProjectFacetVersion defaultVersion = facet.getDefaultVersion();
	// Installs the facet's default version with a null configuration object.
	facetedProject.installProjectFacet(defaultVersion, null, monitor);
    }

    protected void refreshProject(IProject project, IProgressMonitor monitor) {
	try {
	    project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
	} catch (CoreException e) {
	    Angular2UIPlugin.getDefault().log(e);
	}
    }

    protected void showInfoMessagePopup(final String title, final String message) {
	// asyncExec posts the dialog to the UI thread, so this can be called from the session callback
	// on any thread and returns without waiting for the dialog.
	Display.getDefault().asyncExec(new Runnable() {
	    @Override
	    public void run() {
		UIDelegationUtils.openInformation(false, title, message);
	    }
	});
    }

    /**
     * Gives false when the project isn't faceted (create returns null) or when the check throws
     * and is logged; either way callers then try to install the facet.
     */
    public boolean hasFacet(IProject project, String facet) {
	try {
	    IFacetedProject facetedProject = ProjectFacetsManager.create(project);
	    if (facetedProject != null
		    && facetedProject.hasProjectFacet(ProjectFacetsManager.getProjectFacet(facet))) {
		return true;
	    } else {
		return false;
	    }
	} catch (CoreException e) {
	    Angular2UIPlugin.getDefault().log(
		    new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.ui",
			    "Could not check project existing facets", e));
	}
	return false;
    }
}
