package com.privavik.eclipse.ast.deploy.core;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.j2eedt.core.EARProject;
import com.privavik.eclipse.j2eedt.core.IWebProject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Holds the deployments of all servers. A deployment persists its state in DeploymentCore's
 * preference store under keys that start with its unique key (Deployment.getUniqueKey), one of
 * them "<key>.type"; the manager lists the unique keys of its deployments under DEPLOYMENTS_KEY
 * and rebuilds those deployments on first use (Deployment.create). A deployment joins the manager when it is deployed
 * (notifyDeploymentChanged) and leaves it, with its stored keys, by removeDeployment. Listeners
 * hear of deploys, undeploys, up-to-date changes and redeploys.
 */
public class DeploymentManager implements Deployment.DeploymentStatusListener {

	private static DeploymentManager instance;

	private final Map<String, Deployment> deployments = new LinkedHashMap<String, Deployment>();
	private final List<IDeploymentListener> listeners = new ArrayList<IDeploymentListener>();
	private boolean loaded;

	/** The store's key that lists the unique keys of the deployments the manager holds. */
	public static final String DEPLOYMENTS_KEY = "deployments"; //$NON-NLS-1$

	public static synchronized DeploymentManager getDefault() {
		if (instance == null)
			instance = new DeploymentManager();
		return instance;
	}

	/** The stored deployments, read once from the preference store. */
	private synchronized void loadIfNeeded() {
		if (loaded)
			return;
		loaded = true;
		String index = DeploymentCore.getDefault().getPreferenceStore().getString(DEPLOYMENTS_KEY);
		for (String uniqueKey : index.split("\\|")) { //$NON-NLS-1$
			if (uniqueKey.length() == 0)
				continue;
			try {
				Deployment deployment = Deployment.create(uniqueKey);
				if (deployment != null && deployment.isConfigured())
					add(uniqueKey, deployment);
			} catch (RuntimeException e) {
				DeploymentCore.getDefault().log("Cannot restore deployment " + uniqueKey, e); //$NON-NLS-1$
			}
		}
	}

	/** Writes the unique keys of the manager's deployments to the store ("|" stands in no project name). */
	private void storeIndex() {
		StringBuilder index = new StringBuilder();
		for (String uniqueKey : deployments.keySet()) {
			if (index.length() > 0)
				index.append('|');
			index.append(uniqueKey);
		}
		DeploymentCore.getDefault().getPreferenceStore().setValue(DEPLOYMENTS_KEY, index.toString());
	}

	private void add(String uniqueKey, Deployment deployment) {
		deployments.put(uniqueKey, deployment);
		deployment.addDeploymentStatusListener(this);
	}

	public synchronized Deployment[] getDeployments() {
		loadIfNeeded();
		return deployments.values().toArray(new Deployment[deployments.size()]);
	}

	/** The deployments to the server, in the order they joined. */
	public Deployment[] getDeploymentsForServer(IAppServer server) {
		List<Deployment> result = new ArrayList<Deployment>();
		if (server != null) {
			for (Deployment deployment : getDeployments()) {
				if (server.getId().equals(deployment.getServerId()))
					result.add(deployment);
			}
		}
		return result.toArray(new Deployment[result.size()]);
	}

	public boolean serverHasDeployments(IAppServer server) {
		return getDeploymentsForServer(server).length > 0;
	}

	/** The EAR project's deployment to the server with the given id, if it has one. */
	public EARDeployment getEARDeployment(EARProject earProject, String serverId) {
		if (earProject == null || serverId == null)
			return null;
		for (Deployment deployment : getDeployments()) {
			if (deployment instanceof EARDeployment && serverId.equals(deployment.getServerId())
					&& earProject.getName().equals(deployment.getName()))
				return (EARDeployment) deployment;
		}
		return null;
	}

