/*
 * Contributes actions to the REST explorer navigator: open in source, copy, an optional action
 * loaded from another bundle, and flat or tree presentation toggles. init builds the actions only
 * when the viewer sits in a workbench part; otherwise every field stays null, which is why
 * fillActionBars, fillContextMenu and addAction check for null. The presentation actions are
 * connected to the REST content provider found among the navigator's root content extensions. They
 * appear on the view toolbar only for the classes view input.
 */
package com.privavik.eclipse.rest.ui.explorer;

import com.privavik.eclipse.rest.internal.RestProject;
import com.privavik.eclipse.rest.ui.RestUiPlugin;
import com.privavik.eclipse.rest.ui.actions.AbstractRestExplorerAction;
import com.privavik.eclipse.rest.ui.actions.CopyAction;
import com.privavik.eclipse.rest.ui.actions.FlatLookAction;
import com.privavik.eclipse.rest.ui.actions.ShowInSourceAction;
import com.privavik.eclipse.rest.ui.actions.TreeLookAction;

import java.lang.reflect.Constructor;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.internal.navigator.extensions.SafeDelegateTreeContentProvider;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;
import org.eclipse.ui.navigator.INavigatorContentExtension;
import org.osgi.framework.Bundle;

@SuppressWarnings({ "unchecked", "restriction", })
public class RESTProjectsActionProvider extends CommonActionProvider {

	private ShowInSourceAction openAction;
	private CopyAction copyAction;
	private AbstractRestExplorerAction openInRestInspectAction;
	private FlatLookAction flatLookAction;
	private TreeLookAction treeLookAction;

	public RESTProjectsActionProvider() {
	}

	@Override
	public void init(ICommonActionExtensionSite aSite) {
		super.init(aSite);
		ICommonViewerSite site = aSite.getViewSite();
		if (site instanceof ICommonViewerWorkbenchSite) {
			IWorkbenchPage page = ((ICommonViewerWorkbenchSite) site).getPage();
			ISelectionProvider selectionProvider = site.getSelectionProvider();
			openAction = new ShowInSourceAction(page, selectionProvider);
			copyAction = new CopyAction(selectionProvider);
			openInRestInspectAction = createOpenInRestInspectAction(selectionProvider);
			flatLookAction = new FlatLookAction((TreeViewer) aSite.getStructuredViewer());
            treeLookAction = new TreeLookAction((TreeViewer) aSite.getStructuredViewer());
		    // A RestProject for the workspace project named "test" is built only to ask the
		    // content service which extensions would supply content for a REST project root.
		    // Wrapped providers are unwrapped before the check for RESTProjectContentProvider.
		    Set<?extends INavigatorContentExtension> providers = ((NavigatorContentService)aSite.getContentService()).findRootContentExtensions(new RestProject(
                    ResourcesPlugin.getWorkspace().getRoot().getProject("test")));
		    for (INavigatorContentExtension ext : providers) {
		        ITreeContentProvider content = ext.getContentProvider();
		        if (content instanceof SafeDelegateTreeContentProvider)
		            content = ((SafeDelegateTreeContentProvider) content).getDelegateContentProvider();
		        if (content instanceof RESTProjectContentProvider) {
		            flatLookAction.setContentProvider((RESTProjectContentProvider) content);
		            treeLookAction.setContentProvider((RESTProjectContentProvider) content);
		        }
		    }
		    // Toolbar buttons are added only when the viewer's input is a RESTClassesViewInput; in
		    // other views the presentation actions are reachable only through the context menu.
		    if (aSite.getStructuredViewer().getInput() instanceof RESTClassesViewInput) {
		        IActionBars ab = ((ICommonViewerWorkbenchSite) site).getActionBars();
		        ab.getToolBarManager().add(new Separator());
		        ab.getToolBarManager().add(flatLookAction);
                ab.getToolBarManager().add(treeLookAction);
		    }
		}
	}

	public void fillActionBars(IActionBars actionBars) {
		super.fillActionBars(actionBars);

		// Global open and copy handlers are registered only when the action is enabled at the
		// moment the bars are filled.
		if (openAction != null && openAction.isEnabled()) {
			actionBars.setGlobalActionHandler(
					ICommonActionConstants.OPEN, openAction);
		}
		if (copyAction != null && copyAction.isEnabled()) {
			actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(),
					copyAction);
		}
		if (openInRestInspectAction != null) {
			openInRestInspectAction.isEnabled();
		}
	}

	public void fillContextMenu(IMenuManager menu) {
		super.fillContextMenu(menu);

		// Groups are added in the order main, presentation, edit, misc, and other menu
		// contributions can target these group names.
		menu.add(new GroupMarker("main"));

		addAction(menu, openAction);
		if (openInRestInspectAction != null)
			addAction(menu, openInRestInspectAction);
		menu.add(new Separator("presentation"));
		// flatLookAction and treeLookAction are created together in init, so checking one covers
		// both.
		if (flatLookAction != null) {
			MenuManager sub = new MenuManager("Services Presentation");
			sub.add(flatLookAction);
			sub.add(treeLookAction);
			menu.add(sub);
		}
		menu.add(new Separator("edit"));
		addAction(menu, copyAction);
		menu.add(new Separator("misc"));
	}

	// Skips actions that were never created or that report themselves as not visible.
	private void addAction(IMenuManager menu, AbstractRestExplorerAction action) {
		if (action != null && action.isVisible()) {
			menu.add(action);
		}
	}

	// Loads the action class by name from an optional bundle and calls its constructor taking an
	// ISelectionProvider, so this bundle needs no compile-time dependency on it. Returns null when
	// the bundle isn't installed. It also returns null, after logging the exception, when loading,
	// the constructor lookup, instantiation or the cast fails.
	private AbstractRestExplorerAction createOpenInRestInspectAction(
			ISelectionProvider selectionProvider) {
		Bundle b = Platform.getBundle("com.privavik.eclipse.restinspect");
		if (b == null) {
			return null;
		}
		try {
			Class<?> actionClass = b
					.loadClass("com.privavik.eclipse.restinspect.ui.actions.OpenInRestInspectAction");
			Constructor<?> cons = actionClass
					.getConstructor(ISelectionProvider.class);
			return ((AbstractRestExplorerAction) cons
					.newInstance(selectionProvider));
		} catch (Exception e) {
			// log unexpected exception
			RestUiPlugin.getDefault().log(e);
			return null;
		}
	}
}
