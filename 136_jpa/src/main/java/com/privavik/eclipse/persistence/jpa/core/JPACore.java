/*
 * Plugin activator that keeps one shared instance and, while the bundle runs, a listener on the
 * SQL explorer session tree so that database sessions and connectivity profiles change together.
 * Static helpers resolve a workspace project to its JPA project and reach the workspace's JPA
 * platform manager.
 */
package com.privavik.eclipse.persistence.jpa.core;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jpt.jpa.core.JpaProject;
import org.eclipse.jpt.jpa.core.JpaWorkspace;
import org.eclipse.jpt.jpa.core.platform.JpaPlatformManager;
import org.osgi.framework.BundleContext;

public class JPACore extends PrivavikPlugin {
	public final static String PLUGIN_ID = "com.privavik.eclipse.persistence.jpa";
	
	//The shared instance.
	private static JPACore plugin;

	private JPASessionTreeChangedListener sessionTreeListener;
	
	public JPACore() {
		plugin = this;
	}
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The listener is registered after super.start and removed before super.stop, so it is
		// live only while the bundle is running.
		sessionTreeListener = new JPASessionTreeChangedListener();
		SQLExplorerPlugin.getDefault().getSessionTreeModel().addListener(
				sessionTreeListener);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		if (sessionTreeListener != null) {
			SQLExplorerPlugin.getDefault().getSessionTreeModel().removeListener(
					sessionTreeListener);
			sessionTreeListener = null;
		}
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static JPACore getDefault() {
		return plugin;
	}

	protected void initializeImageRegistry(ImageRegistry reg) {	
	    String[] images = new String[] { 
	            "icons/wizban/jpa_new_project.gif",
	            "icons/table.gif",
	            "icons/column.gif"
	    };
	    addImagesToRegistry(reg, images);
	    }
	
    public static JpaProject getPersistenceProject(IProject project)
    {
        try {
            // getValue on the adapted JpaProject.Reference can wait for the JPA project to become
            // available; an interrupt is logged and treated like a non-JPA project by returning
            // null.
            return project.getAdapter(JpaProject.Reference.class).getValue();
        } catch (InterruptedException e) {
            plugin.log(e.getMessage(), e);
            return null;
        }        
    }
    
    public static String getDefaultSchema(IProject project) {
	    JpaProject pProject = JPACore.getPersistenceProject(project);
	    // A project without a JPA counterpart yields null here instead of an exception.
	    return pProject == null ? null : pProject.getDefaultSchema(); 

    }

    public static JpaPlatformManager getJpaPlatformManager() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		JpaWorkspace jpaWorkspace = workspace
				.getAdapter(JpaWorkspace.class);
		return jpaWorkspace.getJpaPlatformManager();
	}
}
