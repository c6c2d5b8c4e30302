/*
 * Builds the right-hand side of a welcome page announcing a product, beside an animated image. It
 * adds a title and an extra link that is shown only for two product ids, then headers, a paragraph
 * with productName filled in, a warning label, a feature grid and a column of action links. Each
 * link runs a Runnable that opens a web page, except the install link, which starts a marketplace
 * install when that bundle is present. The page offers no back step, and save keeps nothing.
 */
package com.privavik.eclipse.theming.notifications;

import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

import java.text.MessageFormat;
import java.util.Collections;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.epp.internal.mpc.ui.wizards.MarketplaceClientService;
import org.eclipse.epp.mpc.ui.IMarketplaceClientConfiguration;
import org.eclipse.epp.mpc.ui.Operation;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class WelcomeToCodeMix extends AbstractGifWelcomePage {

	@Override
	public String getGifPath() {
		return "images/intellisense.gif";
	}

	@Override
	public void createRightContent(Composite parent) {
		createTitle(parent, "Announcing CodeMix");
		IProduct product = Platform.getProduct();
		// Without a defined product the id stays null.
		String id = product != null ? product.getId() : null;

		// The literals go first in equals, so a null id just fails both tests instead of throwing.
		if ("com.privavik.myeclipse.product.production.ide".equals(id)
				|| "com.privavik.myeclipse.product.ide".equals(id)) {
			createLink(parent,
					loadImage("materialdesign:thumb-up", IconColor.blue, 16),
					"Also, <a>MyEclipse 2018</a> is coming soon!",
					new Runnable() {
						public void run() {
							openURL("https://www.vendor.example/myeclipse-2018-art-thou/");
						}
					});
		}

		createHeader(parent, "VS Code Smarts in your Eclipse IDE");

		// MessageFormat puts productName in place of {0}; a single quote added to this text would
		// need doubling, because MessageFormat reads it as a quote mark.
		createParagraph(
				parent,
				MessageFormat
						.format("Do you like {0}? You may be interested in CodeMix! CodeMix brings the power of Visual Studio Code into your Eclipse IDE. Be the first to get CodeMix and an enhanced development experience.",
								productName));

		createWebFontLabel(parent, "This is Pre-Release Software",
				loadImage("fontawesome:exclamation-circle", IconColor.orange,
						16), getController().getBoldDialogFont());

		createHeader(parent, "Available Extension Packs:");
		createFeaturesGrid(parent, loadImage("materialdesign:check-circle-outline", IconColor.green,
				16), "CSS / HTML","Python", "React", "PHP", "Angular", "Node", "Vue.js", "TypeScript");

		createHeader(parent, "Get Started with CodeMix:");
		// A child composite stacks the links in one column with 6-pixel spacing and no margins,
		// whatever layout the parent uses.
		Composite c = new Composite(parent, SWT.NULL);
		c.setLayout(GridLayoutFactory.fillDefaults().spacing(6, 6).margins(0, 0).create());

		createLink(c, loadImage("fontawesome:download", IconColor.blue, 16),
				"<a>Install CodeMix</a> alongside the current software", new Runnable() {
					public void run() {
						// The bundle is checked at click time, so without the marketplace UI the
						// user is sent to the download page instead.
						boolean isMarketplaceAvailable = Platform.getBundle("org.eclipse.epp.mpc.ui") != null;
						if (isMarketplaceAvailable) {
							installCodeMix();
						} else {
							openURL("https://www.vendor.example/products/codemix/download/");
						}
					}
				});

		// The millisecond cutoff is tested once, while the content is built, so a page left open
		// across it keeps the link it was built with.
		if (System.currentTimeMillis() < 1524150000000L) { // 2018-04-19
			createLink(c, loadImage("materialdesign:calendar-check", IconColor.blue, 16),
					"<a>Join Webinar</a> on April 19th at 10am New York",
					new Runnable() {
						public void run() {
							openURL("https://attendee.gotowebinar.com/register/1705850898905977603?source=CMGenC-Pr");
						}
					});
		} else {
			createLink(c, loadImage("materialdesign:calendar-check", IconColor.blue, 16),
					"<a>Watch Webinar</a> introducing CoeMix for customers",
					new Runnable() {
						public void run() {
							openURL("https://www.vendor.example/go/codemix-customers-webinar");
						}
					});
		}

		createLink(c, loadImage("fontawesome:info-circle", IconColor.blue, 16),
				"<a>Learn More</a> about CodeMix and its features",
				new Runnable() {
					public void run() {
						openURL("https://www.vendor.example/products/codemix/");
					}
				});

	}

	private Image loadImage(String iconId, IconColor color, int size) {
		// Each call makes a new Image of the given pixel size and color.
		return WebIcon.lookupByID(iconId, false).createImage(color, size);
	}

	@Override
	protected boolean hasBack() {
		return false;
	}

	@Override
	public void save() {
	}

	/**
	 * Opens the marketplace client with one INSTALL operation for a single entry id; any exception
	 * is printed and the download page opens, so the click still leads somewhere.
	 */
	protected void installCodeMix() {
		try {
			MarketplaceClientService service = new MarketplaceClientService();
			IMarketplaceClientConfiguration config = service.newConfiguration();
			config.setInitialOperations(Collections.singletonMap("4008412", Operation.INSTALL));
			service.openProvisioning(config);
		} catch (Exception ex) {
			ex.printStackTrace();
			openURL("https://www.vendor.example/products/codemix/download/");
		}
	}
}
