// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): reads the actions that plug-ins add to an
// editor through the extension point org.eclipse.wst.sse.ui.extendedEditorActions
// (<editorContribution targetID="EDITOR ID"><action id="" label="" class="an IAction" menubarPath="menu/group"
// toolbarPath="group"/></editorContribution>) and gives them to the editor's contributor.
package org.eclipse.wst.sse.ui.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.TextEditorAction;

public class ExtendedEditorActionBuilder {

	public static final String EXTENSION_POINT = "org.eclipse.wst.sse.ui.extendedEditorActions"; //$NON-NLS-1$

	/** The contributor of the actions that plug-ins add to the editor of the id; null when they add none. */
	public IExtendedContributor readActionExtensions(String editorId) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry == null)
			return null;
		List<IConfigurationElement> actions = new ArrayList<IConfigurationElement>();
		for (IConfigurationElement contribution : registry.getConfigurationElementsFor(EXTENSION_POINT)) {
			if ("editorContribution".equals(contribution.getName()) && editorId.equals(contribution.getAttribute("targetID"))) { //$NON-NLS-1$ //$NON-NLS-2$
				for (IConfigurationElement action : contribution.getChildren("action")) //$NON-NLS-1$
					actions.add(action);
			}
		}
		return actions.isEmpty() ? null : new Contributor(actions);
	}

	private static class Contributor implements IExtendedContributor {

		private final List<IAction> actions = new ArrayList<IAction>();
		private final List<String> menubarPaths = new ArrayList<String>();
		private final List<String> toolbarPaths = new ArrayList<String>();

		Contributor(List<IConfigurationElement> elements) {
			for (IConfigurationElement element : elements) {
				try {
					IAction action = (IAction) element.createExecutableExtension("class"); //$NON-NLS-1$
					if (element.getAttribute("id") != null) //$NON-NLS-1$
						action.setId(element.getAttribute("id")); //$NON-NLS-1$
					if (element.getAttribute("label") != null) //$NON-NLS-1$
						action.setText(element.getAttribute("label")); //$NON-NLS-1$
					actions.add(action);
					menubarPaths.add(element.getAttribute("menubarPath")); //$NON-NLS-1$
					toolbarPaths.add(element.getAttribute("toolbarPath")); //$NON-NLS-1$
				} catch (CoreException | ClassCastException e) {
					Platform.getLog(ExtendedEditorActionBuilder.class).log(new Status(IStatus.ERROR, element.getContributor().getName(),
							"Editor action " + element.getAttribute("id") + " cannot be made", e)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
		}

		public void contributeToMenu(IMenuManager menuManager) {
			for (int i = 0; i < actions.size(); i++) {
				String path = menubarPaths.get(i);
				if (path == null)
					continue;
				int slash = path.lastIndexOf('/');
				IMenuManager menu = slash < 0 ? menuManager : menuManager.findMenuUsingPath(path.substring(0, slash));
				if (menu != null)
					add(menu, path.substring(slash + 1), actions.get(i));
			}
		}

		public void contributeToToolBar(IToolBarManager toolBarManager) {
			for (int i = 0; i < actions.size(); i++) {
				String path = toolbarPaths.get(i);
				if (path != null)
					add(toolBarManager, path.substring(path.lastIndexOf('/') + 1), actions.get(i));
			}
		}

		/** Into the group when the manager has it, else last. */
		private static void add(IContributionManager manager, String group, IAction action) {
			if (manager.find(group) != null)
				manager.appendToGroup(group, action);
			else
				manager.add(action);
		}

		/** The extension point adds nothing to the status line. */
		public void contributeToStatusLine(IStatusLineManager statusLineManager) {
		}

		/** Text editor actions work on the editor's text editor (the editor itself or its adapter). */
		public void setActiveEditor(IEditorPart part) {
			ITextEditor textEditor = part instanceof ITextEditor ? (ITextEditor) part
					: part == null ? null : part.getAdapter(ITextEditor.class);
			for (IAction action : actions)
				if (action instanceof TextEditorAction)
					((TextEditorAction) action).setEditor(textEditor);
		}

		public void updateToolbarActions() {
			for (IAction action : actions)
				if (action instanceof IUpdate)
					((IUpdate) action).update();
		}

		public void dispose() {
			actions.clear();
			menubarPaths.clear();
			toolbarPaths.clear();
		}
	}
}
