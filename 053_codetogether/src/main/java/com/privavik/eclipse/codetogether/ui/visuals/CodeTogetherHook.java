/*
 * Static helpers that add an animated icon to a staging-area composite and decide what a click on
 * it does. A click either runs the start command directly or schedules a welcome-dialog page
 * instead, then records that the dialog was shown. The choice rests on millisecond timestamps kept
 * in Eclipse preferences. Each one is written to both the instance and configuration scopes. It is
 * read from the instance scope, with the configuration value as the fallback and -1 when neither
 * scope has it.
 */
package com.privavik.eclipse.codetogether.ui.visuals;

import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.codetogether.hq.system.SystemSetupService;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.ui.preferences.CodeTogetherPreferencePage;
import com.privavik.eclipse.theming.notifications.AbstractCodeWelcomePage;
import com.privavik.eclipse.codetogether.ui.visuals.engagement.CodeTogetherFromGitStagingAnnounce;
import com.privavik.eclipse.theming.notifications.CodeWelcomeController;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.SafeUIJob;

import java.util.concurrent.TimeUnit;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.handlers.IHandlerService;
import org.osgi.service.prefs.BackingStoreException;

public class CodeTogetherHook
{
    private static final String PREF_LAST_SESSION_ENDED = "codetogether.last.session.ended"; //$NON-NLS-1$
    private static final String CT_REENGAGEMENT_DISPLAYED_PREF = "ct.reengagement.displayed"; //$NON-NLS-1$
    private static final String CT_REENGAGEMENT_DISPLAY_AFTER = "ct.reengagement.display.after"; //$NON-NLS-1$
    private static final String PREF_CODETOGETHER_STAGING_VIEW_FIRST_USE = "codetogether.staging.view.first.use"; //$NON-NLS-1$

    /**
     * Both nodes are resolved once at class load and shared by every helper below; each write
     * flushes both nodes.
     */
    private static IEclipsePreferences devstyleWsPrefs = InstanceScope.INSTANCE
            .getNode( "com.privavik.eclipse.theming.ui" ); //$NON-NLS-1$
    private static IEclipsePreferences devstyleConfPrefs = ConfigurationScope.INSTANCE
            .getNode( "com.privavik.eclipse.theming.ui" ); //$NON-NLS-1$

    public static void injectStagingCodeTogetherControl( Composite parent )
    {
        // When the preference page has the icon turned off, the parent composite is left
        // unchanged.
        if ( CodeTogetherPreferencePage.isShowStagingAreaIcon() == false ) return;
        
        // The cast needs the parent to use a GridLayout, or it throws ClassCastException. The
        // extra column makes room for the icon next to the existing controls.
        GridLayout layout = (GridLayout) parent.getLayout();
        layout.numColumns++;

        CodeTogetherAnimatedIcon cticon = new CodeTogetherAnimatedIcon( parent,
                SWT.NONE );
        // Right-aligned and vertically centred with a 20x20 hint, so the icon's 40x40 buffer is
        // scaled down to fit.
        GridDataFactory.fillDefaults().align( SWT.END, SWT.CENTER )
                .hint( 20, 20 ).applyTo( cticon );

        cticon.addMouseListener( new MouseAdapter()
        {
            // The action runs only on a mouse up that follows a mouse down on the icon; the flag
            // is cleared after every release.
            boolean clicking;

            @Override
            public void mouseDown( MouseEvent e )
            {
                clicking = true;
            }

            @Override
            public void mouseUp( MouseEvent e )
            {
                if ( clicking )
                    executeCodeTogetherActionFromGitStaging();
                clicking = false;
            }
        } );
    }

    public static void executeCommand( String commandId )
    {
        // The command runs through the handler service of the active part's site, so it is handled
        // in that part's context.
        IHandlerService handlerService = PlatformUIUtil
                .getActivePart().getSite().getService( IHandlerService.class );

        try
        {
            handlerService.executeCommand( commandId, null );
        }
        catch ( NotEnabledException e )
        {
            // NotEnabledException means there is no enabled handler, so the main view is opened
            // instead. Any other failure is logged, not rethrown.
            PlatformUIUtil
                    .openView( "com.privavik.eclipse.codetogether.ui.main" ); //$NON-NLS-1$
        }
        catch ( Exception ex )
        {
            CodeTogetherCore.log( ex );
        }
    }

