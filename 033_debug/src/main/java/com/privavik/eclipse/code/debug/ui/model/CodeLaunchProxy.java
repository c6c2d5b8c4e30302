/*
 * Launch proxy for this model's launches. When its own launch is removed, it first fires an
 * UNINSTALL delta for each of the launch's children and then lets the base class handle the
 * removal.
 */
package com.privavik.eclipse.code.debug.ui.model;

import com.privavik.eclipse.code.debug.model.CodeLaunch;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ModelDelta;
import org.eclipse.debug.internal.ui.viewers.update.LaunchProxy;

public class CodeLaunchProxy extends LaunchProxy {

	/**
	 * Compared against removed launches; cleared on dispose, so a removal event that arrives after
	 * dispose matches nothing.
	 */
	private CodeLaunch fLaunch;
	
	public CodeLaunchProxy(CodeLaunch launch) {
		super(launch);
		fLaunch = launch;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.internal.ui.viewers.provisional.AbstractModelProxy#dispose()
	 */
	public void dispose() {
		fLaunch = null;
		super.dispose();
	}		
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.internal.ui.viewers.update.LaunchProxy#launchesRemoved(org.eclipse
	 * .debug.core.ILaunch[])
	 */
	public void launchesRemoved(ILaunch[] launches) {
		// The child proxies are uninstalled before the base class processes the removal.
		uninstallModelProxies(launches);
		super.launchesRemoved(launches);
	}	
	
	protected void uninstallModelProxies(ILaunch[] launches) {
		for (ILaunch launch : launches) {
			// Identity comparison: only the exact launch this proxy was created for triggers the
			// uninstall.
			if (fLaunch == launch) {
			
				// uninstall the model proxies of the launch's children
				ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
				// The root gets index 0 and the current launch count, and each child is added
				// directly under the launch manager root rather than under the launch.
				ModelDelta delta = new ModelDelta(launchManager, 0, IModelDelta.NO_CHANGE,
						launchManager.getLaunches().length);
				for (Object element : fLaunch.getChildren()) {
					delta.addNode(element, IModelDelta.UNINSTALL);
				}
				fireModelChanged(delta);
			}
		}
	}
}
