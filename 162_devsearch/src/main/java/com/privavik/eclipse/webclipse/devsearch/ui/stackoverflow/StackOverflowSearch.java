/*
 * Runs a Stack Overflow search for the help system. The query and the StackOverflowScope settings
 * go into an AdvancedSearchQueryBuilder, StackOverflowSearcher fetches the matches, and each match
 * is wrapped as a result row for the collector. When the searcher returns null or throws, a single
 * ErrorSearchResult row is passed on instead, and open accepts only that row's id.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.stackoverflow;

import com.fasterxml.jackson.core.JsonParseException;
import com.privavik.eclipse.webclipse.devsearch.core.stackoverflow.AdvancedSearchQueryBuilder;
import com.privavik.eclipse.webclipse.devsearch.core.stackoverflow.Sort;
import com.privavik.eclipse.webclipse.devsearch.core.stackoverflow.StackOverflowException;
import com.privavik.eclipse.webclipse.devsearch.core.stackoverflow.StackOverflowLinkData;
import com.privavik.eclipse.webclipse.devsearch.core.stackoverflow.StackOverflowSearcher;
import com.privavik.eclipse.webclipse.devsearch.lucene.LuceneScorer;
import com.privavik.eclipse.webclipse.devsearch.ui.DevSearchPlugin;
import com.privavik.eclipse.webclipse.devsearch.ui.Messages;
import com.privavik.eclipse.webclipse.devsearch.ui.internal.ErrorSearchResult;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.help.IHelpResource;
import org.eclipse.help.search.ISearchEngine2;
import org.eclipse.help.search.ISearchEngineResult;
import org.eclipse.help.search.ISearchEngineResultCollector;
import org.eclipse.help.search.ISearchScope;

public class StackOverflowSearch implements ISearchEngine2 {

	private static final int FIRST_PAGE = 1;

	@Override
	public void run(String query, ISearchScope scope, ISearchEngineResultCollector collector, IProgressMonitor monitor)
			throws CoreException {
		// The scope must be the StackOverflowScope built by StackOverflowScopeFactory; any other
		// type fails this cast.
		StackOverflowScope stackScope = (StackOverflowScope) scope;
		if (query == null || query.isEmpty()) {
			return;
		}
		AdvancedSearchQueryBuilder queryBuilder = new AdvancedSearchQueryBuilder(query, stackScope.getEncoding());
		String sortOrder = stackScope.getSortOrder();
		String sortOn = stackScope.getSortOn();
		// A null sort falls back to activity; any other text must name a Sort constant exactly, or
		// Sort.valueOf throws IllegalArgumentException.
		if(sortOn == null) {
			sortOn = Sort.activity.name();
		}
		// Ascending order is chosen only when the stored text equals Messages.ASC, so any other
		// value, null included, passes false. Unset values from the scope (-1 or null) are handed
		// to the builder unchanged.
		queryBuilder.sort(Sort.valueOf(sortOn))
		.orderAsc(sortOrder != null && sortOrder.equals(Messages.ASC))
		.page(stackScope.getPage())
		.pagesize(stackScope.getPageSize())
		.todate(stackScope.getToDate())
		.fromdate(stackScope.getFromDate())
		.accepted(stackScope.getAccepted())
		.answers(stackScope.getAnswers())
		.closed(stackScope.getClosed())
		.filter("withbody");
		try {
			List<StackOverflowLinkData> results = StackOverflowSearcher.getInstance().search(queryBuilder, FIRST_PAGE);
			// A null list becomes a single error row, and the exceptions below are logged and
			// then reported as the same error row.
			if (results == null) {
				collector.accept(new ErrorSearchResult("StackOverflow could not be reached. Details are in the error log, but perhaps just try again in a bit!"));
				return;
			}
			// Rows keep the searcher's order, and each one stores the query so its score can be
			// computed against it.
			ISearchEngineResult searchResults[] = new ISearchEngineResult[results.size()];
			int i = 0;
			for (StackOverflowLinkData linkData : results) {
				searchResults[i++] = new StackOverflowLSearchResult(linkData, query);
			}
			collector.accept(searchResults);
			return;
		} catch (StackOverflowException e) {
			DevSearchPlugin.getDefault().log(e);
		} catch (JsonParseException e) {
			DevSearchPlugin.getDefault().log(e);
		} catch (IOException e) {
			DevSearchPlugin.getDefault().log(e);
		}
		collector.accept(new ErrorSearchResult("StackOverflow could not be reached. Details are in the error log, but perhaps just try again in a bit!"));
	}

	@Override
	public boolean open(String id) {
		if (id.equals("error")) {
			return true;
		}
		return false;
	}

	public static class StackOverflowLSearchResult implements ISearchEngineResult {

		private StackOverflowLinkData linkData;
		private String query;

		public StackOverflowLSearchResult(StackOverflowLinkData linkData, String query) {
			this.linkData = linkData;
			this.query = query;
		}

		public String getLabel() {
			return linkData.getTitle();
		}

		public String getDescription() {
			return linkData.getBody();
		}

		public IHelpResource getCategory() {
			return null;
		}

		public String getHref() {
			return linkData.getLink();
		}

		/**
		 * Scores the title and body, joined with a comma, against the original query on every
		 * call, with nothing cached.
		 */
		public float getScore() {
			float luceneScore = LuceneScorer.getScore(
					linkData.getTitle() + ", " + linkData.getBody(), query);
			return luceneScore;
		}

		public boolean getForceExternalWindow() {
			return false;
		}

		/**
		 * Ignores both arguments and always returns the post link.
		 */
		public String toAbsoluteHref(String href, boolean frames) {
			return linkData.getLink();
		}
	}
}
