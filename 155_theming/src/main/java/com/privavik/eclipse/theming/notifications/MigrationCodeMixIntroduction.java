/*
 * Builds a welcome page that shows an animated GIF next to text about the upgrade, a grid of
 * supported technologies and a link that opens a product web page. The GIF resource comes from
 * getGifPath, and createRightContent fills the text column through the inherited title, header,
 * paragraph, grid and link helpers. The page reports no previous page through hasBack, and its
 * save has nothing to store.
 */
package com.privavik.eclipse.theming.notifications;

import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class MigrationCodeMixIntroduction extends AbstractGifWelcomePage {

    @Override
    public String getGifPath() {
        return "images/codemix_welcome.gif";
    }

    @Override
    public void createRightContent(Composite parent) {
        createTitle(parent, "Time for CodeMix 3");

        createHeader(parent, "VS Code Smarts in your Eclipse IDE");

        createParagraph(parent, "As announced last year, Webclipse 1.x has evolved into CodeMix 3!");
        createParagraph(parent,
                "Not ready to change? You have up to 7 days or can purchase a license to keep using Webclipse 1.x.");

        createHeader(parent, "CodeMix 3 technologies and languages:");

        // The icon id, green color, the number 3 and the label array go unchanged to the inherited
        // grid helper, which lays them out.
        createFeaturesGrid(parent, "materialdesign:code-tags-check", IconColor.green, 3,
                new String[] { "HTML 5", "JavaScript", "TypeScript", "CSS and SASS", "Vue.js", "React.js", "Angular",
                        "Python", "PHP" });
        createParagraph(parent, "Included with this upgrade is unlimited use of CodeMix 3 for 45 days.");
        // The link gets its own composite with a zero-margin grid layout and 6-pixel spacing, so
        // its spacing is set here and not by the parent's layout.
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(GridLayoutFactory.fillDefaults().spacing(6, 6).margins(0, 0).create());

        // The Runnable holds the action that opens the product page; the inherited createLink
        // decides when it runs.
        createLink(c, loadImage("fontawesome:info-circle", IconColor.blue, 16),
                "<a>Learn More</a> about CodeMix 3 and its features", new Runnable() {
                    @Override
                    public void run() {
                        openURL("https://www.vendor.example/products/codemix/");
                    }
                });
    }

    /**
     * Looks up the icon by its string id, passing false as the second argument, and renders it as
     * a new Image in the given color and pixel size.
     */
    private Image loadImage(String iconId, IconColor color, int size) {
        return WebIcon.lookupByID(iconId, false).createImage(color, size);
    }

    /**
     * Empty because this page only shows information and has no user choices to keep.
     */
    @Override
    public void save() {
    }

    @Override
    protected boolean hasBack() {
        return false;
    }

}
