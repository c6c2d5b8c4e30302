/*
 * Announces the product on a GIF welcome page and offers two actions: install it or open its
 * product page. Installing prefers the Eclipse Marketplace client when its bundle is present.
 * Without that bundle it installs the feature directly through P2Installer from an update site. If
 * opening the Marketplace throws, it opens a download page in the browser instead. save does
 * nothing and the back navigation is turned off.
 */
package com.privavik.eclipse.theming.notifications;

import com.privavik.eclipse.webclipse.evergreen.p2.P2Installer;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

import java.text.MessageFormat;
import java.util.Collections;

import org.eclipse.core.runtime.Platform;
import org.eclipse.epp.internal.mpc.ui.wizards.MarketplaceClientService;
import org.eclipse.epp.mpc.ui.IMarketplaceClientConfiguration;
import org.eclipse.epp.mpc.ui.Operation;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class CodeMixAnnounce extends AbstractGifWelcomePage {

  @Override
  public String getGifPath() {
    return "images/codemix_welcome.gif";
  }

  @Override
  public void createRightContent(Composite parent) {

    createTitle(parent, "Announcing CodeMix");
    createHeader(parent, "VS Code Smarts in your Eclipse IDE");
    // MessageFormat puts the inherited productName into the {0} slot. For example, a productName
    // of X yields "Do you like X? …".
    createParagraph(parent, MessageFormat.format(
        "Do you like {0}? You may be interested in CodeMix! " + "CodeMix brings the power of "
            + "Visual Studio Code into your Eclipse IDE.",
        productName));
    createWebFontLabel(parent, "CodeMix 3 is here!", loadImage("fontawesome:exclamation-circle", IconColor.orange, 16),
        getController().getBoldDialogFont());

    createHeader(parent, "Included with CodeMix 3:");
    createFeaturesGrid(parent, "materialdesign:check-circle-outline", IconColor.green,
        new String[] { "IntelliSense", "eLearning", "Build Pipeline", "Terminal+", "Quick Open", "Run and Debug",
            "Validation", "CodeLive", });
    createHeader(parent, "For many technologies and languages, including:");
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

    createHeader(parent, "Get Started with CodeMix:");
    // The child composite has its own single-column grid with 6-pixel spacing and no margins. This
    // stacks the two action links tightly under the "Get Started" header.
    Composite c = new Composite(parent, SWT.NONE);
    c.setLayout(GridLayoutFactory.fillDefaults().spacing(6, 6).margins(0, 0).create());

    createLink(c, loadImage("fontawesome:download", IconColor.blue, 16), "<a>Install CodeMix</a> alongside the current software", new Runnable() {
      @Override
      public void run() {
        // The check looks for the Marketplace client bundle at click time, not when the page is
        // built. Its result decides between the Marketplace wizard and a direct p2 install of the
        // feature.
        boolean isMarketplaceAvailable = Platform.getBundle("org.eclipse.epp.mpc.ui") != null;
        if (isMarketplaceAvailable) {
          installCodeMix();
        } else {
          // fall back to p2
          new P2Installer("com.privavik.eclipse.code.feature", "https://www.vendor.example/updates/codemix/ci/")
              .performInstall();
        }
      }
    });

    createLink(c, loadImage("fontawesome:info-circle", IconColor.blue, 16), "<a>Learn More</a> about CodeMix and its features", new Runnable() {
      @Override
      public void run() {
        openURL("https://www.vendor.example/products/codemix/");
      }
    });
  }

  /**
   * The parameter named BLUE is just the colour passed through. Callers supply any IconColor, for
   * example orange for the exclamation icon. The result is a new Image of size × size pixels for
   * the given icon id.
   */
  private Image loadImage(String iconId, final IconColor BLUE, int size) {
    return WebIcon.lookupByID(iconId, false).createImage(BLUE, size);
  }

  /**
   * Opens the Marketplace provisioning wizard with a single INSTALL operation queued for one
   * Marketplace entry id. Any exception while creating the service, configuration or wizard is
   * printed. The user is then sent to the download web page, so a click always ends in the wizard
   * or the browser.
   */
  protected void installCodeMix() {

    try {
      MarketplaceClientService service = new MarketplaceClientService();
      IMarketplaceClientConfiguration config = service.newConfiguration();

      config.setInitialOperations(Collections.singletonMap("4008412", Operation.INSTALL));
      service.openProvisioning(config);
    } catch (Exception ex) {
      ex.printStackTrace();
      // fall back on website
      openURL("https://www.vendor.example/products/codemix/download/");
    }
  }

  @Override
  protected boolean hasBack() {
    return false;
  }

  /**
   * The page has no settings to persist, so save is left empty.
   */
  @Override
  public void save() {
  }
}
