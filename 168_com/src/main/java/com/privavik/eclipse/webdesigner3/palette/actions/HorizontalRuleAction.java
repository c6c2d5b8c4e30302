/*
 * Toolbar and palette action that inserts a horizontal rule directly through the embedded editor's
 * cmd_insertHR command, with no wizard involved. update ties the enabled state to whether the
 * editor reports that same command as available. getHtmlString and canDrag supply hr markup for
 * dragging the element in.
 */
package com.privavik.eclipse.webdesigner3.palette.actions;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.dnd.IDraggableAction;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.texteditor.IUpdate;

public class HorizontalRuleAction extends Action implements IDraggableAction, IUpdate {

	public static final String ID = "com.privavik.eclipse.webdesigner.horizontalrule"; //$NON-NLS-1$
	
	public static final String TEXT = Messages.HorizontalRuleAction_title;
	
	public static final String DESCRIPTION = Messages.HorizontalRuleAction_description;

	/**
	 * Final and set once in the constructor; run and update both go through its Mozilla editor, so
	 * a null value here fails with a NullPointerException on either call.
	 */
	private final DesignEditSystem designEditSystem;

  public HorizontalRuleAction(DesignEditSystem theDesignEditSystem) {
		setId(ID);
    setText(TEXT);
    setToolTipText(DESCRIPTION);
    setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.ruler")); //$NON-NLS-1$
		setDisabledImageDescriptor(WebDesignerImages
				.getDescriptor("button.ruler.disabled")); //$NON-NLS-1$
		this.designEditSystem = theDesignEditSystem;
	}

	public void run() {
		designEditSystem.getMozillaEditor().doCommand("cmd_insertHR"); //$NON-NLS-1$
	}

	/**
	 * Starts from an empty buffer, opens the hr element and closes its attribute list at once,
	 * because no attributes are added here.
	 */
	public String getHtmlString() {
		StringBuffer htmlBuffer = new StringBuffer();
		WizardUtil.beginHTMLElement(htmlBuffer, "hr");
		WizardUtil.closeAttrList(htmlBuffer);
		return htmlBuffer.toString();
	}

	public void update() {
		setEnabled(designEditSystem.getMozillaEditor().isCommandEnabled("cmd_insertHR")); //$NON-NLS-1$
	}

	/**
	 * Returns true unconditionally, whatever the current enabled state is.
	 */
	public boolean canDrag() {
		return true;
	}

}
