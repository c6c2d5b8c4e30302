/*
 * Supplies the three-page CodeMix 3 welcome set: welcome, then tutorials, then improved
 * performance. This order holds both for registration and for the titles map, and the welcome page
 * is shown first.
 */
package com.privavik.eclipse.code.ui.welcome.editors;

import com.privavik.eclipse.code.ui.welcome.view.ContentContainer;

public class WelcomeToCodeMix3Supplier extends AbstractPagesSupplier {
	
	/**
	 * Each page id is the shared key for registerPage and contentTitles, so both calls for a page
	 * must use the same constant.
	 */
	private static final String WELCOME_TO_CM3_PAGE_ID = "welcomeToCM3";
	private static final String IMPROVED_PERFORMANCE_PAGE_ID = "improvedPerformance";
	private static final String TUTORIALS_PAGE_ID = "tutorials";

	@Override
	protected void registerPages(ContentContainer contentContainer) {
		contentContainer.registerPage(WELCOME_TO_CM3_PAGE_ID, 
				new TextWithGifContent(contentContainer, 
						"Welcome to CodeMix 3! Now with interactive tutorials right inside the IDE and key performance improvements.", 
						"images/CodeMix-3.gif"));
		contentTitles.put(WELCOME_TO_CM3_PAGE_ID, "Welcome to CodeMix 3");
		
		contentContainer.registerPage(TUTORIALS_PAGE_ID,
			new TextWithGifContent(contentContainer, 
						"Interactive tutorials guide you through creating applications and using powerful features of CodeMix.", 
						"images/tutorials.gif"));
		contentTitles.put(TUTORIALS_PAGE_ID, "New Interactive Tutorials");
		// The titles map follows insertion order, so this page comes after tutorials even though
		// its constant is declared before it.
		contentContainer.registerPage(IMPROVED_PERFORMANCE_PAGE_ID, 
				new ImprovedPerformanceContent(contentContainer));
		contentTitles.put(IMPROVED_PERFORMANCE_PAGE_ID, "Improved Performance");
	}

	@Override
	protected String getFirstPageID() {
		return WELCOME_TO_CM3_PAGE_ID;
	}
}
