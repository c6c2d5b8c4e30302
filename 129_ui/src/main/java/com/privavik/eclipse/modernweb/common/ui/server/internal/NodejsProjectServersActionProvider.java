/*
 * Supplies the toolbar buttons, context menu entries and open handling for Node.js project servers
 * in a Common Navigator tree that also shows WTP servers. The action lists are built once in init,
 * and the fill methods then use them each time the selection changes. When the selection holds WTP
 * objects (or is empty), the provider leaves the WTP contributions alone and takes its own toolbar
 * buttons out. Otherwise it removes the WTP server toolbar buttons, binds its own global handlers
 * and rebuilds the context menu around the first selected element.
 */
package com.privavik.eclipse.modernweb.common.ui.server.internal;

import com.privavik.eclipse.modernweb.common.core.ModernWebCorePlugin;
import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;
import com.privavik.eclipse.modernweb.common.ui.server.NodejsProjectServersUIManager;
import com.privavik.eclipse.modernweb.common.ui.server.internal.action.AbstractServerAction;
import com.privavik.eclipse.modernweb.common.ui.server.internal.action.DeleteServerAction;
import com.privavik.eclipse.modernweb.common.ui.server.internal.action.EditServerAction;
import com.privavik.eclipse.modernweb.common.ui.server.internal.action.OpenBrowserAction;
import com.privavik.eclipse.modernweb.common.ui.server.internal.action.StartServerAction;
import com.privavik.eclipse.modernweb.common.ui.server.internal.action.StopServerAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.ui.internal.Messages;
import org.eclipse.wst.server.ui.internal.actions.NewServerWizardAction;
import org.eclipse.wst.server.ui.internal.view.servers.ModuleServer;
import org.eclipse.wst.server.ui.internal.view.servers.StartAction;

public class NodejsProjectServersActionProvider extends CommonActionProvider
{
	/**
	 * Holds the delete action, whose global handler is bound in fillActionBars and which is placed
	 * in the edit section of the server menu.
	 */
	private List<AbstractServerAction> globalEditActions;
	/**
	 * Holds the debug-mode browser action first and the run-mode one second; the order matters
	 * because only the first goes to the toolbar.
	 */
	private List<AbstractServerAction> browserActions;
	/**
	 * Holds the run-mode start action and the stop action, shown in both the toolbar and the
	 * project and server menus.
	 */
	private List<AbstractServerAction> ctrlActions;
	/**
	 * Holds the edit action, added at the very end of the server context menu, after the additions
	 * groups.
	 */
	private List<AbstractServerAction> editConfigActions;

	public void init(ICommonActionExtensionSite aSite)
	{
		super.init(aSite);
		ICommonViewerSite site = aSite.getViewSite();
		// Listeners and actions are created only for a workbench site with a CommonViewer; in any
		// other case the action lists stay unset.
		if (site instanceof ICommonViewerWorkbenchSite)
		{
			StructuredViewer v = aSite.getStructuredViewer();
			if (v instanceof CommonViewer)
			{
				CommonViewer cv = (CommonViewer) v;
				ICommonViewerWorkbenchSite wsSite = (ICommonViewerWorkbenchSite) site;
				addListeners(cv);
				makeActions(cv, wsSite.getSelectionProvider());
			}
		}
	}

	private void addListeners(CommonViewer tableViewer)
	{
		// Opening (for example double-clicking) a Node.js server element opens its editor in run
		// mode; any other element is ignored, and exceptions are logged rather than passed to the
		// viewer.
		tableViewer.addOpenListener(new IOpenListener()
		{

			@Override
			public void open(OpenEvent event)
			{
				try
				{
					IStructuredSelection sel = (IStructuredSelection) event.getSelection();
					Object data = sel.getFirstElement();
					if (!(data instanceof INodejsProjectServer))
						return;
					INodejsProjectServer server = (INodejsProjectServer)data;
					NodejsProjectServersUIManager.editNodejsServer(server, 
							event.getViewer().getControl().getShell(),
							ILaunchManager.RUN_MODE);
				}
				catch (Exception e)
				{
					ModernWebCorePlugin.getDefault().log(e);
				}
			}
		});
	}

	private void makeActions(CommonViewer tableViewer, ISelectionProvider provider)
	{
		// Every action shares the tree's shell for dialogs and reads its targets from the same
		// selection provider.
		Shell shell = tableViewer.getTree().getShell();
		globalEditActions = new ArrayList<AbstractServerAction>();
		globalEditActions.add(new DeleteServerAction(shell, provider));
		ctrlActions = new ArrayList<AbstractServerAction>();
		ctrlActions.add(new StartServerAction(shell, provider, ILaunchManager.RUN_MODE));
		ctrlActions.add(new StopServerAction(shell, provider));
		editConfigActions = new ArrayList<AbstractServerAction>();
		editConfigActions.add(new EditServerAction(shell, provider));
		browserActions = new ArrayList<AbstractServerAction>();
		browserActions.add(new OpenBrowserAction(shell, provider, ILaunchManager.DEBUG_MODE));
		browserActions.add(new OpenBrowserAction(shell, provider, ILaunchManager.RUN_MODE));
	}

	/**
	 * Assumes the view site is an ICommonViewerWorkbenchSite, the case that init checks before
	 * creating the actions.
	 */
	private IStructuredSelection getSelection()
	{
		ICommonViewerSite site = getActionSite().getViewSite();
		ICommonViewerWorkbenchSite wsSite = (ICommonViewerWorkbenchSite) site;
		return (IStructuredSelection) wsSite.getSelectionProvider().getSelection();
	}

