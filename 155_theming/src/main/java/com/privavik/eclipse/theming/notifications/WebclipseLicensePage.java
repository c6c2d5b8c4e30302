/*
 * Shows an image next to a summary of licensing changes: the image path comes from getImagePath,
 * and createRightContent adds a title, a paragraph, four featured areas and a link. Each featured
 * area takes a title, text, an icon id and a color handled by the inherited helper. The link's
 * lambda opens a web page through PlatformUIUtil.openLink. The product label is turned off, and
 * the next button reads "Close" when the controller reports the last page and otherwise keeps the
 * inherited text.
 */
package com.privavik.eclipse.theming.notifications;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.webicons.IconColor;

import org.eclipse.swt.widgets.Composite;

public class WebclipseLicensePage extends AbstractImageWelcomePage {

    @Override
    public String getImagePath() {
        return "images/webclipse_license.png";
    }

    @Override
    public void createRightContent(Composite parent) {
        createTitle(parent, "Webclipse 1.x Changes");
        createParagraph(parent,
                "The transition to the 2.x architecture of Webclipse also includes changes to the free licensing model.");

        createFeaturedArea(parent, "Free Plan Changes",
                "The original free plan allowing 8 days per month is replaced by a 45-day evaluation period effective October 17, 2018.",
                "materialdesign:calendar-clock", IconColor.orange);

        createFeaturedArea(parent, "Webclipse 1.x Availability",
                "Free users of Webclipse 1.x will automatically be upgraded to CodeMix 2.0 once changes are in effect.",
                "ionicons:code-download", IconColor.blue);

        createFeaturedArea(parent, "Extending 1.x Usage",
                "A paid license of Webclipse will allow extended access to 1.x beyond October 17, 2018.",
                "fontawesome:user-plus", IconColor.green);

        createFeaturedArea(parent, "Time to Try 2.0",
                "Webclipse 1.x free plan users will have at least 21 days to try 2.0 after upgrading.",
                "materialdesign:calendar-check", IconColor.blue);

        // This createLink form takes the link text with its anchor, the dialog font and a lambda
        // that opens the licensing page when the link is activated.
        createLink(parent, "Learn more about this <a>license change</a>.", getController().getDialogFont(),
                () -> PlatformUIUtil
                        .openLink("https://www.vendor.example/products/webclipse/webclipse-licensing-model-changes/"));
    }

    @Override
    protected boolean showProductLabel() {
        return false;
    }

    @Override
    public String getNextButtonText() {
        // Only the last page shows "Close"; every earlier page keeps the text chosen by the
        // inherited getNextButtonText.
        if (getController().isLastPage()) {
            return "Close";
        }
        return super.getNextButtonText();
    }
}