    protected static void executeCodeTogetherActionFromGitStaging()
    {
        // Boolean.getBoolean is true only when the system property is set to "true" (any case).
        // That forces the dialog even when the stored state says not to show it.
        if ( shouldShowEngagementDialog() == false && Boolean.getBoolean( "force.show.announce.on.staging.action" ) == false ) //$NON-NLS-1$
		{
			// launch as usual
			executeCommand( "com.privavik.eclipse.codetogether.start" ); //$NON-NLS-1$
		}
        else
        {
            // The dialog is built inside a UI job, so it opens only after this mouse handler
            // returns.
            new CodeTogetherAnnounceJob( new CodeTogetherFromGitStagingAnnounce() ).schedule();

            rescheduleCTEngagementIfNeeded();
            // Recording the display makes shouldShowEngagementDialog return false on every later
            // click, so later clicks run the command.
            markCodeTogetherEngagementDisplayed();
        }

        // Checked on both branches, so only the first click stores a time and later clicks keep
        // it. Once stored, that time also blocks the dialog.
        if ( getFirstTimeCTUsedFromGitStaging() == -1 )
            // remember that the feature has been used from the staging view
            markFirstTimeCTUsedFromGitStaging();
    }

    /**
     * Marks the first time the user used the feature from the Git staging view
     */
    private static void markFirstTimeCTUsedFromGitStaging()
    {
        long now = System.currentTimeMillis();
        devstyleWsPrefs.putLong( PREF_CODETOGETHER_STAGING_VIEW_FIRST_USE, now );
        devstyleConfPrefs.putLong( PREF_CODETOGETHER_STAGING_VIEW_FIRST_USE,
                now );
        // A failed flush is ignored, leaving the value only in the in-memory preference nodes.
        try
        {
            devstyleWsPrefs.flush();
            devstyleConfPrefs.flush();
        }
        catch ( BackingStoreException e )
        {
        }
    }

    private static long getFirstTimeCTUsedFromGitStaging()
    {
        // An instance-scope value takes priority. Otherwise the configuration-scope value is used,
        // and -1 when that is absent too.
        return devstyleWsPrefs.getLong( PREF_CODETOGETHER_STAGING_VIEW_FIRST_USE,
                devstyleConfPrefs.getLong( PREF_CODETOGETHER_STAGING_VIEW_FIRST_USE, -1 ) );
    }

    /**
     * If a re-engagement date is set and falls within the next 60 days,
     * reschedule it to 60 days from now plus a random number of days
     */
    private static void rescheduleCTEngagementIfNeeded()
    {
        long now = System.currentTimeMillis();
        long codeTogetherReengagementDisplayAfter = getCodeTogetherReengagementDisplayAfter();

        // Only an existing date (positive) that falls before 60 days from now is moved. A date 10
        // days ahead becomes 61 to 67 days ahead, while a date 90 days ahead or a missing one (-1)
        // is left alone.
        if ( codeTogetherReengagementDisplayAfter > 0
                && codeTogetherReengagementDisplayAfter < ( now + TimeUnit.MILLISECONDS.convert(
                        60, TimeUnit.DAYS ) ) ) {
			setDisplayReengagementAfter( now
					+ TimeUnit.MILLISECONDS.convert( 60, TimeUnit.DAYS ) + randomDays() );
		}
    }

    private static long randomDays()
    {
        // Math.random gives a value in [0,1). Times 7 plus 1, truncated, that is 1 to 7 days. For
        // example, 0.5 gives 4.5, truncated to 4 days, which is 345,600,000 ms.
        return TimeUnit.MILLISECONDS.convert( (int) ( ( Math.random() * 7 ) + 1 ), //between 1 and 7
                TimeUnit.DAYS );
    }

    private static long getCodeTogetherReengagementDisplayAfter()
    {
        return devstyleWsPrefs.getLong( CT_REENGAGEMENT_DISPLAY_AFTER,
                        devstyleConfPrefs.getLong( CT_REENGAGEMENT_DISPLAY_AFTER, -1 ) );
    }

