/*
 * Connects two StrutsActivity nodes and, depending on the source node type, either edits the
 * Struts configuration through the StrutsConfigEditor or only links the nodes with a
 * StrutsTransition. setSource and setTarget must run before execute, undo or redo, because they
 * cache both node types and the editor that those methods branch on. execute is the only step that
 * prompts the user; it stores resultCode, existingInput, forwardConfig and flushUndo, and undo and
 * redo replay from those fields without opening any dialog again.
 */
package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_2;

import java.text.MessageFormat;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

/**
 * Command to create a transition. This class takes care of updating the
 * Struts configuration and opening dialogs or wizards in order to configure
 * the StrutsTransition object.
 */
public class ConnectionCreationCommand extends Command {

	/**
	 * Actually created transition
	 */
	protected StrutsTransition transition;

	/**
	 * Source node
	 */
	protected StrutsActivity source;

	/**
	 * target node
	 */
	protected StrutsActivity target;

	/**
	 * Type representing source
	 */
	private int sourceType;

	/**
	 * Type representing target
	 */
	private int targetType;

	/**
	 * Previous flush state of the source undo stack, restored on undo
	 */
	private boolean flushUndo;

	/**
	 * Dialog or wizard result code
	 */
	private int resultCode;

	/**
	 * Input to be restored in case of undo
	 */
	private String existingInput;

	/**
	 * Forward config
	 */
	private ForwardConfig forwardConfig;

	/**
	 * Struts editor instance
	 */
	private StrutsConfigEditor editor;

	/**
	 * Determines whether a transition can be created on the current forms'
	 * status
	 * 
	 * @return <code>true</code> if source and target allow a connection to be
	 *         created between them <code>false</code> if not
	 */
	public boolean canExecute() {
		// A NullPointerException here means source or target is still unset, so the check is
		// deferred and true is returned.
		try {
			// These locals shadow the cached fields and are read fresh from the nodes on every
			// call.
			int sourceType = this.source.getNodeType();
			int targetType = this.target.getNodeType();

			if (source.equals(target))
				return false;

			// Sources of type 6 or 5 may have at most one outgoing transition and may never target
			// a type 6 node.
			if (sourceType == 6 || sourceType == 5) {
				if (source.getOutgoingTransitions().size() >= 1)
					return false;

				if (targetType == 6)
					return false;
			}

			// Only a type 4 source may target a type 6 node; for example, source 3 with target 6
			// is rejected here.
			if (sourceType != 4 && targetType == 6)
				return false;

		} catch (NullPointerException npe) {
			// if source or target has not been set yet, allow command to be
			// executed
			return true;
		}

		return true;
	}

	private void addConnection() {
		source.addOutput(transition);
		target.addInput(transition);
	}

	private void deleteConnection() {
		source.removeOutput(transition);
		target.removeInput(transition);
	}

	public void undo() {
		// The flush state saved by execute is restored before the configuration is rolled back.
		source.getConfigDiagram().setFlushSourceUndoStack(flushUndo);

		switch (sourceType) {
		// Reverses execute by clearing the path that execute copied from the target.
		case 6:
			ForwardConfig fConfig = source.getForwardConfig();
			fConfig.setPath(null);
			editor.updateGlobalForwardConfig(fConfig);

			source.getConfigDiagram().refresh();
			return;
		case 5:
			ActionConfig aConfig = source.getActionConfig();
			aConfig.setForward(null);
			editor.updateActionConfig(aConfig);

			source.getConfigDiagram().refresh();
			return;
		case 0:
		case 1:
		case 2:
		case 3:
			// Types 0 to 3 pointing at anything but a type 4 or 5 node fall through to plain
			// deleteConnection.
			if (targetType != 4 && targetType != 5)
				break;

			// resultCode holds the button index from execute's dialog: 0 is Yes, 1 is No. Any
			// other value, such as 2 for Cancel, changed nothing, so nothing is undone.
			if (resultCode == 0) {
				if (existingInput == null) {
					target.getActionConfig().setInput(null);
				} else {
					target.getActionConfig().setInput(existingInput);
					// Restoring an earlier input also detaches the transition that execute built
					// from that earlier input node to the target.
					StrutsActivity s = source.getConfigDiagram()
							.getStrutsActivity(existingInput, -1, false);
					s.removeOutput(transition);
					target.removeInput(transition);
				}

				editor.updateActionConfig(target.getActionConfig());
				source.getConfigDiagram().refresh();
			} else if (resultCode == 1)
				deleteConnection();

			return;
		case 4:
			StrutsConfigEditor.getStrutsVersion();

			if (targetType != 6) {
				// Only an accepted wizard, or a forward passed in through setForwardConfig, added
				// a local forward that must be removed.
				if (resultCode == 0) {
					editor.deleteLocalForwardConfig(source.getActionConfig()
							.getPath(), forwardConfig);
					source.getConfigDiagram().refresh();
				}
				return;
			}
			break;
		}
		// Reached only by node pairs that carry no configuration change, so only the diagram link
		// is reverted.
		deleteConnection();
	}

