/*
 * Holds the parsed Struts 2 configuration model of one Java project and answers package, namespace
 * and action queries over it. A background StrutsModelJob runs synchronize, which builds a
 * URLClassLoader from the raw class path (recursing into referenced projects and recording them as
 * dependencies) and then hands struts-default.xml, struts-plugin.xml and struts.xml to
 * Struts2XMLFile. Later workspace deltas passed to handleDelta update single configuration files
 * through Struts2DeltaVisitor, and a changed .classpath discards the whole model through
 * Struts2ModelBuilder.resetProjectData. Project-wide queries walk fileMap plus the fileMaps of
 * dependency projects, while queries given an active file follow only that file and its includes.
 */
package com.privavik.eclipse.struts2.model;

import com.privavik.eclipse.ast.deploy.core.DeploymentCore;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts2.core.Messages;
import com.privavik.eclipse.struts2.core.Struts2Core;
import com.privavik.eclipse.struts2.core.Struts2Utils;
import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2Include;
import com.privavik.eclipse.struts2.wizard.Struts2Package;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections.iterators.IteratorChain;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class Struts2Project {

	private IJavaProject jProject;

	//fileMap is a map of file object to parsed Struts 2 configuration model 
	//can have two folders in project structure contain same file name - must store entire path of file
	//key is either IFile (for files in the workspace) or URL for files elsewhere on the class path 
	private HashMap<Object, Struts2XMLFile>fileMap = new HashMap<Object, Struts2XMLFile>();

	/**
	 * Caches getFiles results per resource path; only non-empty lists are stored, so a path with
	 * no match is searched again on every call. Entries are IFile or URL objects.
	 */
	private Map<String,List> pathResourceMap = new HashMap<String,List>();
	/**
	 * Projects reached through CPE_PROJECT class path entries; cleared and refilled on each
	 * buildClassPath.
	 */
	private Set<IProject> depProjects = new HashSet<IProject>();

	/**
	 * Stays null until buildClassPath succeeds, and while it is null getFiles returns null.
	 */
	private URLClassLoader projectLoader;

	private StrutsModelJob synchJob;
	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener){
		pcs.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener){
		pcs.removePropertyChangeListener(listener);
	}

	public Struts2Project (IProject project){
		this.jProject = JavaMetaUtils.getJavaProject(project);
	}

	/**
	 * URL keys are also published to the builder's shared map, where findPackages and
	 * findPackageModels look them up.
	 */
	public void addToMap(Object file, Struts2XMLFile xmlFile){
		fileMap.put(file, xmlFile);
		if (file instanceof URL){
			Struts2ModelBuilder.addStruts2XMLFile((URL)file, xmlFile);
		}
	}

	public void removeFromMap(IFile file){
		fileMap.remove(file);
	}

	public HashMap<Object, Struts2XMLFile> getFileMap(){
		return fileMap;
	}

	/**
	 * Chains this project's files with each dependency project's; a dependency without a cached
	 * model gets one created and scheduled, so its files may be absent until its job finishes.
	 */
	@SuppressWarnings("unchecked")
	private Iterator<Struts2XMLFile> getAllFileMaps(){
		IteratorChain chain = new IteratorChain();
		chain.addIterator(fileMap.values().iterator());
		for (IProject depProject:depProjects){
			Struts2Project sProject = Struts2ModelBuilder.getStruts2Project(depProject);
			if (sProject == null) continue;
			chain.addIterator(sProject.getFileMap().values().iterator());
		}
		return chain;
	}

	public Struts2XMLFile getStrutsXMLFile(Object file){
		return fileMap.get(file);
	}
	
	private void synchronize(IProgressMonitor monitor, StrutsModelJob strutsModelJob){		
		// Kept so resetProjectData can cancel this job.
		synchJob = strutsModelJob;

		//monitor task builds may not be very accurate 
		//since number of configuration files and classpath/libraries processed may vary
		SubMonitor progress = SubMonitor.convert(monitor, 
				MessageFormat.format(Messages.Struts2Project_build_model_msg_txt,
				jProject.getElementName()), 50);

		try {
			// A failure is only printed; configuration processing still runs, with projectLoader
			// keeping its previous value, which is null on a first run.
			projectLoader = buildClassPath(progress.newChild(5));
		} catch (Exception ex){
			ex.printStackTrace();
		}

		Struts2XMLFile.processIncludedConfig(jProject, "struts-default.xml", progress.newChild(5)); //$NON-NLS-1$
		Struts2XMLFile.processIncludedConfig(jProject, "struts-plugin.xml", progress.newChild(25)); //$NON-NLS-1$
		Struts2XMLFile.processIncludedConfig(jProject, "struts.xml", progress.newChild(15)); //$NON-NLS-1$

		progress.done();
		monitor.done();
		// Old and new values are both null, so PropertyChangeSupport does not suppress the event
		// as unchanged.
		pcs.firePropertyChange(Messages.Struts2Project_synch_job_complete_msg_txt, null, null);

	}

	/**
	 * Resolves a resource name against the project loader; for example, struts-plugin.xml found in
	 * two jars gives a list of two URLs, while a match inside the workspace becomes its IFile.
	 */
	public List getFiles(String path){
		//first check cache list
		List resources = pathResourceMap.get(path);
		if (resources != null) return resources;
		resources = new ArrayList();
		Enumeration<URL> resourceURLs;
		try {
			// Returning null rather than an empty list tells callers the lookup could not run at
			// all.
			if (projectLoader==null) return null;
			resourceURLs = projectLoader.findResources(path);
		} catch (IOException ex){
			Struts2Core.getDefault().log(ex);
			return null;
		}
		while (resourceURLs.hasMoreElements()){
			URL resourceURL = resourceURLs.nextElement();
			Object resource = getIFileFromURL(resourceURL); 
			if (resource == null){
				resource = resourceURL;
			}
			resources.add(resource);
		}
		//add to cache list
		if (!resources.isEmpty()){
			pathResourceMap.put(path, resources);
		}
		return resources;
	}

	public static IFile getIFileFromURL(URL url){
		try {
			// Only spaces are escaped; any other illegal character raises URISyntaxException and
			// yields null. When several workspace files share the location, the first is used.
			URI uri = new URI("file:"+url.getPath().replaceAll(" ", "%20")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
			IFile[] iFile = Util.getWorkspaceRoot().findFilesForLocationURI(uri);
			if (iFile!=null && iFile.length>0){
				return iFile[0];
			}
		} catch (URISyntaxException e) {
			return null;
		}
		return null;
	}

	public void handleDelta(IResourceDelta delta) { 

		try {
			delta.accept(new Struts2DeltaVisitor());
		} catch (CoreException ex){
			Struts2Core.getDefault().log(ex);
		} 
	}

	private boolean isStruts2ConfigFile(IFile file){
		// Derived files never count, and the decision rests on content type, not file name; a
		// CoreException counts as not a configuration file.
		if (file.isDerived()) return false;
		try {
			IContentDescription desc = file.getContentDescription();
			if (desc == null) return false;
			IContentType ct = desc.getContentType();
			if (ct != null && "com.privavik.eclipse.struts2.config".equals(ct.getId())){ //$NON-NLS-1$
				return true;
			}
		} catch (CoreException e){
		}
		return false;
	}

	public List<String> getLocalPackages(IFile file){
		// Expects file to be parsed already; getStrutsXMLFile returns null for a file not in
		// fileMap.
		Struts2XMLFile sFile = getStrutsXMLFile(file);
		List<Struts2Package> packages = sFile.getPackages();
		List <String> names = new ArrayList<String>();
		for (Struts2Package pkg : packages){
			names.add(pkg.getName());
		}
		return names;
	}

	public String getNamespace(IFile file, String packageName){
		Struts2XMLFile sFile = getStrutsXMLFile(file);
		Struts2Package pkg=sFile.getPackage(packageName);
		// An empty string means the package is not declared in that file.
		return pkg!=null?pkg.getNamespace():""; //$NON-NLS-1$
	}

	public Set<String> getNamespaces(){
		// The TreeSet sorts and removes duplicates across this project and its dependencies.
		Set<String>namespaces = new TreeSet<String>(); 
		Struts2XMLFile sFile;
		Iterator<Struts2XMLFile>iter = getAllFileMaps();
		while (iter.hasNext()) {
			sFile = iter.next();
			namespaces.addAll(sFile.getNamespaces());
		}
		return namespaces;
	}
	
	public Set<String> getNamespaces(IFile activeConfig) {
		// Only the active file and its includes, followed transitively, contribute; dependency
		// projects are not consulted.
		Set<String> namespaces = new TreeSet<String>();
			Struts2XMLFile struts2xmlFile = getStrutsXMLFile(activeConfig);
			namespaces.addAll(struts2xmlFile.getNamespaces());
			List<Struts2Package> packages = new ArrayList<Struts2Package>();
			getIncludedpackages(struts2xmlFile, packages,
					new HashSet<Struts2XMLFile>());
			for (Struts2Package pkg : packages) {
				namespaces.add(pkg.getNamespace());
			}
		return namespaces;
	}

	public List<Struts2Package> getNamespacePackages(String namespace){
		List<Struts2Package> packages = new ArrayList<Struts2Package>();
		Struts2XMLFile sFile;
		Iterator<Struts2XMLFile>iter = getAllFileMaps();
		while (iter.hasNext()) {
			sFile = iter.next();
			List<Struts2Package> tPackages = sFile.getNamespacePackages(namespace);
			if (tPackages != null){
				packages.addAll(tPackages);
			}
		}
		return packages;
	}

	public boolean namespaceExists(String name){
		Iterator<Struts2XMLFile>iter = getAllFileMaps();
		while (iter.hasNext()) {
			Struts2XMLFile sFile = iter.next();
			// Stops at the first file declaring the namespace.
			if (sFile.getNamespaces().contains(name)){
				return true;
			}
		}
		return false;
	}

	public Set<String> getActionsInNamespace(String namespace) {
		Set<String>actions = new TreeSet<String>(); 
		Struts2XMLFile sFile;
		Iterator<Struts2XMLFile> iter = getAllFileMaps();
		while (iter.hasNext()) {
			sFile = iter.next();
			actions.addAll(sFile.getActionNames(namespace));
		}
	return actions;
}
	
	public Struts2Action getActionInNamespace(String namespace, String actionName, boolean exactMatch){
		// The first match in chain order wins; fileMap is a HashMap, so when several files define
		// the action, which one is returned is not fixed.
		Iterator<Struts2XMLFile> iter = getAllFileMaps();
		while (iter.hasNext()) {
			Struts2XMLFile sFile = iter.next();
			Struts2Action action = sFile.getActionInNamespace(namespace, actionName, exactMatch);
			if (action != null){
				return action;
			}
		}
		return null;
	}

	/**
	 * Get the Action from either the activeFile or one of its includes. 
	 * 
	 * @param namespace
	 * @param actionName
	 * @param activeFile The Struts 2 Configuration file for the search
	 * @return
	 */
	public Struts2Action getActionInNamespace(String namespace, String actionName, IFile activeFile){
		// Unlike getIncludedpackages, only the active file's direct includes are searched, always
		// with exact matching.
		Struts2XMLFile activeConfig = getStrutsXMLFile(activeFile);
			Struts2Action action = activeConfig.getActionInNamespace(namespace, actionName, true);

			if (action == null){
				for (Object include : activeConfig.getIncludes()) {
					Object f = ((Struts2Include) include).getIncludeFile();
					if (f == null)
						continue;
					Struts2XMLFile struts2xmlFile = getStrutsXMLFile(f);
					if (struts2xmlFile != null) {
						action = struts2xmlFile.getActionInNamespace(namespace,
								actionName, true);
						if (action != null) {
							break;
						}
					}
				}
			}
		return action;
	}

	//this action must be exact with matching file name and package name
	public Struts2Action getAction(IFile file, String packageName, String actionName){
		Struts2Action action = null;
			// Reads this project's fileMap only, never dependency projects.
			Struts2XMLFile sFile = fileMap.get(file);
			if (sFile != null){
				action = sFile.getAction(packageName, actionName);
			}
		return action;
	}

	public Struts2XMLFile getFileForPackage(String packageName){
			Struts2XMLFile sFile;
			// Returns the first file in chain order that declares the package.
			Iterator<Struts2XMLFile>iter = getAllFileMaps();
			while (iter.hasNext()){
				sFile = iter.next();
				Struts2Package pkg = sFile.getPackage(packageName);
				if (pkg != null){
					return sFile;
				}
			}
		return null;
	}
	
	public Struts2Package getPackage(String packageName){
		Struts2Package pkg = null;
			Struts2XMLFile sFile = getFileForPackage(packageName);
			if (sFile != null){
				pkg = sFile.getPackage(packageName);
			}
		return pkg;
	}

	public List<String> getAllPackages(){
		List <String> names = new ArrayList<String>();
			Struts2XMLFile sFile;
			Iterator<Struts2XMLFile>iter = getAllFileMaps();
			while (iter.hasNext()){
				sFile = iter.next();
				List<Struts2Package> packages = sFile.getPackages();
				for (Struts2Package pkg : packages){
					names.add(pkg.getName());
				}
			}
		return names;
	}

	public Set<Struts2Package> getAllPackageModels(IFile activeFile){
		// Gathers the active file's packages, those of its transitive includes, and those of
		// struts-default.xml and struts-plugin.xml copies reached by URL; the HashSet drops
		// repeats.
		Set <Struts2Package> allPackages = new HashSet<Struts2Package>();
			Struts2XMLFile activeConfig = getStrutsXMLFile(activeFile);
			List<Struts2Package> packages = new ArrayList<Struts2Package>(activeConfig.getPackages());
			getIncludedpackages(activeConfig, packages, new HashSet<Struts2XMLFile>());
			for (Struts2Package pkg : packages){
				allPackages.add(pkg);
			}
			findPackageModels("struts-default.xml", allPackages); //$NON-NLS-1$
			findPackageModels("struts-plugin.xml", allPackages); //$NON-NLS-1$
		return allPackages;
	}

	public Set<String> getPackageNames(IFile activeFile){
		Set <String> packageNames = new TreeSet<String>();
			Struts2XMLFile activeConfig = getStrutsXMLFile(activeFile);
			List<Struts2Package> packages = new ArrayList<Struts2Package>(activeConfig.getPackages());
			getIncludedpackages(activeConfig, packages, new HashSet<Struts2XMLFile>());
			for (Struts2Package pkg : packages){
				packageNames.add(pkg.getName());
			}
			findPackages("struts-default.xml", packageNames); //$NON-NLS-1$
			findPackages("struts-plugin.xml", packageNames); //$NON-NLS-1$
		return packageNames;	
	}

	public Set<String> getPackagesNames(IFile activeFile, String extendedPackages){
		return Struts2Utils.filterPackagesNames(getPackageNames(activeFile), extendedPackages);	
	}

	/**
	 * Only URL entries are read; workspace copies (IFile) are skipped, and a URL with no
	 * registered model is logged and skipped.
	 */
	private void findPackages(String sourceFileName, Set<String> packageNames){
		List files = getFiles(sourceFileName);
		if (files == null) return;
		for (Object object : files){
			if (object instanceof URL){
				Struts2XMLFile sFile = Struts2ModelBuilder.getStruts2XMLFile((URL)object);
				if (sFile == null){
					String message = Messages.Struts2Project_Unable_to_read_configuration_file_error;
					message = MessageFormat.format(message, 
							((URL)object).getPath());
					Struts2Core.getDefault().log(message);
					continue;
				}
				for (Struts2Package pkg : sFile.getPackages()){
					packageNames.add(pkg.getName());			
				}
			}
		}
	}

	/**
	 * Same walk as findPackages, but collects package models and skips unregistered URLs without
	 * logging.
	 */
	private void findPackageModels(String sourceFileName, Set<Struts2Package> allPackages){
		List files = getFiles(sourceFileName);
		if (files != null){
			for (Object object : files){
				if (object instanceof URL){
					Struts2XMLFile sFile = Struts2ModelBuilder.getStruts2XMLFile((URL)object);
					if (sFile == null) continue;
					for (Struts2Package pkg : sFile.getPackages()){
						allPackages.add(pkg);			
					}
				}
			}
		}
	}

	/**
	 * The root file is never put into included, so for a includes b includes a, b's packages are
	 * added, then a's once more, and the recursion stops at b; callers gather the results into
	 * sets.
	 */
	private void getIncludedpackages(Struts2XMLFile activeConfig, List<Struts2Package> packages, Set<Struts2XMLFile> included){
		for (Object include : activeConfig.getIncludes()) {
			Object file = ((Struts2Include) include).getIncludeFile(); //maybe null
			if (file == null)
				continue;
			Struts2XMLFile struts2xmlFile = getStrutsXMLFile(file);
			if ((struts2xmlFile != null) && (!included.contains(struts2xmlFile))) {
				packages.addAll(struts2xmlFile.getPackages());
				included.add(struts2xmlFile);								
				getIncludedpackages(struts2xmlFile, packages, included);
			}
		}
	}

	public Set<String> getResultTypes(String packageName){
		Struts2Package pkg = getPackage(packageName);
		if (pkg!=null){
			return pkg.getAllResultTypes(this);
		}
		// An unknown package yields an immutable empty set.
		return Collections.emptySet();
	}

	public String getDefaultResultType(String packageName){
		Struts2Package pkg = getPackage(packageName);
		return (pkg != null)?pkg.getDefaultResultType(this, packageName):null;
	}

	public URLClassLoader buildClassPath(SubMonitor subMonitor) throws JavaModelException, IOException, URISyntaxException { 
		// Cleared before getProjectClasspath refills it, and the builder's shared set is rebuilt
		// only after that, so it reflects the new dependencies.
		depProjects.clear();
		List<URL> urls = getProjectClasspath(jProject, subMonitor);
		Struts2ModelBuilder.updateDepProjectSet();
		// No parent is passed, so the system class loader is the parent.
		URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[urls.size()]));
		return loader;
	}

	public List<URL> getProjectClasspath(IJavaProject jProject, SubMonitor subMonitor) throws JavaModelException, IOException, URISyntaxException { 
		subMonitor.setTaskName(Messages.Struts2Project_building_project_classpath_msg_txt);
		IPath projectLocation = jProject.getResource().getLocation();
		List<URL> urls = new ArrayList<URL>();
		IClasspathEntry[] entries = jProject.getRawClasspath();
		for (IClasspathEntry entry : entries) {
			int kind = entry.getEntryKind();
			IPath path = entry.getPath();
			if (kind == IClasspathEntry.CPE_SOURCE){
				// The first segment of a source path is the project name; for example, /web/src
				// becomes the project location followed by src.
				IPath projectRelative = path.removeFirstSegments(1);
				urls.add(projectLocation.append(projectRelative).toFile().toURL());
			}else if(kind == IClasspathEntry.CPE_LIBRARY){ 
				// A library path is first resolved as a workspace path; if nothing exists there it
				// is taken as a file system path, with file:/ on Windows and file: elsewhere.
				IResource member = Util.getWorkspaceRoot().findMember(new Path(entry.getPath().toString())); //entry.getResource() is null
				if (member != null && member.exists()) {
					urls.add(member.getLocation().toFile().toURL());
				} else {
					String tPath = entry.getPath().toString();
					tPath = (Util.isWindowsPlatform()?"file:/":"file:") + tPath;  //$NON-NLS-1$  //$NON-NLS-2$
					urls.add(new URL(tPath));
				}
			} else if(kind == IClasspathEntry.CPE_CONTAINER){ 
				// The JRE container is skipped; each entry of any other container is added as a
				// file URL built from its path.
				if (!path.toString().endsWith("JRE_CONTAINER")){ //$NON-NLS-1$
					IClasspathEntry resolvedEntry = JavaCore.getResolvedClasspathEntry(entry);					
					IClasspathEntry[] containerEntries = JavaCore.getClasspathContainer(resolvedEntry.getPath(), jProject).getClasspathEntries();

					for (IClasspathEntry containerEntry : containerEntries){
						urls.add(containerEntry.getPath().toFile().toURL());
					}
				}
			}else if(kind == IClasspathEntry.CPE_PROJECT){
				// The first segment names the referenced project, whose own class path is appended
				// recursively.
				String projectName = path.segment(0);		
				IJavaProject depProject = JavaMetaUtils.getJavaProject(projectName);
				if (depProject != null) {
					handleDepJavaProjects(depProject.getProject());
					urls.addAll(getProjectClasspath(depProject, subMonitor));
				}
			} 
		}
		return urls;
	}

	public void handleDepJavaProjects(IProject project){
		// A dependency that is not itself Struts 2 has DeploymentCore add a builder command when
		// needed.
		depProjects.add(project);
		if (!Struts2ModelBuilder.isStruts2Project(project)){
			DeploymentCore.getDefault().addBuilderCommandIfNeeded(project);
		}
	}

	public Set<IProject> getDepProjects(){
		return depProjects;
	}

	//kept so the job can be cancelled when the project data is reset
	public StrutsModelJob getSynchJob(){
		return synchJob;
	}

	/**
	 * Runs synchronize as a system job; isBuilt is false while it runs.
	 */
	public class StrutsModelJob extends Job {

		public StrutsModelJob() {
			super(Messages.Struts2Project_updating_model_msg_txt);
			setUser(false);
		}

		protected IStatus run(IProgressMonitor monitor) {

			isBuilt=false; 

			synchronize(monitor, this);

			isBuilt=true;

			return StatusInfo.OK_STATUS;
		}
	}

	public class Struts2DeltaVisitor implements IResourceDeltaVisitor {

		public Struts2DeltaVisitor() {
		}
		/**
		 * Containers are always descended into. Non-configuration files stop the visit unless
		 * removed, and a .classpath delta of any kind resets the whole project model.
		 */
		public boolean visit(IResourceDelta delta) throws CoreException {

			int kind = delta.getKind();
			final IResource resource = delta.getResource();

			if (resource instanceof IContainer){
				return true; //go through files recursively
			}
			if ((resource instanceof IFile) && !isStruts2ConfigFile((IFile)resource)){
				if (resource.getName().equals(".classpath")){ //$NON-NLS-1$
					Struts2ModelBuilder.resetProjectData(resource.getProject());
				}
				// Removals skip the content-type filter, so any removed file is dropped from
				// fileMap; a key that is not present is ignored.
				if (kind != IResourceDelta.REMOVED){
					return false;
				}
			}

			if (kind == IResourceDelta.ADDED) {
				// Additions and changes are parsed again, differing only in the flag passed to
				// processConfigFile.
				Struts2XMLFile.processConfigFile(jProject, (IFile)resource, false, new NullProgressMonitor());
			} else if (kind == IResourceDelta.CHANGED) {
				Struts2XMLFile.processConfigFile(jProject, (IFile)resource, true, new NullProgressMonitor());
			} else if (kind == IResourceDelta.REMOVED) {
				removeFromMap((IFile)resource);
			}
			return false;
		}
	}

	public URLClassLoader getProjectLoader() {
		return projectLoader;
	}

	/**
	 * False from construction and during a job run; set to true after synchronize returns.
	 */
	private boolean isBuilt = false;
	public boolean isBuilt() {
		return isBuilt;
	}

}
