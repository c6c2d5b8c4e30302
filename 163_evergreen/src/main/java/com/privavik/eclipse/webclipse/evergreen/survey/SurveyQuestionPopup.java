/*
 * Notification popup that asks one survey question through two image-and-text answer links.
 * showSurveyNotification schedules a system UI job that, after the delay, rechecks that the
 * question is unshown and still eligible, marks it shown, opens the popup and hands its return
 * code to SurveyQuestionsManager for recording. A display timer closes a popup that is still open
 * after five minutes, using NO_ANSWER as the code. The icon path array runs parallel to the link
 * labels, entry i belonging to link i.
 */
package com.privavik.eclipse.webclipse.evergreen.survey;

import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.webclipse.evergreen.EvergreenPlugin;
import com.privavik.pulse.client.trans.ui.DeliveryBrandingProvider;
import com.privavik.pulse.client.trans.ui.TransComposite;
import com.privavik.pulse.client.trans.ui.TransHyperlink;
import com.privavik.pulse.client.trans.ui.TransNotificationPopup;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SurveyQuestionPopup extends TransNotificationPopup {

    /**
     * Five minutes in milliseconds (300 × 1000).
     */
    private static final int CLOSE_TIMEOUT = 300 * 1000;

    /**
     * Both constructors attach a new DeliveryBrandingProvider and keep the icon paths, which need
     * at least as many entries as there are labels because createTransHyperlink indexes them by
     * link position.
     */
    public SurveyQuestionPopup(IShellProvider parentShell, String dialogTitle, String dialogMessage, Image dialogImage, String[] dialogLinkLabels, String[] dialogLinkIcons) {
        super(new DeliveryBrandingProvider(), parentShell, dialogTitle, dialogMessage, dialogImage, dialogLinkLabels);
        this.dialogLinkIcons = dialogLinkIcons;
    }

    public SurveyQuestionPopup(Shell parentShell, String dialogTitle, String dialogMessage, Image dialogImage, String[] dialogLinkLabels, String[] dialogLinkIcons) {
        super(new DeliveryBrandingProvider(), parentShell, dialogTitle, dialogMessage, dialogImage, dialogLinkLabels);
        this.dialogLinkIcons = dialogLinkIcons;
    }

    /**
     * Plugin-relative icon paths indexed by link position; a null entry gives a link without an
     * image.
     */
    private String[] dialogLinkIcons;

    protected TransHyperlink createTransHyperlink(Composite parent, final int index, String label) {
        // ImageTextHyperlink draws the icon beside the label; the automation name is "link."
        // followed by the label.
        TransHyperlink transHyperlink = new ImageTextHyperlink("link." + label, this, parent);
        transHyperlink.setText(label);

        // The system link colour is looked up once and reused for every later link.
        if (linkColor == null) {
            linkColor = parent.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND);
        }
        transHyperlink.setForeground(linkColor);
        String iconPath = dialogLinkIcons[index];
        if (iconPath != null) {
            // The image is loaded from this plugin's bundle, and each link creates its own Image
            // instance.
            Image linkImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.webclipse.evergreen", iconPath).createImage();
            transHyperlink.setImage(linkImage);
        }
        transHyperlink.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The final index is captured, so each listener reports its own link position.
                linkSelected(index);
            }
        });
        return transHyperlink;
    }

    public void createLinks(TransComposite body) {
        if (linkLabels != null) {
            TransComposite linksComposite = new TransComposite("links", this, body);
            GridLayout gridLayout = new GridLayout(1, false);

            gridLayout.marginHeight = 0;
            gridLayout.marginWidth = 0;
            linksComposite.setLayout(gridLayout);
            // The links block spans two columns of the body grid; its indent aligns it past the
            // image label plus 5 pixels when splitLastAction is set, otherwise it is 10 pixels.
            GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
            data.verticalIndent = 3;
            if (imageLabel != null && splitLastAction) {
                data.horizontalIndent = imageLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 5;
            } else {
                data.horizontalIndent = 10;
            }
            linksComposite.setLayoutData(data);

            createHyperlinks(linksComposite);
        }
    }

    /**
     * The delay is in milliseconds and is passed straight to the job's schedule call.
     */
    public static void showSurveyNotification(final String surveyId, final long delay) {
        SafeUIJob job = new SafeUIJob("Open notification dialog") {
            {
                // A system job stays out of the usual progress views.
                setSystem(true);
            }

            @Override
            protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
                try {
                    // Debug mode is on when the system property equals "true" in any case; it
                    // skips the shown check and the eligibility check in findSurveyById.
                    boolean debug = Boolean.TRUE.toString().equalsIgnoreCase(System.getProperty(SurveyQuestionsManager.SHOW_SURVEY_DEBUG_KEY));

                    if (!debug) {
                        // Rechecked here because the question may have been shown since the job
                        // was scheduled.
                        if (SurveyQuestionsManager.wasShown(surveyId)) {
                            return Status.OK_STATUS;
                        }
                    }

                    SurveyQuestion surveyQuestion = SurveyQuestionsManager.getInstance().findSurveyById(surveyId, debug);

                    // Null when no question with this id fits the current license and usage state.
                    if (surveyQuestion == null) {
                        return Status.OK_STATUS;
                    }

                    // The order fixes answer indices: like is 0 and dislike is 1, which
                    // handleAnswer records as 1 and 2.
                    String[] links = {
                            surveyQuestion.getLikeMessage(),
                            surveyQuestion.getDislikeMessage()
                    };

                    final SurveyQuestionPopup dialog = new SurveyQuestionPopup(PlatformUIUtil.getActiveShell(), PrivavikProduct.getCurrentProduct().getTitle(), surveyQuestion.getText(), null, links,
                            new String[] {
                                    "icons/thumbsup.png",
                                    "icons/thumbsdown.png"
                            });
                    // Marked shown before opening, so a timeout or an error while open still
                    // prevents the question from reappearing.
                    SurveyQuestionsManager.getInstance().markShown(surveyQuestion);

                    Display.getDefault().timerExec(CLOSE_TIMEOUT, new Runnable() {
                        @Override
                        public void run() {
                            // The user may already have closed the popup, leaving the shell null
                            // or disposed, in which case the timer does nothing.
                            if (dialog.getShell() != null && !dialog.getShell().isDisposed()) {
                                dialog.setReturnCode(SurveyQuestionsManager.NO_ANSWER);
                                dialog.close();
                            }
                        }
                    });

                    // The return code is NO_ANSWER (-1) after a timeout, which handleAnswer
                    // records as reply 0.
                    int selected = dialog.open();
                    SurveyQuestionsManager.getInstance().handleAnswer(surveyQuestion, selected);
                } catch (Exception e) {
                    // Errors are logged and the job still returns OK.
                    EvergreenPlugin.getDefault().log(e);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule(delay);
    }

}