	/**
	 * Runs on each selection change, so it must undo its own earlier additions when the selection
	 * switches back to WTP objects.
	 */
	public void fillActionBars(IActionBars actionBars)
	{
		boolean leaveWTPactions = isWTPSelection();
		IContributionManager cm = actionBars.getToolBarManager();
		IContributionItem[] cis = cm.getItems();

		// Only this provider's control and browser actions are removed here; the delete and
		// stop/start global handlers bound earlier are not unbound.
		if (leaveWTPactions)
		{
			// remove added actions
			for (IContributionItem item : cis)
			{
				if (item instanceof ActionContributionItem)
				{
					ActionContributionItem aci = (ActionContributionItem) item;
					if (ctrlActions.contains(aci.getAction()) || browserActions.contains(aci.getAction()))
						cm.remove(item);
				}
			}
		}
		else
		{
			// remove default actions but save existing actions
			List<IAction> existingActions = new ArrayList<IAction>();
			for (IContributionItem item : cis)
			{
				if (item instanceof ActionContributionItem)
				{
					ActionContributionItem aci = (ActionContributionItem) item;
					IAction action = aci.getAction();
					String def = action.getActionDefinitionId();
					// By operator precedence, any StartAction is removed unconditionally, while
					// other items are removed only when their definition id is in the WTP server
					// namespace and they are not one of this provider's control actions.
					if (action instanceof StartAction || def != null && def.startsWith("org.eclipse.wst.server.")
							&& !ctrlActions.contains(action))
						cm.remove(item);
					else
						existingActions.add(aci.getAction());
				}
			}
			// bind global actions
			for (AbstractServerAction a : globalEditActions)
				a.updateGlobalActionHandler(actionBars);
			for (AbstractServerAction a : ctrlActions)
				a.updateGlobalActionHandler(actionBars);
			// add custom actions
			for (IAction action : ctrlActions)
				if (!existingActions.contains(action))
					cm.add(action);
			// only the first browser action goes to the toolbar
			Iterator<AbstractServerAction> iterator = browserActions.iterator();
			if (iterator.hasNext())
			{
				IAction action = iterator.next();
				if (!existingActions.contains(action))
					cm.add(action);
			}
		}
		// Without this refresh the toolbar would not show the removals and additions made above.
		actionBars.updateActionBars();
	}

	/**
	 * An empty selection counts as WTP, and so does a selection where even one element is a WTP
	 * server, a module under a server or the workspace root; for example, a Node.js server
	 * selected together with an IServer gives true.
	 */
	private boolean isWTPSelection()
	{
		IStructuredSelection selection = getSelection();
		if (selection.isEmpty())
			return true;
		for (Object o : selection.toArray())
		{
			if (o instanceof IServer || o instanceof ModuleServer || o instanceof IWorkspaceRoot)
				return true;
		}
		return false;
	}

	public void fillContextMenu(IMenuManager menu)
	{
		// For WTP selections the menu built by other providers is left untouched.
		if (isWTPSelection())
			return;
		IStructuredSelection selection = getSelection();
		Object o = selection.getFirstElement();
		// The menu is cleared before only the first element's type picks the content, so for any
		// other element type it ends up empty.
		menu.removeAll();
		if (o instanceof INodejsProjectServer)
			fillNodejsProjectServerMenu(menu);
		else if (o instanceof INodejsProject)
			fillNodejsProjectMenu(menu);
		else if (o instanceof NodejsProjectServersNode)
			fillNodejsProjectServersNode(menu);
	}
	
	private void fillNodejsProjectServersNode(IMenuManager menu)
	{
		// Offers the standard WTP new-server wizard under a New submenu for the server type node.
		MenuManager newMenu = new MenuManager(Messages.actionNew, "org.eclipse.wst.server.ui.internal.cnf.newMenuId");
		IAction newServerAction = new NewServerWizardAction();
		newServerAction.setText(Messages.actionNewServer);
		newMenu.add(newServerAction);
		menu.add(newMenu);
		// The named additions groups give other contributions a place to insert their items.
		menu.add(new Separator("additions"));
		menu.add(new Separator("additions-end"));
	}

	private void fillNodejsProjectMenu(IMenuManager menu)
	{
		menu.add(invisibleSeparator("org.eclipse.wst.server.ui.internal.cnf.controlServerSectionStart"));
		for (Action a : ctrlActions)
			menu.add(a);
		menu.add(invisibleSeparator("org.eclipse.wst.server.ui.internal.cnf.controlServerSectionEnd"));
		menu.add(new Separator("additions"));
		menu.add(new Separator("additions-end"));
	}

	/**
	 * Sections run control actions, browser actions, then the delete action, each bounded by named
	 * markers so contributions that target those ids land in the right spot.
	 */
	private void fillNodejsProjectServerMenu(IMenuManager menu)
	{
		menu.add(invisibleSeparator("org.eclipse.wst.server.ui.internal.cnf.controlServerSectionStart"));
		for (Action a : ctrlActions)
			menu.add(a);
		menu.add(invisibleSeparator("org.eclipse.wst.server.ui.internal.cnf.controlServerSectionEnd"));
		menu.add(new Separator());
		for (Action a : browserActions)
			menu.add(a);
		menu.add(new Separator());
		menu.add(invisibleSeparator("org.eclipse.wst.server.ui.internal.cnf.editSectionStart"));
		for (Action a : globalEditActions)
			menu.add(a);
		menu.add(invisibleSeparator("org.eclipse.wst.server.ui.internal.cnf.editSectionEnd"));
		menu.add(new Separator("additions"));
		menu.add(new Separator("additions-end"));
		for (Action a : editConfigActions)
			menu.add(a);
	}

	/**
	 * A hidden separator still carries its id as a group marker, so it places items without
	 * drawing a line.
	 */
	private Separator invisibleSeparator(String s)
	{
		Separator sep = new Separator(s);
		sep.setVisible(false);
		return sep;
	}

}
