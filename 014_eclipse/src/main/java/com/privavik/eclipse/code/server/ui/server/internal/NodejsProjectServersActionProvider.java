/*
 * Supplies toolbar, open and context-menu contributions for the Node.js project servers tree in a
 * Common Navigator view that it shares with the WTP server contributions. init wires everything up
 * only when the site is a workbench site and the viewer is a CommonViewer. Opening a server edits
 * it, and the start, stop and edit actions are built once over the site's selection provider. On
 * each fill, isWTPSelection decides which side owns the toolbar and menu: either WTP items stay
 * and ours are removed, or WTP start actions are stripped and ours are added.
 */
package com.privavik.eclipse.code.server.ui.server.internal;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.server.CodeServerCore;
import com.privavik.eclipse.code.server.ui.server.NodejsProjectServersUIManager;
import com.privavik.eclipse.code.server.ui.server.internal.action.AbstractServerAction;
import com.privavik.eclipse.code.server.ui.server.internal.action.EditServerAction;
import com.privavik.eclipse.code.server.ui.server.internal.action.StartServerAction;
import com.privavik.eclipse.code.server.ui.server.internal.action.StopServerAction;

import java.util.ArrayList;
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

public class NodejsProjectServersActionProvider extends CommonActionProvider {

	/**
	 * Built in makeActions; fillActionBars and the menu fillers rely on init having created them.
	 */
	private List<AbstractServerAction> globalEditActions;
	private List<AbstractServerAction> ctrlActions;
	private List<AbstractServerAction> editConfigActions;

	public NodejsProjectServersActionProvider() {
		super();
	}

	@Override
	public void init(ICommonActionExtensionSite aSite) {
		super.init(aSite);
		ICommonViewerSite site = aSite.getViewSite();
		if (site instanceof ICommonViewerWorkbenchSite) {
			StructuredViewer v = aSite.getStructuredViewer();
			if (v instanceof CommonViewer) {
				CommonViewer cv = (CommonViewer) v;
				ICommonViewerWorkbenchSite wsSite = (ICommonViewerWorkbenchSite) site;
				addListeners(cv);
				makeActions(cv, wsSite.getSelectionProvider());
			}
		}
	}

