/*
 * Shows enabled application servers in a JFace tree, with each server's deployments under it and
 * EAR module deployments grouped under their EAR deployment. The content provider gets each
 * server's deployments from DeploymentManager and records EAR-to-module lists in the shared
 * earModules map. hasChildren and getChildren read that map for a Deployment, so a server's
 * children must be fetched before its EAR nodes can expand. Registry events, deployment events and
 * changes under matching instance-scope preference nodes all post refreshes through the display
 * queue. The label provider fills up to four columns: name, state, launch mode or packaging, and
 * deployment path.
 */
package com.privavik.eclipse.ast.deploy.core.ui;

import com.privavik.eclipse.ast.deploy.core.Deployment;
import com.privavik.eclipse.ast.deploy.core.DeploymentCore;
import com.privavik.eclipse.ast.deploy.core.DeploymentManager;
import com.privavik.eclipse.ast.deploy.core.EARDeployment;
import com.privavik.eclipse.ast.deploy.core.IAppServer4;
import com.privavik.eclipse.ast.deploy.core.IDeploymentListener;
import com.privavik.eclipse.ast.deploy.core.Messages;
import com.privavik.eclipse.ast.deploy.core.ModuleDeployment;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.easie.core.AppServer;
import com.privavik.eclipse.easie.core.CustomDeploymentServer;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.IAppServerRegistry;
import com.privavik.eclipse.easie.core.IAppServerRegistryListener;
import com.privavik.eclipse.easie.core.IRemoteAppServer;
import com.privavik.eclipse.easie.core.IRuntimeLauncher;
import com.privavik.eclipse.j2eedt.core.IEARProject;
import com.privavik.eclipse.j2eedt.core.IEJBProject;
import com.privavik.eclipse.j2eedt.core.IJ2EEProject;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;

