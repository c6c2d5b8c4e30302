/*
 * Action that strips hyperlinks by running the embedded editor's cmd_removeLinks command. update
 * enables the action only while the editor reports that same command as enabled, so run and update
 * always refer to one command name.
 */
package com.privavik.eclipse.webdesigner3.palette.actions;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Action that removes link.
 */
public final class RemoveLinkAction extends Action implements IUpdate {

	public static final String ID = "com.privavik.eclipse.webdesigner.removelink"; //$NON-NLS-1$
	
	public static final String ACTION_TEXT = Messages.RemoveLinkAction_title;
	
	public static final String DESCRIPTION = Messages.RemoveLinkAction_description;

	/**
	 * Final reference captured in the constructor; both run and update dereference its Mozilla
	 * editor.
	 */
	private final DesignEditSystem designEditSystem;

	public RemoveLinkAction(DesignEditSystem designEditSystem) {
		setId(ID);
		setText(ACTION_TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages
				.getDescriptor("button.remove.link")); //$NON-NLS-1$
		setDisabledImageDescriptor(WebDesignerImages
				.getDescriptor("button.remove.link.disabled")); //$NON-NLS-1$
		this.designEditSystem = designEditSystem;
	}

	public void run() {
		designEditSystem.getMozillaEditor().doCommand("cmd_removeLinks"); //$NON-NLS-1$
	}

	/**
	 * Asks the editor afresh on every call, so the enabled flag is only as current as the most
	 * recent update call.
	 */
	public void update() {
		boolean enable = designEditSystem.getMozillaEditor().isCommandEnabled("cmd_removeLinks"); //$NON-NLS-1$
		setEnabled(enable);
	}
}
