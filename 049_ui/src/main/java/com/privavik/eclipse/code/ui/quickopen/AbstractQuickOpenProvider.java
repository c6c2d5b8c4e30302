/*
 * Turns search results into sortable quick-open actions and passes a chosen one back to its
 * provider. startSearch hands the filter and window to the subclass's doSearch. The subclass
 * builds QuickOpenResult objects and wraps them with wrapResult, which ranks each by how its label
 * matches the filter and may set highlights or a descriptor id on the result. Actions are compared
 * by quality, then by order, then by label. performAction sends the selected result to this
 * provider's doCommand.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.engine.api.IViperQuickInputApi;
import com.privavik.eclipse.code.core.engine.model.Highlight;
import com.privavik.eclipse.code.core.engine.model.QuickOpenAction;
import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;
import com.google.common.collect.ComparisonChain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.ui.IWorkbenchWindow;

public abstract class AbstractQuickOpenProvider {
	/**
	 * Inner class, so each action keeps a link to the provider that created it and can call back
	 * into it.
	 */
	private class QuickOpenActionImpl implements QuickOpenAction {
		private QuickOpenResult action;
		private int order;

		private Quality quality;

		/**
		 * Separators stay null until a caller sets them.
		 */
		private Separator separatorBefore = null;
		private Separator separatorAfter = null;

		/**
		 * Starts as an empty list, so callers reading buttons never get null before setButtons is
		 * called.
		 */
		private List<IViperQuickInputApi.IQuickInputButton> buttons = Collections.emptyList();

		QuickOpenActionImpl(QuickOpenResult action, Quality quality,
				int order) {
			this.action = action;
			this.order = order;
			this.quality = quality;
		}

		public QuickOpenResult getAction() {
			return action;
		}

		public void performAction() {
			// Selection goes back to the enclosing provider's doCommand with the raw result.
			doCommand(action);
		}

		public int getOrder() {
			return order;
		}

		public Quality getQuality() {
			return quality;
		}

		@Override
		public String toString() {
			return action.getLabel() + "-" + action.getDescription();
		}

		@Override
		public int compareTo(QuickOpenAction o) {
			// Orders by the Quality enum's natural order first, so the match kind outweighs the
			// caller's order, and the label only breaks ties.
			return ComparisonChain.start()
					.compare(getQuality(), o.getQuality())
					.compare(getOrder(), o.getOrder())
					.compare(getAction().getLabel(), o.getAction().getLabel())
					.result();
		}

		@Override
		public Separator getSeparatorBefore() {
			return separatorBefore;
		}

		public Separator getSeparatorAfter() {
			return separatorAfter;
		}

		@Override
		public void setSeparatorBefore(Separator sep) {
			separatorBefore = sep;
		}

		@Override
		public void setSeparatorAfter(Separator sep) {
			separatorAfter = sep;
		}

		@Override
		public List<IViperQuickInputApi.IQuickInputButton> getButtons() {
			return buttons;
		}

		@Override
		public void setButtons(List<IViperQuickInputApi.IQuickInputButton> btns) {
			buttons = btns;
		}
	}

	/**
	 * A label describing this provider.
	 */
	public abstract String getLabel();

	/**
	 * The prefix char key for this provider.
	 */
	public abstract char getPrefix();

	/**
	 * Method to actually do the search of results given the filter string and
	 * current workbench window context.
	 * 
	 * @param filterString
	 * @param windowContext
	 * @return a future containing the matches
	 */
	protected abstract CompletableFuture<List<QuickOpenAction>> doSearch(String filterString,
			IWorkbenchWindow windowContext);

	/**
	 * Method called when a result is selected.
	 * 
	 * @param selectedItem
	 */
	protected abstract void doCommand(QuickOpenResult selectedItem);

	/**
	 * wraps the given result to add sorting quality based on filter text. Use
	 * when not populating QuickOpenResult directly. Set descriptor id in
	 * result.
	 * 
	 * @param result
	 * @param text
	 * @param order
	 * @param descriptorId
	 */
	protected QuickOpenAction wrapResult(QuickOpenResult result,
			String text, int order, String descriptorId) {

		QuickOpenAction.Quality quality;

		// The first three checks ignore case. The camel-case check receives the filter as typed.
		String lowerFilter = text.toLowerCase();
		String label = result.getLabel().toLowerCase();
		if (label.equals(lowerFilter))
			quality = QuickOpenAction.Quality.EXACT;
		else if (label.startsWith(lowerFilter))
			quality = QuickOpenAction.Quality.STARTSWITH;
		else if (label.contains(lowerFilter))
			quality = QuickOpenAction.Quality.CONTAINS;
		else if (matchesCamel(result, text))
			quality = QuickOpenAction.Quality.CAMELCASE;
		else
			quality = QuickOpenAction.Quality.SPARSE;
		// Changes the passed result in place. The three-argument overload passes null here.
		result.setDescriptorId(descriptorId);
		return wrapResult(result, quality, order);
	}

	/**
	 * wraps the given result to add sorting quality based on filter text. Use
	 * when not populating QuickOpenResult directly.
	 * 
	 * @param result
	 * @param text
	 * @param order
	 */
	protected final QuickOpenAction wrapResult(QuickOpenResult result,
			String text, int order) {
		return wrapResult(result, text, order, null);
	}

	/**
	 * Checks whether each filter character in turn is the initial of a later capitalised word in
	 * the label. On success it records one-character highlights at those initials.
	 */
	private boolean matchesCamel(QuickOpenResult result, String filter) {
		String label = result.getLabel();
		// Only the text before the first '-' is searched for initials.
		int indexOf = label.indexOf('-');
		if (indexOf >= 0) {
			label = label.substring(0, indexOf);
		}
		String[] words = label.split("\\s+");
		// A filter with more characters than the label has words can't match, because each word
		// can serve at most one character.
		if (filter.trim().length() > words.length) {
			return false;
		}

		List<String> matches = new ArrayList<>();
		LinkedList<String> list = new LinkedList<String>(Arrays.asList(words));
		for (int i = 0; i < filter.length(); i++) {
			char ch = filter.charAt(i);
			String w;
			// Words are polled and so consumed, including skipped ones. Example: label "Open
			// Recent File - x" with filter "orf" takes Open, Recent and File in turn.
			while ((w = list.poll()) != null) {
				String stripped = w.replaceAll("[^a-zA-Z]", "");
				// A word qualifies only if its letters form one uppercase letter followed by
				// lowercase ones. The filter character is compared with that letter in lowercase.
				if (stripped.matches("([A-Z][a-z]*)") && ch == stripped.toLowerCase().charAt(0)) {
					matches.add(w);
					break;
				}
			}
		}

		// A filter character with no matching word leaves fewer matches than characters.
		if (filter.length() != matches.size()) {
			return false;
		}
		List<Highlight> highlights = new ArrayList<Highlight>();
		int start = 0;
		for (String next : matches) {
			// Searches onward from the previous match so repeated words map to later positions. In
			// the example the matches are found at 0, 5 and 12, giving highlights [0,1), [5,6) and
			// [12,13).
			start = result.getLabel().indexOf(next, start);
			// Skips leading non-letters, so a word "(Open" at 7 is highlighted at 8.
			int first = start + next.length() - next.replaceFirst("^[^a-zA-Z]+", "").length();
			highlights.add(new Highlight(first, first + 1));
			start += next.length();
		}
		result.setLabelHighlights(highlights);
		return true;
	}

	protected QuickOpenAction wrapResult(QuickOpenResult result,
			QuickOpenAction.Quality quality, int order) {
		return new QuickOpenActionImpl(result, quality, order);
	}

	public final CompletableFuture<List<QuickOpenAction>> startSearch(String filter,
			IWorkbenchWindow context) {
		return doSearch(filter, context);
	}
}
