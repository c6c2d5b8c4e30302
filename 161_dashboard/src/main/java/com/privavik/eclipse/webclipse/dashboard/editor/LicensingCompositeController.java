/*
 * Builds the dashboard's licensing section: a title label with a badge, a FormText body written as
 * form markup, and a row with an upgrade link controller and an "Enter License" link. The title,
 * subtitle and body are chosen from license checks on vU and LicenseUtil. When there is no
 * license, the wording depends on total and current-month points compared with 1000. A background
 * system job calls licenseChanged every minute, which rebuilds the markup on the job's thread and
 * hands the widget updates to the display thread. The constructor runs createContents before
 * scheduling that job, because the refresh writes to the widgets createContents stores in fields.
 */
package com.privavik.eclipse.webclipse.dashboard.editor;

import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.ui.action.UpdateLicenseActionDelegate;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.dashboard.common.CommonUIHelper;
import com.privavik.eclipse.webclipse.dashboard.WebclipseDashboardPlugin;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class LicensingCompositeController implements ILicenseStateChangeListener {

    /**
     * Gap between the two links, measured in average character widths of the composite's font. For
     * example, 8 × a 7 px average width gives 56 px of horizontal spacing.
     */
    private static final int LINK_SPACING_WIDTH = 8;

    private ImageDescriptor    badgeImage    = WebclipseDashboardPlugin
                                                     .imageDescriptorFromPlugin(
                                                             "com.privavik.eclipse.webclipse.dashboard",
                                                             "images/badge-small.png");

    private Composite                      composite;
    private WebclipseDashboardEditor       parentEditor;
    private CommonUIHelper                 helper;
    private FormText                       formText;
    private Label                          titleLabel;
    private LicenseInfoLinkController      licenseInfoLinkController;
    private Hyperlink                      enterLicenseLink;

    /**
     * Creates a one-column composite with no vertical margin and fills it. It then schedules a
     * hidden system job whose first run is one minute later and which reschedules itself each time
     * it runs.
     */
    public LicensingCompositeController( final Composite parent,
                                         final CommonUIHelper helper,
                                         final WebclipseDashboardEditor parentEditor ) {
        this.helper = helper;
        this.parentEditor = parentEditor;
        GridLayout layout = new GridLayout( 1, false );
        layout.marginHeight = 0;
        this.composite = helper.createGridComposite( parent,
                                                     true,
                                                     false,
                                                     layout );
        createContents( composite );

        Job updateJob = new Job( "Updating licensing info" ) {

            @Override
            protected IStatus run( IProgressMonitor monitor ) {
                // Runs on the job's worker thread. licenseChanged only computes text here and
                // queues the widget changes for the display thread.
                licenseChanged();
                // 1000 × 60 × 1 = 60,000 ms. Rescheduling from inside run queues the next pass
                // after this one returns, so refreshes repeat about once a minute.
                schedule( 1000 * 60 * 1 );
                return Status.OK_STATUS;
            }
        };
        updateJob.setUser( false );
        // A system job is not shown in the progress views, so the periodic refresh stays invisible
        // to the user.
        updateJob.setSystem( true );
        updateJob.schedule( 1000 * 60 * 1 );
    }

    /**
     * Widgets are created top to bottom: title, body text, then the link row. The label, form
     * text, link controller and link are kept in fields so licenseChanged can update them later.
     */
    protected void createContents( final Composite composite ) {
        titleLabel = (Label) helper.createSectionTitle( composite,
                                                        getTitle(),
                                                        badgeImage );

        FormToolkit toolkit = helper.getToolkit();
        formText = toolkit.createFormText( composite, false );
        String licenseDetail = getLicenseDetail();
        formText.setFont( helper.getLinkFont() );
        // parseTags is true, so the form markup from getLicenseDetail is interpreted. expandURLs
        // is false, so plain URLs in it do not become links.
        formText.setText( licenseDetail, true, false );
        // Indented 38 px, the same as the link row below, so the body text and the links line up.
        GridDataFactory.fillDefaults()
                       .grab( true, false )
                       .indent( 38, 0 )
                       .applyTo( formText );

        GridLayout linkLayout = new GridLayout( 2, false );
        linkLayout.marginHeight = 0;
        linkLayout.marginWidth = 0;

        // Space the two links apart by a number of average character widths
        GC gc = new GC( composite );
        FontMetrics fontMetrics = gc.getFontMetrics();
        linkLayout.horizontalSpacing = LINK_SPACING_WIDTH
                * fontMetrics.getAverageCharWidth();
        // The GC is needed only to read font metrics. It holds a native resource, so it is
        // disposed right after measuring.
        gc.dispose();

        Composite linkComposite = helper.createGridComposite( composite,
                                                              true,
                                                              false,
                                                              linkLayout );
        GridDataFactory.fillDefaults()
                       .grab( true, false )
                       .indent( 38, 0 )
                       .applyTo( linkComposite );

        licenseInfoLinkController = new LicenseInfoLinkController( linkComposite,
                                                                  helper,
                                                                  "Upgrade for a paid plan now!",
                                                                  parentEditor );
        enterLicenseLink = helper.createLink( linkComposite,
                                              "Enter License",
                                              null );
        // linkAdapter is a field initializer, so it is already assigned when this constructor-time
        // call runs.
        enterLicenseLink.addHyperlinkListener( linkAdapter );
        GridDataFactory f = GridDataFactory.swtDefaults()
                                                         .grab( false, false )
                                                         .align( SWT.LEFT,
                                                                 SWT.CENTER );

        f.applyTo( enterLicenseLink );
    }

    /**
     * When a license exists, one of the three branches returns, because "valid" means neither
     * expired nor awaiting activation. Otherwise points decide: 0 total, then under 1000 total,
     * then under 1000 this month. For example, 1500 total with 400 this month gives "Time for more
     * than a badge!".
     */
    private String getTitle() {
        if ( hasLicense() )
        {
            if ( isLicenseExpired() )
                return "Oh no! Your license has expired";
            if ( isActivationRequired() )
                return "Oh no! Your license has not been activated";
            if ( isLicenseValid() )
                return "Thank you for valuing Webclipse!";
        }

        long totalPointsEarned = LicenseUtil.getTotalPoints();

        if ( totalPointsEarned == 0 )
            return "Want to jump to Pro?";
        else if ( totalPointsEarned < 1000 )
            return "Want to jump to Pro with bonuses?";
        else if ( LicenseUtil.getCurrentMonthPoints() < 1000 )
            return "Time for more than a badge!";
        else
            return "Let's make it official! You are a Pro!";
    }

    /**
     * Uses the same branch order as getTitle. Expired and not-yet-activated licenses share one
     * sentence, and the 0-point and under-1000 cases return identical text.
     */
    private String getSubTitle() {
        if ( hasLicense() )
        {
            if ( isLicenseExpired() || isActivationRequired() )
                return "Don't wait any longer to get back those awesome benefits, including:";
            if ( isLicenseValid() )
                return "We're pleased to have you as one of our valuable licensed users";
        }

        long totalPointsEarned = LicenseUtil.getTotalPoints();

        if ( totalPointsEarned == 0 )
        {
            return "Why not upgrade to a paid license to take advantage of unique benefits!";
        }
        else if ( totalPointsEarned < 1000 )
        {
            return "Why not upgrade to a paid license to take advantage of unique benefits!";
        }
        else if ( LicenseUtil.getCurrentMonthPoints() < 1000 )
        {
            return "You use Webclipse a lot, so why not upgrade to a paid license to take advantage of unique benefits!";
        }
        else
        {
            return "You are clearly using a lot of Webclipse so let's take this relationship to the next level! Upgrade to paid plan to keep using Pro features as well as:";
        }
    }

    /**
     * Disposes every child of the given composite, leaving it empty. SWT's getChildren returns a
     * fresh array, so disposing controls inside the loop does not disturb the iteration.
     */
    protected void clear( final Composite composite ) {
        for ( Control control : composite.getChildren() )
            control.dispose();
    }

    /**
     * Builds FormText markup wrapped in a form element. The order is: free-plan usage line,
     * subtitle, benefit bullets for the current state, then any expiry sentence.
     */
    protected String getLicenseDetail() {
        StringBuilder builder = new StringBuilder();
        builder.append( "<form>" );
        // The usage line appears whenever there is no working license. For example, getDays() = 3
        // renders "You have used 3 of your 8 unlimited … days this month".
        if ( !hasLicense() || isLicenseExpired() || isActivationRequired() )
            builder.append( MessageFormat.format( "<p>You have used {0} of your {1} unlimited Webclipse usage days this month under the Free plan.</p>",
                                                  LicenseUtil.getDays(),
                                                  8 ) );
        builder.append( "<p>" + getSubTitle() + "</p>" );
        if ( !hasLicense() )
        {
            builder.append( "<p vspace=\"false\">- Access to an exclusive #Slack users channel</p>" );
            builder.append( "<p vspace=\"false\">- Priority forums for Pro Webclipse users</p>" );
            builder.append( "<p vspace=\"false\">- Unlimited usage of Pro features in Webclipse</p>" );
        }
        else
        {
            if ( isLicenseExpired() || isActivationRequired() )
            {
                builder.append( "<p vspace=\"false\">- Unlimited Pro feature usage</p>" );
                builder.append( "<p vspace=\"false\">- Special access to forums and #slack channels</p>" );
                builder.append( "<p vspace=\"false\">- Feeling good about helping support Webclipse development</p>" );
                // Only an expired license gets the past-expiry date. One that only needs
                // activation shows the benefit list without a date.
                if ( isLicenseExpired() )
                    builder.append( "<p>Your license expired on " + getExpiredText() + "</p>" );
            }
            else if ( isLicenseValid() )
            {
                // A valid license shows its expiry date in bold and the whole days left from
                // getDaysBeforeExpiration.
                builder.append( String.format( "<p>Your license expires on <b>%s</b>, in %d days</p>",
                                               getExpiredText(),
                                               getDaysBeforeExpiration() ) );
                builder.append( "<p>Don't forget you have access to:</p>" );
                builder.append( "<p vspace=\"false\">- An exclusive #Slack users channel</p>" );
                builder.append( "<p vspace=\"false\">- Priority forums for Pro Webclipse users</p>" );
                builder.append( "<p vspace=\"false\">- Unlimited usage of Pro features in Webclipse</p>" );
            }
        }
        builder.append( "</form>" );
        return builder.toString();
    }

    /**
     * True exactly when vU.TT__11232323lkjasdf() returns false.
     */
    private boolean hasLicense() {
        return !vU.TT__11232323lkjasdf();
    }

    private boolean isLicenseExpired() {
        return vU.E__11232323lkjasdf(false);
    }

    /**
     * Requires the vU expiry check to be false, so "activation required" and "expired" are never
     * both true.
     */
    private boolean isActivationRequired() {
        if ( !vU.E__11232323lkjasdf(false) && LicenseUtil.isActivationRequired(true) )
            return true;
        return false;
    }

    /**
     * Does not check hasLicense itself. getTitle, getSubTitle and getLicenseDetail call it only
     * inside a hasLicense branch.
     */
    private boolean isLicenseValid() {
        if ( !isLicenseExpired() && !isActivationRequired() )
            return true;
        return false;
    }

    /**
     * Treats the vU value as epoch milliseconds and formats it as day/month/year in the default
     * time zone.
     */
    private String getExpiredText() {
        Date date = new Date( vU.DL__959bf850006411de87af0800200c9a_66() );
        SimpleDateFormat df = new SimpleDateFormat( "dd/MM/yyyy" );
        return df.format( date );
    }

    /**
     * Whole days from now until the vU timestamp. The result becomes negative once that moment has
     * passed.
     */
    private int getDaysBeforeExpiration() {
        Date current = new Date();
        Date expired = new Date( vU.DL__959bf850006411de87af0800200c9a_66() );
        return daysBetween( current, expired );
    }

    /**
     * Divides the millisecond difference by 86,400,000. The long quotient truncates toward zero,
     * so 36 hours gives 1 and 23 hours gives 0.
     */
    private int daysBetween( final Date d1, final Date d2 ) {
        return (int) ( ( d2.getTime() - d1.getTime() ) / ( 1000 * 60 * 60 * 24 ) );
    }

    /**
     * The listener reads parentEditor and composite at click time, by which point the constructor
     * has set both.
     */
    private HyperlinkAdapter linkAdapter = new HyperlinkAdapter() {

                                             @Override
                                             public void linkActivated( HyperlinkEvent e ) {
                                                 UpdateLicenseActionDelegate delegate = new UpdateLicenseActionDelegate();
                                                 delegate.setActivePart( null,
                                                                         parentEditor );
                                                 delegate.run( null );

                                                 // After the update action returns, the editor is
                                                 // notified through fireLicenseChanged and this
                                                 // section is re-laid out, including descendants.
                                                 parentEditor.fireLicenseChanged();
                                                 composite.layout( true, true );

                                             }
                                         };

    /**
     * The markup is built on the calling thread, which can be the job thread. Widget changes run
     * later on the display thread through asyncExec.
     */
    @Override
    public void licenseChanged() {
        final String detail = getLicenseDetail();
        Display.getDefault().asyncExec( new Runnable() {

            @Override
            public void run() {
                // The job can fire after the editor's widgets are gone. A disposed formText means
                // nothing is left to update.
                if ( formText.isDisposed() ) {
                    return;
                }
                titleLabel.setText( LicensingCompositeController.this.getTitle() );
                formText.setText( detail, true, false );
                licenseInfoLinkController.refreshContents();
                // Link texts can change width, so the link row is re-laid out before the editor
                // reflows the whole form.
                enterLicenseLink.getParent().layout( true, true );
                parentEditor.reflow();
            }
        } );
    }
}
