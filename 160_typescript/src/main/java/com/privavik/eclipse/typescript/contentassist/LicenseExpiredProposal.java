/*
 * Stands in for real completions when a license is required or a free-usage allowance is
 * exhausted. Applying it inserts nothing and leaves the caret at the start offset. Its label and
 * HTML info text depend on the product PrivavikProduct reports as current. The info is shown by
 * the control from getInformationControlCreator, whose location listener catches link clicks: web
 * links go to PlatformUIUtil.openLink, and the action:disable link runs the disable callback. The
 * disable link and its sentence appear only when a callback was passed to the four-argument
 * constructor.
 */
package com.privavik.eclipse.typescript.contentassist;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.core.util.PlatformUIUtil;

import java.text.MessageFormat;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.internal.text.html.BrowserInformationControl;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension3;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class LicenseExpiredProposal implements ICompletionProposal, ICompletionProposalExtension3, ICompletionProposalExtension4 {

    /**
     * Offset that getSelection returns as the caret position. Because apply never edits the
     * document, this offset stays valid.
     */
    private int startOffset;
    private Image image;
    private String featureName;
    /**
     * Optional callback. It is null with the three-argument constructor, and then the HTML has no
     * disable sentence or link.
     */
    private Runnable disable;
    
    /**
     * Chains to the three-argument constructor first, then stores the callback.
     */
    public LicenseExpiredProposal(int startOffset, Image image, String featureName, Runnable disable) {
        this(startOffset, image, featureName);
        this.disable = disable;
    }
    
    public LicenseExpiredProposal(int startOffset, Image image, String featureName) {
        this.startOffset = startOffset;
        this.featureName = featureName;
        this.image = image;
    }
    
    /**
     * Deliberately empty: choosing this entry must leave the document unchanged.
     */
    @Override
    public void apply(IDocument document) {
    }

    @Override
    public Point getSelection(IDocument document) {
        // A zero-length selection at the start offset, so the caret stays where completion was
        // invoked.
        return new Point(startOffset, 0);
    }

    @Override
    public Image getImage() {
        return image;
    }

    @Override
    public String getDisplayString() {
        // The product is checked each time the label is requested, not once at construction.
        if (PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE) {
            return "MyEclipse Pro license required...";
        }
        return "Free usage exceeded...";
    }

    @Override
    public IContextInformation getContextInformation() {
        return null;
    }

    @Override
    public String getAdditionalProposalInfo() {
        if (PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE) {
            // MessageFormat puts featureName in every {0}. The disable sentence and link are
            // appended only when disable is non-null.
            return MessageFormat.format(
                "<p style=\"font-size: 10pt; font-family: Sans-Serif\">" 
                + "{0} requires a MyEclipse Pro license. "
                + "Please purchase a Professional or higher subscription to enable {0}."
                + (disable != null ? " Alternatively, you can disable this feature using the link below." : "") + "</p>"
                + "<a style=\"font-size: 10pt; font-family: Sans-Serif\" " + "href='https://www.vendor.example/go/myeclipse-buy-now'>Buy MyEclipse Pro</a><br/> "
                + (disable != null ? "<a style=\"font-size: 10pt; font-family: Sans-Serif\" " + "href='action:disable'>Disable {0}</a>" : ""), featureName);
        }
        // For any other product the text is fixed: one purchase link, no disable link, and
        // featureName and the callback are not used.
        return "<p style=\"font-size: 10pt; font-family: Sans-Serif\">" 
            + "You have used Webclipse Pro features for free for 8 days already this month. Why not updgrade now to a premium plan for as little as $29/year?</p>"
            + "<p style=\"font-size: 10pt; font-family: Sans-Serif\">Not only does a Premium plan give you unlimited access all month, you get other benefits like "
            + "exclusive forums, and a Slack channel to communicate to developers of Webclipse!</p>"
            + "<a style=\"font-size: 12pt; font-family: Sans-Serif\" "
            + "href='https://www.vendor.example/go/webclipse-buy-now'>Buy Webclipse</a>";
    }

    @Override
    public boolean isAutoInsertable() {
        // Never inserted automatically, even as the only proposal, since applying it does nothing.
        return false;
    }

    @Override
    public IInformationControlCreator getInformationControlCreator() {
        // Builds the control that renders getAdditionalProposalInfo's HTML. It is a browser
        // control when one can be created, otherwise a plain DefaultInformationControl with no
        // link handling.
        return new IInformationControlCreator() {

            @Override
            public IInformationControl createInformationControl(Shell parent) {
                if (BrowserInformationControl.isAvailable(parent)) {
                    ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT);
                    final BrowserInformationControl control = new BrowserInformationControl(parent, null, toolBarManager);
                    toolBarManager.update(true);
                    control.addLocationListener(new LocationListener() {

                        @Override
                        public void changing(LocationEvent event) {
                            // Any location starting with http opens through
                            // PlatformUIUtil.openLink, and doit = false stops the hover from
                            // navigating itself.
                            if (event.location.startsWith("http")) {
                                PlatformUIUtil.openLink(event.location);
                                event.doit = false;
                            }
                            // Runs the callback, closes the hover and cancels navigation. The
                            // action:disable link is emitted only when disable is non-null.
                            if (event.location.equals("action:disable")) {
                                disable.run();
                                control.dispose();
                                event.doit = false;
                            }
                        }

                        @Override
                        public void changed(LocationEvent event) {
                        }
                    });

                    return control;
                } else {
                    // Without a browser, a resizable DefaultInformationControl is used instead.
                    return new DefaultInformationControl(parent, true);
                }
            }
        };
    }

    @Override
    public int getPrefixCompletionStart(IDocument document, int completionOffset) {
        // Returning 0 with null text means this proposal offers no prefix completion.
        return 0;
    }

    @Override
    public CharSequence getPrefixCompletionText(IDocument document, int completionOffset) {
        return null;
    }

}