	public void setForwardConfig(ForwardConfig forwardConfig) {
		this.forwardConfig = forwardConfig;
	}

	public void execute() {
		switch (sourceType) {
		case 6:
			ForwardConfig fConfig = source.getForwardConfig();
			fConfig.setPath(target.getPath());
			editor.updateGlobalForwardConfig(fConfig);

			source.getConfigDiagram().refresh();
			// setFlushSourceUndoStack returns the previous flag, which is kept so undo can restore
			// it.
			flushUndo = source.getConfigDiagram().setFlushSourceUndoStack(true);

			return;
		case 5:
			ActionConfig aConfig = source.getActionConfig();
			aConfig.setForward(target.getPath());
			editor.updateActionConfig(aConfig);

			source.getConfigDiagram().refresh();
			flushUndo = source.getConfigDiagram().setFlushSourceUndoStack(true);
			return;

		case 0:
		case 1:
		case 2:
		case 3:
			if (targetType != 4 && targetType != 5)
				break;

			String message = null;

			// The current input is captured before it is overwritten, both to choose the dialog
			// text and so undo can restore it.
			existingInput = target.getActionConfig().getInput();
			if (existingInput == null) {
				message = Messages.ConnectionCreationCommand_dialog_message_make_input;
			} else {
				message = MessageFormat.format(
						Messages.ConnectionCreationCommand_dialog_message_replace_input,
						new Object[] { target.getPath() });
			}
			MessageDialog dialog = new MessageDialog(
					null,
					Messages.ConnectionCreationCommand_dialog_title_configure_connection,
					null, message, MessageDialog.QUESTION, new String[] {
							IDialogConstants.YES_LABEL,
							IDialogConstants.NO_LABEL,
							IDialogConstants.CANCEL_LABEL }, 0);

			// The dialog's buttons are Yes, No and Cancel in that order, and the default button is
			// Yes; open returns the index of the pressed button.
			resultCode = dialog.open();
			if (resultCode == 0) {
				target.getActionConfig().setInput(source.getPath());
				editor.updateActionConfig(target.getActionConfig());

				// When an input already existed, the stored transition runs from the old input
				// node to the target, not from the source.
				if (existingInput != null) {
					StrutsActivity s = source.getConfigDiagram()
							.getStrutsActivity(existingInput, -1, false);
					transition = new StrutsTransition(s, target, null, 0);
				}
				source.getConfigDiagram().refresh();
				flushUndo = source.getConfigDiagram().setFlushSourceUndoStack(
						true);
			} else if (resultCode == 1)
				transition = new StrutsTransition(source, target, null, 0);
			return;
		case 4:
			int version = StrutsConfigEditor.getStrutsVersion();

			if (targetType != 6) {
				// A null forwardConfig means the forward has to be built through a wizard. A
				// preset one, given through setForwardConfig, is added directly.
				if (forwardConfig == null) {
					showWizard(source, target.getPath(), version);
				} else {
					editor.addActionForwardConfig(source.getActionConfig()
							.getPath(), forwardConfig);
					source.getConfigDiagram().refresh();
					flushUndo = source.getConfigDiagram().setFlushSourceUndoStack(true);
					// Setting resultCode to 0 lets undo and redo treat a preset forward like an
					// accepted wizard.
					resultCode = 0;
				}
				return;
			}
			break;
		}
		// The remaining node pairs get a plain transition from source to target.
		transition = new StrutsTransition(source, target, null, 0);
	}

