/*
 * Builds the toolbar actions for the call hierarchy view. A checkbox action per call mode passes
 * its mode to the view when run, and a refresh action asks the view to reload.
 */
package com.privavik.eclipse.lsp4e.operations.callHierarchy;

import org.eclipse.lsp4e.ui.LSPImages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.Action;

final class LSCallHierarchyActions {

	static class ToggleCallModeAction extends Action {

		private LSCallHierarchyView view;
		private int mode;

		/**
		 * Mode 0 labels the action as the caller hierarchy and mode 1 as the callee hierarchy. Any
		 * other value fails the assertion, and since that happens before the view and mode are
		 * stored, the object is never completed.
		 */
		public ToggleCallModeAction(LSCallHierarchyView view, int mode) {
			super("", AS_CHECK_BOX); //$NON-NLS-1$
			switch (mode) {
			case 0:
				setText("&Caller Hierarchy");//$NON-NLS-1$
				setDescription("Show the Caller Hierarchy");//$NON-NLS-1$
				setToolTipText("Show Caller Hierarchy");//$NON-NLS-1$
				setImageDescriptor(LSPImages.getImageDescriptor("IMG_CALLERS_CO")); //$NON-NLS-1$
				break;
			case 1:
				setText("C&allee Hierarchy"); //$NON-NLS-1$
				setDescription("Show the Callee Hierarchy"); //$NON-NLS-1$
				setToolTipText("Show Callee Hierarchy"); //$NON-NLS-1$
				setImageDescriptor(LSPImages.getImageDescriptor("IMG_CALLEES_CO")); //$NON-NLS-1$
				break;
			default:
				Assert.isTrue(false);
				break;
			}
			this.view = view;
			this.mode = mode;
		}

		public int getMode() {
			return mode;
		}

		public void run() {
			view.setCallMode(mode);
		}
	}

	static class RefreshViewAction extends Action {
		private LSCallHierarchyView view;

		public RefreshViewAction(LSCallHierarchyView part) {
			view = part;
			setText("Re&fresh View"); //$NON-NLS-1$
			setToolTipText("Refresh View"); //$NON-NLS-1$
			setImageDescriptor(LSPImages.getImageDescriptor("IMG_REFRESH_CO")); //$NON-NLS-1$
			// The action starts disabled, so it cannot be triggered from the UI until
			// setEnabled(true) is called on it.
			setEnabled(false);
		}

		public void run() {
			view.refresh();
		}
	}
}
