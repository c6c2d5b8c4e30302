/*
 * Runs at workbench startup to set up the plugin's views and selection offers. earlyStartup reads
 * workspace and configuration preferences to decide whether the main view should be shown on this
 * first run, then marks it as displayed. A delayed background job checks, once per configuration,
 * whether the plugin's installable unit is a root unit in the running p2 profile and tries to make
 * it one. It then hands over to a UI job that waits until no dialog or intro holds the workbench,
 * injects views into the perspective and may open the main view. A login listener also opens the
 * main view after each successful login.
 */
package com.privavik.eclipse.codetogether.ui;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.api.GenericEditorServices;
import com.privavik.eclipse.codetogether.ui.actions.EclipseOfferOnSelectionSession;
import com.privavik.eclipse.codetogether.ui.actions.EclipseOfferOnSelectionSlack;
import com.privavik.eclipse.codetogether.ui.preferences.CodeTogetherPreferencePage;
import com.privavik.eclipse.codetogether.ui.views.MainView;
import com.privavik.eclipse.codetogether.utils.CodeTogetherURLService;
import com.privavik.eclipse.codetogether.utils.InjectViewInPerspective;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.SlackSender;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.internal.p2.core.helpers.ServiceHelper;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.progress.UIJob;
import org.osgi.service.prefs.BackingStoreException;

public class CodeTogetherStartup implements IStartup {

    /**
     * Set to "true" in configuration preferences when the root unit is not confirmed and the
     * marketplace client bundle is present.
     */
    public static final String TRACK_INSTALL_FIRST_USE = "track.install.first.use";
	/**
	 * Configuration-scope flag; once true, the profile check is skipped on later startups.
	 */
	public static final String CHECKED_PROFILE_IU = "check.profile.iu";

    /**
     * Written to both workspace and configuration scope once earlyStartup has run.
     */
    private static final String PREF_VIEW_DISPLAYED = "codetogether.main.view.displayed";
	
	/**
	 * Boolean.getBoolean reads the system property, so starting with
	 * -Dalways.display.main.view=true shows the view on every startup.
	 */
	private static final boolean ALWAYS_DISPLAY_VIEW = Boolean.getBoolean("always.display.main.view"); //$NON-NLS-1$
	
	/**
	 * Static guard so ensureOfferingOnSelection builds an offer provider at most once while this
	 * class stays loaded.
	 */
	private static boolean offerOnSelectionRegistered = false;
	
