/*
 * Mirrors the workbench's JavaScript line breakpoints into a V8 VM. init registers this object as
 * a breakpoint listener and pushes every existing breakpoint of the JSDT model. Later add, change
 * and remove events all go through updateBreakpoint, which keeps breakpointsMap pairing each
 * workbench breakpoint with the VM breakpoint made for it. Creation builds a script-URL regex
 * target from the marker's file, and removal clears the VM breakpoint and waits for it. init must
 * run before events or dispose, since bpManager is only set there.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.v8;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.javascript.debug.core.sourcelookup.DebugTargetSourceManager;
import com.privavik.eclipse.javascript.debug.wip.core.WipDebugPlugin;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.V8VirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.ChromiumRequestProcessor;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.chromium.debug.core.util.JavaScriptRegExpSupport;
import org.chromium.sdk.Breakpoint;
import org.chromium.sdk.BreakpointTypeExtension;
import org.chromium.sdk.CallbackSemaphore;
import org.chromium.sdk.RelayOk;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.wst.jsdt.debug.core.breakpoints.IJavaScriptLineBreakpoint;

public class BreakpointManager implements IBreakpointListener {

	private V8VirtualMachine vm;
	private IBreakpointManager bpManager;
	
	/**
	 * Maps each workbench breakpoint to its VM breakpoint. A value may be null when creation
	 * yielded nothing, and an entry is dropped only on removal.
	 */
	private Map<IBreakpoint, Breakpoint> breakpointsMap = new HashMap<IBreakpoint, Breakpoint>();

	public BreakpointManager(V8VirtualMachine v8VO) {
		this.vm = v8VO;
	}
	
    public void init() {
        bpManager = DebugPlugin.getDefault().getBreakpointManager();
        bpManager.addBreakpointListener(this);
        
        for (IBreakpoint bp : bpManager.getBreakpoints("org.eclipse.wst.jsdt.debug.model")) {
        	updateBreakpoint(bp, false);
        }
    }
    
    public void dispose() {
        bpManager.removeBreakpointListener(this);
    }

    /**
     * A change replaces the VM breakpoint: the new one is set before the old one is cleared. If
     * creation throws, brkp still holds the old value and that value is stored back, so the
     * previous VM breakpoint stays.
     */
    private void updateBreakpoint(IBreakpoint bp, boolean remove) {
        if (bp instanceof IJavaScriptLineBreakpoint) {
        	IJavaScriptLineBreakpoint lbp = (IJavaScriptLineBreakpoint) bp;
        	Breakpoint brkp = breakpointsMap.get(lbp);
        	// Creates when nothing is mapped yet or when the workbench manager still knows the
        	// marker. A mapped breakpoint whose marker is no longer registered falls through to
        	// the clearing branch.
        	if (!remove && (brkp == null || bpManager.getBreakpoint(lbp.getMarker()) != null)) {
	        	try {
	        		Breakpoint old = brkp;
	        		brkp = addBreakpoint(lbp);
	        		if (old != null) {
	        			removeBreakpoint(old);
	        		}
        		} catch (CoreException e) {
        			WipDebugPlugin.getDefault().log(e);
        		}
	        	breakpointsMap.put(lbp, brkp);
        	} else if (brkp != null) {
        		removeBreakpoint(brkp);
        		breakpointsMap.remove(lbp);
        	}
        }
    }

	/**
	 * Returns null when the marker is missing, is not on a file, or its script path cannot be
	 * resolved. The VM target is a regex over
	 * script URLs, anchored only at the end. For example, "/a/b.js" yields "(file:)?" + the
	 * encoded "/a/b.js" + "$".
	 */
	private Breakpoint addBreakpoint(IJavaScriptLineBreakpoint lbp) throws CoreException {
        BreakpointTypeExtension.ScriptRegExpSupport regexSupport = vm.getJavascriptVm().getBreakpointTypeExtension().getScriptRegExpSupport();
        Breakpoint.Target target;

        IMarker m = lbp.getMarker();
        if (m == null || !(m.getResource() instanceof IFile)) {
        	return null;
        }

        IFile file = (IFile)m.getResource();
        
        String scriptPath = DebugTargetSourceManager.getInstance().getScriptPath(file);
        String workspacePath = null;
        if (scriptPath == null) {
        	// Only remote VMs also get a workspace alternative, using the full workspace path such
        	// as "/Project/a.js".
        	if (vm.isRemote()) {
        		workspacePath = file.getFullPath().toString();
        	}
			try {
				// Falls back to the canonical local path. If that fails, scriptPath stays null and
				// the method returns null below.
				scriptPath = file.getLocation().toFile().getCanonicalPath();
			} catch (Exception e) {
				WipDebugPlugin.getDefault().log(e);
			}
        } else {
			try {
				// Source manager paths may be URL-encoded; for example "%20" becomes a space
				// before the regex is built.
				scriptPath = URLDecoder.decode(scriptPath, "UTF-8");
			} catch (Exception e) {
				WipDebugPlugin.getDefault().log(e);
			}
        	if (PlatformUtil.isWindowsPlatform()) {
        		// For example "/C:/x/a.js" becomes "C:/x/a.js" and then "C:\x\a.js".
        		if (scriptPath.startsWith("/")) {
        			scriptPath = scriptPath.substring(1);
        		}
        		scriptPath = new Path(scriptPath).toOSString();
        	}
        }

        if (scriptPath == null) {
        	return null;
        }

        // The regex adds an optional "file:" itself, so a leading one is stripped here.
        if (scriptPath.startsWith("file:")) {
            scriptPath = scriptPath.substring(5);
        }
        
        final String regex;
        // Matches either the file path or "workspace:" plus the workspace path, with an optional
        // slash between them. Both alternatives are anchored at the end.
        if (workspacePath != null) {
        	regex = new StringBuilder()
        		.append("(((file:)?").append(JavaScriptRegExpSupport.encodeLiteral(scriptPath)).append(")").append("|")
        		.append("(workspace:/?").append(JavaScriptRegExpSupport.encodeLiteral(workspacePath)).append("))$")
        		.toString();
        } else {
        	regex = new StringBuilder()
        		.append("(file:)?").append(JavaScriptRegExpSupport.encodeLiteral(scriptPath)).append("$")
        		.toString();
        }
        
        target = regexSupport.createTarget(regex);

        ChromiumRequestProcessor.BreakpointOpSync sync = new ChromiumRequestProcessor.BreakpointOpSync();
        int lineNumber = lbp.getLineNumber() - 1;
        RelayOk relay;
        // column 1 on the first line, column 0 elsewhere
        if (lbp.getHitCount() > 0 && vm.getJavascriptVm().getIgnoreCountBreakpointExtension() != null) {
        	relay = vm.getJavascriptVm().getIgnoreCountBreakpointExtension().setBreakpoint(vm.getJavascriptVm(), target, lineNumber, lineNumber == 0 ? 1 : 0, 
                    true, lbp.getCondition(), lbp.getHitCount(), sync, sync);
        } else {
        	relay = vm.getJavascriptVm().setBreakpoint(
                    target, lineNumber, lineNumber == 0 ? 1 : 0, true, lbp.getCondition(),
                    sync, sync
                );
        }
        return sync.getBreakpoint(relay);
    }

	/**
	 * The semaphore serves as the sync callback, so this returns only once the clear completes or
	 * the default wait ends.
	 */
	private void removeBreakpoint(Breakpoint brkp) {
        CallbackSemaphore callback = new CallbackSemaphore();
        callback.acquireDefault(brkp.clear(null, callback));
	}

    @Override
    public void breakpointAdded(IBreakpoint breakpoint) {
        // Only breakpoints of the JSDT debug model are forwarded, the same id that init loads.
        if (!"org.eclipse.wst.jsdt.debug.model".equals(breakpoint.getModelIdentifier())) {
        	return;
        }
        
        updateBreakpoint(breakpoint, false);
    }

    @Override
    public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
        if (!"org.eclipse.wst.jsdt.debug.model".equals(breakpoint.getModelIdentifier())) {
        	return;
        }
        
        updateBreakpoint(breakpoint, true);
    }

    @Override
    public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
        if (!"org.eclipse.wst.jsdt.debug.model".equals(breakpoint.getModelIdentifier())) {
        	return;
        }

        // Handled like an add, which replaces the VM breakpoint while the marker is still
        // registered.
        updateBreakpoint(breakpoint, false);
    }

}
