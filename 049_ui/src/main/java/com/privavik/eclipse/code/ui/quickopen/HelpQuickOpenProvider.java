/*
 * Supplies the '?' help page of quick open: a bare "?" query yields three entries describing other
 * prefixes, and running an entry passes its id to the UI as the new filter.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.engine.model.QuickOpenAction;
import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.ui.IWorkbenchWindow;

public class HelpQuickOpenProvider extends AbstractQuickOpenProvider {
	private QuickOpenInterface ui;

	public HelpQuickOpenProvider(QuickOpenInterface ui) {
		this.ui = ui;
	}

	@Override
	public String getLabel() {
		return "Help";
	}

	@Override
	public char getPrefix() {
		return '?';
	}

	@Override
	protected CompletableFuture<List<QuickOpenAction>> doSearch(String text, IWorkbenchWindow windowContext) {
		text = text.trim();
		List<QuickOpenAction> result = new ArrayList<>();
		
		// Entries appear only when the trimmed text is exactly "?"; any other text gives an empty
		// list.
		if (text.equals("?")) {		
			result.add(help("...", "Go to File", 0));
			result.add(help("#", "Go to Symbol in Workspace", 1));		
			result.add(help(">", "Show and Run Commands", 2));
		}
				
		// The list is already built, so the future is handed back already completed.
		CompletableFuture<List<QuickOpenAction>> completable = new CompletableFuture<List<QuickOpenAction>>();
		completable.complete(result);

		return completable;	
	}
	
	private QuickOpenAction help(String label, String details, int order) {
		QuickOpenResult result = new QuickOpenResult();
		// The "..." entry gets an empty id, so choosing it sets the filter to ""; the others use
		// their label, such as "#".
		result.setId("...".equals(label) ? "" : label);
		result.setLabel(label);
		result.setDescription(details);
		return wrapResult(result, QuickOpenAction.Quality.EXACT, order);
	}

	@Override
	protected void doCommand(QuickOpenResult result) {
		// The id stored by help() becomes the filter, so choosing the ">" entry sets the filter to
		// ">".
		ui.setFilter(result.getId());					
	}

}