	@Override
	public void earlyStartup() {

		//preferences to track view display state
		IEclipsePreferences workspacePrefs = InstanceScope.INSTANCE.getNode( "com.privavik.eclipse.codetogether.ui" );
		IEclipsePreferences configurationPrefs = ConfigurationScope.INSTANCE.getNode( "com.privavik.eclipse.codetogether.ui" );
		
		// True only when neither scope has recorded the view, or when the system property forces
		// it.
		boolean showView = ALWAYS_DISPLAY_VIEW || shouldShowView( workspacePrefs, configurationPrefs );
		
		/*
		 * ensure selection offers are registered if preference is set
		 */ 
		if ( CodeTogetherPreferencePage.isOfferOnSelection()) {
			ensureOfferingOnSelection();
		}
		
		closeEmptyEditorIfVisible();
		
		// Recorded before the deferred job runs, so the next startup will not show the view even
		// if this one never gets to it.
		markViewDisplayed( workspacePrefs, configurationPrefs );
        IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode( "com.privavik.eclipse.codetogether.ui" );
        // True until the flag has been written once.
        boolean checkProfileIU = !prefs.getBoolean(CHECKED_PROFILE_IU, false);
		if ( showView || checkProfileIU) {
			Job job = new Job("Deferred startup") { //$NON-NLS-1$
					@Override
					protected IStatus run(IProgressMonitor monitor) {
					    // Local copy because the captured showView cannot change and the root unit
					    // check below may turn the view off.
					    boolean stillShowView = showView;
					    
					    if (checkProfileIU || showView) {
    						// The flag is written before the check, so the check runs at most once
    						// whatever its outcome.
    						prefs.putBoolean(CHECKED_PROFILE_IU, true); //mark as having checked always to avoid it in the future
    	                    try {
								prefs.flush();
							} catch (Exception e) {
							}
	                        IProfileRegistry reg = getProfileRegistry();
	                        if (reg != null) {                      
	                            // "_SELF_" names the profile of the running installation.
	                            IProfile profile = reg.getProfile("_SELF_");
	                            if (profile != null) {
	                                // Returning here also skips the hand-over below, so on such an
	                                // install no views are injected or shown by this job.
	                                if (CodeTogetherBundledUpdateHelper.isSDC(profile)) {
	                                    //Nothing to do.
	                                    return Status.OK_STATUS;
	                                }
	                                boolean foundCodeTogetherRootIU = false;
	                                try {
	                                    IInstallableUnit ctIU = CodeTogetherBundledUpdateHelper.getCodetogetherIU(profile);
	                                    if (ctIU == null) {
	                                        foundCodeTogetherRootIU = false;
	                                    }else {
	                                        foundCodeTogetherRootIU = CodeTogetherBundledUpdateHelper.verifyRootIU(profile, ctIU);
	                                        // The unit is installed but not a root, so the view is
	                                        // not shown on this startup.
	                                        if (stillShowView && !foundCodeTogetherRootIU) {
	                                            stillShowView = false;
	                                        }
	                                        if (!foundCodeTogetherRootIU) {
												    // Builds and performs a p2 plan that only marks the
												    // unit as a profile root; an error status is logged
												    // and not retried, since the flag is already set.
												    ProvisioningContext pctx = new ProvisioningContext(getProvisioningAgent());
				                                    IEngine engine = getEngine();
				                                   
				                                    IProvisioningPlan plan = engine.createPlan(profile, pctx);
				                                    plan.setInstallableUnitProfileProperty(ctIU, IProfile.PROP_PROFILE_ROOT_IU, "true");
			                                        IStatus status = engine.perform(plan, new NullProgressMonitor());
			                                    if (status.matches(IStatus.ERROR)) {
			                                        CodeTogetherCore.log(status.toString());
			                                    }
	                                        }
	                                    }
	
	                                } catch (Exception e1) {
	                                    // An exception leaves foundCodeTogetherRootIU false, so
	                                    // the tracking flag below can still be set.
	                                    CodeTogetherCore.log(e1);
	                                }
	                                
	                                // Reached when the unit is missing, not a root, or the check
	                                // failed.
	                                if (!foundCodeTogetherRootIU) {
	                                    //Flag that we need to schedule first use tracking.
	                                    if (Platform.getBundle("org.eclipse.epp.mpc.core") != null) {
	                                        //Eclipse Marketplace Client installed...
	                                        prefs.put(TRACK_INSTALL_FIRST_USE, "true");
	                                        try {
                                                prefs.flush();
                                            } catch (Exception e) {
                                            }
	                                    }
	                                }
	                            }
	                        }
					    }
					    final boolean fShowView = stillShowView;
					    // Reached whenever the job does not return early, including when the
					    // registry or profile is null; the view work must run on the UI thread.
					    Display.getDefault().asyncExec( () -> registerCodeTogetherViewWhenWorkbenchIsReady(fShowView ) );
					    return Status.OK_STATUS;
					}
			};
			job.setSystem( true );
			// The first check starts one second after startup.
			job.schedule( 1000 );
		}
		
		Job ltcJob = new Job( "Team change listener start" ) { //$NON-NLS-1$
			@Override
			protected IStatus run( IProgressMonitor monitor ) {
				return Status.OK_STATUS;
			}
		};
			
		ltcJob.setSystem( true );
		ltcJob.schedule();
		
		// On a successful login the main view is made visible without being activated, on the UI
		// thread and only when an active page exists.
		IDEClientService.getInstance().addClientListener( loginStatus -> {
			if ( loginStatus) {
				Display.getDefault().asyncExec(() -> {
					try {
						IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						IWorkbenchPage page = window == null ? null : window.getActivePage();
						if ( page != null ) {
							page.showView( "com.privavik.eclipse.codetogether.ui.main", null, IWorkbenchPage.VIEW_VISIBLE );
						}
					} catch ( PartInitException e ) {
					}
				} );
			}
		} );
		
		CodeTogetherURLService.getManagementServiceBaseURL(); //warm up the URL service
	}

	/**
	 * Closes every editor with the EmptyEditor id in all windows and pages, without saving, once
	 * the UI thread runs it.
	 */
	private void closeEmptyEditorIfVisible() {
		Display.getDefault().asyncExec( () -> {
			IWorkbenchWindow windows[] = PlatformUI.getWorkbench().getWorkbenchWindows();
			for ( IWorkbenchWindow window : windows ) {
				for (IWorkbenchPage page : window.getPages()) {
					for (IEditorReference ref : page.getEditorReferences()) {
						if (ref.getId().equals( "com.privavik.eclipse.codetogether.ui.EmptyEditor" ) ) {
							page.closeEditors( new IEditorReference[] { ref }, false );
						}
					}					
				}
			}
		});
	}

