package com.privavik.eclipse.webclipse.devsearch.code.github;

import com.privavik.eclipse.webclipse.devsearch.core.stackoverflow.StackOverflowException;
import com.privavik.eclipse.webclipse.devsearch.ui.DevSearchPlugin;
import com.privavik.eclipse.webclipse.devsearch.ui.internal.ErrorSearchResult;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.help.search.ISearchEngine2;
import org.eclipse.help.search.ISearchEngineResult;
import org.eclipse.help.search.ISearchEngineResultCollector;
import org.eclipse.help.search.ISearchScope;

/**
 * The help system's engine for the GitHub repository search (engine id com.privavik.githubSearch):
 * fetches the first page through GitHubSearcher, which keeps the paging for "more results".
 */
public class GitHubSearch implements ISearchEngine2 {

	private static final int FIRST_PAGE = 1;
	private static final int PAGE_SIZE = 10;

	@Override
	public void run(String query, ISearchScope scope, ISearchEngineResultCollector collector, IProgressMonitor monitor)
			throws CoreException {
		if (query == null || query.isEmpty()) {
			return;
		}
		AdvancedGitHubQueryBuilder queryBuilder = new AdvancedGitHubQueryBuilder(query, null).pagesize(PAGE_SIZE);
		try {
			List<GitHubLinkData> results = GitHubSearcher.getInstance().search(queryBuilder, PAGE_SIZE, FIRST_PAGE);
			if (results == null) {
				collector.accept(new ErrorSearchResult("GitHub could not be reached. Details are in the error log, but perhaps just try again in a bit!"));
				return;
			}
			ISearchEngineResult[] searchResults = new ISearchEngineResult[results.size()];
			int i = 0;
			for (GitHubLinkData linkData : results) {
				searchResults[i++] = new LinkSearchResult(linkData, query);
			}
			collector.accept(searchResults);
			return;
		} catch (StackOverflowException e) {
			DevSearchPlugin.getDefault().log(e);
		} catch (IOException e) {
			DevSearchPlugin.getDefault().log(e);
		}
		collector.accept(new ErrorSearchResult("GitHub could not be reached. Details are in the error log, but perhaps just try again in a bit!"));
	}

	@Override
	public boolean open(String id) {
		// As for the other engine, only the error row is handled here.
		return id.equals("error"); //$NON-NLS-1$
	}
}
