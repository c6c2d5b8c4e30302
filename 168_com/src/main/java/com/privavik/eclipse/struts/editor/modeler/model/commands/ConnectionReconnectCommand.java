package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;

import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.gef.commands.CompoundCommand;

/**
 * Command to modify the connections of source or target of an activity. To
 * achieve the modification, it deletes the connection and reattach the source
 * or target.
 */
public class ConnectionReconnectCommand extends ConnectionCreationCommand {

	/**
	 * Command aggregation
	 */
	private CompoundCommand command;

	/**
	 * Source activity obtained
	 */
	private StrutsActivity source;

	/**
	 * target activity obtained
	 */
	private StrutsActivity target;

	/**
	 * Connection creation command to be invoked
	 */
	private ConnectionCreationCommand createCommand;

	/**
	 * Delete connection command to be invoked
	 */
	private ConnectionDeletionCommand delCommand;

	/**
	 * Temporary string in order to restore the proper forward config
	 */
	private String oldForwardPath;

	/**
	 * A set source means the source end moves, otherwise the target end moves. The other end comes
	 * from the existing transition. These private fields shadow the inherited source and target.
	 */
	public boolean canExecute() {
		int sourceType = 0;
		int targetType = 0;

		if (getSource() != null) {
			// changing source
			source = getSource();
			target = transition.getTarget();
		} else if (getTarget() != null) {
			// changing target
			source = transition.getSource();
			target = getTarget();
		}

		// check that both are not the same
		if (source.equals(target))
			return false;

		sourceType = source.getNodeType();
		targetType = target.getNodeType();

		// check that the new activities are compatible
		if (sourceType == 6 || sourceType == 5) {

			// these activities are allowed only one outgoing connection,
			// checked only when the source changes

			if (targetType == 6)
				return false;
			// The one-outgoing limit is checked only when the source changes. When only the target
			// moves, the source's count already includes this transition.
			if (getSource() != null && source.getOutgoingTransitions().size() >= 1)
				return false;
		}

		if (sourceType != 4 && targetType == 6)
			return false;

		return true;
	}

	/**
	 * Deletion and creation run as one compound. canExecute must have run first, because it fills
	 * source and target.
	 */
	public void execute() {
		command = new CompoundCommand();

		// delCommand
		delCommand = new ConnectionDeletionCommand(transition);
		command.add(delCommand);

		// createCommand
		createCommand = new ConnectionCreationCommand();
		createCommand.setSource(source);
		createCommand.setTarget(target);

		// A type 1 transition from a type 4 source reuses its forward config, redirected to the
		// new target. The preset config lets the creation step skip the wizard.
		if (transition.getType() == 1 && source.getNodeType() == 4) {
			ForwardConfig forwardConfig = transition.getForwardConfig();
			oldForwardPath = forwardConfig.getPath();
			forwardConfig.setPath(target.getPath());
			createCommand.setForwardConfig(forwardConfig);
		}

		command.add(createCommand);
		command.execute();
	}

	public void undo() {
		createCommand.undo();

		// Steps are reversed in opposite order. Creation is undone first, then the forward's old
		// path is restored before deletion's undo re-adds that config.
		if (oldForwardPath != null)
			transition.getForwardConfig().setPath(oldForwardPath);

		delCommand.undo();
	}

	public void redo() {
		delCommand.redo();

		// The redirected path is reapplied before createCommand.redo adds the forward config
		// again.
		if (transition.getType() == 1 && source.getNodeType() == 4) {
			ForwardConfig forwardConfig = transition.getForwardConfig();
			forwardConfig.setPath(target.getPath());
			createCommand.setForwardConfig(forwardConfig);
		}

		createCommand.redo();
	}

}
