/*
 * Hosts the Terminal+ workbench view: a project combo, a small toolbar and a stacked area that
 * shows one terminal page per project. Pages are created lazily by getPage and kept in
 * projectPages, keyed by project. The combo selection decides which page is active, and
 * pageActivated brings the combo back in line when a page is activated some other way. A workspace
 * listener keeps the combo's project list matched to projects being added, opened, closed and
 * deleted. Engine callbacks (screen lines, resizes, titles, idle flags, ended terminals,
 * initialization work) are routed by terminal id to the page whose session owns that id.
 */
package com.privavik.eclipse.code.ui.terminal.plus.view;

import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.engine.api.IEngineStateHandler;
import com.privavik.eclipse.code.core.engine.model.ScreenMirror;
import com.privavik.eclipse.code.core.engine.model.TerminalSize;
import com.privavik.eclipse.code.terminal.plus.contributors.IEnvironmentCustomizer;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.terminal.plus.ITerminalSession;
import com.privavik.eclipse.code.ui.terminal.plus.control.TerminalControl;
import com.privavik.eclipse.code.ui.terminal.plus.ui.ITerminalProjectPage;
import com.privavik.eclipse.code.ui.terminal.plus.ui.ITerminalView;
import com.privavik.eclipse.code.ui.terminal.plus.ui.LinkSelectionProvider;
import com.privavik.eclipse.code.ui.terminal.plus.ui.TerminalViewsManager;
import com.privavik.eclipse.code.vU;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.tutorial.core.model.ITutorialListener;
import com.privavik.eclipse.tutorial.core.model.ITutorialRequirement;
import com.privavik.eclipse.tutorial.core.model.Tutorial;
import com.privavik.eclipse.tutorial.core.model.TutorialController;
import com.privavik.eclipse.tutorial.core.model.TutorialStep;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ContributionManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.IShowInTarget;
import org.eclipse.ui.part.ShowInContext;
import org.eclipse.ui.part.ViewPart;

public class TerminalsView extends ViewPart implements IShowInTarget, ITerminalView, TerminalControl.ResizeListener, IEngineStateHandler, IAdaptable, ITutorialListener {

	/**
	 * Orders projects by name, ignoring case; refreshProjects sorts with it so each of the open
	 * and closed groups in the combo is alphabetical.
	 */
	private static class ProjectComparator implements Comparator<IProject> {
		@Override
		public int compare(IProject o1, IProject o2) {
			return o1.getName().compareToIgnoreCase(o2.getName());
		}		
	}

	private ComboViewer projectComboViewer;
	private Composite stackComposite;
	private StackLayout stackLayout;
	private FormToolkit toolkit;
	/**
	 * Static, so the flag is shared by every instance of the view; it keeps
	 * registerShutdownListenerIfNeeded from adding the workbench listener twice, and dispose
	 * clears it again.
	 */
	private static boolean workbenchListenerAdded = false;
	private final WorkbenchListener workbenchListener = new WorkbenchListener();
	/**
	 * Filled lazily by getPage; each engine callback scans its values to find the page that owns a
	 * given terminal id.
	 */
	private Map<IProject, TerminalProjectPage> projectPages = new HashMap<>();
	private ToolBar projectsToolbar;
	private Action linkAction;
	private ResourceChangeListener resListener = new ResourceChangeListener();
	private LinkSelectionProvider selectionProvider;
	private Action openPrefsAction;
	/**
	 * Data key on the combo viewer, set to true around each programmatic setSelection call and
	 * back to false right after, to mark selection changes not made by the user.
	 */
	public static final String NOT_USER_SELECTION_STATE = "not_user_selection";
	/**
	 * A single job instance is reused so that a run of size changes reschedules one pending
	 * request instead of queueing many.
	 */
	private ResizeTerminalsjob resizeTerminalsJob = new ResizeTerminalsjob();
	/**
	 * Title and idle overrides for terminal ids that no page held a session for when the engine
	 * sent them, keyed by the id as a string.
	 */
	Map<String, String> terminalTitleOverrides = new HashMap<String, String>();
	Map<String, Boolean> terminalIdleOverrides = new HashMap<String, Boolean>();
	
