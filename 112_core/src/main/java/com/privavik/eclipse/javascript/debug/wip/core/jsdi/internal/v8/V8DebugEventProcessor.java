/*
 * Decides, for V8 VMs, whether execution resumes after a script-load stop. For remote sessions
 * with source maps enabled, it first injects the bundled source-map support script. That script is
 * read from the plugin bundle and combined with the workspace mapping file into one self-invoking
 * function. The function is then evaluated synchronously in the paused context's global scope, and
 * failures are logged rather than thrown.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.v8;

import com.privavik.eclipse.javascript.debug.wip.core.WipDebugPlugin;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.ChromiumDebugEventProcessor;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.ChromiumScriptManager;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.values.JSValueFactory;
import com.privavik.eclipse.javascript.debug.wip.core.launching.NodeJSStandaloneLaunchingDelegate;

import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.chromium.sdk.DebugContext;
import org.chromium.sdk.JsEvaluateContext;
import org.chromium.sdk.JsValue;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.jsdt.debug.core.jsdi.Location;

public class V8DebugEventProcessor extends ChromiumDebugEventProcessor {

	public V8DebugEventProcessor(ChromiumVirtualMachine machine, ChromiumScriptManager scriptManager) {
		super(machine, scriptManager);
	}

	@Override
	protected boolean shouldResumeAfterScriptLoad(Location location, DebugContext context) {
		// Remote VMs resume only when source maps are on, right after the support script is
		// installed. Local VMs follow the superclass rule.
		if (machine.isRemote()) {
			if (machine.sourceMapsEnabled()) {
				installSourceMapSupport(context);
				return true;
			} else {
				return false;
			}
		} else {
			return super.shouldResumeAfterScriptLoad(location, context);
		}
	}

	private void installSourceMapSupport(DebugContext context) {
		try (InputStream remotes = FileLocator.find(WipDebugPlugin.getDefault().getBundle(), new Path("js-lib/source-map-support-remote.js"), null).openStream(); //$NON-NLS-1$
				InputStream mappings = new FileInputStream(NodeJSStandaloneLaunchingDelegate.createWorkspaceMapFile())) {
			
			// The wrapper gives the script a require taken from the main module and a null
			// __source_maps_setWorkspaceMappings, then calls it with the mapping file's text. The
			// bundled script must therefore assign that function.
			String content = new StringBuilder("(function(){ var require = process.mainModule.require; var __source_maps_setWorkspaceMappings = null;") //$NON-NLS-1$
					.append(IOUtils.toString(remotes)).append(";") //$NON-NLS-1$
					.append(" __source_maps_setWorkspaceMappings(").append(IOUtils.toString(mappings)).append(");") //$NON-NLS-1$ //$NON-NLS-2$
					.append("})();") //$NON-NLS-1$
					.toString();
			
			context.getGlobalEvaluateContext().evaluateSync(content, null, new JsEvaluateContext.EvaluateCallback() {
				
				@Override
				public void success(JsEvaluateContext.ResultOrException result) {
					// A JavaScript exception still arrives as success. Object exceptions are
					// logged by their value string, and other values through the wrapped value.
					if (result.getException() != null) {
						if (result.getException().getType() == JsValue.Type.TYPE_OBJECT) {
							String message = result.getException().getValueString();
							WipDebugPlugin.getDefault().log("Failed to execute source map support script:\n{0}", new String[] { message }); //$NON-NLS-1$
						} else {
							WipDebugPlugin.getDefault().log("Failed to execute source map support script:\n{0}", new String[] { JSValueFactory.wrap(machine, result.getException()).valueString() }); //$NON-NLS-1$
						}
					}
				}
				
				@Override
				public void failure(Exception cause) {
					WipDebugPlugin.getDefault().log("Failed to execute source map support script.", cause); //$NON-NLS-1$
				}
			});
		} catch (Exception e) {
			// Lookup, reading and evaluation errors end here, so the caller still resumes.
			WipDebugPlugin.getDefault().log("Failed to install source map support", e); //$NON-NLS-1$
		}
	}

}
