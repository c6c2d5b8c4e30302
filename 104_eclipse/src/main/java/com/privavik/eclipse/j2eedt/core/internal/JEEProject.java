/*
 * Wraps an Eclipse project that must be accessible, a module-core component, faceted, and carry
 * the facet of its project type. It caches the Java project, virtual component, faceted project,
 * version data, model provider and artifact edit behind one lock. refresh() clears those caches,
 * disposes the artifact edit and revalidates the project, and most getters then fill their field
 * lazily on first use. Child modules are found by scanning the component's hard references, split
 * into project and archive references, filtered by JEEProjectType and wrapped through overridable
 * factory methods; parent projects come from referencing components. Adding and removing project
 * modules runs a WTP data-model operation, and deployment descriptors are read or modified through
 * the model provider with a caller-supplied runnable.
 */
package com.privavik.eclipse.j2eedt.core.internal;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IJEEBinaryModule;
import com.privavik.eclipse.j2eedt.core.IJEEModelRunnable;
import com.privavik.eclipse.j2eedt.core.IJEEModule;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IJEEProjectModule;
import com.privavik.eclipse.j2eedt.core.JEEModuleSource;
import com.privavik.eclipse.j2eedt.core.version.IJEEVersionInfo;
import com.privavik.eclipse.j2eedt.core.version.JEE;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.jee.common.core.JEECommonPlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jst.j2ee.application.internal.operations.RemoveComponentFromEnterpriseApplicationDataModelProvider;
import org.eclipse.jst.j2ee.common.J2EEEObject;
import org.eclipse.jst.j2ee.componentcore.J2EEModuleVirtualArchiveComponent;
import org.eclipse.jst.j2ee.componentcore.J2EEModuleVirtualComponent;
import org.eclipse.jst.j2ee.model.IModelProvider;
import org.eclipse.jst.j2ee.model.ModelProviderManager;
import org.eclipse.jst.javaee.core.JavaEEObject;
import org.eclipse.wst.common.componentcore.ArtifactEdit;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.internal.operation.CreateReferenceComponentsDataModelProvider;
import org.eclipse.wst.common.componentcore.internal.operation.RemoveReferenceDataModelProvider;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.ServerUtil;

/**
 * Base class for all IJEEProject implementations.
 * 
 */