	/**
	 * Only an INodejsProjectServer as the first selected element is opened, in run mode; any
	 * exception is logged rather than passed to the viewer.
	 */
	private void addListeners(CommonViewer tableViewer) {
		tableViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				try {
					IStructuredSelection sel = (IStructuredSelection) event
							.getSelection();
					Object data = sel.getFirstElement();
					if (!(data instanceof INodejsProjectServer)) {
						return;
					}
					INodejsProjectServer server = (INodejsProjectServer) data;
					NodejsProjectServersUIManager.editNodejsServer(server, event.getViewer().getControl().getShell(), ILaunchManager.RUN_MODE);
				} catch (Exception e) {
					CodeServerCore.getDefault().log(e);
				}
			}
		});
	}

	private void makeActions(CommonViewer tableViewer, ISelectionProvider provider) {
		// All actions share the tree's shell and the site's selection provider, so they act on
		// whatever the view currently selects.
		Shell shell = tableViewer.getTree().getShell();

		globalEditActions = new ArrayList<>();

		ctrlActions = new ArrayList<>();
		ctrlActions.add(new StartServerAction(shell, provider, ILaunchManager.RUN_MODE));
		ctrlActions.add(new StopServerAction(shell, provider));

		editConfigActions = new ArrayList<>();
		editConfigActions.add(new EditServerAction(shell, provider));
	}
	
	private IStructuredSelection getSelection() {
		ICommonViewerSite site = getActionSite().getViewSite();
		// The cast relies on init having accepted only ICommonViewerWorkbenchSite sites.
		ICommonViewerWorkbenchSite wsSite = (ICommonViewerWorkbenchSite) site;
		return (IStructuredSelection) wsSite.getSelectionProvider().getSelection();
	}

	@Override
	public void fillActionBars(IActionBars actionBars) {
		// True means the selection belongs to WTP or is empty; our control actions then leave the
		// toolbar and WTP's stay.
		boolean leaveWTPactions = isWTPSelection();
		/*
		 * Toolbar
		 */
		IContributionManager cm = actionBars.getToolBarManager();
		IContributionItem cis[] = cm.getItems();
		if (leaveWTPactions) {
			for (IContributionItem item : cis) {
				if (item instanceof ActionContributionItem) {
					ActionContributionItem aci = (ActionContributionItem) item;
					if (ctrlActions.contains(aci.getAction())) {
						cm.remove(item);
					}
				}
			}
		} else {

			/*
			 * remove WTP actions from toolbar and gather the remaining
			 * actions so our control actions are not added twice.
			 */
			List<IAction> existingActions = new ArrayList<>();
			for (IContributionItem item : cis) {
				if (item instanceof ActionContributionItem) {
					ActionContributionItem aci = (ActionContributionItem) item;
					IAction action = aci.getAction();
					String def = action.getActionDefinitionId();
					// Removes WTP's StartAction and any action whose definition id lies in the
					// org.eclipse.wst.server namespace, unless it is one of ours; every kept
					// action is remembered in existingActions.
					if (action instanceof StartAction || (def != null && def.startsWith("org.eclipse.wst.server.") && !ctrlActions.contains(action))) {
						cm.remove(item);
					} else {
						existingActions.add(aci.getAction());
					}
				}
			}

			// Each of our actions calls updateGlobalActionHandler on the action bars before the
			// toolbar items are added.
			for (AbstractServerAction a : globalEditActions) {
				a.updateGlobalActionHandler(actionBars);
			}

			for (AbstractServerAction a : ctrlActions) {
				a.updateGlobalActionHandler(actionBars);
			}

			// Adds only control actions missing from the toolbar, so repeated fills do not add
			// duplicates.
			for (IAction action : ctrlActions) {
				if (!existingActions.contains(action))
					cm.add(action);
			}
		}

		actionBars.updateActionBars();
	}

	/**
	 * An empty selection counts as WTP's, as does any selection holding at least one IServer,
	 * ModuleServer or workspace root, even alongside Node.js elements. Example: a WTP server plus
	 * a Node.js project server returns true.
	 */
	private boolean isWTPSelection() {
		IStructuredSelection selection = getSelection();
		if (selection.isEmpty())
			return true;
		for (Object o : selection.toArray()) {
			if (o instanceof IServer || o instanceof ModuleServer || o instanceof IWorkspaceRoot)
				return true;
		}
		return false;
	}

	@Override
	public void fillContextMenu(IMenuManager menu) {
		// WTP selections keep WTP's menu untouched. Otherwise removeAll drops every earlier
		// contribution, and the first selected element picks the menu: servers get control, edit
		// and config sections, projects get control actions, and the root node gets the New Server
		// submenu.
		if (isWTPSelection())
			return;
		IStructuredSelection selection = getSelection();
		Object o = selection.getFirstElement();
		// Clear previous menu contributions
		menu.removeAll();

		if (o instanceof INodejsProjectServer) {
			fillNodejsProjectServerMenu(menu);
		} else if (o instanceof INodejsProject) {
			fillNodejsProjectMenu(menu);
		} else if (o instanceof NodejsProjectServersContentProvider){
			fillNodejsProjectServersNode(menu);
		} else if (o instanceof String && NodejsProjectServersContentProvider.NODE == o){
			fillNodejsProjectServersNode(menu);
		}	

	}
	
	private void fillNodejsProjectServersNode(IMenuManager menu) {
		// The New submenu reuses WTP's menu id, labels and new-server wizard action.
		MenuManager newMenu = new MenuManager(Messages.actionNew, "org.eclipse.wst.server.ui.internal.cnf.newMenuId");
		IAction newServerAction = new NewServerWizardAction();
		newServerAction.setText(Messages.actionNewServer);
		newMenu.add(newServerAction);	
		menu.add(newMenu);
		
		// The additions and additions-end groups give other contributors a place in this menu.
		menu.add(new Separator("additions"));
		menu.add(new Separator("additions-end"));
	}

	private void fillNodejsProjectMenu(IMenuManager menu) {
		menu.add(invisibleSeparator("org.eclipse.wst.server.ui.internal.cnf.controlServerSectionStart"));
		for (Action a : ctrlActions) {
			menu.add(a);
		}
		menu.add(invisibleSeparator("org.eclipse.wst.server.ui.internal.cnf.controlServerSectionEnd"));
		menu.add(new Separator("additions"));
		menu.add(new Separator("additions-end"));
	}

	private void fillNodejsProjectServerMenu(IMenuManager menu) {
		menu.add(invisibleSeparator("org.eclipse.wst.server.ui.internal.cnf.controlServerSectionStart"));
		for (Action a : ctrlActions) {
			menu.add(a);
		}
		menu.add(invisibleSeparator("org.eclipse.wst.server.ui.internal.cnf.controlServerSectionEnd"));
		menu.add(new Separator());
		menu.add(invisibleSeparator("org.eclipse.wst.server.ui.internal.cnf.editSectionStart"));
		for (Action a : globalEditActions) {
			menu.add(a);
		}
		menu.add(invisibleSeparator("org.eclipse.wst.server.ui.internal.cnf.editSectionEnd"));
		menu.add(new Separator("additions"));
		menu.add(new Separator("additions-end"));
		for (Action a : editConfigActions) {
			menu.add(a);
		}
	}
	
	/**
	 * Hidden named separators act as group markers with the ids WTP uses, so contributions aimed
	 * at those sections still find them.
	 */
	private Separator invisibleSeparator(String s) {
		Separator sep = new Separator(s);
		sep.setVisible(false);
		return sep;
	}

}
