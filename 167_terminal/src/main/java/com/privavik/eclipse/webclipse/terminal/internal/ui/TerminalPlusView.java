/*
 * Provides a workbench view that holds one terminal page per workspace project, shows one page at
 * a time in a stack layout and switches between them through a read-only project combo.
 * createPartControl builds the form, registers a workspace listener and fills the combo with
 * refreshProjects, and only then creates the link selection provider and the toolbar actions.
 * Pages are made lazily by getPage and cached in projectPages; pageActivated and showPage keep the
 * combo and the stack in line with the active page. Project additions, removals and open/close
 * changes trigger refreshProjects on the UI thread, and a workbench listener asks for confirmation
 * before shutdown while any session is still running.
 */
package com.privavik.eclipse.webclipse.terminal.internal.ui;

import com.privavik.eclipse.core.ui.view.ILicensedComponent;
import com.privavik.eclipse.core.ui.view.LicensedComponentManager;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.webclipse.terminal.TerminalPlugin;
import com.privavik.eclipse.webclipse.terminal.monitor.TerminalPlusMetricsProvider;
import com.privavik.eclipse.webclipse.terminal.session.ITerminalSession;
import com.privavik.eclipse.webclipse.terminal.ui.ITerminalProjectPage;
import com.privavik.eclipse.webclipse.terminal.ui.ITerminalView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ContributionManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class TerminalPlusView extends ViewPart implements IShowInTarget, ITerminalView, ILicensedComponent {
	/**
	 * Orders projects by name without regard to case, so "alpha" sorts before "Beta".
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
	private LicensedComponentManager manager;

	private final WorkbenchListener workbenchListener = new WorkbenchListener();
	/**
	 * Page cache keyed by project; a page stays here after its project is closed or deleted while
	 * it is selected or still has sessions.
	 */
	private Map<IProject, TerminalProjectPage> projectPages = new HashMap<IProject, TerminalProjectPage>();
	private ToolBar projectsToolbar;
	private Action linkAction;
	
	private ResourceChangeListener resListener;
	
	
	private LinkSelectionProvider selectionProvider;
	private Action openPrefsAction;
	/*
	 * Combo data key marking a selection that is set programmatically rather than by the user.
	 * While the data is true, the resulting selection change is not counted as a user selection.
	 */
	public static final String NOT_USER_SELECTION_STATE = "not_user_selection";

	public TerminalPlusView() {
		resListener = new ResourceChangeListener(); 
	}

    @Override
    public void createPartControl(Composite parent) {
    	// The manager supplies the parent composite for the form; pageActivated later asks it to
    	// update its content.
    	manager = new LicensedComponentManager(this);
    	Composite managerParent = manager.createParent(parent);
    	
		ManagedForm forms = new ManagedForm(managerParent);
        toolkit = forms.getToolkit();
        ScrolledForm form = forms.getForm();
        toolkit.decorateFormHeading(form.getForm());

        Composite body = form.getBody();
        // Three columns hold the label, the combo and the toolbar; the stack below spans all
        // three.
        body.setLayout(new GridLayout(3, false));
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Registered here and removed in dispose, so it lives exactly as long as the view's
		// controls.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resListener, IResourceChangeEvent.POST_CHANGE);
        
		Label l = toolkit.createLabel(body, "Project:", SWT.HORIZONTAL);
		GridData gd = new GridData(SWT.LEFT, SWT.FILL, false, false);
		gd.verticalIndent = 4;
		l.setLayoutData(gd);
		
		projectComboViewer = new ComboViewer(body, SWT.READ_ONLY);
		projectComboViewer.setContentProvider(ArrayContentProvider.getInstance());
		// No comparator, so the combo keeps the order refreshProjects builds: open, then closed,
		// then deleted projects.
		projectComboViewer.setComparator(null);
		projectComboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				IProject p = (IProject)element;
				if(p.exists()) {
					if(p.isOpen()) {
						return p.getName();
					} else {
						return MessageFormat.format("{0} [Closed]", p.getName());
					}
				} else {
					return MessageFormat.format("{0} [Deleted]", p.getName());
				}
			}
		});
		projectComboViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		projectComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// A missing flag counts as a user selection; only an explicit true suppresses the
				// metrics call.
				Object isUserSelectionObject = projectComboViewer.getData(NOT_USER_SELECTION_STATE);
				if(isUserSelectionObject == null || !(Boolean) isUserSelectionObject) {
					TerminalPlusMetricsProvider.terminalProjectSelectionChanged();
				}
				// An empty selection switches no page.
				IProject project = (IProject)((IStructuredSelection)projectComboViewer.getSelection()).getFirstElement();
				if(project != null) {
					setActivePage(project);
				}
			}
			
		});
		
		projectsToolbar = new ToolBar(body, SWT.HORIZONTAL | SWT.FLAT);
		projectsToolbar.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		

		stackComposite = toolkit.createComposite(body, SWT.NONE);
		// The small hints keep the stack's requested size small, while the grab flags still let it
		// fill the space left under the first row.
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gd.heightHint = 40;
		gd.widthHint = 100;
		stackComposite.setLayoutData(gd);
		stackLayout = new StackLayout();
		stackLayout.marginWidth = 0;
		stackLayout.marginHeight = 0;
		stackComposite.setLayout(stackLayout);
		
		// Runs before makeActions, so openPrefsAction is still null here; refreshProjects checks
		// for that.
		refreshProjects();

		// Must exist before makeActions, which reads its initial link state.
		selectionProvider = new LinkSelectionProvider(this);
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
				boolean checked = linkAction.isChecked();
				selectionProvider.setReactOnSelection(checked);
				// setChecked on an action built without a style makes it a check-box action, so
				// the toolbar toggles it before run reads the new state and passes it to the
				// selection provider.
				setChecked(checked);
			}
		};
		linkAction.setText("Link");
		linkAction.setId("link");
		linkAction.setToolTipText("Link selected Project to workbench selection");		
		linkAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_SYNCED));
		linkAction.setChecked(selectionProvider.getReactOnSelection());
		
		openPrefsAction = new Action() {
			@Override
			public void run() {
				String id = "com.privavik.eclipse.modernweb.common.ui.properties.NodejsPropertyPage";
				Shell shell = getSite().getShell();
				// Opens the property dialog for the active page's project; the action is only
				// enabled while that project exists.
				PreferencesUtil.createPropertyDialogOn(shell, getActivePage().getProject(), id, new String[]{id}, null).open();
			}
		};
		openPrefsAction.setText("CLI Tool prefs");
		openPrefsAction.setId("openPrefs");
		openPrefsAction.setToolTipText("Open CLI Tool preferences");		
		// Stays disabled until a page for an existing project becomes active.
		openPrefsAction.setEnabled(false);
		openPrefsAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.webclipse.terminal", "icons/elcl16/settings.png"));
	}
		

	protected void pageActivated(ITerminalProjectPage page) {
    	manager.updateContent();
    	// Skips the combo update when it already shows the page's project, so a page activated
    	// from the combo does not set the combo again.
    	boolean updateCombo = true;
		ISelection selection = projectComboViewer.getSelection();
    	if (selection instanceof IStructuredSelection) {	
    		if(((IStructuredSelection)selection).getFirstElement() == page.getProject()) {
				updateCombo = false;
    		}
    	}
    	if(updateCombo) {
    		// The flag marks this change as programmatic so the selection listener skips the
    		// metrics call; it is reset right after.
    		projectComboViewer.setData(NOT_USER_SELECTION_STATE, true);
        	projectComboViewer.setSelection(new StructuredSelection(page.getProject()));
    		projectComboViewer.setData(NOT_USER_SELECTION_STATE, false);
    	}
		openPrefsAction.setEnabled(page.getProject().exists());
	}

	 /**
	  * The flag is static and so shared by every instance of this view; registration happens once
	  * until dispose clears it.
	  */
	 public void registerShutdownListenerIfNeeded() {
        if(!workbenchListenerAdded) {
            PlatformUI.getWorkbench().addWorkbenchListener(workbenchListener);
            workbenchListenerAdded = true;
        }
    }

	@Override
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resListener);
		PlatformUI.getWorkbench().removeWorkbenchListener(workbenchListener);
		// Cleared so a view created later can register the shutdown listener again.
		workbenchListenerAdded = false;
		selectionProvider.dispose();
		super.dispose();
	}

	
	@Override
	public void setFocus() {
		// Focus goes to the stack composite that holds the page controls.
		stackComposite.setFocus();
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
		// A null project yields no page, for example when the combo selection is empty.
		if(project == null) {
			return null;
		}
		TerminalProjectPage page = projectPages.get(project);
		// Pages are created on first request and reused afterwards.
		if(page == null) {
			page = new TerminalProjectPage(this, project);
			projectPages.put(project, page);
		}
		return page;
	}

	@Override
	public void setActivePage(IProject project) {
		ITerminalProjectPage page = getPage(project);
		page.setActive();
	}

	@Override
	public ITerminalProjectPage getActivePage() {
		// The active page is derived from the combo selection each time rather than stored; an
		// empty selection gives a null first element and so null.
		ISelection selection = projectComboViewer.getSelection();
    	if (selection instanceof IStructuredSelection) {	
    		IProject project = (IProject)((IStructuredSelection)selection).getFirstElement();
    		return getPage(project);
    	}
    	return null;
	}
	
	@Override
	public IWorkbenchPage getWorkbenchPage() {
		return getSite().getPage();
	}
	
	/**
	 * Rebuilds the combo list: open projects in name order, then closed projects that still have a
	 * page, then pages whose project left the workspace, sorted by name. Pages of closed or
	 * missing projects are disposed unless selected or holding sessions. Example: open "b" and
	 * "A", closed "c" whose page has a session, and a kept page for removed "z" give A, b, c, z.
	 */
	private void refreshProjects() {
		IStructuredSelection sel = (IStructuredSelection)projectComboViewer.getSelection();
		
		IProject active = (IProject)sel.getFirstElement();
		
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		Arrays.sort(projects, new ProjectComparator());
		Set<IProject> projectSet = new HashSet<IProject>(Arrays.asList(projects));

		List imporatantProjects = new ArrayList();
		List closedProjects = new ArrayList();
		List deletedProjects = new ArrayList();
		
		// A closed project without a page never enters the list.
		for (IProject p : projects) {
			TerminalProjectPage page = projectPages.get(p);
			if(p.isOpen()) {
				imporatantProjects.add(p);
				if(page != null) {
					page.projectActiveState(true);
				}
			} else {
				if(page != null) {
					if(!p.equals(active) && (page.getSessions().length == 0)) {
						page.dispose();
					} else {
						page.projectActiveState(false);
						closedProjects.add(p);
					}
				}				
			}
		}
		
		// Loops over an array copy so the loop is not affected if disposing a page changes
		// projectPages.
		for (TerminalProjectPage page : projectPages.values().toArray(new TerminalProjectPage[0])) {
			if(!projectSet.contains(page.getProject())) {
				if(!page.getProject().equals(active) && (page.getSessions().length == 0)) {
					page.dispose();
				} else {
					page.projectActiveState(false);
					deletedProjects.add(page.getProject());
				}
			}
		}

		Collections.sort(deletedProjects, new ProjectComparator());
		imporatantProjects.addAll(closedProjects);
		imporatantProjects.addAll(deletedProjects);
		
		projectComboViewer.setInput(imporatantProjects.toArray());
		// Restores the earlier selection with the programmatic flag set so the refresh is not
		// counted as a user choice.
		if(sel != null) {
			projectComboViewer.setData(NOT_USER_SELECTION_STATE, true);
			projectComboViewer.setSelection(sel);
			projectComboViewer.setData(NOT_USER_SELECTION_STATE, false);
		}
		if(openPrefsAction != null) {
			// Enabled only when a project is selected and still exists.
			openPrefsAction.setEnabled(!projectComboViewer.getSelection().isEmpty() && getActivePage().getProject().exists());
		}
	}
	
	/**
	 * Watches workspace deltas and schedules refreshProjects once per event when any project is
	 * added, removed, opened or closed.
	 */
	private class ResourceChangeListener implements IResourceChangeListener {

		/**
		 * Unchecked so it passes through accept, which declares only CoreException, and stops the
		 * visit at the first relevant project.
		 */
		private class Refresh extends RuntimeException {
			private static final long serialVersionUID = 1L;
		}

		@Override
		public void resourceChanged(IResourceChangeEvent event) {
            if(event.getDelta() != null) {
                try {
                    event.getDelta().accept(new IResourceDeltaVisitor() {
						@Override
						public boolean visit(IResourceDelta delta)
								throws CoreException {
                            if(delta.getResource() instanceof IWorkspaceRoot) {
                                // The root is the only resource whose children are visited, so the
                                // walk never goes below project level.
                                return true;
                            } else if(delta.getResource() instanceof IProject) {
    							// Any kind other than CHANGED means added or removed; a CHANGED
    							// delta counts only when its OPEN flag shows the project was
    							// opened or closed.
    							if(delta.getKind() != IResourceDelta.CHANGED || (delta.getFlags() & IResourceDelta.OPEN) != 0) {
    								throw new Refresh();
    							}
                            }
                            return false;
                        }
                    });
                } catch (CoreException e) {
                    // ignored
                } catch(Refresh e) {
                    // The listener may run off the UI thread, so the refresh that touches widgets
                    // is posted to the display thread.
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
	
    private static boolean workbenchListenerAdded = false; 
    
	/**
	 * Before shutdown, lists sessions that are neither idle nor disposed per project and lets the
	 * user cancel; returning false vetoes the shutdown.
	 */
	private final class WorkbenchListener implements IWorkbenchListener {		
        @Override
        public boolean preShutdown(IWorkbench workbench, boolean forced) {
            if (projectPages != null) {
            	Map<String, String> runningProcesses = new HashMap<String, String>();
            	for (Map.Entry<IProject, TerminalProjectPage> entry : projectPages.entrySet()) {
            		String projectName = entry.getKey().getName();
            		TerminalProjectPage page = entry.getValue();
            		ITerminalSession[] sessions = page.getSessions();
            		if(sessions != null) {
	            		for(ITerminalSession nextSession : sessions) { 
	            			ITerminalSession.State state = nextSession.getState();
	            			boolean isIdleOrDispoosed = ITerminalSession.State.IDLE == state || ITerminalSession.State.DISPOSED == state;
	            			if(!isIdleOrDispoosed) {
	            				String processName = nextSession.getTitle();
		            			String processes = runningProcesses.get(projectName);
		            			if(processes == null) {	            				
			            			// Titles are joined per project, so "web" with running "npm"
			            			// and "server" ends up as "npm, server".
			            			runningProcesses.put(projectName, new StringBuffer(processName).toString());	            				
		            			} else {
			            			runningProcesses.put(projectName, new StringBuffer(processes).append(", ").append(processName).toString());	            				
		            			}
	            			}
	            		}
            		}
            	}
            	if(runningProcesses.size() > 0) {
            		StringBuffer sb = new StringBuffer("The following programs are still running in the Terminal+ view. Are you sure you want to continue?").append("\n");
                	for (Map.Entry<String, String> next : runningProcesses.entrySet()) {
                		String projectName = next.getKey();
                		String processes = next.getValue();
                		// Each project adds a line such as "web: npm, server".
                		sb.append("\n").append(projectName).append(":").append(" ").append(processes);
                	}
                	// "OK" at index 0 is the default button; "Cancel" sits at index 1, which
                	// matches MessageDialog.CANCEL.
                	MessageDialog dialog = new MessageDialog(PlatformUIUtil.getActiveShell(), "Warning!", null, sb.toString(), MessageDialog.WARNING, new String[] {"OK", "Cancel"}, 0);
                	int returnCode = dialog.open();
                	// -1 is returned when the dialog is closed without pressing a button
    				if(returnCode == MessageDialog.CANCEL || returnCode == -1) {
                    	return false;
    				}
            	}
            }           
            // With no running sessions no dialog is shown and shutdown proceeds.
            return true;
        }

        @Override
        public void postShutdown(IWorkbench workbench) {
        }

    }
	
	// shows the given page control on top of the stack
	void showPage(Control pageControl) {
		// layout(true) flushes cached sizes so the new top control is laid out at once.
		stackLayout.topControl = pageControl;
		stackComposite.layout(true);
	}

	public boolean isAvailable() {
		// Availability is decided by the plugin, not by this view's state.
		return TerminalPlugin.isAvailable();
	}
}
