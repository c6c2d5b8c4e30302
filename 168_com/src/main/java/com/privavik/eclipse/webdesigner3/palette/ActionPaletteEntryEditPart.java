package com.privavik.eclipse.webdesigner3.palette;

import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.editparts.PaletteEditPart;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;

/**
 * The palette item of an ActionPaletteEntry. While it is active it follows its action: a change of
 * the action's enablement or image shows at once (a disabled action shows its greyed icon).
 */
public class ActionPaletteEntryEditPart extends PaletteEditPart {

	private final IPropertyChangeListener actionListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			String property = event.getProperty();
			if (IAction.ENABLED.equals(property) || IAction.IMAGE.equals(property)) {
				// Actions may change state from a non-UI thread (the synchronization job).
				Display display = Display.getDefault();
				if (display.getThread() == Thread.currentThread()) {
					refreshVisuals();
				} else {
					display.asyncExec(new Runnable() {
						public void run() {
							if (isActive())
								refreshVisuals();
						}
					});
				}
			}
		}
	};

	public ActionPaletteEntryEditPart(PaletteEntry model) {
		super(model);
	}

	private ActionPaletteEntry getActionEntry() {
		return (ActionPaletteEntry) getModel();
	}

	public void activate() {
		super.activate();
		getActionEntry().addActionListener(actionListener);
	}

	public void deactivate() {
		getActionEntry().removeActionListener(actionListener);
		super.deactivate();
	}
}
