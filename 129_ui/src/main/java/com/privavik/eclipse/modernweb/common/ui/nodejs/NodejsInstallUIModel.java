package com.privavik.eclipse.modernweb.common.ui.nodejs;

import com.privavik.eclipse.modernweb.common.core.nodejs.INodejsInstall;
import com.privavik.eclipse.modernweb.common.core.nodejs.NodejsInstallManager;
import com.privavik.eclipse.modernweb.common.core.nodejs.internal.NodejsInstall;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for handling Node.js install data in the user interface.
 * 
 * Maintains a cache copy of all Node.js installs that are available in the
 * system, in order to validate and register a data sync between the Model and
 * the UI.
 */
public class NodejsInstallUIModel {

	/**
	 * Keyed by install id and holding copies, so UI edits leave the manager's objects untouched
	 * until performOk. HashMap order is unspecified, so table row order is too.
	 */
	private Map<String, NodejsInstall> nodeJSInstallCacheCopy = new HashMap<>();
	/**
	 * Never cleared; a new model after Revert starts with an empty set.
	 */
	private Map<String, NodejsInstall> removedNodeJSInstalls = new HashMap<>();
	private String defaultNodeJSId = null;

	/**
	 * Fill the cache copy with the available Node.js installations and set the
	 * default one.
	 */
	public NodejsInstallUIModel() {
		createNodeJSInstallElements();
		// The default id is taken from the manager as is.
		setDefaultNodeJSId(NodejsInstallManager.getInstance().getDefaultNodeJSInstallId());
	}

	/**
	 * Helper method for getting a copy of the currently handled Node.js install
	 * data.
	 * 
	 * @return A list of NodejsInstall objects.
	 */
	public List<NodejsInstall> getNodeJSInstallListCacheCopy() {
		// A new list on each call; changing it leaves the cache alone, but its elements are the
		// cached objects themselves.
		return new ArrayList<>(nodeJSInstallCacheCopy.values());
	}

	/**
	 * Iterates through the found Node.js installations in the system, creating a
	 * clone object for the UI.
	 */
	private void createNodeJSInstallElements() {
		for (INodejsInstall nodeJSInstall : NodejsInstallManager.getInstance().getNodejsInstalls()) {
			NodejsInstall nodeJSInstallCopy = new NodejsInstall(nodeJSInstall.getId(), nodeJSInstall.getName(),
					nodeJSInstall.getPath(), nodeJSInstall.isReadOnly());
			nodeJSInstallCacheCopy.put(nodeJSInstallCopy.getId(), nodeJSInstallCopy);
		}
	}

	/**
	 * Add a new Node.js install to the cache copy, only if it has not been added
	 * before.
	 * 
	 * @param nodeJSInstalltoAdd Node.js install to be added
	 */
	public void addNodeJSInstall(NodejsInstall nodeJSInstalltoAdd) {
		// A duplicate id is ignored and the existing entry is kept.
		if (!nodeJSInstallCacheCopy.containsKey(nodeJSInstalltoAdd.getId()))
			nodeJSInstallCacheCopy.put(nodeJSInstalltoAdd.getId(), nodeJSInstalltoAdd);
	}

	/**
	 * Update an existing Node.js install from the cache copy.
	 * 
	 * @param nodeJSInstallEdited Edited Node.js install
	 */
	public void updateEditedNodeJSInstall(NodejsInstall nodeJSInstallEdited) {
		// An id not in the cache is ignored.
		if (nodeJSInstallCacheCopy.containsKey(nodeJSInstallEdited.getId())) {
			nodeJSInstallCacheCopy.put(nodeJSInstallEdited.getId(), nodeJSInstallEdited);
		}
	}

	/**
	 * Remove a Node.js install entry from the cache copy, populating the selection
	 * in the removedNodeJSInstalls object.
	 * 
	 * @param nodeJSInstallToRemove Node.js install to be removed
	 */
	public void removeNodeJSInstall(NodejsInstall nodeJSInstallToRemove) {
		if (nodeJSInstallCacheCopy.containsKey(nodeJSInstallToRemove.getId()))
			nodeJSInstallCacheCopy.remove(nodeJSInstallToRemove.getId());

		// Recorded even when the id was not in the cache, so an install added and then removed in
		// one session also reaches the manager's removal loop, where it is skipped.
		removedNodeJSInstalls.put(nodeJSInstallToRemove.getId(), nodeJSInstallToRemove);
	}

	/**
	 * Retrieve all the Nodejs installations that have been removed from the list.
	 * This is mainly used for syncing with the NodejsInstallManager.
	 * 
	 * @return A collection of all removed Node.js installs.
	 */
	public Collection<NodejsInstall> getRemovedNodeJSInstalls() {
		// Returns the map's live values view, not a copy.
		return removedNodeJSInstalls.values();
	}

	/**
	 * Get the default Node.js install id.
	 * 
	 * @return string value of the default Node.js install id.
	 */
	public String getDefaultNodeJSId() {
		return defaultNodeJSId;
	}

	/**
	 * Set the default Node.js install id.
	 * 
	 * @param defaultNodeJSId string value of the default Node.js install id
	 */
	public void setDefaultNodeJSId(String defaultNodeJSId) {
		this.defaultNodeJSId = defaultNodeJSId;
	}

}
