package com.privavik.eclipse.imageeditor.palette;

import com.privavik.eclipse.imageeditor.integration.IMEInterface;
import com.jhlabs.ie.Tool;

import javax.swing.SwingUtilities;

import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.jface.action.IAction;

/**
 * A palette entry of the image editor: an image tool (picking it makes it the application's tool), or an action run
 * when picked (the tool properties).
 */
public class ImageToolPaletteEntry extends PaletteEntry {

	private final Tool tool;
	private final IAction action;

	public ImageToolPaletteEntry(Tool tool) {
		super(tool.getToolTipText(), tool.getHelpText(), null, null);
		this.tool = tool;
		this.action = null;
	}

	/** An entry for the action; with useActionText its label is the action's text. */
	public ImageToolPaletteEntry(IAction action, boolean useActionText) {
		super(useActionText ? action.getText() : "", action.getToolTipText(), action.getImageDescriptor(), action.getImageDescriptor());
		this.tool = null;
		this.action = action;
	}

	public Tool getTool() {
		return tool;
	}

	/** Makes the tool current (on the Swing thread, where the image editor works) or runs the action. */
	public void executeAction() {
		if (tool != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					IMEInterface.getDefault().getApplication().setTool(tool);
				}
			});
		} else if (action != null && action.isEnabled()) {
			action.run();
		}
	}
}
