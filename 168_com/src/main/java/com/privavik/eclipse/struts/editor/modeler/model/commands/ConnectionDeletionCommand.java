package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.gef.commands.Command;

/**
 * Command to delete a transition which links struts activities.
 */
public class ConnectionDeletionCommand extends Command {

	/**
	 * transition to delete
	 */
	private StrutsTransition transition;

	/**
	 * transition's source
	 */
	private StrutsActivity source;

	/**
	 * transition's target
	 */
	private StrutsActivity target;

	/**
	 * Forward path of the source action to restore in case of an undo
	 */
	private String forwardPath;

	/**
	 * Path to restore in case of an undo operation over a global forward
	 */
	private String globalPath;

	/**
	 * Previous flush state of the source undo stack, restored on undo
	 */
	private boolean flushUndo;

	/**
	 * Creates a command to delete the given transition
	 * 
	 * @param transition
	 *            transition to delete
	 */
	public ConnectionDeletionCommand(StrutsTransition transition) {
		this.transition = transition;
	}

	private void deleteConnection() {
		source.removeOutput(transition);
		target.removeInput(transition);
	}

	private void addConnection() {
		source.addOutput(transition);
		target.addInput(transition);
	}

	/**
	 * Source and target are taken from the transition here. Undo relies on them, so undo needs a
	 * prior execute.
	 */
	public void execute() {
		int transitionType = transition.getType();
		source = transition.getSource();
		target = transition.getTarget();
		StrutsConfigEditor editor = source.getConfigDiagram()
				.getStrutsConfigEditor();

		ForwardConfig forwardConfig;
		ActionConfig actionConfig;
		// Type 1 removes the config entry behind the link, chosen by source node type. Type 0 is a
		// plain diagram link. Type 2 clears the target's input.
		switch (transitionType) {
		case 1:
			switch (source.getNodeType()) {
			case 4:
				editor.deleteLocalForwardConfig(source.getActionConfig()
						.getPath(), transition.getForwardConfig());
				break;
			case 5:
				actionConfig = source.getActionConfig();
				// The previous forward is saved before it is cleared so that undo can put it back.
				forwardPath = actionConfig.getForward();
				actionConfig.setForward(null);
				editor.updateActionConfig(actionConfig);
				break;
			case 6:
				forwardConfig = source.getForwardConfig();
				// The previous global path is saved before it is cleared so that undo can put it
				// back.
				globalPath = forwardConfig.getPath();
				forwardConfig.setPath(null);
				editor.updateGlobalForwardConfig(forwardConfig);
				break;
			}

			flushUndo = source.getConfigDiagram().setFlushSourceUndoStack(true);

			source.getConfigDiagram().refresh();
			break;
		case 0:
			// For type 0, flushUndo keeps its default of false, and undo writes that value back.
			deleteConnection();
			break;
		case 2:
			// input transition: clears the target action's input
			target.getActionConfig().setInput(null);
			editor.updateActionConfig(target.getActionConfig());
			source.getConfigDiagram().refresh();

			flushUndo = source.getConfigDiagram().setFlushSourceUndoStack(true);

			break;
		}
	}

	public void undo() {
		// The flush state is restored before the config changes are reversed.
		source.getConfigDiagram().setFlushSourceUndoStack(flushUndo);

		StrutsConfigEditor editor = source.getConfigDiagram()
				.getStrutsConfigEditor();
		int transitionType = transition.getType();
		ForwardConfig forwardConfig;
		ActionConfig actionConfig;
		switch (transitionType) {
		case 1:
			switch (source.getNodeType()) {
			case 4:
				editor.addActionForwardConfig(source.getActionConfig()
						.getPath(), transition.getForwardConfig());
				break;
			case 5:
				actionConfig = source.getActionConfig();
				actionConfig.setForward(forwardPath);
				editor.updateActionConfig(actionConfig);
				break;
			case 6:
				forwardConfig = source.getForwardConfig();
				forwardConfig.setPath(globalPath);
				editor.updateGlobalForwardConfig(forwardConfig);
				break;
			}
			source.getConfigDiagram().refresh();
			break;
		case 0:
			addConnection();
			break;
		case 2:

			// The input is rebuilt from the source node's path, not from a stored value.
			target.getActionConfig().setInput(source.getPath());
			editor.updateActionConfig(target.getActionConfig());

			source.getConfigDiagram().refresh();
			break;
		}
	}

}
