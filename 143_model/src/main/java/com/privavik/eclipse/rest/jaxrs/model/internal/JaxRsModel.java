/*
 * Holds the JAX-RS resource model of one project: setCompilationUnits rebuilds the root resource
 * list, a path-to-element map and the application path from the project's compilation units, while
 * getBaseURIs lazily joins that path with deployment locations. A read/write lock guards this
 * state; readers take the read lock, rebuilds and resolveType need the write lock. When a rebuild
 * changes the application path the provider is told, which clears the cached base URIs so the next
 * getBaseURIs call recomputes them.
 */
package com.privavik.eclipse.rest.jaxrs.model.internal;

import com.privavik.eclipse.rest.IRestModelProvider;
import com.privavik.eclipse.rest.IRestProject;
import com.privavik.eclipse.rest.jaxrs.JaxRsCorePlugin;
import com.privavik.eclipse.rest.model.IRestContainer;
import com.privavik.eclipse.rest.model.IRestMethod;
import com.privavik.eclipse.rest.model.IRestModel;
import com.privavik.eclipse.rest.model.IRestModelElement;
import com.privavik.eclipse.rest.model.IRestModelRoot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;

public class JaxRsModel implements IRestModel, IRestModelRoot {
    private static final String APPLICATION_PATH_ANNOTATION = "ApplicationPath";
    
    /**
     * Root resource classes from the last rebuild; replaced by an unmodifiable view once the
     * rebuild finishes.
     */
    private List<IRestContainer> roots;

    /**
     * Sorted by canonical path; each value is the first element registered at that path, with
     * later methods at the same path attached to it as contributors.
     */
    private NavigableMap<String, Object> nodesMap;

    /**
     * One JaxRsClass per JDT type during a rebuild, so a type reached twice is wrapped once.
     */
    private Map<IType, JaxRsClass> typesCache;

    /**
     * Null until first requested or after resetBaseURI; the build itself still happens under the
     * write lock.
     */
    private volatile List<String> baseURIs;

    /**
     * Application path
     */
    private String applicationPathAnnotations;

    private IRestProject project;

    private JaxRsProjectModelProvider provider;

    private ServerDeploymentReader serverDeplMonitor;

    private WebDescriptorReader webDescrMonitor;
    
    private ReentrantReadWriteLock modelLock = new ReentrantReadWriteLock();
    
    public JaxRsModel(IRestProject project, JaxRsProjectModelProvider provider) {
        this.project = project;
        this.provider = provider;
        this.serverDeplMonitor = new ServerDeploymentReader(project.getProject());
        this.webDescrMonitor = new WebDescriptorReader(project.getProject());
    }
    
