/*
 * Gives JSDT the Node.js runtime installs held by NodejsInstallManagerImpl, skipping any whose
 * path is not on disk. Read-only installs are returned as contributions on every call. Editable
 * installs are copied into JSRuntimeManager only on the first call, while a flag in the instance
 * preferences is still unset.
 */
package com.privavik.eclipse.modernweb.common.core.nodejs.internal;

import com.privavik.eclipse.modernweb.common.core.ModernWebCorePlugin;
import com.privavik.eclipse.modernweb.common.core.nodejs.INodejsInstall;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.wst.jsdt.core.runtime.IJSRuntimeInstall;
import org.eclipse.wst.jsdt.core.runtime.IJSRuntimeInstallProvider;
import org.eclipse.wst.jsdt.core.runtime.IJSRuntimeType;
import org.eclipse.wst.jsdt.core.runtime.JSRuntimeManager;
import org.osgi.service.prefs.BackingStoreException;

/**
 * @see {@link org.eclipse.wst.jsdt.core.runtime.IJSRuntimeInstallProvider}
 */
public class EmbeddedNodejsRuntimeProvider implements IJSRuntimeInstallProvider {
	
	private static final String PREF_MIGRATED_NODEJS_INSTALLS = "migrated-nodejs-installs";

	public Collection<IJSRuntimeInstall> getJSRuntimeInstallContributions(
			IJSRuntimeType runtimeType) {
		
		List<IJSRuntimeInstall> result = new ArrayList<IJSRuntimeInstall>();
		
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.javascript.debug.wip.core");
		// The flag is set and flushed before the loop, so later calls skip migration; a failed
		// flush is only logged and this call still migrates.
		boolean migrate = !prefs.getBoolean(PREF_MIGRATED_NODEJS_INSTALLS, false);
		if(migrate) {
			prefs.putBoolean(PREF_MIGRATED_NODEJS_INSTALLS, true);
			try {
				prefs.flush();
			} catch (BackingStoreException e) {
					ModernWebCorePlugin.getDefault().log(e);
			}
		}
		
		//search for the NodeJS runtime installs
		nextInstall: for(INodejsInstall install : NodejsInstallManagerImpl.getInstance().getNodejsInstalls()) {
			File file = new File(install.getPath()).getAbsoluteFile();
	
			// A missing path drops the install both from the contributions and from migration.
			if(!file.exists()) {
				continue nextInstall;
			} 
			
			if(install.isReadOnly() || migrate) {
				IJSRuntimeInstall newInstall = runtimeType.createRuntimeInstall(install.getId());
				newInstall.setInstallLocation(file);
				newInstall.setName(install.getName());
				// An install already registered under this id is removed first, so the new name
				// and location replace it instead of clashing.
				if(JSRuntimeManager.getJSRuntimeInstall(newInstall.getId()) != null ) {
					//remove so that we replace anything we previously had
					JSRuntimeManager.removeJSRuntimeInstall(newInstall.getId());
				}
				// Read-only installs go back to the caller; editable ones are registered directly
				// and are not in the returned list.
				if(install.isReadOnly()) {
					result.add(newInstall);
				} else {
					JSRuntimeManager.addJSRuntimeInstall(newInstall);
				}
			}
		}
		
		return result;
	}

}
