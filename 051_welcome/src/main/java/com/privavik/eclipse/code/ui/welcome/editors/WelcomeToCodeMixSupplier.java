/*
 * Supplies the general CodeMix welcome set of five pages. The first is a thanks page whose text,
 * image and title depend on whether the current product is Angular IDE. It is followed by power
 * coding, tutorials, CLIs and advanced features. Because the thanks page is registered first and
 * is also returned as the first page, the titles map and the initial view both start with it.
 */
package com.privavik.eclipse.code.ui.welcome.editors;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.code.ui.welcome.view.ContentContainer;

public class WelcomeToCodeMixSupplier extends AbstractPagesSupplier {
	
	private static final String POWER_CODING_PAGE_ID = "powerCoding";
	private static final String ADVANCED_PAGE_ID = "advanced";
	private static final String CLIS_PAGE_ID = "clis";
	private static final String TUTORIALS_PAGE_ID = "tutorials";
	private static final String THANKS_PAGE_ID = "thanksPage";

	@Override
	protected void registerPages(ContentContainer contentContainer) {
		// Both branches register under THANKS_PAGE_ID, so exactly one thanks page exists either
		// way. Only the Angular IDE variant passes the extra false argument to TextWithGifContent.
		if (PrivavikProduct.getCurrentProduct().equals(PrivavikProduct.ANGULAR_IDE)) {
			contentContainer.registerPage(THANKS_PAGE_ID,
					new TextWithGifContent(contentContainer,
							"Thanks for installing Angular IDE! You now have access to powerful tools to enhance your Angular development!",
							"images/Welcome-AngularIDE.gif", false));
			contentTitles.put(THANKS_PAGE_ID, "Angular Tooling");
		} else {
			contentContainer.registerPage(THANKS_PAGE_ID,
					new TextWithGifContent(contentContainer,
							"Thanks for installing CodeMix! You now have access to a wide array of technologies and much more.",
							"images/gobble-tech.gif"));
			contentTitles.put(THANKS_PAGE_ID, "New Technologies");
		}
		
		contentContainer.registerPage(POWER_CODING_PAGE_ID,
				new TextWithGifContent(contentContainer,
						"Enjoy more power when coding with advanced snippets, rich Emmet, IntelliSense "
								+ "and paramter hints.", "images/power-coding.gif"));
		contentTitles.put(POWER_CODING_PAGE_ID, "Power Coding");
		
		contentContainer.registerPage(TUTORIALS_PAGE_ID,
				new TextWithGifContent(contentContainer,
						"Interactive tutorials guide you through creating applications and using powerful features of CodeMix.", 
						"images/tutorials.gif"));
		contentTitles.put(TUTORIALS_PAGE_ID, "Interactive Tutorials");
		
		// The CLI page shows a static PNG through TextWithImageContent instead of an animated GIF.
		contentContainer.registerPage(CLIS_PAGE_ID, 
				new TextWithImageContent(contentContainer,
						"Quickly navigate CLIs across an array of projects including automatic CLI version management.", 
						"images/cli-terminal.png"));
		contentTitles.put(CLIS_PAGE_ID, "CLIs & Terminal");
		
		// AdvancedFeaturesContent takes only the container here, with no text or image path.
		contentContainer.registerPage(ADVANCED_PAGE_ID, 
				new AdvancedFeaturesContent(contentContainer));
		contentTitles.put(ADVANCED_PAGE_ID, "Advanced Features");
	}

	@Override
	protected String getFirstPageID() {
		return THANKS_PAGE_ID;
	}
}
