/*
 * Picks an instrumentation for a workspace file from its lowercased extension and returns the
 * instrumented output as a File, or null when none applies. JSP is tried first, then HTML, then
 * CSS, and each is gated by the plugin's matching support flag. Every branch first gets or creates
 * the deployment for the fixed "localsrv" server id and the file's project, then hands that
 * deployment and the file to the matching injector.
 */
package com.privavik.eclipse.code.livepreview.deploy;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.common.FileUtil;
import com.privavik.eclipse.code.livepreview.common.HTMLInjector;
import com.privavik.eclipse.code.livepreview.common.JSPInjector;
import com.privavik.eclipse.code.livepreview.common.LPDeploymentID;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
import com.privavik.eclipse.code.livepreview.exceptions.InvalidSourceException;

import java.io.File;

import org.eclipse.core.resources.IFile;

public class LivePreviewLocalServerDelegate {
	
	public static final String SERVER_ID_LOCALSRV = "localsrv";
	
	public static File injectIfNeeded(IFile file) throws Exception {
		String name = file.getName().toLowerCase();
		int loc = name.lastIndexOf('.');
		// A name with no dot, such as "Makefile", gets no instrumentation; a name ending in a dot
		// yields an empty extension that goes on to the checks.
		if (loc == -1)
			return null;

		String ext = name.substring(loc + 1);
		if (Activator.getDefault().hasJSPSupport()
				&& FileUtil.isJSPInstrumentationSupported(ext)) {
			LPDeploymentID deployment = LPMappingService
					.getInstance()
					.getOrCreateDeploymentForServer(SERVER_ID_LOCALSRV, file.getProject());
			return new JSPInjector(deployment, file)
					.generateStream();
		} else if (Activator.getDefault().hasHTMLSupport()
				&& FileUtil.isHTMLInstrumentationSupported(ext)) {
			LPDeploymentID deployment = LPMappingService
					.getInstance()
					.getOrCreateDeploymentForServer(SERVER_ID_LOCALSRV, file.getProject());
			try {
				return new HTMLInjector(deployment, file)
						.generateStream(false);
			} catch (InvalidSourceException e) {
				// HTML the injector rejects as invalid source is treated as not instrumentable, so
				// the caller gets null; JSP and CSS failures still propagate as exceptions.
				return null;
			}
		} else if ("css".equals(ext) && Activator.getDefault().hasCSSSupport()) {
			LPDeploymentID deployment = LPMappingService
					.getInstance()
					.getOrCreateDeploymentForServer(SERVER_ID_LOCALSRV, file.getProject());
			return InjectCSSIDFlatFile.injectCSS(deployment, file);
		}
		return null;
	}
	
}