	/**
	 * A packaged deployment of the web project (a WAR at the path), standalone when earProject is
	 * null. Not yet deployed: deploy() writes the archive and makes it known to the manager.
	 */
	public Deployment createPackagedWebDeployment(EARProject earProject, IWebProject webProject, IAppServer server,
			IPath path, String uniqueKey) {
		try {
			return new WebDeployment(earProject, webProject, server, path, uniqueKey, false, false);
		} catch (PrivavikCoreException e) {
			DeploymentCore.getDefault().log(e);
			return null;
		}
	}

	/** A packaged deployment of the EAR project (an EAR at the path). */
	public Deployment createPackagedEARDeployment(EARProject earProject, IAppServer server, IPath path) {
		try {
			return new EARDeployment(earProject, server, path, false);
		} catch (PrivavikCoreException e) {
			DeploymentCore.getDefault().log(e);
			return null;
		}
	}

	/**
	 * Drops the deployment and its stored keys, and tells the listeners that it was undeployed.
	 */
	public void removeDeployment(Deployment deployment) {
		if (deployment == null)
			return;
		boolean removed;
		synchronized (this) {
			loadIfNeeded();
			removed = deployments.values().remove(deployment);
			deployment.removeDeploymentStatusListener(this);
			if (removed)
				storeIndex();
		}
		String uniqueKey = deployment.getUniqueKey();
		if (uniqueKey != null && !deployment.isTransient()) {
			IPreferenceStore store = DeploymentCore.getDefault().getPreferenceStore();
			for (Object key : deployment.getPreferenceValueMap().keySet()) {
				store.setToDefault((String) key);
			}
			flushPreferences();
		}
		if (removed)
			fireUndeployed(deployment, Status.OK_STATUS);
	}

	/**
	 * Called after each deploy: a deployed deployment joins the manager (if it was not known),
	 * and the listeners are told that it was deployed, or undeployed when the deploy failed.
	 */
	public void notifyDeploymentChanged(Deployment deployment, IStatus status) {
		synchronized (this) {
			loadIfNeeded();
			String uniqueKey = deployment.getUniqueKey();
			if (deployment.isDeployed() && uniqueKey != null && !deployments.containsValue(deployment)) {
				Deployment old = deployments.get(uniqueKey);
				if (old != null)
					old.removeDeploymentStatusListener(this);
				add(uniqueKey, deployment);
				storeIndex();
			}
		}
		for (IDeploymentListener listener : listenersCopy()) {
			if (deployment.isDeployed())
				listener.deployed(deployment, status);
			else
				listener.undeployed(deployment, status);
		}
	}

	/** Writes the deployments' store to disk. */
	public void flushPreferences() {
		DeploymentCore core = DeploymentCore.getDefault();
		if (core == null)
			return;
		IPreferenceStore store = core.getPreferenceStore();
		if (store instanceof IPersistentPreferenceStore && store.needsSaving()) {
			try {
				((IPersistentPreferenceStore) store).save();
			} catch (IOException e) {
				core.log(e);
			}
		}
	}

	public void addDeploymentListener(IDeploymentListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	public void removeDeploymentListener(IDeploymentListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private List<IDeploymentListener> listenersCopy() {
		synchronized (listeners) {
			return new ArrayList<IDeploymentListener>(listeners);
		}
	}

	private void fireUndeployed(Deployment deployment, IStatus status) {
		for (IDeploymentListener listener : listenersCopy())
			listener.undeployed(deployment, status);
	}

	public void upToDateChanged(Deployment deployment, boolean uptodate) {
		for (IDeploymentListener listener : listenersCopy())
			listener.upToDateChanged(deployment, uptodate);
	}

	public void redeployed(Deployment deployment) {
		for (IDeploymentListener listener : listenersCopy())
			listener.redeployed(deployment);
	}

	/** For the tests: forgets every deployment so they are read anew from the store. */
	synchronized void reset() {
		deployments.clear();
		loaded = false;
		listeners.clear();
	}
}