public abstract class JEEProject extends PlatformObject implements IJEEProject,
        Comparable<Object> {

    /**
     * Empty by default, so getProjectModules() and getChildModules() with no arguments return
     * empty lists unless a subclass overrides getSupportedModuleTypes(), because getChildModules
     * returns early when no types are given.
     */
    private static final JEEProjectType[] SUPPORTED_TYPES = {};

    /**
     * Guards the cached fields below; refresh() and the lazy getters hold it, so a getter does not
     * run while refresh() is clearing and reloading them. It is protected so subclasses can
     * synchronize on the same monitor.
     */
    protected final Object lock = new Object();

    /**
     * The wrapped workspace project, fixed for the object's lifetime; getName(), hashCode(), the
     * component and facet lookups, the server module lookup and the archive name all use it.
     */
    private final IProject project;

    /**
     * Cached values: refresh() sets them to null and fills component and facetedProject itself,
     * while the getters below fill the rest on first call.
     */
    private IJavaProject javaProject;
    private IVirtualComponent component;
    private IFacetedProject facetedProject;
    private JEE jeeSpec;
    private IJEEVersionInfo versionSpec;
    private ArtifactEdit artifactEdit;
    private IModelProvider modelProvider;

    /**
     * Because refresh() runs during construction, a project that is inaccessible, not a
     * module-core component, not faceted or missing the type's facet fails with a CoreException
     * and no object is produced.
     */
    public JEEProject(IProject theProject) throws CoreException {
        if (theProject == null) {
            throw new IllegalArgumentException();
        }
        this.project = theProject;

        refresh();
    }

    /**
     * For the old J2EE project model (j2eedt.core.WebProject, EJBProject), whose projects carry a
     * nature rather than facets: the project and its Java project (null to find it on first use)
     * are held without refresh(), so nothing is read from the component or facet model.
     */
    protected JEEProject(IProject theProject, IJavaProject theJavaProject) {
        if (theProject == null) {
            throw new IllegalArgumentException();
        }
        this.project = theProject;
        // component and facetedProject stay null here until refresh() is called, so getComponent()
        // returns null and getVersionSpec() hands a null faceted project to the type.
        this.javaProject = theJavaProject;
    }

    /**
     * Two objects are equal when both are JEEProject instances, getType() returns the same value
     * and the project names match; the subclass itself is not compared.
     */
    public boolean equals(Object theObject) {
        synchronized (this.lock) {
            return (theObject instanceof JEEProject
                    && getType() == ((JEEProject) theObject).getType() && getName()
                    .equals(((JEEProject) theObject).getName()));
        }
    }

    /**
     * Not synchronized, since project is final and set once in the constructor.
     */
    public int hashCode() {
        return project.hashCode();
    }

    public IVirtualComponent getComponent() {
        synchronized (this.lock) {
            return this.component;
        }
    }

    public IFacetedProject getFacetedProject() {
        synchronized (this.lock) {
            return this.facetedProject;
        }
    }

    public String getName() {
        return project.getName();
    }

    /**
     * The Java EE version of the project as text, e.g. "1.4" or "5.0".
     */
    public String getJ2EESpec() {
        // Example: a spec whose version text is "5.0" gives "5.0"; a null spec gives null.
        JEE spec = getJEESpec();
        return spec == null ? null : spec.getVersion();
    }

    /**
     * Whether the project is a Java EE 5 or later project.
     */
    public boolean isJEE5PlusSpec() {
        JEE spec = getJEESpec();
        // Relies on the declaration order of the JEE constants: V_5_0 and any constant declared
        // after it count as 5 or later.
        return spec != null && spec.ordinal() >= JEE.V_5_0.ordinal();
    }

    /**
     * Whether the project is a Java EE 5 project (not 6 or later).
     */
    public boolean isJavaEE5Spec() {
        // Identity comparison with a single enum constant, so later versions give false, unlike
        // isJEE5PlusSpec().
        return getJEESpec() == JEE.V_5_0;
    }

    public JEE getJEESpec() {
        synchronized (this.lock) {
            if (jeeSpec == null) {
                // Derived from getVersionSpec(), which may itself load here; Java monitors are
                // reentrant, so the nested synchronized block is allowed. The value is kept until
                // the next refresh().
                this.jeeSpec = getVersionSpec().getJEE();
            }
            return this.jeeSpec;
        }
    }

    public IJEEVersionInfo getVersionSpec() {
        synchronized (this.lock) {
            if (versionSpec == null) {
                // The type reads the version from the faceted project that refresh() set; the
                // result is cached until refresh() clears it.
                this.versionSpec = getType().getVersionInfo(this.facetedProject);
            }
            return this.versionSpec;
        }
    }

    public void refresh() throws CoreException {
        // Clears every cache first, then validates in order: accessibility, component, facets,
        // required facet. A failure throws after clearing, so no stale value survives. Example:
        // with a component and a faceted project but no type facet, component and facetedProject
        // stay set while versionSpec, jeeSpec and the others remain null.
        synchronized (lock) {
            // old info is not valid any longer
            versionSpec = null;
            jeeSpec = null;
            javaProject = null;
            component = null;
            facetedProject = null;
            modelProvider = null;
            // The cached edit is disposed, not just dropped, so the edit opened for reading is
            // closed before getArtifactEdit() opens a new one.
            if (artifactEdit != null) {
                artifactEdit.dispose();
                artifactEdit = null;
            }

            if (!this.project.isAccessible()) {
                throw new CoreException(new Status(IStatus.ERROR,
                        "com.privavik.eclipse.jee.common.core", "Project is not accessible"));
            }

            // it is valid JEE project only if it is valid component
            this.component = ComponentCore.createComponent(this.project);
            if (this.component == null) {
                throw new CoreException(new Status(IStatus.ERROR,
                        "com.privavik.eclipse.jee.common.core",
                        "JEEProject must be a module core project."));
            }

            // faceted project should exist
            this.facetedProject = ProjectFacetsManager.create(this.project);
            if (this.facetedProject == null) {
                throw new CoreException(new Status(IStatus.ERROR,
                        "com.privavik.eclipse.jee.common.core",
                        "JEEProject must be faceted project."));
            }

            // and have an required facet
            if (!this.facetedProject.hasProjectFacet(getType().getFacet())) {
                throw new CoreException(new Status(IStatus.ERROR,
                        "com.privavik.eclipse.jee.common.core",
                        "Project does not have required facet."));
            }
        }
    }

    public IJavaProject getJavaProject() {
        synchronized (this.lock) {
            // Found through Util on first use and cached until refresh() clears it.
            if (javaProject == null) {
                this.javaProject = Util.getJavaProject(this.project);
            }
            return this.javaProject;
        }
    }

    public IProject getProject() {
        return this.project;
    }

    public IModelProvider getModelProvider() {
        synchronized (this.lock) {
            if (modelProvider == null) {
                // Looked up by this project and the facet version of its version spec. A null
                // result leaves the field null, so the next call repeats the lookup.
                this.modelProvider = ModelProviderManager.getModelProvider(
                        this.project, getVersionSpec().getFacetVersion());
            }
            return this.modelProvider;
        }
    }

    public IVirtualFolder getRootFolder() {
        synchronized (this.lock) {
            // Needs the component set by refresh(); with the second constructor and no refresh()
            // the field is null.
            return component.getRootFolder();
        }
    }

    public final IFile getManifestFile() {
        // The manifest path from internalGetManifestPath() is resolved against the component's
        // root folder, and the underlying workspace file is returned as a handle that need not
        // exist.
        IFile manifestFile = getComponent().getRootFolder()
                .getFile(internalGetManifestPath()).getUnderlyingFile();
        return manifestFile;
    }

    public IModule getModule() {
        // Looked up through the server framework on each call; nothing is cached.
        return ServerUtil.getModule(this.project);
    }

    public IFile getDeploymentDescriptorFile() {
        String ddPath = internalGetDDPath();
        // A null path from the subclass means the type has no deployment descriptor, and null is
        // returned; readDD() relies on this to detect that case.
        return (ddPath != null) ? getComponent().getRootFolder().getFile(ddPath)
                .getUnderlyingFile() : null;
    }

    /**
     * template method to obtain path to DD location
     * 
     * @return path to the deployment descriptor or <b>null </b> if not
     *         supported
     */
    protected abstract String internalGetDDPath();

    /**
     * template method to obtain path to MANIFEST location
     * 
     * @return path to the manifest
     */
    protected String internalGetManifestPath() {
        return "META-INF/MANIFEST.MF";
    }

    /**
     * Method to obtain artifact edit.
     * 
     * @return artifact edit opened for reading
     */
    protected abstract ArtifactEdit createArtifactEditForRead();

    public ArtifactEdit getArtifactEdit() {
        synchronized (this.lock) {
            // Opened once through the subclass and shared by all callers until refresh() disposes
            // it, so the edit stays owned by this object.
            if (artifactEdit == null) {
                this.artifactEdit = createArtifactEditForRead();
            }
            return this.artifactEdit;
        }
    }

    public int compareTo(Object theOtherObject) {
        // Orders by project name only. A null or non-IJEEProject argument yields 1, so this object
        // sorts after it; for names "a" and "b", "a" gives a negative result.
        int result = 1;

        if ((theOtherObject != null)
                && (theOtherObject instanceof IJEEProject)) {
            result = this.getName().compareTo(
                    ((IJEEProject) theOtherObject).getName());
        }
        return result;
    }

    public List<IJEEProject> getParentProjects() {
        IVirtualComponent component = this.getComponent();
        List<IJEEProject> res = new ArrayList<IJEEProject>();
        for (IVirtualComponent refComponent : component
                .getReferencingComponents()) {
            // Each referencing component's project is wrapped by the manager, and projects it
            // returns null for are skipped.
            IJEEProject prj = JEEProjectManagerImpl.create(refComponent
                    .getProject());
            if (prj != null) {
                res.add(prj);
            }
        }
        // list is made unmodifiable for getters to be thread safe
        return Collections.unmodifiableList(res);
    }

    public List<IJEEProject> getParentProjects(JEEProjectType projectType) {
        IVirtualComponent component = this.getComponent();
        List<IJEEProject> res = new ArrayList<IJEEProject>();
        for (IVirtualComponent refComponent : component
                .getReferencingComponents()) {
            // The requested type is passed to the manager, which decides whether the referencing
            // project qualifies; null results are skipped.
            IJEEProject prj = JEEProjectManagerImpl.create(
                    refComponent.getProject(), projectType);
            if (prj != null) {
                res.add(prj);
            }
        }
        // list is made unmodifiable for getters to be thread safe
        return Collections.unmodifiableList(res);
    }

    public List<IJEEProject> getParentProjects(JEEProjectType... types) {
        // Unlike the single-type overload, each referencing project is wrapped without a type and
        // kept only if its own type is in the set; an empty types array yields an empty list.
        HashSet<JEEProjectType> typeSet = new HashSet<JEEProjectType>(Arrays
                .asList(types));
        IVirtualComponent component = this.getComponent();
        List<IJEEProject> res = new ArrayList<IJEEProject>();
        for (IVirtualComponent refComponent : component
                .getReferencingComponents()) {
            IJEEProject prj = JEEProjectManagerImpl.create(refComponent
                    .getProject());
            if (prj != null && typeSet.contains(prj.getType())) {
                res.add(prj);
            }
        }
        // list is made unmodifiable for getters to be thread safe
        return Collections.unmodifiableList(res);
    }

    public final String getModuleFileExtension() {
        return getType().getArchiveExtension();
    }

    public String getArchiveName() {
        return PrivavikWTPExtensions.getArchiveName(project);
    }

    public void setArchiveName(String archiveName) throws CoreException {
        PrivavikWTPExtensions.setArchiveName(project, archiveName);
    }

    public JEEProjectType[] getSupportedModuleTypes() {
        // Returns the shared array itself rather than a copy.
        return SUPPORTED_TYPES;
    }

    /**
     * <p>
     * Gets all project modules of the project. Project modules are JEE projects
     * that are included as the modules in the project.
     * </p>
     * <p>
     * <b>Implementation:</b> the method iterates over all referenced project
     * components of the project whose types are among the supported module
     * types, creates an IJEEProjectModule wrapper for every such child and
     * returns the obtained list.
     * </p>
     * 
     */
    public final List<IJEEProjectModule> getProjectModules() {
        // The raw List cast turns List<IJEEModule> into List<IJEEProjectModule>; generic element
        // types are not checked at runtime.
        return (List) getChildModules(JEEModuleSource.ONLY_PROJECTS,
                getSupportedModuleTypes());
    }

    private List<IVirtualReference> getModuleReferences(
            boolean projectModuleRefs, boolean binaryRefs) {
        Map<String, Object> options = new HashMap<String, Object>();
        // Asks the component only for hard references, passed through this option map.
        options.put("REQUESTED_REFERENCE_TYPE", "HARD_REFERENCES");

        List<IVirtualReference> result = new ArrayList<IVirtualReference>(20);
        IVirtualReference[] references = getComponent()
                .getReferences(options);

        for (IVirtualReference reference : references) {
            IVirtualComponent module = reference.getReferencedComponent();
            // A reference is kept when its target is non-null and is a project module component
            // (if projectModuleRefs) or an archive module component (if binaryRefs). Example:
            // (true, false) keeps only J2EEModuleVirtualComponent targets; (false, false) returns
            // an empty list.
            if (module != null
                    && ((projectModuleRefs && module instanceof J2EEModuleVirtualComponent) || (binaryRefs && module instanceof J2EEModuleVirtualArchiveComponent))) {
                result.add(reference);
            }
        }

        return result;
    }

    public final boolean hasProjectModules(JEEProjectType projectType) {
        // Stops at the first project reference the manager can wrap as the given type, without
        // building module wrappers.
        for (IVirtualReference reference : getModuleReferences(true, false)) {
            IJEEProject project = JEEProjectManagerImpl.create(reference
                    .getReferencedComponent().getProject(), projectType);
            if (project != null) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasProjectModules(JEEProjectType... projectTypes) {
        // Delegates to the source-aware check with the project-only sources.
        return hasChildModules(JEEModuleSource.ONLY_PROJECTS, projectTypes);
    }

    /**
     * Creates instance of <code>IJEEProjectModule</code> for the specified
     * project and its module reference. Subclasses may override this method
     * to create other kinds of project modules.
     * 
     * @param project
     * @param reference
     * @return
     */
    protected IJEEProjectModule createProjectModule(IJEEProject project,
            IVirtualReference reference) {
        return new JEEProjectModule(project, this, reference);
    }

    /**
     * Creates instance of <code>IJEEBinaryModule</code> for the specified
     * module reference. Subclasses may override this method to create other
     * kinds of binary modules.
     * 
     * @param reference
     * @return
     */
    protected IJEEBinaryModule createBinaryModule(IVirtualReference reference) {
        return new JEEBinaryModule(this, reference);
    }

    /**
     * <p>
     * Gets the project modules of the project. Only modules for JEE projects
     * of the specified types are obtained.
     * </p>
     * 
     * @param types
     */
    public final List<IJEEProjectModule> getProjectModules(
            JEEProjectType... types) {
        return (List) getChildModules(JEEModuleSource.ONLY_PROJECTS, types);
    }

    /**
     * Gets project module for the specified project if the latter is part of
     * this JEE project or null otherwise.
     * 
     * @param project
     *            the project to be checked for being part of the project
     * @return Returns project module of the specified project or null if the
     *         specified project is not part of this project
     */
    public final IJEEProjectModule getProjectModule(IJEEProject project) {
        // project must be non-null; its IProject is compared with the project of each referenced
        // project component.
        for (IVirtualReference reference : getModuleReferences(true, false)) {
            // components are compared by their projects
            if (project.getProject().equals(
                    reference.getReferencedComponent().getProject())) {
                // A new wrapper is built on each call, so two calls return distinct objects.
                return createProjectModule(project, reference);
            }
        }
        return null;
    }

    public final List<IJEEModule> getChildModules() {
        return getChildModules(JEEModuleSource.ALL_SOURCES,
                getSupportedModuleTypes());
    }

    public List<IJEEModule> getChildModules(JEEProjectType... types) {
        return getChildModules(JEEModuleSource.ALL_SOURCES, types);
    }

    public boolean hasChildModules(JEEProjectType... types) {
        return hasChildModules(JEEModuleSource.ALL_SOURCES, types);
    }

    public final List<IJEEModule> getChildModules(JEEModuleSource[] sources,
            JEEProjectType... types) {
        // An empty types or sources array returns an immutable empty list; every other result is a
        // new modifiable ArrayList.
        if (types.length == 0 || sources.length == 0) {
            return Collections.emptyList();
        }

        boolean projects = false, binaries = false;
        // Sets the two flags from the sources: {PROJECT, BINARY} sets both and {PROJECT} sets only
        // projects. Sources matching neither yield no references and an empty list.
        for (JEEModuleSource ms : sources) {
            projects |= (ms == JEEModuleSource.PROJECT);
            binaries |= (ms == JEEModuleSource.BINARY);
        }

        Set<JEEProjectType> j2eeTypes = new HashSet<JEEProjectType>(Arrays
                .asList(types));
        List<IJEEModule> modules = new ArrayList<IJEEModule>();

        for (IVirtualReference reference : getModuleReferences(projects,
                binaries)) {
            IVirtualComponent module = reference.getReferencedComponent();
            // Project references are wrapped through the manager and kept only if the wrapped
            // project's type was requested. Archive references go through createBinaryModule, and
            // a null returned by an override is skipped.
            if (module instanceof J2EEModuleVirtualComponent) {
                IJEEProject project = JEEProjectManagerImpl
                        .create(reference.getReferencedComponent().getProject());
                if (project != null && j2eeTypes.contains(project.getType())) {
                    modules.add(createProjectModule(project, reference));
                }
            } else if (module instanceof J2EEModuleVirtualArchiveComponent) {
                IJEEBinaryModule bm = createBinaryModule(reference);
                if (bm != null && j2eeTypes.contains(bm.getType())) {
                    modules.add(bm);
                }
            }
        }

        return modules;
    }

    public boolean hasChildModules(JEEModuleSource[] sources,
            JEEProjectType... types) {
        if (types.length == 0 || sources.length == 0) {
            return false;
        }

        boolean projects = false, binaries = false;
        for (JEEModuleSource ms : sources) {
            projects |= (ms == JEEModuleSource.PROJECT);
            binaries |= (ms == JEEModuleSource.BINARY);
        }

        Set<JEEProjectType> j2eeTypes = new HashSet<JEEProjectType>(Arrays
                .asList(types));

        // Unlike getChildModules, the type comes from JEEProjectType.forComponent on the
        // referenced component, and the scan stops at the first match without creating wrappers.
        for (IVirtualReference reference : getModuleReferences(projects,
                binaries)) {
            IVirtualComponent module = reference.getReferencedComponent();
            JEEProjectType type = JEEProjectType.forComponent(module);
            if (type != null && j2eeTypes.contains(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Default URI for a new module reference, stored in the URI map by addProjectModules();
     * subclasses can override it.
     */
    protected String getProjectModuleDefaultURI(IJEEProject project) {
        return project.getArchiveName();
    }

    /**
     * Factory for the data-model provider used by addProjectModules(); subclasses may override it
     * to change the operation.
     */
    protected IDataModelProvider createAddModulesOperationDataModelProvider() {
        return new CreateReferenceComponentsDataModelProvider();
    }

    /**
     * Factory for the data-model provider used by removeProjectModules().
     */
    protected IDataModelProvider createRemoveModulesOperationDataModelProvider() {
        return new RemoveReferenceDataModelProvider();
    }

    public final void addProjectModules(IProgressMonitor monitor,
            IJEEProject... projects) throws CoreException {
        // An empty argument list returns at once, without building or running an operation.
        if (projects.length == 0) {
            return;
        }

        List<IVirtualComponent> componentList = new ArrayList<IVirtualComponent>();
        Map<IVirtualComponent, String> uriMap = new HashMap<IVirtualComponent, String>();
        // Each module component maps to its URI, by default the archive name. A project passed
        // twice is added to the list twice, while the map keeps a single entry.
        for (IJEEProject project : projects) {
            IVirtualComponent component = project.getComponent();
            componentList.add(component);
            uriMap.put(component, getProjectModuleDefaultURI(project));
        }

        IDataModel dm = DataModelFactory
                .createDataModel(createAddModulesOperationDataModelProvider());
        // The source is this project's component and the targets are the module components,
        // deployed at the root path "/".
        dm
                .setProperty(
                        "ICreateReferenceComponentsDataModelProperties.SOURCE_COMPONENT",
                        getComponent());
        dm
                .setProperty(
                        "ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT",
                        componentList);
        dm
                .setProperty(
                        "ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENTS_TO_URI_MAP",
                        uriMap);
        dm
                .setProperty(
                        "ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT_DEPLOY_PATH",
                        "/");

        // Only the target property is validated before running; a failing status is thrown
        // unchanged, so the caller sees the provider's own message.
        IStatus stat = dm
                .validateProperty("ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT");
        if (!stat.isOK()) {
            throw new CoreException(stat);
        }

        try {
            // Runs with the caller's monitor and no adaptable. An ExecutionException is wrapped in
            // a CoreException that names the type and the project and keeps the cause.
            dm.getDefaultOperation().execute(monitor, null);
        } catch (ExecutionException e) {
            throw new CoreException(new Status(IStatus.ERROR,
                    "com.privavik.eclipse.jee.common.core", MessageFormat.format(
                            "Error adding project modules to {0} project {1}",
                            getType().toString(), getName()), e));
        }
    }

    public final void removeProjectModules(IProgressMonitor monitor,
            IJEEProject... projects) throws CoreException {
        // An empty argument list returns without validation or an operation.
        if (projects.length == 0) {
            return;
        }

        // Every given project must already be a project module. Modules found by
        // getProjectModules() are crossed off, and any left over are reported. Example: removing A
        // and B when only A is a module throws with B in the message. Set membership uses the
        // projects' equals and hashCode.
        HashSet<IJEEProject> projectSet = new HashSet<IJEEProject>(Arrays
                .asList(projects));
        for (IJEEProjectModule mod : getProjectModules()) {
            if (projectSet.contains(mod.getModuleProject())) {
                projectSet.remove(mod.getModuleProject());
            }
        }
        if (projectSet.size() > 0) {
            // Names are joined with ", "; the HashSet gives them no fixed order.
            StringBuilder list = new StringBuilder();
            for (IJEEProject project : projectSet) {
                if (list.length() > 0) {
                    list.append(", ");
                }
                list.append(project.getName());
            }
            // Placeholders: {0} is the project name, {1} the joined names, {2} the type.
            throw new CoreException(
                    new Status(
                            IStatus.ERROR,
                            "com.privavik.eclipse.jee.common.core",
                            MessageFormat
                                    .format(
                                            "Following projects are not modules of {2} project {0}: {1}",
                                            getName(), list.toString(),
                                            getType().toString())));
        }

        // Once the check passes, the full argument array, not the set, becomes the target list.
        List<IVirtualComponent> componentList = new ArrayList<IVirtualComponent>();
        for (IJEEProject project : projects) {
            IVirtualComponent component = project.getComponent();
            componentList.add(component);
        }

        IDataModel model = DataModelFactory
                .createDataModel(createRemoveModulesOperationDataModelProvider());
        // The remove model gets the same property keys as the add operation, with source, targets
        // and deploy path, but no URI map.
        model.setProperty(
                "ICreateReferenceComponentsDataModelProperties.SOURCE_COMPONENT",
                getComponent());
        model.setProperty(
                "ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT",
                componentList);
        model.setProperty(
                "ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT_DEPLOY_PATH",
                "/");

        IStatus stat = model
                .validateProperty("ICreateReferenceComponentsDataModelProperties.TARGET_COMPONENT");
        if (!stat.isOK()) {
            throw new CoreException(stat);
        }

        try {
            model.getDefaultOperation().execute(monitor, null);
        } catch (ExecutionException e) {
            throw new CoreException(new Status(IStatus.ERROR,
                    "com.privavik.eclipse.jee.common.core", MessageFormat.format(
                            "Error removing project modules from {0} project {1}",
                            getType().toString(), getName()), e));
        }
    }

    public boolean hasProjectModule(IJEEProject project) {
        // Builds a module wrapper only to test whether one exists.
        if (getProjectModule(project) != null) {
            return true;
        }
        return false;
    }

    public String toString() {
        // Calls getVersionSpec(), so printing can trigger the lazy version load.
        return getName() + " [" + getVersionSpec().toString() + "]";
    }

    public void modifyDD(final IJEEModelRunnable modRunner)
            throws PrivavikCoreException {
        // The model provider is resolved before the descriptor path is checked, and each missing
        // prerequisite (no descriptor path, no provider, not editable) ends in a
        // PrivavikCoreException before the model is touched.
        final IModelProvider modelProvider = this.getModelProvider();
        String deploymentDescriptor = internalGetDDPath();
        if (deploymentDescriptor == null) {
            throw new PrivavikCoreException(
                    "Project {0} cannot have a deployment descriptor.",
                    JEECommonPlugin.getDefault(), new String[] { getName() });
        }
        if (modelProvider == null) {
            throw new PrivavikCoreException("Cannot update {0} of project {1}.",
                    JEECommonPlugin.getDefault(), new String[] {
                            deploymentDescriptor, getName() });
        }
        if (!modelProvider.validateEdit(null, null).isOK()
                && !modelProvider.validateEdit(null, null).isOK()) {
            throw new PrivavikCoreException("{0} of project {1} must be updateable",
                    JEECommonPlugin.getDefault(), new String[] {
                            deploymentDescriptor, getName() });
        }
        // The path is relative to the component root, the same as in
        // getDeploymentDescriptorFile().
        final IPath ddXMLPath = new Path(deploymentDescriptor);
        // The class of the model object picks the callback: a J2EEEObject goes to processJ2EEModel
        // and anything else is cast to JavaEEObject. The runnable reads the model object again
        // inside modify(), so the callback works on the object the provider holds at that moment.
        if (modelProvider.getModelObject() instanceof J2EEEObject) {
            modelProvider.modify(new Runnable() {
                public void run() {
                    modRunner
                            .processJ2EEModel((J2EEEObject) modelProvider
                                    .getModelObject());
                }
            }, ddXMLPath);
        } else {
            // For the Java EE model, the descriptor path is passed only when the file exists;
            // otherwise IModelProvider.FORCESAVE is passed.
            modelProvider.modify(new Runnable() {
                public void run() {
                    modRunner
                            .processJEEModel((JavaEEObject) modelProvider
                                    .getModelObject());
                }
            }, getDeploymentDescriptorFile().exists() ? ddXMLPath : IModelProvider.FORCESAVE);
        }
    }
    
    public void readDD(final IJEEModelRunnable modRunner)
            throws PrivavikCoreException {
        // A null file means internalGetDDPath() returned null. Unlike modifyDD(), this is checked
        // before the model provider is resolved.
        if ( getDeploymentDescriptorFile() == null )
            throw new PrivavikCoreException(
                    "Project {0} cannot have a deployment descriptor.",
                    JEECommonPlugin.getDefault(), new String[] { getName() });
        IModelProvider provider = getModelProvider();
        // A null provider and a null model object both end in the same "does not exist or cannot
        // be loaded" error.
        if ( provider == null )
            throw new PrivavikCoreException(
                    "Deployment Descriptor of project {0} does not exist or cannot be loaded.",
                    JEECommonPlugin.getDefault(), new String[] { getName() });
        Object model = provider.getModelObject();
        // The model is read without modify(), and nothing here saves changes the callback makes.
        if ( model != null ) {
            if ( model instanceof J2EEEObject )
                modRunner.processJ2EEModel((J2EEEObject)model);
            else
                modRunner.processJEEModel((JavaEEObject)model);
        } else
            throw new PrivavikCoreException(
                    "Deployment Descriptor of project {0} does not exist or cannot be loaded.",
                    JEECommonPlugin.getDefault(), new String[] { getName() });
    }
}