	/**
	 * Register offering code on selection. Ensure it is called to get the provider registered
	 */
	public static void ensureOfferingOnSelection() {
		if (!offerOnSelectionRegistered) {
			// Builds EclipseOfferOnSelectionSlack only when SlackSender.TOKEN is set and both a
			// channel list and a default channel are non-empty; otherwise it builds
			// EclipseOfferOnSelectionSession.
			if (SlackSender.TOKEN != null 
					&& EclipseOfferOnSelectionSlack.CHANNELS.length > 0
					&& EclipseOfferOnSelectionSlack.DEFAULT_CHANNEL.length() > 0) {
				new EclipseOfferOnSelectionSlack();
			} else {
				new EclipseOfferOnSelectionSession();
			}
			offerOnSelectionRegistered = true;
		}
	}

	private void markViewDisplayed(IEclipsePreferences workspacePrefs, IEclipsePreferences configurationPrefs) {
		workspacePrefs.putBoolean( PREF_VIEW_DISPLAYED, true );
		configurationPrefs.putBoolean( PREF_VIEW_DISPLAYED, true );

		try {
			workspacePrefs.flush();
			configurationPrefs.flush();
		} catch (BackingStoreException e) {
		}
	}

	private boolean shouldShowView(IEclipsePreferences workspacePrefs,
			IEclipsePreferences configurationPrefs) {
		// The workspace value wins and the configuration value is only its default, e.g. a new
		// workspace in a configuration that already showed the view gives false.
		return !workspacePrefs.getBoolean( PREF_VIEW_DISPLAYED, configurationPrefs.getBoolean( PREF_VIEW_DISPLAYED, false ) );
	}

	private void registerCodeTogetherViewWhenWorkbenchIsReady( boolean showView ) {
		UIJob waitForWorkbench = new UIJob( "Welcome to CodeTogether" ) { //$NON-NLS-1$
			@Override
			public IStatus runInUIThread( IProgressMonitor monitor ) {
				// check if all dialogs are closed
				Shell activeShell = PlatformUIUtil.getActiveShell();
				// Goes on only when the shell from PlatformUIUtil is also the display's active
				// shell, so no other shell such as a dialog has focus; otherwise it tries again in
				// 1.5 seconds.
				if ( activeShell != null
					&& Display.getCurrent().getActiveShell() == activeShell ) {
					final Workbench workbench = Workbench.getInstance();
					IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
					if ( window != null ) {
						IWorkbenchPage page = window.getActivePage();
						if ( page != null ) {
							IIntroPart intro = workbench.getIntroManager().getIntro();
							// While the intro is open on the active page, it tries again after
							// half a second.
							if ( intro != null
								&& intro.getIntroSite().getPage() == page ) {
								schedule( 500 );
								return Status.OK_STATUS;
							}
							//ensure the views are part of the perspective
							InjectViewInPerspective.injectView( MainView.ID, 
									IPageLayout.ID_OUTLINE, "org.eclipse.egit.ui.RepositoriesView", 
									"org.eclipse.jdt.ui.ProjectsView", "org.eclipse.ui.navigator.ProjectExplorer");
							
						    // The test results view is injected only when GenericEditorServices is
						    // available.
						    if (GenericEditorServices.available()) {
						        GenericEditorServices.instance().contributeToPerspective();

	                            // Make sure view with tests results is available
	                            InjectViewInPerspective.injectView( "com.privavik.codetogether.ui.client.tests.ResultView", //$NON-NLS-1$
	                                        "org.eclipse.jdt.junit.ResultView", //$NON-NLS-1$
	                                        "org.eclipse.jdt.ui.ProjectsView", //$NON-NLS-1$
                                            "org.eclipse.ui.navigator.ProjectExplorer", //$NON-NLS-1$
                                            IPageLayout.ID_OUTLINE);
						        
						    }
							
						    if ( showView ) {
								try {
									PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView( "com.privavik.eclipse.codetogether.ui.main" );
								} catch ( PartInitException e ) {
								}
							}
						}
					}
					return Status.OK_STATUS;
				}
				schedule( 1500 );
				return Status.OK_STATUS;
			}
		};
		waitForWorkbench.setSystem( true );
		// The first attempt comes 2.5 seconds after the hand-over, and retries reschedule this
		// same job.
		waitForWorkbench.schedule( 2500 );
	}

    /**
     * @return the provisioning agent (P2).
     */
    public static IProvisioningAgent getProvisioningAgent() {
        // The profile registry and engine below are both looked up through this agent from the
        // plugin bundle's context.
        return (IProvisioningAgent) ServiceHelper.getService(CodeTogetherCore.getDefault().getBundle().getBundleContext(), IProvisioningAgent.SERVICE_NAME);
    }
    
    /**
     * @return the profile registry (P2).
     */
    public static IProfileRegistry getProfileRegistry() {
        return (IProfileRegistry)getProvisioningAgent().getService(IProfileRegistry.SERVICE_NAME);
    }
    
    /**
     * @return the engine (P2) used to perform tasks.
     */
    public static IEngine getEngine() {
        return (IEngine) getProvisioningAgent().getService(IEngine.SERVICE_NAME);
    }
}
