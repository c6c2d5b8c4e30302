package com.privavik.eclipse.webclipse.devsearch.code.github;

import com.privavik.eclipse.webclipse.devsearch.core.stackoverflow.IQueryBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a GitHub repository search URL by appending parameters in the order they are called. The
 * search term from the constructor is always the first q parameter.
 */
public class AdvancedGitHubQueryBuilder implements IQueryBuilder {

	private StringBuilder queryString;
	private String simpleQuery;
	
	public AdvancedGitHubQueryBuilder(String searchString, String encoding) {
		// The service address can be pointed elsewhere (a local server) with this system property.
		queryString = new StringBuilder(System.getProperty("devsearch.github.url", "https://api.github.com") + "/search/repositories?order=desc");
		intialize(searchString, encoding);
	}
	
	/**
	 * This method will intialize query string
	 * @param searchString
	 * @param encoding
	 */
	private void intialize(String searchString, String encoding) {
		// Null or empty search terms are rejected, so every built query carries a q value.
		if(searchString == null || searchString.isEmpty())
			throw new IllegalArgumentException("Please pass the word to search");
		// Kept unencoded so results are scored against the words as typed rather than the URL
		// form.
		simpleQuery = searchString; //set original query for lucene scoring
		try {
			// With no encoding given, the term is encoded as UTF-8.
			if(encoding == null || encoding.isEmpty())
				encoding = "UTF-8";
			queryString.append("&q="+URLEncoder.encode(searchString, encoding));
		} catch (UnsupportedEncodingException e) {
			// An unknown encoding name surfaces as IllegalArgumentException, the same type as a
			// missing search term.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Method to set the query parameter & it will be append to original query string
	 * @param q
	 * @return
	 */
	public AdvancedGitHubQueryBuilder q(String q){
		if(q != null && !q.isEmpty()) {
			try {
				queryString.append("&q="+URLEncoder.encode(q, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return this;
	}
	
	/**
	 * Method to set the sort parameter & it will be append to original query string
	 * @param sort
	 * @return
	 */
	public AdvancedGitHubQueryBuilder sort(GitHubSort sort) {
		if(sort != null)
			queryString.append("&sort="+sort.name());
		return this;
	}
	
	/**
	 * This method will set the current page number
	 * @param page
	 * @return
	 */
	public AdvancedGitHubQueryBuilder page(int page) {
		// Negative numbers append nothing; zero is still appended.
		if(page >= 0)
			queryString.append("&page="+page);
		return this;
	}
	
	/**
	 * This method will set the page size number
	 * @param pagesize
	 * @return
	 */
	public AdvancedGitHubQueryBuilder pagesize(int pagesize) {
		// Same rule as page: negative values are skipped and zero is sent.
		if(pagesize >= 0)
			queryString.append("&per_page="+pagesize);
		return this;
	}
	
	/**
	 * This method will return final query
	 * @return
	 */
	@Override
	public String getQuery() {
		return queryString.toString();
	}
	
	public String getSimpleQuery(){
		return this.simpleQuery;
	}
}
