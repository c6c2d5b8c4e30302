package com.privavik.eclipse.code.ui.welcome.view;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.ui.tutorial.model.Course;
import com.privavik.eclipse.code.ui.tutorial.model.ExternalLink;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Context menu of the search page's tutorials tree, built for the element selected when it opens:
 * "Start Tutorial" for a course, "Open Link" for an external link, nothing otherwise. The menu
 * goes with the tree.
 */
public class TutorialsTreeMenuHandler {

	public TutorialsTreeMenuHandler(TreeViewer viewer, SearchContent content) {
		MenuManager manager = new MenuManager("#TutorialsTreeMenu"); //$NON-NLS-1$
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(menu -> {
			Object element = viewer.getStructuredSelection().getFirstElement();
			if (element instanceof Course) {
				menu.add(new Action("Start Tutorial") {
					@Override
					public void run() {
						content.displayTutorial((Course) element);
					}
				});
			} else if (element instanceof ExternalLink) {
				menu.add(new Action("Open Link") {
					@Override
					public void run() {
						PlatformUIUtil.openLink(((ExternalLink) element).getUrl());
					}
				});
			}
		});
		viewer.getTree().setMenu(manager.createContextMenu(viewer.getTree()));
		viewer.getTree().addDisposeListener(e -> manager.dispose());
	}
}
