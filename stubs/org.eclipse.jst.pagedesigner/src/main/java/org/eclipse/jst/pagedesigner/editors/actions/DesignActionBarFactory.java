// Stand-in for JST's org.eclipse.jst.pagedesigner (served by no registry): makes the design view's toolbar actions; a
// style action for an element name wraps the selected range in that element.
package org.eclipse.jst.pagedesigner.editors.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jst.pagedesigner.actions.range.ChangeStyleAction;

public class DesignActionBarFactory {

	private static final DesignActionBarFactory INSTANCE = new DesignActionBarFactory();

	public static DesignActionBarFactory getInstance() {
		return INSTANCE;
	}

	/** A new style action for the element name: u, b, i, small, big (other names are their own label). */
	public IAction getStyleAction(String type) {
		String label;
		switch (type) {
		case "u": label = "Underline"; break; //$NON-NLS-1$ //$NON-NLS-2$
		case "b": label = "Bold"; break; //$NON-NLS-1$ //$NON-NLS-2$
		case "i": label = "Italic"; break; //$NON-NLS-1$ //$NON-NLS-2$
		case "small": label = "Small"; break; //$NON-NLS-1$ //$NON-NLS-2$
		case "big": label = "Big"; break; //$NON-NLS-1$ //$NON-NLS-2$
		default: label = type;
		}
		ChangeStyleAction action = new ChangeStyleAction(label, type);
		action.setToolTipText("<" + type + ">"); //$NON-NLS-1$ //$NON-NLS-2$
		return action;
	}
}
