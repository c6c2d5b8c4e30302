/*
 * Builds the right-hand content of a welcome page that is shown beside an animated GIF. It stacks
 * a title, paragraphs, a featured area, two icon grids and a closing link in the order the helper
 * calls are made. It also turns off the product label and the back navigation.
 */
package com.privavik.eclipse.theming.notifications;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.webicons.IconColor;

import org.eclipse.swt.widgets.Composite;

public class CodeMix2IsComing extends AbstractGifWelcomePage {

  private static final int MAX_EDITORS_TO_REOPEN = 20;

  @Override
  public String getGifPath() {
    return "images/codemix_welcome.gif";
  }

  @Override
  public void createRightContent(Composite parent) {

    // Each helper adds its widget to the same parent in call order, so reordering these calls
    // reorders the page from top to bottom.
    createTitle(parent, "Next Generation Webclipse");
    createParagraph(parent, "Exciting changes are coming to Webclipse 1.x users.");
    createFeaturedArea(parent, "Webclipse 1.x becomes CodeMix 2",
        "CodeMix is the next generation of Webclipse and provides significant new functionality.", "materialdesign:update", IconColor.blue);
    createHeader(parent, "Included with CodeMix 2:");
    createFeaturesGrid(parent, "materialdesign:check-circle-outline", IconColor.green,
        new String[] { "IntelliSense", "Syntax Coloring", "Build Pipeline", "Terminal+", "Quick Open",
            "Run and Debug", "Validation", "CodeLive", });
    createHeader(parent, "For many technologies and languages, including:");
    // This overload passes an extra count of 3 that the first grid above omits. The trailing blank
    // line in the array adds no entry, so nine items are shown.
    createFeaturesGrid(parent, "materialdesign:code-tags-check", IconColor.green, 3, new String[] {
        "HTML 5",
        "JavaScript",
        "TypeScript",
        "CSS and SASS",
        "Vue.js",
        "React.js",
        "Angular",
        "Python",
        "PHP",

    });
    createParagraph(parent,
        "Webclipse licenses already include access to CodeMix. Don't hesitate about using all that it brings to modern web development!");

    // The anchor text inside the a tags is the clickable part. The Runnable runs on that click and
    // opens the external page through PlatformUIUtil.
    createLink(parent, "Read about the CodeMix 2 <a>journey</a>.", getController().getDialogFont(),
        () -> PlatformUIUtil.openLink("https://www.vendor.example/products/codemix/codemix-journey/"));

  }

  @Override
  protected boolean showProductLabel() {
    return false;
  }


  @Override
  protected boolean hasBack() {
    return false;
  }

}