	public void redo() {
		switch (sourceType) {
		case 6:
			ForwardConfig fConfig = source.getForwardConfig();
			fConfig.setPath(target.getPath());
			editor.updateGlobalForwardConfig(fConfig);

			source.getConfigDiagram().refresh();
			flushUndo = source.getConfigDiagram().setFlushSourceUndoStack(true);
			return;
		case 5:
			ActionConfig aConfig = source.getActionConfig();
			aConfig.setForward(target.getPath());
			editor.updateActionConfig(aConfig);

			source.getConfigDiagram().refresh();
			flushUndo = source.getConfigDiagram().setFlushSourceUndoStack(true);
			return;


		case 0:
		case 1:
		case 2:
		case 3:
			if (targetType != 4 && targetType != 5)
				break;
			// Replays the stored dialog choice without prompting again.
			if (resultCode == 0) {
				target.getActionConfig().setInput(source.getPath());

				if (existingInput != null) {
					StrutsActivity s = source.getConfigDiagram()
							.getStrutsActivity(existingInput, -1, false);
					s.addOutput(transition);
					target.addInput(transition);
				}
				editor.updateActionConfig(target.getActionConfig());
				
				source.getConfigDiagram().refresh();
				// The return value is not stored, so flushUndo keeps the value saved by execute.
				source.getConfigDiagram().setFlushSourceUndoStack(true);
			} else if (resultCode == 1)
				addConnection();
			return;
		case 4:
			StrutsConfigEditor.getStrutsVersion();

			if (targetType != 6) {
				if (resultCode == 0) {
					editor.addActionForwardConfig(source.getActionConfig()
							.getPath(), forwardConfig);
					source.getConfigDiagram().refresh();
					source.getConfigDiagram().setFlushSourceUndoStack(true);
				}
				return;
			}
			break;
		}
		// Reattaches the transition built by execute; for these cases undo only detached it.
		addConnection();
	}

	public StrutsActivity getSource() {
		return source;
	}

	public StrutsActivity getTarget() {
		return target;
	}

	public StrutsTransition getTransition() {
		return transition;
	}

	public void setSource(StrutsActivity source) {
		this.source = source;
		// Node type and editor are cached at set time, so later changes to the node are not seen
		// by execute, undo or redo.
		sourceType = source.getNodeType();
		editor = this.source.getConfigDiagram().getStrutsConfigEditor();
	}

	public void setTransition(StrutsTransition transition) {
		this.transition = transition;
	}

	public void setTarget(StrutsActivity target) {
		this.target = target;
		targetType = target.getNodeType();
	}

	/**
	 * Shows the <code>NewEasyStrutsWizard</code> instance which suits best
	 * the active Struts version
	 * 
	 * @param strutsActivity
	 *            activity whose action gets the new forward
	 * @param path
	 *            path the new forward points to
	 * @param version
	 *            active Struts version
	 */
	private void showWizard(final StrutsActivity strutsActivity,
			final String path, final int version) {

		Runnable longJob = new Runnable() {
			public void run() {
				NewEasyStrutsWizard newForwardWizard = null;
				// Version 2 selects the 1.2 wizard and version 1 the 1.1 wizard. Any other value
				// falls back to the 1.0 wizard.
				if (version == 2)
					newForwardWizard = new NewForwardCreationWizard1_2(
							strutsActivity.getActionConfig(), path, true);
				else if (version == 1)
					newForwardWizard = new NewForwardCreationWizard1_1(
							strutsActivity.getActionConfig(), path, true);
				else
					newForwardWizard = new NewForwardCreationWizard1_0(
							strutsActivity.getActionConfig(), path, true);

				WizardDialog dialog = new WizardDialog(Display.getDefault()
						.getActiveShell(), newForwardWizard);
				// A resultCode of 0 means the wizard finished, which undo and redo check.
				resultCode = dialog.open();
				// The wizard's result is read whatever the outcome, so forwardConfig is replaced
				// even when the wizard is cancelled.
				forwardConfig = (ForwardConfig) newForwardWizard.getResult();

				if (resultCode == 0) {
					flushUndo = source.getConfigDiagram()
							.setFlushSourceUndoStack(true);
					strutsActivity.getConfigDiagram().refresh();
				}
			}
		};

		// showWhile runs the job synchronously on the current display, so resultCode and
		// forwardConfig are set before execute returns.
		BusyIndicator.showWhile(Display.getCurrent(), longJob);
	}
}
