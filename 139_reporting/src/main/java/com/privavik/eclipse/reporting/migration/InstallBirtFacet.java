/*
 * Migration step that installs the BIRT runtime facet on an existing project, in the legacy mode
 * that makes the post-install delegate return at once. The facet version is tried from three
 * sources in order. First comes the version of a Maven dependency, for Maven migrations. Next come
 * the paths of classpath containers on the raw classpath, looked up in a shared map. Last, the web
 * root is searched for BIRT library jars, which detects only 2.6.1 and 3.7.0. A null result means
 * no version was found.
 */
package com.privavik.eclipse.reporting.migration;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.j2eedt.core.compatibility.CompatibilityManager;
import com.privavik.eclipse.j2eedt.core.compatibility.IMEProject;
import com.privavik.eclipse.j2eedt.core.compatibility.IMEWebProject;
import com.privavik.eclipse.j2eedt.facet.IFacetConstants;
import com.privavik.eclipse.migration.core.project.AbstractFacetInstallingProjectMigrationDelegate;
import com.privavik.eclipse.migration.core.project.IProjectMigrationOperation;
import com.privavik.eclipse.reporting.core.ReportingCore;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class InstallBirtFacet extends
        AbstractFacetInstallingProjectMigrationDelegate {

    /**
     * Holds keys of two kinds, classpath container paths and plain version strings, and lookups
     * need an exact match. For example, "2.5.0" and the MYECLIPSE_REPORTS_WEB_2_5 container both
     * map to facet version 2.5.1.
     */
    static Map<String, IProjectFacetVersion> containerVersionMap = new TreeMap<String, IProjectFacetVersion>();

    static {
        containerVersionMap.put("melibrary.com.privavik.eclipse.reporting.MYECLIPSE_REPORTS_WEB", IFacetConstants.BIRT_RUNTIME_FACET_2_2_0);
        containerVersionMap.put("melibrary.com.privavik.eclipse.reporting.MYECLIPSE_REPORTS_WEB_2_3", IFacetConstants.BIRT_RUNTIME_FACET_2_3_1);
        containerVersionMap.put("melibrary.com.privavik.eclipse.reporting.MYECLIPSE_REPORTS_WEB_2_5", IFacetConstants.BIRT_RUNTIME_FACET_2_5_1);
        containerVersionMap.put("melibrary.com.privavik.eclipse.reporting.MYECLIPSE_REPORTS_WEB_2_5_2", IFacetConstants.BIRT_RUNTIME_FACET_2_5_2);
        containerVersionMap.put("2.2.0", IFacetConstants.BIRT_RUNTIME_FACET_2_2_0);
        containerVersionMap.put("2.3.0", IFacetConstants.BIRT_RUNTIME_FACET_2_3_1);
        containerVersionMap.put("2.5.0", IFacetConstants.BIRT_RUNTIME_FACET_2_5_1);
        containerVersionMap.put("2.5.2", IFacetConstants.BIRT_RUNTIME_FACET_2_5_2);
    }

    @Override
    public void initialize(IProjectMigrationOperation operation)
            throws PrivavikCoreException {
        requireJavaFacet();
        super.initialize(operation);
    }

    @Override
    protected void configureFacetInstallOperation(
            IFacetedProject.Action action)
            throws CoreException {
        // Setting this makes BirtFacetPostInstallDelegate.execute return immediately, so the
        // project's existing runtime files are not overwritten by the ODA archive.
        IDataModel directBirtFacetModel = (IDataModel) action.getConfig();
        directBirtFacetModel.setBooleanProperty(
                "BirtFacetInstallDataModelProperties.PERFORM_LEGACY_FACET_INSTALL", true); //$NON-NLS-1$
    }

    /**
     * Records the first visited file whose name starts with the prefix. Resources of any other
     * type are never recorded. Once a file is found, visit returns false and later members are not
     * recorded.
     */
    private static class FileFinder implements IResourceVisitor {
        private String nameStart;
        private IFile fileFound;

        private FileFinder(String nameStart) {
            this.nameStart = nameStart;
        }

        public boolean visit(IResource resource) throws CoreException {
            if (fileFound == null && resource.getName().startsWith(nameStart)
                    && resource.getType() == IResource.FILE) {
                fileFound = (IFile) resource;
            }

            if (fileFound == null) {
                return true;
            } else {
                return false;
            }
        }

        public IFile getFileFound() {
            return fileFound;
        }

        /**
         * Searches only the folder's direct members (DEPTH_ONE). It returns null when the folder
         * is missing or nothing matches. A CoreException is logged, and whatever was found before
         * it is returned.
         */
        public static IFile findFile(String nameStart, IFolder folder) {
            FileFinder fileFinder = new FileFinder(nameStart);
            try {
                if (folder.exists()) {
                    folder.accept(fileFinder, IResource.DEPTH_ONE, 0);
                }
            } catch (CoreException e) {
                ReportingCore.getDefault().log(e.getStatus());
            }
            return fileFinder.getFileFound();
        }
    }

    private boolean is2_6_1(IContainer webRootFolder) {
        return containsFile(webRootFolder,
                            "WEB-INF/report-engine/platform/plugins",
                            "org.eclipse.birt.core_", "2.6.1");
    }

    private boolean is3_7_0(IContainer webRootFolder) {
        return containsFile(webRootFolder,
                            "WEB-INF/lib",
                            "org.eclipse.birt.runtime_", "3.7.0");
    }

    
/**
 * Only the first file that matches the prefix is checked; the version is searched from the end of
 * the prefix onward. Example: "org.eclipse.birt.core_2.6.1.jar" has a 22-character prefix, and
 * indexOf finds "2.6.1" at 22, so the result is true. If the first match carries another version,
 * the result is false even when a matching jar also exists.
 */
private boolean containsFile(IContainer webRootFolder, String subfolder, String filename, String versionString) {
        boolean containsFile;
        containsFile = false;
        IFile file = FileFinder.findFile(filename, webRootFolder.getFolder(new Path(subfolder)));
        if (file != null) {
            containsFile = file.getName().indexOf(versionString, filename.length()) >= 0;
        }
        return containsFile;
    }

    @Override
    protected IProjectFacetVersion detectFacetVersion()
            throws PrivavikCoreException {
        // An empty dependency version, or one not in the map, falls through to the classpath
        // check.
        if(isMavenMigration()){
            String dep =  getMavenDependencyVersion("myeclipse-reports", "coreapi");
            if(!Util.isNullOrEmpty(dep)){
                IProjectFacetVersion pfv = containerVersionMap.get(dep);
                if(pfv != null) {
                    return pfv;
                }
            }
        }
        IJavaProject jProject = project.getJavaProject();
        try {
            // The first container entry whose path is in the map decides the version. A
            // JavaModelException is logged and detection goes on to the web-root check.
            for (IClasspathEntry cpe : jProject.getRawClasspath()) {
                if (cpe.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
                    IProjectFacetVersion result = containerVersionMap
                            .get(cpe.getPath().toString());
                    if (result != null) {
                        return result;
                    }
                }
            }
        } catch (JavaModelException e1) {
            ReportingCore.getDefault().log(e1.getStatus());
        }

        // check existing BIRT runtime libraries in the web root
        IContainer webRootFolder = null;
        IWebProject webProject = JEEProjectManager.createWebProject(project
                .getProject());
        if (webProject != null) {
            webRootFolder = webProject.getRootFolder().getUnderlyingFolder();
        }
        if (webRootFolder == null || !webRootFolder.exists()) {
            // fall back to the web root of the compatibility project
            IMEProject compPrj = CompatibilityManager.create(project
                    .getProject());
            if (compPrj instanceof IMEWebProject) {
                webRootFolder = ((IMEWebProject) compPrj).getWebRootFolder();
            }
        }

        // Asks the compatibility project again if the web root is still missing, does not exist or
        // is not a folder, such as when the project itself is the web root. The folder it returns
        // is used even if it does not exist; findFile then simply finds nothing.
        if (webRootFolder == null || !webRootFolder.exists()
                || webRootFolder.getType() != IResource.FOLDER) {
            IMEProject compPrj = CompatibilityManager.create(project.getProject());
            if (compPrj instanceof IMEWebProject) {
                webRootFolder = ((IMEWebProject) compPrj).getWebRootFolder();
            }
        }
        if (webRootFolder == null) {
            return null;
        }
        // 2.6.1 is checked first, so a web root that contains both jars is reported as 2.6.1.
        if (is2_6_1(webRootFolder)) {
            return IFacetConstants.BIRT_RUNTIME_FACET_2_6_1;
        } else if (is3_7_0(webRootFolder)) {
            return IFacetConstants.BIRT_RUNTIME_FACET_3_7_0;
        }

        return null;
    }

    @Override
    protected IProjectFacet getProjectFacet() {
        return IFacetConstants.BIRT_RUNTIME_FACET;
    }
}