    private static void setDisplayReengagementAfter(
            long displayReengagementAfter )
    {
        devstyleWsPrefs.putLong( CT_REENGAGEMENT_DISPLAY_AFTER,
                displayReengagementAfter );
        devstyleConfPrefs.putLong( CT_REENGAGEMENT_DISPLAY_AFTER,
                displayReengagementAfter );
        try
        {
            devstyleWsPrefs.flush();
            devstyleConfPrefs.flush();
        }
        catch ( BackingStoreException e )
        {
        }
    }

    /**
     * Never shown for on-premises setups
     */
    private static boolean shouldShowEngagementDialog()
    {
        // On-premises setups never get the dialog, whatever the stored timestamps say.
        if ( SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isOnPremises() )
            return false;
        
        // Any earlier use from the staging area suppresses the dialog.
        if ( getFirstTimeCTUsedFromGitStaging() > 0 ) return false;
            
		if ( engagementDialogDisplayed() ) return false;

		long lastSessionEnded = lastSessionEnded();
		// Any recorded session end, from onExplicitSessionEnd, also suppresses the dialog.
		if ( lastSessionEnded > 0 ) return false;

		if ( engagementDialogDisplayed() ) return false;

		return true;
    }

    /**
     * Called when a user explicitly ends a CodeTogether session
     */
    public static void onExplicitSessionEnd()
    {
        // These nodes differ from the shared ones above; lastSessionEnded must read the same node
        // for the value to be found.
        IEclipsePreferences wsPrefs = InstanceScope.INSTANCE
                .getNode( "com.privavik.eclipse.codetogether.ui" ); //$NON-NLS-1$
        IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE
                .getNode( "com.privavik.eclipse.codetogether.ui" ); //$NON-NLS-1$
        long now = System.currentTimeMillis();
        wsPrefs.putLong( PREF_LAST_SESSION_ENDED, now );
        confPrefs.putLong( PREF_LAST_SESSION_ENDED, now );
        try
        {
            wsPrefs.flush();
            confPrefs.flush();
        }
        catch ( BackingStoreException e )
        {
        }

    }

    /**
     * @return the last time the session ended In Epoch millis
     */
    public static long lastSessionEnded()
    {
        IEclipsePreferences wsPrefs = InstanceScope.INSTANCE
                .getNode( "com.privavik.eclipse.codetogether.ui" ); //$NON-NLS-1$
        IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE
                .getNode( "com.privavik.eclipse.codetogether.ui" ); //$NON-NLS-1$

        // Returns -1 when no end was recorded in either scope; any positive value stops the
        // engagement dialog.
        return wsPrefs.getLong( PREF_LAST_SESSION_ENDED,
                confPrefs.getLong( PREF_LAST_SESSION_ENDED, -1 ) );
    }

    /**
     * Checks if the user has already been confronted with an engagement dialog
     */
    private static boolean engagementDialogDisplayed()
    {
        // Any positive timestamp in either scope counts as already displayed.
        if ( devstyleWsPrefs.getLong( CT_REENGAGEMENT_DISPLAYED_PREF,
                devstyleConfPrefs.getLong( CT_REENGAGEMENT_DISPLAYED_PREF, -1 ) ) > 0 )
            return true;
        return false;
    }

    private static void markCodeTogetherEngagementDisplayed()
    {

        long now = System.currentTimeMillis();
        devstyleWsPrefs.putLong( CT_REENGAGEMENT_DISPLAYED_PREF, now );
        devstyleConfPrefs.putLong( CT_REENGAGEMENT_DISPLAYED_PREF, now );
        try
        {
            devstyleWsPrefs.flush();
            devstyleConfPrefs.flush();
        }
        catch ( BackingStoreException e )
        {
        }

    }

    private static class CodeTogetherAnnounceJob extends SafeUIJob
    {
        private AbstractCodeWelcomePage page;

        public CodeTogetherAnnounceJob(AbstractCodeWelcomePage page)
        {
            super( "CodeTogether Announce" ); //$NON-NLS-1$
            // Marked as a system job, so it does not appear in the workbench progress UI.
            setSystem( true );
            this.page = page;
        }

        @Override
        protected IStatus runSafelyInUIThread( IProgressMonitor monitor )
        {
            // A new controller is created per run and holds only this one page before its dialog
            // is created.
            CodeWelcomeController controller = new CodeWelcomeController();
            controller.addPage( page );
            controller.createDialog();
            return Status.OK_STATUS;

        }

    }

}
