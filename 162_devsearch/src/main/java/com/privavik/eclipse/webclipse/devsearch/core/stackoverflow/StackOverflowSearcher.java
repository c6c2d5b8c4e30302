package com.privavik.eclipse.webclipse.devsearch.core.stackoverflow;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.privavik.eclipse.webclipse.devsearch.connection.ConnectionUtil;
import com.privavik.eclipse.webclipse.devsearch.ui.internal.ErrorSearchResult;
import com.privavik.eclipse.webclipse.devsearch.ui.stackoverflow.StackOverflowSearch;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.eclipse.help.search.ISearchEngineResult;

/**
 * A singleton class to manage help search.
 */
public class StackOverflowSearcher {

	/**
	 * Created lazily by getInstance. The single instance keeps the paging state of the most recent
	 * search, and each new search overwrites it.
	 */
	private static StackOverflowSearcher singleton;
	private boolean hasMoreResults;
	private AdvancedSearchQueryBuilder lastQuery;
	private int currentPage;

	private StackOverflowSearcher() {
	}

	/**
	 * Synchronized so concurrent callers get the same instance. The paging fields themselves are
	 * not guarded.
	 */
	public static synchronized StackOverflowSearcher getInstance() {
		if (singleton == null) {
			singleton = new StackOverflowSearcher();
		}
		return singleton;
	}

	/**
	 * Query Stack Overflow and get result.
	 * 
	 * @param queryBuilder
	 * @param page
	 * @return the found items, or null if the connection failed
	 * @throws JsonParseException
	 * @throws IOException
	 * @throws StackOverflowException
	 */
	public List<StackOverflowLinkData> search(
			AdvancedSearchQueryBuilder queryBuilder, int page)
			throws JsonParseException, IOException, StackOverflowException {
		if (queryBuilder == null) {
			return Collections.emptyList();
		}
		// The "&page=" pair is added to the request URL only, so the builder reused by
		// searchMore carries no earlier page.
		lastQuery = queryBuilder;
		currentPage = page;
		
		HttpGet getMethod = new HttpGet(queryBuilder.getQuery() + "&page=" + page);
		try {
			InputStream result = ConnectionUtil.connectAndRequest(getMethod);
			// Failed to connect exit
			if (result == null) {
				// null signals a connection failure, distinct from the empty list returned for a
				// null builder. hasMoreResults keeps its previous value.
				return null;
			}
			final JsonParser jp = new ObjectMapper().getJsonFactory()
					.createJsonParser(result);
			final StackOverFlowResponse responce = jp
					.readValueAs(StackOverFlowResponse.class);
			// Read before checkForErrors, so has_more is recorded even when an error is thrown.
			hasMoreResults = responce.isHas_more();
			//If there are any error throw them.
			responce.checkForErrors();
			return responce.getItems();
		}finally{
			// Runs on every exit, including parse failures and StackOverflowException.
			getMethod.releaseConnection();
		}

	}

	/**
	 * Returns null when no more results are known, and a single ErrorSearchResult when the
	 * connection fails. currentPage has already advanced even if the search fails or throws.
	 */
	public ISearchEngineResult[] searchMore() throws JsonParseException,
			IOException, StackOverflowException {
		if (hasMoreResults) {
			// After page 1 this requests page 2 with the same builder.
			currentPage = currentPage + 1;
			List<StackOverflowLinkData> results = search(lastQuery, currentPage);
			if(results == null){
				ISearchEngineResult[] searchResults = new ISearchEngineResult[1];
				searchResults[0] = new ErrorSearchResult("StackOverflow could not be reached. Details are in the error log, but perhaps just try again in a bit!");
				return searchResults;
			}
			ISearchEngineResult[] searchResults = new ISearchEngineResult[results
					.size()];
			int i = 0;
			for (StackOverflowLinkData linkData : results) {
				searchResults[i++]= new StackOverflowSearch.StackOverflowLSearchResult(
						linkData, lastQuery.getSimpleQuery());
			}
			return searchResults;
		}
		return null;
	}

	public boolean hasMoreResults() {
		return hasMoreResults;
	}
}
