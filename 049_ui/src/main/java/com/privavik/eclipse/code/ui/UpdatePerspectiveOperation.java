/*
 * Moves views into named part stacks of the page's current perspective. run reaches the e4 model
 * through the internal WorkbenchPage. For each location with a view list, it finds the stack whose
 * element id matches the location string and opens each view there. Views already open on the page
 * are left where they are.
 */
package com.privavik.eclipse.code.ui;

import java.util.List;
import java.util.Map;

import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainer;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainerElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.WorkbenchPage;

public class UpdatePerspectiveOperation {

	public static enum ViewLocation {
		TOP_LEFT("topleft"), TOP_RIGHT("topright"), BOTTOM("bottom");

		private final String location;

		ViewLocation(String location) {
			this.location = location;
		}

		public String getLocation() {
			return location;
		}
	}

	/**
	 * Each key's location string is matched against stack element ids such as "topleft"; a null
	 * list for a key is skipped.
	 */
	private Map<ViewLocation, List<String>> views;

	private IWorkbenchPage page;

	public UpdatePerspectiveOperation(IWorkbenchPage page, Map<ViewLocation, List<String>> views) {
		this.page = page;
		this.views = views;
	}

	public void run() {
		WorkbenchPage wp = (WorkbenchPage) page;
		MPerspective perspective = wp.getCurrentPerspective();
		updatePerspective(perspective, wp);
	}

	private void updatePerspective(MPerspective perspective, WorkbenchPage wp) {
		for (ViewLocation location : views.keySet()) {
			if (views.get(location) == null) {
				continue;
			}

			// This is null when the perspective has no matching stack; the views are then still
			// opened in their default place.
			MPartStack partStack = locatePartStack(perspective, location.getLocation());
			for (String viewId : views.get(location)) {
				showView(viewId, partStack, perspective, wp);
			}

		}

	}

	private void showView(String id, MPartStack stack, MPerspective perspective, WorkbenchPage wp) {
		try {
			if (wp.findView(id) != null) {
				return;
			}
			IViewPart view = wp.showView(id);

			// Lets the display process one pending event before the part is looked up and moved.
			Display.getDefault().readAndDispatch();
			if (stack == null) {
				return;
			}

			MPart mView = wp.findPart(view);
			// Reparents the part's shared reference into the target stack, then calls showView
			// again so the view is shown from its new place.
			mView.getCurSharedRef().setParent((MElementContainer) stack);

			wp.showView(id);

		} catch (PartInitException e) {
			CodeUI.getDefault().log(e.getStatus());
		}
	}

	/**
	 * Finds the part stack with the given element id, searching nested sash containers.
	 */
	private MPartStack locatePartStack(MElementContainer<MPartSashContainerElement> cont, String id) {
		// The search is depth-first: a match inside a nested sash container wins over later
		// siblings, and elements that are neither sashes nor stacks are skipped.
		for (MUIElement element : cont.getChildren()) {
			if (element instanceof MPartSashContainer) {
				MPartStack res = locatePartStack((MPartSashContainer) element, id);
				if (res != null) {
					return res;
				}
			} else if (element instanceof MPartStack) {
				if (id.equalsIgnoreCase(element.getElementId())) {
					return (MPartStack) element;
				}
			} else {
				continue;
			}
		}

		return null;
	}
}