    /**
     * Fast path under the read lock; it is released before the write lock is taken because a
     * ReentrantReadWriteLock cannot upgrade a held read lock.
     */
    public List<String> getBaseURIs() {
    	lock(false);
    	try {
    		if (baseURIs != null) {
    			return baseURIs;
    		}
    	} finally {
    		unlock(false);
    	}
        
    	final List[] result = new List[1];
        try {
            // Built inside a workspace operation scoped to the project with AVOID_UPDATE; the null
            // check is repeated under the write lock because another thread may have built the
            // list in between.
            ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
                public void run(IProgressMonitor monitor) throws CoreException {
                	lock(true);
                	try {
	                    if (baseURIs == null) 
	                    	buildBaseURIs();
	                    result[0] = baseURIs;
                	} finally {
                		unlock(true);
                	}
                }
            }, project.getProject(), IWorkspace.AVOID_UPDATE, null);
        } catch (CoreException e) {
            JaxRsCorePlugin.getDefault().log(e);
            // On failure the caller gets an empty list and nothing is cached, so the next call
            // tries again.
            result[0] = Collections.emptyList();
        }

        return result[0];
    }

    public IRestModelProvider getModelProvider() {
        return InternalModelManager.getInstance().getModelProvider();
    }

    public IRestProject getRestProject() {
        return project;
    }

    public String getName() {
        return "JAX-RS";
    }

    public List<IRestContainer> getRootNodes() {
    	lock(false);
    	try {
    		return roots;
    	} finally {
    		unlock(false);
    	}
    }

    public NavigableMap<String, Object> getNodesMap() {
    	lock(false);
    	try {
    		return nodesMap;
    	} finally {
    		unlock(false);
    	}
    }

    public String getId() {
        return "main";
    }

    public List<IRestModelRoot> getModelRoots() {
        return Collections.singletonList((IRestModelRoot)this);
    }

    public IRestModel getModel() {
        return this;
    }

    public IFile getSourceFile() {
        return null;
    }

    String getApplicationPath() {
    	lock(false);
    	try {
    		return applicationPathAnnotations;
    	} finally {
    		unlock(false);
    	}
    }
    
	public void setCompilationUnits(
			Collection<ICompilationUnit> javaUnits) {
		// The whole rebuild runs under the write lock, so readers are blocked until the new roots,
		// map and application path are all in place.
		lock(true);
		try {
	        this.roots = new ArrayList<IRestContainer>();
	        this.typesCache = new HashMap<IType, JaxRsClass>();
	        this.nodesMap = new TreeMap<String, Object>();
	        
	        // Null-safe comparison: two nulls count as unchanged, while null to a value or a value
	        // to null both count as a change.
	        String oldApplicationPath = this.applicationPathAnnotations;
	        this.applicationPathAnnotations = null;
			for (ICompilationUnit unit : javaUnits) {
				processCompilationUnit(unit);
			}

			// notify listeners if base URI changed
			if ((oldApplicationPath != applicationPathAnnotations) &&
					(oldApplicationPath == null || !oldApplicationPath
							.equals(applicationPathAnnotations))) {
				// Called while the write lock is held; the provider's call back into resetBaseURI
				// re-enters the write lock, which ReentrantReadWriteLock allows.
				provider.baseURIChange();
			}
			
			// Wrapped only after processing, since processCompilationUnit adds to the mutable
			// list.
			this.roots = Collections.unmodifiableList(this.roots);
		} finally {
			unlock(true);
		}
    }

	void resetBaseURI() {
		lock(true);
		try {
			this.baseURIs = null;
		} finally {
			unlock(true);
		}
	}
	
    private void lock(boolean write) {
    	Lock lock = write ? modelLock.writeLock() : modelLock.readLock();
    	lock.lock();
    }
    
    private void unlock(boolean write) {
    	Lock lock = write ? modelLock.writeLock() : modelLock.readLock();
    	lock.unlock();
    }
    
    protected void processCompilationUnit(ICompilationUnit unit) {
        // Only the primary type of each unit is inspected; units without one are skipped.
        IType rootType = unit.findPrimaryType();
        if (rootType == null)
        	return;

        // find rest resource definitions
        JaxRsAnnotable tmp = new JaxRsAnnotable(rootType);
        IJaxRsAnnotation annotation = tmp.getAnnotation("javax.ws.rs",
                JaxRsModelElement.PATH_ANNOTATION);
        if (annotation != null) {
            JaxRsClass cls = resolveType(rootType);
            roots.add(cls);
            fillPaths(cls);
        }

        // check application base path definition
        annotation = tmp.getAnnotation("javax.ws.rs", APPLICATION_PATH_ANNOTATION);
        if (annotation != null) {
            // With several ApplicationPath classes, the one processed last wins, following the
            // iteration order of the collection passed in.
            this.applicationPathAnnotations = annotation.getValue("value");
        }
    }

    private void fillPaths(IRestContainer cls) {
        addToNodesMap(cls.getCanonicalPath(), cls);
        for (IRestMethod method : cls.getMethods()) {
            addToNodesMap(method.getCanonicalPath(), method);
        }
        for (IRestContainer srLocator : cls.getSubContainers()) {
            fillPaths(srLocator);
        }
    }

    /**
     * First registration at a path wins; a second method at the same path becomes a contributor of
     * the first, and any other collision, such as a class meeting a class or a method, is dropped.
     */
    private void addToNodesMap(String path, IRestModelElement el) {
        Object curValue = nodesMap.get(path);
        if (curValue == null) {
            nodesMap.put(path, el);
        } else if (curValue instanceof JaxRsMethod && el instanceof JaxRsMethod) {
            // same path already taken by a method: register as contributor
            ((JaxRsMethod) curValue).addContributor(new JaxRsRestMethodContributor(((JaxRsMethod) el).getModelRoot(),
                    ((JaxRsMethod) el).getJdtAnnotable()));
        }
    }

    JaxRsClass resolveType(IType type) {
        // Only the thread performing a rebuild may call this, which keeps typesCache consistent
        // without further locking.
        if (!modelLock.isWriteLockedByCurrentThread())
            throw new UnsupportedOperationException(
                    "ResolveType method can be accessed only during model update");
        JaxRsClass clz = typesCache.get(type);
        if (clz == null) {
            clz = new JaxRsClass(this, type);
            // Cached before init so that a resolveType call for the same type made during init
            // gets this instance instead of creating another.
            typesCache.put(type, clz);
            clz.init();
        }
        return clz;
    }

    /**
     * Runs with the write lock held. Each deployment location is joined directly to the
     * application path; with no deployments a single "{not-deployed}" entry is used, and an
     * invalid project yields an empty list.
     */
    private void buildBaseURIs() {
        baseURIs = new ArrayList<String>();
        if (webDescrMonitor.isValidProject()) {
            String applicationPath = webDescrMonitor
                    .getApplicationPath(applicationPathAnnotations);
            List<String> deploymentLocations = serverDeplMonitor
                    .getDeploymentLocations();
            for (String deployment : deploymentLocations)
                baseURIs.add(deployment + applicationPath);
            if (baseURIs.isEmpty())
                baseURIs.add("{not-deployed}" + applicationPath);
        }
        baseURIs = Collections.unmodifiableList(baseURIs);
    }
}
