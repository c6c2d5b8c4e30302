package com.privavik.eclipse.webclipse.devsearch.code.github;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.privavik.eclipse.webclipse.devsearch.connection.ConnectionUtil;
import com.privavik.eclipse.webclipse.devsearch.core.stackoverflow.StackOverflowException;
import com.privavik.eclipse.webclipse.devsearch.ui.internal.ErrorSearchResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.eclipse.help.search.ISearchEngineResult;

/**
 * Process-wide singleton that remembers the last query, page and page size so that searchMore can
 * fetch the following page.
 */
public class GitHubSearcher {

	private static GitHubSearcher singleton;
	private boolean hasMoreResults;
	private AdvancedGitHubQueryBuilder lastQuery;
	private int currentPage;
	private int pageSize;
	
	private GitHubSearcher(){}
	
	public static synchronized GitHubSearcher getInstance() {
		if (singleton == null) {
			singleton = new GitHubSearcher();
		}
		return singleton;
	}
	
	/**
	 * This method will search the all query given by AdvancedGitHubQueryBuilder & return back the
	 * list of GitHubLinkData if success otherwise it will return null.
	 * Throws IOException, StackOverFlow Exception & UnknownHostException
	 * @param queryBuilder
	 * @param pageSize
	 * @param page
	 * @return
	 * @throws JsonParseException
	 * @throws IOException
	 * @throws StackOverflowException
	 * @throws UnknownHostException
	 */
	public List<GitHubLinkData> search(AdvancedGitHubQueryBuilder queryBuilder, int pageSize, int page)
			throws JsonParseException, IOException, StackOverflowException, UnknownHostException {
		// A null builder gives an empty list; null is returned only when the connection failed.
		if(queryBuilder == null)
			return Collections.emptyList();
		// Paging state is recorded before the request, so it reflects this call even if the
		// request fails or throws.
		lastQuery = queryBuilder;
		currentPage = page;
		this.pageSize = pageSize;
		// The "&page=" pair is added to the request URL only, so the builder reused by searchMore
		// carries no earlier page.
		HttpGet getMethod = new HttpGet(queryBuilder.getQuery() + "&page=" + page);
		try {
			InputStream result = ConnectionUtil.connectAndRequest(getMethod);
			// ConnectionUtil has already logged the failure; hasMoreResults keeps its previous
			// value.
			if (result == null) {
				return null;
			}
			JsonParser jp = new ObjectMapper().getJsonFactory().createJsonParser(result);
			GitHubResponse responce = jp.readValueAs(GitHubResponse.class);
			responce.checkForErrors();
			// Example: total_count 95 and pageSize 30. Page 3 gives 95 > 90, so a page 4 exists.
			// Page 4 gives 95 > 120, which is false. This assumes pages count from 1.
			hasMoreResults = responce.getTotal_count() > (pageSize * page);
			List<GitHubLinkData> items =  responce.getItems();
			return items != null ? items : Collections.<GitHubLinkData>emptyList();
		} finally {
			// Runs on every path, including exceptions and the null return.
			getMethod.releaseConnection();
		}
	}

	/**
	 * This method will return the ISearchEngineResult[] class if has more results 
	 * @return
	 * @throws JsonParseException
	 * @throws IOException
	 * @throws StackOverflowException
	 */
	public ISearchEngineResult[] searchMore() throws JsonParseException, IOException, StackOverflowException {
		// Returns null when no further page is known, and a single error entry when GitHub could
		// not be reached.
		if (hasMoreResults) {
			currentPage++;
			List<GitHubLinkData> results = search(lastQuery, pageSize, currentPage);
			if (results == null) {
				ISearchEngineResult[] searchResults = new ISearchEngineResult[1];
				searchResults[0] = new ErrorSearchResult("GitHub could not be reached. Details are in the error log, but perhaps just try again in a bit!");
				return searchResults;
			}
			ISearchEngineResult[] searchResults = new ISearchEngineResult[results.size()];
			int i = 0;
			for (GitHubLinkData linkData : results) {
				// Every result is scored against the original unencoded search term.
				searchResults[i++] =  new LinkSearchResult(linkData, lastQuery.getSimpleQuery());
			}
			return searchResults;
		} else {
			return null;
		}
	}

	/**
	 * This method will return boolean if has more results else it will return false
	 * @return
	 */
	public boolean hasMoreResults() {
		return hasMoreResults;
	}
}
