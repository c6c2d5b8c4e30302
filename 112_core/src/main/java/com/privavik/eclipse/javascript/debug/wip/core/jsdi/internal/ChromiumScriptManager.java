package com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal;

import com.privavik.eclipse.javascript.debug.wip.core.WipDebugPlugin;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.ChromiumScriptReference;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.IChromiumScriptReference;

import java.io.File;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.chromium.sdk.CallbackSemaphore;
import org.chromium.sdk.JavascriptVm;
import org.chromium.sdk.Script;
import org.eclipse.core.resources.IFile;

/**
 * Keeps the script references of a Chromium VM: one reference per script URL (a page may hold
 * several scripts of one URL), and the references that their source maps bring in.
 */
public class ChromiumScriptManager {

	private final ChromiumVirtualMachine machine;

	private final Map<URI, ChromiumScriptReference> byUri = new LinkedHashMap<URI, ChromiumScriptReference>();

	private final Map<Script, ChromiumScriptReference> byScript = new HashMap<Script, ChromiumScriptReference>();

	private final List<IChromiumScriptReference> all = new ArrayList<IChromiumScriptReference>();

	public ChromiumScriptManager(ChromiumVirtualMachine machine) {
		this.machine = machine;
	}

	/**
	 * Takes in the scripts that the VM already holds and announces each new reference.
	 */
	public void initialize() {
		final List<Script> loaded = new ArrayList<Script>();
		CallbackSemaphore sync = new CallbackSemaphore();
		sync.tryAcquireDefault(machine.getJavascriptVm().getScripts(new JavascriptVm.ScriptsCallback() {
			public void success(Collection<Script> scripts) {
				loaded.addAll(scripts);
			}

			public void failure(String errorMessage) {
				WipDebugPlugin.getDefault().log("Failed to read the scripts of the VM: {0}", new String[] { errorMessage }); //$NON-NLS-1$
			}
		}, sync));
		for (Script script : loaded) {
			for (IChromiumScriptReference ref : addScript(script)) {
				machine.sourceMapScriptLoaded(ref);
			}
		}
	}

	/**
	 * The URI a script is known by: its name, or "script-ID" for a script without one.
	 */
	static URI uriOf(Script script) {
		String name = script.getName();
		if (name == null || name.isEmpty()) {
			return URI.create("script-" + script.getId()); //$NON-NLS-1$
		}
		try {
			return new URI(name);
		} catch (Exception e) {
			return new File(name).toURI();
		}
	}

	/**
	 * Returns the references that are new: the script's own reference when its URL was unknown, and
	 * the references its source map names. A script added twice gives none.
	 */
	public synchronized List<IChromiumScriptReference> addScript(Script script) {
		List<IChromiumScriptReference> added = new ArrayList<IChromiumScriptReference>();
		if (byScript.containsKey(script)) {
			return added;
		}
		URI uri = uriOf(script);
		ChromiumScriptReference ref = byUri.get(uri);
		if (ref == null) {
			ref = new ChromiumScriptReference(machine, uri);
			byUri.put(uri, ref);
			all.add(ref);
			added.add(ref);
		}
		byScript.put(script, ref);
		List<IChromiumScriptReference> children = ref.addScript(script);
		all.addAll(children);
		added.addAll(children);
		return added;
	}

	/**
	 * Returns the reference that went away with its last script, or null while it still holds
	 * others.
	 */
	public synchronized IChromiumScriptReference removeScript(Script script) {
		ChromiumScriptReference ref = byScript.remove(script);
		if (ref != null && ref.removeScript(script)) {
			byUri.remove(uriOf(script));
			all.remove(ref);
			all.removeAll(ref.getChildren());
			return ref;
		}
		return null;
	}

	public synchronized List<IChromiumScriptReference> getScripts() {
		return new ArrayList<IChromiumScriptReference>(all);
	}

	/**
	 * The reference of a script; a script not seen yet is added.
	 */
	public synchronized IChromiumScriptReference getScriptReference(Script script) {
		ChromiumScriptReference ref = byScript.get(script);
		if (ref == null) {
			addScript(script);
			ref = byScript.get(script);
		}
		return ref;
	}

	/**
	 * Forgets every script; the VM announces them again.
	 */
	public synchronized void stateReset() {
		byUri.clear();
		byScript.clear();
		all.clear();
	}

	/**
	 * Pushes the saved text of a workspace file to the whole-file script loaded from it.
	 */
	public void hotSync(IFile file) {
		if (file.getLocation() == null) {
			return;
		}
		File local = file.getLocation().toFile();
		Script target = null;
		synchronized (this) {
			for (ChromiumScriptReference ref : byUri.values()) {
				Script script = ref.getScript();
				if (script != null && "file".equals(uriOf(script).getScheme()) //$NON-NLS-1$
						&& new File(uriOf(script)).equals(local)) {
					target = script;
					break;
				}
			}
		}
		if (target == null) {
			return;
		}
		try {
			String source = new String(Files.readAllBytes(local.toPath()), Charset.forName(file.getCharset()));
			OperationCompletedSyncCallback callback = new OperationCompletedSyncCallback();
			callback.acquireDefault(target.setSourceOnRemote(source, callback, callback));
		} catch (Exception e) {
			WipDebugPlugin.getDefault().log(e);
		}
	}
}
