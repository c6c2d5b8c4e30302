/*
 * Runs at workbench startup to move the Angular template proposal category to the front of the
 * default content assist page of the HTML editor. It rebuilds the order from the registered
 * categories sorted by rank and writes it through the category configuration writer. A static
 * helper uses the same writer to hide the category from that page.
 */
package com.privavik.eclipse.modernweb.angular2.ui.contentassist;

import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;
import org.eclipse.wst.sse.ui.internal.contentassist.CompletionProposalCategory;
import org.eclipse.wst.sse.ui.internal.contentassist.CompletionProposalComputerRegistry;
import org.eclipse.wst.sse.ui.internal.contentassist.CompletionProposoalCatigoriesConfigurationRegistry;
import org.eclipse.wst.sse.ui.preferences.ICompletionProposalCategoriesConfigurationWriter;

/**
 * This class configures the order of content assist categories to place Angular Template
 * content assist proposals before HTML proposals. The order is set only once, tracked by a preference flag.
 */
public class ProposalCategorySorter implements IStartup {

	private static final String PREF_ORDER_MODIFIED = "content-assist-order-modified";
	
	private static final String HTML_CONTENT_TYPE_ID = "org.eclipse.wst.html.core.htmlsource"; 
	
	private static final String ANGULAR2_PROPOSALS_CATEGORY_ID = "com.privavik.eclipse.modernweb.angular2.ui.proposalCategory.htmlTags"; 
	
	/**
	 * Raw Comparator that sorts ascending by HTML default-page rank, using the difference of the
	 * two ranks.
	 */
	private final Comparator DEFAULT_PAGE_ORDER_COMPARATOR= new Comparator<CompletionProposalCategory> () {

		@Override
		public int compare( CompletionProposalCategory d1, CompletionProposalCategory d2 ) {
			return d1.getDefaultPageSortRank( HTML_CONTENT_TYPE_ID ) - d2.getDefaultPageSortRank( HTML_CONTENT_TYPE_ID );
		}};	

	@SuppressWarnings("deprecation")
	@Override
	public void earlyStartup() {
		IPreferenceStore store = Angular2UIPlugin.getDefault().getPreferenceStore();
		if (store.getBoolean( PREF_ORDER_MODIFIED )) {
			return;
		}
		// The flag is set and saved before any reordering, so a run that finds the category
		// already first, or finds no writer, is still not repeated. A failed save is ignored,
		// which leaves the flag only in memory until the store is saved some other way.
		store.setValue( PREF_ORDER_MODIFIED, true );
		if (store instanceof IPersistentPreferenceStore) {
			try {
				((IPersistentPreferenceStore) store).save();
			} catch (Exception e) {
				
			}
		}
		// Copied into a new list before sorting, so the registry's own list is not reordered.
		List<CompletionProposalCategory> categories = new ArrayList<CompletionProposalCategory>( 
				CompletionProposalComputerRegistry.getDefault().getProposalCategories( HTML_CONTENT_TYPE_ID ));
		Collections.sort( categories, DEFAULT_PAGE_ORDER_COMPARATOR );
		List<String> allCats = new ArrayList<>();
		// The Angular category moves to index 0 and the others keep their ranked order. For
		// example, ranks HTML 0, Angular 5 and CSS 10 give [Angular, HTML, CSS].
		for (CompletionProposalCategory cat : categories) {
			if (ANGULAR2_PROPOSALS_CATEGORY_ID.equals( cat.getId() )) {
				// Rank 0 already places the category first, so nothing is written.
				if (cat.getDefaultPageSortRank( HTML_CONTENT_TYPE_ID ) == 0) {
					// already at top
					return;
				}
				allCats.add( 0, cat.getId() );
			} else {
				allCats.add( cat.getId() );
			}
		}
		
		ICompletionProposalCategoriesConfigurationWriter configurationWriter = 
				CompletionProposoalCatigoriesConfigurationRegistry.getDefault().getWritableConfiguration( HTML_CONTENT_TYPE_ID );
		// Without a writable configuration, the order stays unchanged even though the flag was
		// already saved.
		if (configurationWriter != null) {
			configurationWriter.setDefaultPageOrder( allCats );
			configurationWriter.saveConfiguration();
		}
	}
	

	/**
	 * Remove Angular Template content assist proposals from within HTML
	 */
	@SuppressWarnings("deprecation")
	public static void disableAngularContentAssistInHTML() {
		ICompletionProposalCategoriesConfigurationWriter configurationWriter = CompletionProposoalCatigoriesConfigurationRegistry.getDefault()
				.getWritableConfiguration( HTML_CONTENT_TYPE_ID );
		if (configurationWriter != null) {
			// The setting is saved immediately so the hidden category stays hidden after a
			// restart.
			configurationWriter.setShouldDisplayOnDefaultPage( ANGULAR2_PROPOSALS_CATEGORY_ID, false );
			configurationWriter.saveConfiguration();
		}
	}


}
