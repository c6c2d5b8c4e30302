package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;

import java.util.HashMap;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.gef.commands.Command;

/**
 * This command changes the path of a <code>StrutsActivity</code> and updates
 * its key in the diagram's activity map.
 */
public class ActivityPropertiesCommand extends Command {

	/**
	 * New path
	 */
	private String newPath;

	/**
	 * Old path
	 */
	private String oldPath;

	/**
	 * Action to be modified
	 */
	private ActionConfig actionConfig;

	/**
	 * Forward to be modified
	 */
	private ForwardConfig forwardConfig;

	/**
	 * Subject config diagram
	 */
	private StrutsConfigDiagram configDiagram;

	/**
	 * Key-value pairs containing config diagram nodes
	 */
	private HashMap strutsActivityMap;

	/**
	 * String key representing the old node
	 */
	private String oldKey;

	/**
	 * String key representing the new node
	 */
	private String newKey;

	/**
	 * Whether the last execute found the node and changed it
	 */
	private boolean applied;

	/**
	 * Creates command to change the path of an action node
	 * 
	 * @param config
	 *            action config
	 * @param diagram
	 *            config diagram
	 */
	public ActivityPropertiesCommand(ActionConfig config,
			StrutsConfigDiagram diagram) {
		// The old and new paths are read once, here. The config must already hold the edited path
		// when the command is built, and later edits to it are not picked up.
		this.actionConfig = config;
		oldPath = this.actionConfig.getOrigPath();
		newPath = this.actionConfig.getPath();
		configDiagram = diagram;
		strutsActivityMap = configDiagram.getStrutsActivityMap();
	}

	/**
	 * Creates command to change the name of a forward node
	 * 
	 * @param config
	 *            forward config
	 * @param diagram
	 *            config diagram
	 */
	public ActivityPropertiesCommand(ForwardConfig config,
			StrutsConfigDiagram diagram) {
		this.forwardConfig = config;
		oldPath = this.forwardConfig.getOrigName();
		newPath = this.forwardConfig.getName();
		configDiagram = diagram;
		strutsActivityMap = configDiagram.getStrutsActivityMap();
	}

	/**
	 * Keys are computed here, not in the constructor. Redo and undo reuse them, so they only act
	 * after an execute that found the node.
	 */
	public void execute() {
		if (actionConfig != null) {
			// Action nodes are keyed by web application path, while forward nodes use the name
			// plus node type 6.
			oldKey = configDiagram.getWebAppPath(oldPath);
			newKey = configDiagram.getWebAppPath(newPath);
		} else if (forwardConfig != null) {
			// forward keys are "<name>;<node type>"
			oldKey = oldPath + ";" + 6;
			newKey = newPath + ";" + 6;
		}

		if (actionConfig != null || forwardConfig != null) {
			StrutsActivity activity = (StrutsActivity) strutsActivityMap
					.get(oldKey);
			// If no node is stored under the old key, the map and the node's path stay unchanged.
			applied = activity != null;
			if (activity == null)
				return;
			activity.setPath(newPath);
			// Removing before putting keeps the activity in the map when the old and new keys are
			// equal.
			this.strutsActivityMap.remove(oldKey);
			this.strutsActivityMap.put(newKey, activity);
		}
	}

	public void redo() {
		if (applied) {
			StrutsActivity activity = (StrutsActivity) strutsActivityMap
					.get(oldKey);
			activity.setPath(newPath);
			this.strutsActivityMap.remove(oldKey);
			this.strutsActivityMap.put(newKey, activity);
		}
	}

	public void undo() {
		if (applied) {
			StrutsActivity activity = (StrutsActivity) strutsActivityMap
					.get(newKey);
			// This mirrors execute by moving the entry back from the new key to the old one.
			activity.setPath(oldPath);
			this.strutsActivityMap.remove(newKey);
			this.strutsActivityMap.put(oldKey, activity);
		}

	}
}