	/**
	 * Sends the latest batch of terminal sizes to the engine from a background job; because
	 * sizeChanged cancels and reschedules it with a 25 ms delay, resize events that arrive closer
	 * together than that usually end in one engine call carrying the last sizes.
	 */
	private class ResizeTerminalsjob extends Job {
		
		private TerminalSize[] sizes;
		
		public ResizeTerminalsjob() {
			super("Resize terminals Request Job");
			// A system job, so it does not show up in the progress UI.
			setSystem(true);
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// sizes stays null until sizeChanged first assigns it, so a run before then does
			// nothing.
			if(sizes != null) {
				EngineService.getEngine().terminalSizeChange(sizes);			
			}
			return Status.OK_STATUS;
		}
	}	

	/**
	 * Registers with the engine and the tutorial controller as soon as the view is constructed,
	 * before any controls exist; dispose removes both registrations whether or not controls were
	 * ever built.
	 */
	public TerminalsView() {
		EngineService.getEngine().addEngineStateHandler(this);
		TutorialController.getInstance().addTutorialListener(this);
	}

	@Override
	public void createPartControl(Composite parent) {
		// When another view is already registered, only a notice label is built and stackComposite
		// stays null; dispose and setFocus test that field to tell this case apart.
		if (TerminalViewsManager.hasCurrentTerminalView()) {
			Label label = new Label(parent, SWT.NONE);
			label.setText("Only a single Terminal+ View may be used - use Terminal+ in the other Eclipse Window.");
			return;
		}
		TerminalViewsManager.setCurrentTerminalView(this);

		ManagedForm managedForm = new ManagedForm(parent);
		toolkit = managedForm.getToolkit();
		ScrolledForm scrolledForm = managedForm.getForm();
        toolkit.decorateFormHeading(scrolledForm.getForm());
        Composite formBody = scrolledForm.getBody();
		// Three columns hold the label, the combo and the toolbar; the stack composite below spans
		// all three.
		formBody.setLayout(new GridLayout(3, false));
		formBody.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		// POST_CHANGE drives the project list refresh, and PRE_DELETE lets a project's page shut
		// down before the project is removed.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resListener,
				IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_DELETE);
		
		Label projLabel = toolkit.createLabel(formBody, "Project:", SWT.HORIZONTAL);
		// In the dark theme the label is marked to skip CSS background styling and its background
		// is cleared.
		if (PlatformUIUtil.isEclipseDarkTheme()) {
			projLabel.setData("skip.css.background", "true");
			projLabel.setBackground(null);
		}
		GridData gd = new GridData(SWT.LEFT, GridData.FILL, false, false);
		// Vertical indent of 2 pixels on Windows and 4 elsewhere, to line the label up with the
		// combo text.
		gd.verticalIndent = PlatformUtil.isWindowsPlatform() ? 2 : 4;
		projLabel.setLayoutData(gd);
		
