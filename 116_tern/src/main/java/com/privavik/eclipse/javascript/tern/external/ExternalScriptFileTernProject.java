/*
 * Ties a tern project to one given file while its .tern-project configuration lives in a separate
 * project directory, and creates the tern server lazily on demand. doLoad disposes any running
 * server, writes a default configuration if none exists, then hands over to the base load.
 * Creating, disposing and checking the server all lock on serverLock. Listeners registered on the
 * project are kept in their own list and replayed, together with the global listeners, onto each
 * newly created server, so they outlive server re-creation.
 */
package com.privavik.eclipse.javascript.tern.external;

import com.privavik.eclipse.javascript.tern.JSPlugin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import tern.eclipse.ide.core.ITernServerType;
import tern.eclipse.ide.internal.core.TernRepositoryManager;
import tern.eclipse.ide.internal.core.TernServerListenersManager;
import tern.eclipse.ide.internal.core.preferences.TernCorePreferencesSupport;
import tern.eclipse.ide.internal.core.resources.IDETernFileUploader;
import tern.eclipse.ide.internal.core.resources.IDETernServerAsyncReqProcessor;
import tern.repository.ITernRepository;
import tern.resources.TernFileSynchronizer;
import tern.resources.TernProject;
import tern.server.ITernServer;
import tern.server.ITernServerListener;
import tern.server.TernServerAdapter;
import tern.utils.IOUtils;

public class ExternalScriptFileTernProject extends TernProject {

	private static final long serialVersionUID = 1L;

	/**
	 * Guards ternServer; every read or replacement of the server happens inside this lock.
	 */
	private Object serverLock = new Object();
	
	private ITernServer ternServer;
	private File file;

	/**
	 * Kept apart from the server so that a replacement server gets them again through
	 * copyListeners.
	 */
	private List<ITernServerListener> listeners = new ArrayList<ITernServerListener>();

	public ExternalScriptFileTernProject(File file, File projectDir) {
	    super(projectDir);
		this.file = file;
	}

	public File getFile() {
		return this.file;
	}

	@Override
	public ITernRepository getRepository() {
		// Passes null to the repository manager instead of anything tied to this project or its
		// file.
		return TernRepositoryManager.getManager().getRepository(null);
	}

	@Override
	protected void doLoad() throws IOException {
		// Dropping the current server means the next getTernServer call builds a new one after the
		// reload.
		disposeServer();
		// An existing configuration file is left untouched; only a missing one gets the default
		// libs and plugins.
		if (!this.ternProjectFile.exists()) {
			@SuppressWarnings("resource")
			Writer fw = new FileWriter(this.ternProjectFile);
			try {
				IOUtils.write("{\"libs\":[\"ecma5\",\"browser\",\"jquery\"],\"plugins\":{\"angular\":{},\"requirejs\":{}}}", fw);
			} finally {
				IOUtils.closeQuietly(fw);
			}
		}
		super.doLoad();
	}

	public ITernServer getTernServer() {
		synchronized(this.serverLock) {
			// Creates a server when none exists or the previous one was disposed, so callers
			// should always obtain it through this method.
			if (isServerDisposed()){
				try {
					// Create a new server of the preferred type
					ITernServerType type = TernCorePreferencesSupport.getInstance().getServerType();
					this.ternServer = type.createServer(this);
					this.ternServer.setLoadingLocalPlugins(TernCorePreferencesSupport.getInstance().isLoadingLocalPlugins(null));
					this.ternServer.addServerListener(new TernServerAdapter() {
						@Override
						public void onStop(ITernServer server) {
							// When the server stops, the synchronizer forgets which files it has
							// indexed.
							getFileSynchronizer().cleanIndexedFiles();
						}
					});
					this.ternServer.setRequestProcessor(new IDETernServerAsyncReqProcessor(this.ternServer));
					// Runs while serverLock is already held; Java monitors are reentrant, so the
					// nested lock in copyListeners does not block.
					copyListeners();
				} catch (Exception e) {
					// On failure the method still returns ternServer, which may be null or a
					// server only partly configured.
					JSPlugin.getDefault().log("Error while creating tern server", e);
				}
			}
			return this.ternServer;
		}
	}

	@Override
	public void disposeServer() {
		synchronized(this.serverLock) {
			if (!isServerDisposed() && this.ternServer != null) {
				((IDETernFileUploader) ((TernFileSynchronizer) getFileSynchronizer()).getTernFileUploader())
						.serverToBeDisposed();
				this.ternServer.dispose();
				// A null field makes isServerDisposed true, so the next getTernServer creates a
				// new server.
				this.ternServer = null;
			}
		}
	}

	public boolean isServerDisposed() {
		synchronized(this.serverLock) {
			return this.ternServer==null || this.ternServer.isDisposed();
		}
	}

	@Override
	public void addServerListener(ITernServerListener listener) {
		synchronized (this.listeners) {
			if (!this.listeners.contains(listener)) {
				this.listeners.add(listener);
			}
		}
		// Pushes the whole list to any current server, so a listener added after creation takes
		// effect right away.
		copyListeners();
	}

	@Override
	public void removeServerListener(ITernServerListener listener) {
		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}
		// Removed from both the stored list and the live server, so it is neither replayed later
		// nor notified now.
		synchronized (this.serverLock) {
			if (this.ternServer != null) {
				this.ternServer.removeServerListener(listener);
			}
		}
	}

	private void copyListeners() {
		synchronized (this.serverLock) {
			if (this.ternServer != null) {
				List<ITernServerListener> snapshot;
				synchronized (this.listeners) {
					// Copying under the list lock lets the loop run without holding it; the lock
					// order is always serverLock first, then listeners.
					snapshot = new ArrayList<ITernServerListener>(this.listeners);
				}
				for (ITernServerListener listener : snapshot) {
					this.ternServer.addServerListener(listener);
				}
				// Global listeners are added after the project's own on every call.
				for (ITernServerListener listener : TernServerListenersManager.getGlobalTernServerListeners()) {
					this.ternServer.addServerListener(listener);
				}
			}
		}
	}

}