import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.preferences.PreferencesService;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class ServerTreeViewer extends TreeViewer {

	/**
	 * Compared with the names of instance-scope preference nodes when the change listener is added
	 * and removed.
	 */
	private static final String PRIVAVIK_PREFIX = "com.privavik";	//$NON-NLS-1$
	/**
	 * One shared instance, so removePreferenceChangeListener can detach exactly what
	 * addPreferenceChangeListener attached; any change refreshes the whole tree.
	 */
	private IEclipsePreferences.IPreferenceChangeListener preferenceChangeListener = new IEclipsePreferences.IPreferenceChangeListener() {
		public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
			postRefresh();
		}
	};

	/**
	 * Answers tree queries from the registry and DeploymentManager, and reacts to registry and
	 * deployment events by posting refreshes.
	 */
	public class ServerTreeContentProvider implements ITreeContentProvider, IAppServerRegistryListener, IDeploymentListener {
		/**
		 * Holds the current input, set in inputChanged.
		 */
		private IAppServerRegistry registry;
		
		public boolean hasChildren(Object element) {
			// For a Deployment the answer comes only from earModules, which getDeploymentChildren
			// fills, so an EAR reports no children until its server's children have been computed.
			boolean hasChildren = false;
			if (element instanceof IAppServer)
				hasChildren = DeploymentManager.getDefault().serverHasDeployments((IAppServer) element);
			else if (element instanceof Deployment) {
				List earModules = (List) ServerTreeViewer.this.earModules.get(element);
				hasChildren = earModules != null && !earModules.isEmpty();
			}
			return hasChildren;
		}

		public Object[] getChildren(Object parentElement) {
			// Stays null for unhandled element types and for a Deployment with no recorded
			// modules.
			Object[] children = null;
			if (parentElement instanceof IAppServerRegistry) 
				children = enabledServerElements((IAppServerRegistry) parentElement);
			else if (parentElement instanceof IAppServer)
				children = getDeploymentChildren((IAppServer) parentElement);
			else if (parentElement instanceof Deployment) {
				List earModules = (List) ServerTreeViewer.this.earModules.get(parentElement);
				if (earModules != null && !earModules.isEmpty())
					children = earModules.toArray();
			}
			return children;
		}

		public Object getParent(Object element) {
			// Every element gets null, so the viewer gets no parent links from this provider.
			return null;
		}

		public Object[] getElements(Object inputElement) {
			// The input is cast to IAppServerRegistry, so any other input type fails here.
			return enabledServerElements((IAppServerRegistry) inputElement);
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Listeners move from the old input to the new one; the DeploymentManager listener is
			// removed only when there was an old input and added whenever there is a new one.
			if (oldInput != null) {
				((IAppServerRegistry) oldInput).removeListener(this);
				DeploymentManager.getDefault().removeDeploymentListener(this);
			}
			if (newInput != null) {
				registry = (IAppServerRegistry) newInput;
				registry.addListener(this);
				DeploymentManager.getDefault().addDeploymentListener(this);
			}
		}

		public void serverRegistered(IAppServer appServer) {
			// A disabled server is not shown, so registering one needs no refresh.
			if (appServer.isEnabled())
				postRefresh();				
		}

		public void serverUnregistered(IAppServer appServer) {
			postRefresh();
		}

		public void serverEnabled(final IAppServer appServer) {
			postRefresh();			
		}

		public void serverDisabled(IAppServer appServer) {
			postRefresh();
		}

		public void deployed(Deployment deployment, IStatus result) {
			// Read before posting, so the queued runnable uses this event's server.
			final IAppServer server = deployment.getServer();
			SWTUtil.postOnDisplayQueue(new Runnable() {
				public void run() {
					//custom locations shown only when non-empty: refresh the whole tree
					if (server instanceof CustomDeploymentServer && !showCustomLocations()) 
						refresh();
					else
						postRefresh(server);
				}
			});
		}

		public void undeployed(Deployment deployment, IStatus result) {
			// An undeploy updates the tree the same way a deploy does.
			deployed(deployment, result);
		}

		public void upToDateChanged(Deployment deployment, boolean upToDate) {
			// Only this row changes, since its state text and icon depend on isUptoDate.
			postRefresh(deployment);
		}

		public void redeployed(Deployment deployment) {
			//may change the server children
			if (deployment instanceof EARDeployment)
				postRefresh(deployment.getServer());
			else
				postRefresh(deployment);
		}
		
		/**
		 * Keeps every enabled non-custom server; a CustomDeploymentServer is kept only when custom
		 * locations are shown or it has deployments. Example: with showing off, a custom server
		 * with zero deployments is dropped and one with two is kept.
		 */
		private Object[] enabledServerElements(IAppServerRegistry serverRegistry) {
			IAppServer[] enabledServers = serverRegistry.getEnabledAppServers();
			ArrayList list = new ArrayList(enabledServers.length);
			for (int i = 0; i < enabledServers.length; i++) {
				IAppServer server = enabledServers[i];
				boolean isCustom = enabledServers[i] instanceof CustomDeploymentServer;
				// Read again for each server, so the view setting is checked once per iteration.
				boolean showCustom = showCustomLocations();
				if (!isCustom || showCustom || DeploymentManager.getDefault().getDeploymentsForServer(server).length > 0)
					list.add(server);
			}
			return list.toArray();
		}
		
		private boolean showCustomLocations() {
			return ServerView.showCustomLocations();
		}
		
		/**
		 * Returns a server's top-level deployments and, as a side effect, refreshes the earModules
		 * entries for the EARs found among its module deployments.
		 */
		private Deployment[] getDeploymentChildren(IAppServer server) {
			Deployment[] deployments = DeploymentManager.getDefault().getDeploymentsForServer(server);
			
			// Returns null, not an empty array, when the server has no deployments.
			if (PlatformUtil.isNullOrEmpty(deployments)) 
				return null;
			
			// Collects modules per EAR for this pass only; the loop after the scan copies them
			// into the shared map.
			Map earModules = new HashMap();
			List projectDeployments = new ArrayList();
			for (int i = 0; i < deployments.length; i++) {
				Deployment deployment = deployments[i];
				//don't show in-progress deployments
				if (deployment.isDeploymentInProgress())
					continue;
				//only add non-module deployments
				if (!deployment.isModuleDeployment()) {					
					projectDeployments.add(deployment);
					// Drops this deployment's old module list; if it is an EAR that still has
					// modules, the copy loop below puts the fresh list back.
					ServerTreeViewer.this.earModules.remove(deployment);
				}
				else if (deployment instanceof ModuleDeployment) {
					//add module deployment, grouped by container
					ModuleDeployment module = (ModuleDeployment) deployment;
					EARDeployment earDeployment = module.getEARDeployment();
					// A module deployment without an EAR deployment is not shown anywhere.
					if (earDeployment != null) {
						List modules = (List) earModules.get(earDeployment);
						if (modules == null) {
							modules = new ArrayList();
							earModules.put(earDeployment, modules);
						}
						modules.add(module);
					}
				}
			}
			// Each EAR found in this pass replaces its previous entry in the shared map.
			for (Iterator iterator = earModules.keySet().iterator(); iterator.hasNext();) {
				Deployment deployment = (Deployment) iterator.next();
				ServerTreeViewer.this.earModules.put(deployment, earModules.get(deployment));
			}
			
			// Example: E is a non-module deployment and M1 and M2 are module deployments whose EAR
			// is E. The result is [E], and earModules maps E to [M1, M2]. Any deployment still in
			// progress is skipped entirely.
			return (Deployment[]) projectDeployments.toArray(new Deployment[projectDeployments.size()]);
		}

		/**
		 * Groups a module under its EAR in the given map, as the scan in getDeploymentChildren
		 * does; modules without an EAR are skipped.
		 */
		private void addModuleDeployment(ModuleDeployment deployment, HashMap moduleTrees) {
			EARDeployment earDeployment = deployment.getEARDeployment();
			if (earDeployment != null) {
				List modules = (List) moduleTrees.get(earDeployment);
				if (modules == null) {
					modules = new ArrayList();
					moduleTrees.put(earDeployment, modules);
				}
				modules.add(deployment);
			}
		}
	}
	
	/**
	 * Columns are 0 name and icon, 1 state, 2 launch mode or packaging, and 3 deployment path,
	 * which has text only.
	 */
	class ServerLabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			Image image = null;
			if (columnIndex == 0) {
				if (element instanceof IAppServer)
					image = ((IAppServer) element).getSmallImage();
				else if (element instanceof Deployment)
					image = getIconForProject(((Deployment) element).getProject());
			} else if (columnIndex == 1) {
				if (element instanceof IAppServer)
					image = stateImage(element);
				else if (element instanceof Deployment) {
					Deployment deployment = (Deployment) element;
					image = deployment.isUptoDate() ? DeploymentCore.getDefault().getOKImage() : DeploymentCore.getDefault().getWarningImage();					
				}
			} else if (columnIndex == 2) {
				if (element instanceof IAppServer) {
					// An IRuntimeLauncher shows a mode icon only while running, chosen by isDebug;
					// other servers show one only while they have an entry in the launch map,
					// chosen by the launch mode.
					if (element instanceof IRuntimeLauncher) {
						image = ((IAppServer) element).isRunning()? DeploymentCore.getDefault().getImage(((IRuntimeLauncher) element).isDebug() ? "icons/launch_debug.gif" : "icons/launch_run.gif") : null;
					}						
					else {
						ILaunch launch = (ILaunch) getServerLaunchMap().get(element);
						if (launch != null)
							image = ILaunchManager.DEBUG_MODE.equals(launch.getLaunchMode()) ? 
								DeploymentCore.getDefault().getImage("icons/launch_debug.gif") : 
									DeploymentCore.getDefault().getImage("icons/launch_run.gif");
					}
				} else if (element instanceof Deployment) {
					Deployment deployment = (Deployment) element;
					// Exploded deployments get the shared folder icon, others the element icon.
					image = deployment.isExploded() ? 
							PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER) :
							PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
				}
			}
			return image;
		}

		private Image stateImage(Object element) {
			// Custom deployment servers keep the info icon because no run state is shown for them.
			Image stateImage = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK);
			if (!(element instanceof CustomDeploymentServer)) {
				// A remote server that is not running shows the disconnected icon rather than the
				// stopped one.
				if (isServerRunning((IAppServer) element))
					stateImage = DeploymentCore.getDefault().getImage("icons/server_started.gif");
				else if (element instanceof IRemoteAppServer)
					stateImage = DeploymentCore.getDefault().getImage("icons/server_disconnected.gif");
				else
					stateImage = DeploymentCore.getDefault().getImage("icons/server_stopped.gif");
			}
			return stateImage;
		}

		/**
		 * Returns null for element types and column indexes not handled below.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof IAppServer) {
				IAppServer server = (IAppServer) element;
				switch (columnIndex) {
				case 0:
					return AppServer.getServerLabel(server);
				case 1:
					return stateText(server);
				case 2:
					// A server with no running launcher and no launch entry falls through to
					// default and gets no text in this column.
					if (server instanceof IRuntimeLauncher && server.isRunning()) {
						IRuntimeLauncher launcher = ((IRuntimeLauncher) server);
						return launcher.isDebug() ? Messages.ServerTreeViewer_appserver_column2_debug : Messages.ServerTreeViewer_appserver_column2_run;
					}
					ILaunch launch = (ILaunch) getServerLaunchMap().get(server);
					if (launch != null)
						return ILaunchManager.DEBUG_MODE.equals(launch.getLaunchMode()) ?
								Messages.ServerTreeViewer_appserver_column2_debug : Messages.ServerTreeViewer_appserver_column2_run;
				default:
					return null;
				}
			} else if (element instanceof Deployment) {
				Deployment deployment = (Deployment) element;
				switch (columnIndex) {
				case 0:
					return deployment.getName();
				case 1:
					return deployment.isUptoDate() ? Messages.ServerTreeViewer_deployment_column1_text1 : Messages.ServerTreeViewer_deployment_column1_text2;
				case 2:
					return deployment.isExploded() ? Messages.ServerTreeViewer_deployment_column2_text1 : Messages.ServerTreeViewer_deployment_column2_text2;
				case 3:
					// Gives empty text when no deployment path is set.
					return deployment.getDeploymentPath() != null ? deployment.getDeploymentPath().toOSString() : ""; //$NON-NLS-1$
				}
			}

			return null;
		}
		
		private String stateText(IAppServer server) {
			// Remote servers use connection wording and local ones use start and stop wording.
			boolean remote = server instanceof IRemoteAppServer;
			if (server instanceof CustomDeploymentServer)
				return Messages.ServerTreeViewer_custom_appserver_na;
			else if (server instanceof IAppServer4) {
				IAppServer4 ext = (IAppServer4) server;
				// Example: state 0 on a remote server gives the connecting text and on a local
				// server the starting text; any value outside 0 to 3 gives the default n/a text.
				switch (ext.getServerState()) {
				case 1: // started
					return runningOrConnectedText(remote);
				case 0: // starting
					return remote ? Messages.ServerTreeViewer_label_appserver_connecting : Messages.ServerTreeViewer_appserver_starting_state;
				case 3: // stopped
					return stoppedOrDisconnectedText(remote);
				case 2: // stopping
					return remote ? Messages.ServerTreeViewer_label_appserver_disconnecting : Messages.ServerTreeViewer_appserver_stopping_state;
				default:
					return Messages.ServerTreeViewer_custom_default_na;
				}
			} else
				return isServerRunning(server) ? runningOrConnectedText(remote) : stoppedOrDisconnectedText(remote);
		}

		private String stoppedOrDisconnectedText(boolean remote) {
			return remote ? Messages.ServerTreeViewer_label_appserver_disconnected : Messages.ServerTreeViewer_appserver_stopped_state; 
		}

		private String runningOrConnectedText(boolean remote) {
			return remote ? Messages.ServerTreeViewer_label_appserver_connected : Messages.ServerTreeViewer_appserver_running_state; 
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
			// Disposing the label provider also detaches the outer viewer's preference listener.
			removePreferenceChangeListener();
		}

		public boolean isLabelProperty(Object element, String property) {
			// Returns false for every property; the tree is updated only through refresh calls.
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}

		/**
		 * An IRuntimeLauncher reports its own running state; any other server counts as running
		 * while it has an entry in the EASIE launch map.
		 */
		public boolean isServerRunning(IAppServer server) {
			if (server instanceof IRuntimeLauncher)
				return server.isRunning();
			else
				return easieCore.getServerLaunchMap().containsKey(server);
		}
	}
	
	/**
	 * Orders servers by name with a collator; all other pairs use the inherited ViewerSorter
	 * comparison.
	 */
	private static class ServerViewerSorter extends ViewerSorter {
		public ServerViewerSorter() {
			// Builds a new RuleBasedCollator from the inherited collator's rules with extra rules
			// appended; if parsing fails, the inherited collator is kept.
			if (collator != null) {
				String rules = ((RuleBasedCollator)collator).getRules();
				//extend the default collation rules
				String addonRule = "< '  ' < ' '";
				try {
					collator = new RuleBasedCollator(rules + addonRule);
				} catch (ParseException e) {
				}
			}
		}
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			if (e1 instanceof IAppServer && e2 instanceof IAppServer) {
				IAppServer as1 = (IAppServer) e1;
				IAppServer as2 = (IAppServer) e2;
				String name1 = as1.getName();
				String name2 = as2.getName();
				//locale-specific ordering
				return collator.compare(name1, name2);
			}
			// Deployments and mixed pairs fall back to the inherited comparison.
			return super.compare(viewer, e1, e2);
		}
	}
	
	/**
	 * Maps each EAR deployment to its list of module deployments; written by getDeploymentChildren
	 * and read by hasChildren and getChildren.
	 */
	private final HashMap earModules = new HashMap();
	private final EASIECore easieCore;
	
	public ServerTreeViewer(Tree tree) {
		// Providers and sorter are set before setInput, so inputChanged attaches the listeners and
		// the first content uses them.
		super(tree);
		setContentProvider(new ServerTreeContentProvider());
		setLabelProvider(new ServerLabelProvider());
		setSorter(new ServerViewerSorter());
		
		// Assigned before setInput because building labels calls getServerLaunchMap, which reads
		// this field.
		easieCore = EASIECore.getDefault();
		
		setInput(easieCore.getServerRegistry());
		
		// Passes this viewer to the EASIE core.
		easieCore.setServerTreeViewer(this);
		addPreferenceChangeListener();
	}
	
	/**
	 * Only instance-scope nodes whose names start with PRIVAVIK_PREFIX and exist at this moment
	 * are watched. Nodes created later are not. Any change under a watched node refreshes the
	 * whole tree.
	 */
	protected void addPreferenceChangeListener() {
		try {
			IPreferencesService service = PreferencesService.getDefault();
			Preferences instance = service.getRootNode().node(InstanceScope.SCOPE);
			String[] names = instance.childrenNames();
			for (String element : names) {
				if (element.startsWith(PRIVAVIK_PREFIX)) {
					Preferences child = instance.node(element);
					if (child != null && child instanceof IEclipsePreferences) 
						((IEclipsePreferences) child).addPreferenceChangeListener(preferenceChangeListener);
				}
			}
		} catch (BackingStoreException e) {
			// If the child names cannot be read, the error is printed and no node gets the
			// listener.
			e.printStackTrace();
		}
	}

	/**
	 * Walks the same nodes as addPreferenceChangeListener; a node created after the listener was
	 * added has nothing to remove.
	 */
	protected void removePreferenceChangeListener() {
		try {
			IPreferencesService service = PreferencesService.getDefault();
			Preferences instance = service.getRootNode().node(InstanceScope.SCOPE);
			String[] names = instance.childrenNames();
			for (String element : names) {
				if (element.startsWith(PRIVAVIK_PREFIX)) {
					Preferences child = instance.node(element);
					if (child != null && child instanceof IEclipsePreferences) 
						((IEclipsePreferences) child).removePreferenceChangeListener(preferenceChangeListener);
				}
			}
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keys are servers and values are ILaunch objects, as the label provider reads them.
	 */
	public Map getServerLaunchMap() {
		return easieCore.getServerLaunchMap();
	}

	/**
	 * Returns null for a project of none of the three kinds, so its row has no icon.
	 */
	public static Image getIconForProject(IJ2EEProject project) {
		if (project instanceof IWebProject) 
			return J2EECore.getDefault().getWebProjectIcon();
		if (project instanceof IEJBProject) 
			return J2EECore.getDefault().getEJBProjectIcon();
		if (project instanceof IEARProject) 
			return J2EECore.getDefault().getEARProjectIcon();
		return null;
	}

	private void postRefresh() {
		// Queued through SWTUtil so that listener callbacks do not refresh the tree directly.
		SWTUtil.postOnDisplayQueue(new Runnable() {
			public void run() {
				refresh();
			}
		});
	}
	
	private void postRefresh(final Object element) {
		SWTUtil.postOnDisplayQueue(new Runnable() {
			public void run() {
				// Refreshes only this element and its subtree, not the whole tree.
				refresh(element);
			}
		});
	}
}