		projectComboViewer = new ComboViewer(formBody, SWT.READ_ONLY);
		projectComboViewer.setContentProvider(ArrayContentProvider.getInstance());
		// No comparator, so the combo keeps the order refreshProjects gives it: open projects
		// first, then closed ones, each group sorted by name.
		projectComboViewer.setComparator(null);
		projectComboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				IProject p = (IProject) element;
				// A project without a location, or one that no longer exists, is labelled deleted,
				// and an existing closed one is labelled closed; for example, a closed project
				// "demo" shows as "demo [Closed]".
				if (p.exists() && p.getLocation() != null) {
					if (p.isOpen()) {
						return p.getName();						
					} else {
						return MessageFormat.format("{0} [Closed]", p.getName());
					}
				} else {
					return MessageFormat.format("{0} [Deleted]", p.getName());
				}
			}			
		});
		projectComboViewer.getControl().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		projectComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object data = projectComboViewer.getData(NOT_USER_SELECTION_STATE);
				if (data != null) {
					Boolean b = (Boolean) data;
				}
				// Any selection, whether user or programmatic, activates the chosen project's
				// page; a cleared selection has no first element and is ignored.
				IProject project = (IProject) ((IStructuredSelection) projectComboViewer.getSelection()).getFirstElement();
				if (project != null) {
					setActivePage(project);
				}
			}
		});

		projectsToolbar = new ToolBar(formBody, SWT.FLAT | SWT.HORIZONTAL);
		projectsToolbar.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, true, false));
		
		stackComposite = toolkit.createComposite(formBody, SWT.NONE);
		gd = new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1);
		// Small size hints keep the stack's minimum size low, so the view can shrink while FILL
		// with grab still lets it expand.
		gd.heightHint = 40;
		gd.widthHint = 100;
		stackComposite.setLayoutData(gd);
		stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout);
		stackLayout.marginWidth = 0;
		stackLayout.marginHeight = 0;
		
		// refreshProjects needs the combo and the stack to exist, so it runs after both are built.
		refreshProjects();
		
		selectionProvider = new LinkSelectionProvider(this);
		
		// makeActions reads selectionProvider.getReactOnSelection, so it has to run after the
		// provider is created just above.
		makeActions();
		fillLocalToolBar(new ToolBarManager(projectsToolbar));
	}

	private void fillLocalToolBar(ContributionManager toolbarManager) {
		toolbarManager.add(linkAction);
		toolbarManager.add(openPrefsAction);
		toolbarManager.update(true);
	}
	
	private void makeActions() {
		linkAction = new Action() {
			@Override
			public void run() {
				// Passes the action's checked state to selectionProvider.setReactOnSelection, so
				// the provider reacts to workbench selection only while Link is checked.
				boolean checked = linkAction.isChecked();
				selectionProvider.setReactOnSelection(checked);
				setChecked(checked);
			}
		};
		linkAction.setText("Link");
		linkAction.setId("link");
		linkAction.setToolTipText("Link selected Project to workbench selection");
		linkAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_ELCL_SYNCED));
		linkAction.setChecked(selectionProvider.getReactOnSelection());
		
		openPrefsAction = new Action() {
			@Override
			public void run() {
				// Property page id; the dialog opens on the active page's project and is limited
				// to this single page, and nothing opens when no page is active.
				String id = "com.privavik.eclipse.code.common.core.preferences.cli";
				Shell shell = getSite().getShell();
				ITerminalProjectPage activePage = getActivePage();
				if (activePage == null) {
					return;
				}
				PreferenceDialog preferenceDialog = PreferencesUtil.createPropertyDialogOn(shell, activePage.getProject(), id,
						new String[] { id }, null);
				preferenceDialog.open();
			}
		};
		openPrefsAction.setText("CLI Tool prefs");
		openPrefsAction.setId("openPrefs");
		openPrefsAction.setToolTipText("Open CLI Tool preferences");
		// Starts disabled; pageActivated enables it once a page for an existing project becomes
		// active.
		openPrefsAction.setEnabled(false);
		openPrefsAction.setImageDescriptor(WebIcon.lookupByID("ionicons:ios-gear", false).createImageDescriptor(IconColor.foreground, 16));
	}
	
	/**
	 * Compares the combo's first element with the page's project by reference, and changes the
	 * selection only when they differ, marking that change as programmatic; the prefs action is
	 * enabled only if the project still exists.
	 */
	protected void pageActivated(ITerminalProjectPage page) {
		boolean updateCombo = true;
		ISelection selection = projectComboViewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			if (((IStructuredSelection) selection).getFirstElement() == page.getProject()) {
				updateCombo = false;
			}
		}
		if (updateCombo) {
			projectComboViewer.setData(NOT_USER_SELECTION_STATE, true);
			projectComboViewer.setSelection(new StructuredSelection(page.getProject()));
			projectComboViewer.setData(NOT_USER_SELECTION_STATE, false);
		}
		openPrefsAction.setEnabled(page.getProject().exists());
	}
	
	/**
	 * Adds the workbench listener at most once while the static flag is set; dispose removes the
	 * listener and clears the flag.
	 */
	public void registerShutdownListenerIfNeeded() {
		if (!workbenchListenerAdded) {
			PlatformUI.getWorkbench().addWorkbenchListener(workbenchListener);
			workbenchListenerAdded = true;
		}
	}

	@Override
	public void dispose() {
		TutorialController.getInstance().removeTutorialListener(this);
		EngineService.getEngine().removeEngineStateHandler(this);
		if (selectionProvider != null) {
			selectionProvider.dispose();
		}
		// stackComposite is non-null only in the instance that built its controls, so only that
		// one clears the current-view registration and removes the workspace and workbench
		// listeners.
		if (stackComposite != null) {
			TerminalViewsManager.setCurrentTerminalView(null);
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(resListener);
			PlatformUI.getWorkbench().removeWorkbenchListener(workbenchListener);
			workbenchListenerAdded = false;
		}

		super.dispose();
	}

	public void setFocus() {
		if (stackComposite != null) {
			stackComposite.setFocus();
		}
	}

	@Override
	public boolean show(ShowInContext context) {
		return selectionProvider.show(context);
	}

	@Override
	public void bringToFront() {
		getViewSite().getPage().bringToTop(this);
	}

	public Composite getProjectTabsParent() {
		return stackComposite;
	}
	
	public FormToolkit getToolkit() {
		return toolkit;
	}

	@Override
	public ITerminalProjectPage getPage(IProject project) {
		if (project == null) {
			return null;
		}
		TerminalProjectPage projectPage = projectPages.get(project);
		if (projectPage == null) {
			projectPage = new TerminalProjectPage(this, project);
			projectPages.put(project, projectPage);
		}
		return projectPage;
	}

	@Override
	public void setActivePage(IProject project) {
		// project must be non-null here, because getPage returns null for null and the call on the
		// next line would then fail.
		ITerminalProjectPage page = getPage(project);
		page.setActive();
	}
	
	public void setupForUse(IProject project) {
		ITerminalProjectPage page = getPage(project);
		// The page is activated before setupForUse runs on it.
		page.setActive();
		page.setupForUse();
	}
	
	@Override
	public ITerminalProjectPage getActivePage() {
		// The active page follows the combo: an empty selection has a null first element, and
		// getPage turns that into a null result.
		ISelection selection = projectComboViewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			IProject project = (IProject) ((IStructuredSelection) selection).getFirstElement();
			return getPage(project);
		}
		return null;
	}
	
	@Override
	public IWorkbenchPage getWorkbenchPage() {
		return getSite().getPage();
	}
	
	/**
	 * Rebuilds the combo input from the workspace: open projects first, then closed projects that
	 * are selected or still have sessions, skipping projects without a location. Pages of other
	 * closed projects are disposed, and so are pages whose project has left the workspace. If the
	 * selected project was one of those, the old selection is not restored. For example, with "b"
	 * open, "A" closed with one session, and "c" closed with no page, the combo shows b, A.
	 */
	private void refreshProjects() {
		IStructuredSelection sel = (IStructuredSelection) projectComboViewer.getSelection();
		IProject active = (IProject) sel.getFirstElement();
		
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		Arrays.sort(projects, new ProjectComparator());
		
		Set<IProject> projectSet = new HashSet<IProject>(Arrays.asList(projects));
		
		List<IProject> open = new ArrayList<IProject>();
		List<IProject> closed = new ArrayList<IProject>();
		for (IProject p : projects) {
			TerminalProjectPage page = projectPages.get(p);
			if (p.getLocation() != null) {
				if (p.isOpen()) {
					open.add(p);
					if (page != null) {
						page.projectActiveState(true);
					}
				} else {
					if (page != null) {
						// A closed project keeps its page and stays listed only while it is
						// selected or still has sessions; otherwise its page is disposed.
						if (p.equals(active) || page.getSessions().length > 0) {
							page.projectActiveState(false);
							closed.add(p);
						} else {
							page.dispose();
						}
					}
				}
			}
		}
		
		// Iterates over an array copy of the map's values rather than over the live map view.
		for (TerminalProjectPage page: projectPages.values().toArray(new TerminalProjectPage[0])) {
			if (!projectSet.contains(page.getProject())) {
				page.dispose();
				if (page.getProject().equals(active)) {
					sel = null;
				}
			}
		}
		
		// Closed projects are appended after all open ones.
		open.addAll(closed);
		projectComboViewer.setInput(open);
		// Restores the earlier selection, marked as programmatic so that it counts as no user
		// choice.
		if (sel != null) {
			projectComboViewer.setData(NOT_USER_SELECTION_STATE, true);
			projectComboViewer.setSelection(sel);
			projectComboViewer.setData(NOT_USER_SELECTION_STATE, false);
		}
	}

	/**
	 * Handles two cases. A PRE_DELETE of a project disposes that project's page on the UI thread
	 * and drops the project from the combo. Any other event with a delta is walked, and
	 * refreshProjects is scheduled when a project was added, removed, opened or closed, or when a
	 * changed project is missing from the combo.
	 */
	private class ResourceChangeListener implements IResourceChangeListener {
		@Override
		public void resourceChanged(IResourceChangeEvent event) {
			if (event.getType() == IResourceChangeEvent.PRE_DELETE) {
				if (event.getResource() instanceof IProject) {
					IProject proj = (IProject) event.getResource();
					// Projects without a location are never listed in the combo, so there is
					// nothing to tear down.
					if (proj.getLocation() == null) {
						return;
					}
					// One-element array so that the UI-thread lambda can report back whether a
					// page was disposed.
					boolean[] sleep = { false };
					// syncExec blocks the notifying thread until the page is disposed and the
					// combo is updated, so the deletion continues only after that.
					Display.getDefault().syncExec(() -> {
						TerminalProjectPage page = projectPages.get(proj);
						if (page != null) {
							page.disposeAndWait();
							sleep[0] = true;
							if (getActivePage() == page) {
								projectComboViewer.setData(NOT_USER_SELECTION_STATE, true);
								projectComboViewer.setSelection(null);
								projectComboViewer.setData(NOT_USER_SELECTION_STATE, false);
							}
						}
						// The input is the list refreshProjects passed to setInput, so the project
						// is removed from that list in place and the viewer is then refreshed.
						List<?> curInput = (List<?>) projectComboViewer.getInput();
						if (curInput != null) {
							curInput.remove(proj);
							projectComboViewer.refresh();
						}
					});
					
					// after a page was disposed, wait a bit before letting the delete proceed
					if (sleep[0]) {
						try {
							// Pauses the deleting thread for 2000 ms; any interruption is
							// swallowed.
							Thread.sleep(2000);
						} catch (Exception ex) {}
					}
				}
			} else if (event.getDelta() != null) {
				// thrown to stop the delta visit once the project list needs a refresh
				@SuppressWarnings("serial")
				class Refresh extends RuntimeException {}
				try {
					event.getDelta().accept(new IResourceDeltaVisitor() {
						@Override
						public boolean visit(IResourceDelta delta) throws CoreException {
							// Descends only from the workspace root; returning false for projects
							// means only root-level and project-level deltas are visited.
							if (delta.getResource() instanceof IWorkspaceRoot) {
								return true;
							} else if (delta.getResource() instanceof IProject) {
								// An ADDED or REMOVED delta, or a CHANGED delta with the OPEN flag
								// (the project was opened or closed), calls for a refresh.
								if (delta.getKind() != IResourceDelta.CHANGED || (delta.getFlags() & IResourceDelta.OPEN) != 0) {
									throw new Refresh();
								}
								IProject project = (IProject) delta.getResource();
								if (project.getLocation() == null) {
									return false;
								}
								@SuppressWarnings("unchecked")
								List<IProject> list = (List<IProject>) projectComboViewer.getInput();
								// A project that changed but is not in the combo input, for
								// example one that just got a location, also calls for a refresh.
								if (!list.stream().filter(p -> p.equals(project)).findAny().isPresent()) {
									throw new Refresh();
								}
							}
							return false;
						}
					});
				} catch (CoreException ex) {
				} catch (Refresh ex) {
					// asyncExec runs refreshProjects on the UI thread, which it needs because it
					// touches widgets, and the listener thread does not wait for it.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							refreshProjects();
						}
					});
				}
			}
		}
	}

	void showPage(Control pageControl) {
		// Brings the given page control to the top of the stack and lays the stack out again.
		stackLayout.topControl = pageControl;
		stackComposite.layout(true);
	}

	public boolean isAvailable() {
		return vU.B__111164asdlkfjw2asl_23(false, false);
	}
	
	/**
	 * Before shutdown, gathers the titles of every session that is neither IDLE nor DISPOSED,
	 * grouped by project, and asks the user to confirm. Cancel, or closing the dialog, returns
	 * false and vetoes the shutdown. For example, project "web" running "npm" and "tail" is listed
	 * as "web: npm, tail".
	 */
	private final class WorkbenchListener implements IWorkbenchListener {
		@Override
		public boolean preShutdown(IWorkbench workbench, boolean forced) {
			
			TerminalProjectPage page = null;
			
			if (projectPages != null) {
				Map<String, String> runningProcesses = new HashMap<String, String>();
				for (Map.Entry<IProject, TerminalProjectPage> entry : projectPages.entrySet()) {
					String projectName = entry.getKey().getName();
					page = entry.getValue();
					ITerminalSession[] sessions = page.getSessions();
					if (sessions != null) {
						for (ITerminalSession nextSession : sessions) {
							ITerminalSession.State state = nextSession.getState();
							// A session counts as running unless its state is IDLE or DISPOSED.
							boolean isIdleOrDispoosed = ITerminalSession.State.IDLE == state || ITerminalSession.State.DISPOSED == state;
							if (!isIdleOrDispoosed) {
								String processName = nextSession.getTitle();
								String processes = runningProcesses.get(projectName);
								if (processes == null) {
									runningProcesses.put(projectName, new StringBuffer(processName).toString());
								} else {
									// Further titles for the same project are joined to the
									// earlier ones with ", ".
									runningProcesses.put(projectName, new StringBuffer(processes).append(", ").append(processName).toString());
								}	
							}
						}
					}
				}
				if (runningProcesses.size() > 0) {
					StringBuffer sb = new StringBuffer("The following programs are still running in the Terminal+ view. Are you sure you want to continue?").append("\n");
					for (Map.Entry<String, String> next : runningProcesses.entrySet()) {
						String projectName = next.getKey();
						String processes = next.getValue();
						sb.append("\n").append(projectName).append(":").append(" ").append(processes);
					}
					// Button index 0 is OK and is the default; index 1 is Cancel, which equals the
					// CANCEL return code checked below.
					MessageDialog dialog = new MessageDialog(getWorkbenchPage().getWorkbenchWindow().getShell(), "Warning!", null, sb.toString(), MessageDialog.WARNING, new String[] { "OK", "Cancel" }, 0);
					int returnCode = dialog.open();
					// -1 means the dialog was closed without pressing a button
					if (returnCode == MessageDialog.CANCEL || returnCode == -1) {
						return false;
					} else {
						return true;
					}
				} else {
					return true;
				}
			} else {
				return true;
			}
		}

		@Override
		public void postShutdown(IWorkbench workbench) {
		}
	}

	@Override
	public void setTerminalLines(int terminalId, ScreenMirror screenMirror, Function<String, Void> callback) {
		synchronized (projectPages) {
			boolean matched = false;
			for (ITerminalProjectPage next : projectPages.values()) {
				if (next.renderLines(terminalId, screenMirror, callback)) {
					matched = true;
					break;
				}
			}
			
			if (!matched) {
				callback.apply(String.valueOf(terminalId));
			}
		}
	}

	@Override
	public void sizeChanged(int rows, int cols) {
		List<TerminalSize> sizes = new ArrayList<TerminalSize>();
		for (IProject project : projectPages.keySet()) {
			TerminalProjectPage projectPage = projectPages.get(project);
			ITerminalSession[] sessions = projectPage.getSessions();
			if (sessions != null) {
				List<TerminalSize> psizes = IntStream.range(0, sessions.length)
				.mapToObj(index -> new TerminalSize(Integer.valueOf(sessions[index].getTerminalID()), rows, cols, sessions[index].getYdisp()))
				.collect(Collectors.toList());

				if (psizes != null && psizes.size() != 0) {
					sizes.addAll(psizes);
				}	
			}
		}
		
		if (!sizes.isEmpty()) {
			// Cancelling first drops a still-waiting request, so the job then sends only the
			// newest sizes after the 25 ms delay.
			resizeTerminalsJob.cancel();
			resizeTerminalsJob.sizes = sizes.toArray(new TerminalSize[sizes.size()]);
			resizeTerminalsJob.schedule(25);
		}		
	}
	
	@Override
	public void setActivePage(int terminalId) {
		for (IProject project : projectPages.keySet()) {
			TerminalProjectPage projectPage = projectPages.get(project);
			ITerminalSession session = projectPage.getSession(String.valueOf(terminalId));
			if (session != null) {
				setActivePage(project);
				projectPage.setActiveSession(session);
				break;
			}
		}
	}

	@Override
	public void overrideTerminalTitle(int terminalId, String title) {
		for (IProject project : projectPages.keySet()) {
			TerminalProjectPage projectPage = projectPages.get(project);
			ITerminalSession session = projectPage.getSession(String.valueOf(terminalId));
			if (session != null) {
				session.setOverrideTitle(title, true);
				return;
			}
		}
		terminalTitleOverrides.put(String.valueOf(terminalId), title);
	}
	
	@Override
	public void overrideTerminalIdle(int terminalId, boolean idle) {
		for (IProject project : projectPages.keySet()) {
			TerminalProjectPage projectPage = projectPages.get(project);
			ITerminalSession session = projectPage.getSession(String.valueOf(terminalId));
			if (session != null) {
				session.setOverrideIdle(idle, true);
				return;
			}
		}
		terminalIdleOverrides.put(String.valueOf(terminalId), idle);
	}
	
	@Override
	public void onEngineStateChange(EngineState state) {
		if (EngineState.DISCONNECTED == state) {
			for (TerminalProjectPage nextPage : projectPages.values()) {
				nextPage.clearAllSessions();
			}
		} else {
			return;
		}
	}

	@Override
	public void setTerminalEnded(int terminalId) {
		for (IProject project : projectPages.keySet()) {
			TerminalProjectPage projectPage = projectPages.get(project);
			ITerminalSession session = projectPage.getSession(String.valueOf(terminalId));
			if (session != null) {
				session.setState(ITerminalSession.State.DISPOSED);
				return;
			}
		}
	}
	
	@Override
	public void notifyWork(int terminalId, List<IEnvironmentCustomizer.InitializationWork> initializationWork) {
		for (IProject project : projectPages.keySet()) {
			TerminalProjectPage projectPage = projectPages.get(project);
			ITerminalSession session = projectPage.getSession(String.valueOf(terminalId));
			if (session != null) {
				Display.getDefault().asyncExec(() -> {
					projectPage.notifyWork(session, initializationWork);
				});
				return;
			}
		}
	}

	@Override
	public ITerminalProjectPage getPageForTerminal(String terminalId) {
		for (TerminalProjectPage nextPage : projectPages.values()) {
			ITerminalSession session = nextPage.getSession(terminalId);
			if (session != null) {
				return nextPage;
			}
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// A Control adapter request returns the stack's parent, the form body; every other adapter
		// type goes to the superclass.
		if (adapter.equals(Control.class)) {
			return (T)stackComposite.getParent();
		}
		return super.getAdapter(adapter);
	}

	/**
	 * The tutorial callbacks here do nothing; only tutorialResetOf acts for this view.
	 */
	@Override
	public void tutorialChanged(Tutorial tutorial) {}

	@Override
	public void stepChanged(TutorialStep step) {}

	@Override
	public void tutorialsListChanged() {}

	@Override
	public void invalidRequirements(List<ITutorialRequirement> invalidRequirements) {}

	@Override
	public void feedbackOn(Tutorial tutorial, TutorialController.TutorialFeedback feedback) {}

	@Override
	public void tutorialResetOf(IProject project) {
		Display.getDefault().syncExec(() -> {
			TerminalProjectPage page = (TerminalProjectPage)getPage(project);
			if (page == null) {
				return;
			}
			projectPages.remove(project);
			page.dispose();
			for (ITerminalSession nextSession : page.getSessions()) {
				page.close(nextSession);
			}
		});
	}
}
