/*
 * Builds a request URL for the basic search endpoint of the Stack Exchange API, growing one string
 * with "&name=value" pairs. The constructor calls intialize, which asks getQueryBuilder for the
 * base URL and getQueryTag for the name of the search-text parameter. A subclass can change both
 * by overriding them, but those overrides run during construction, before the subclass's own
 * fields are set. Each fluent setter then appends its pair in call order, skipping null or
 * negative input. getQuery returns the text so far.
 */
package com.privavik.eclipse.webclipse.devsearch.core.stackoverflow;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SearchQueryBuilder implements IQueryBuilder {
	private StringBuilder queryString ;
	/**
	 * A plain SimpleDateFormat exposed through getDateFormat; the date setters in this class do
	 * not use it and write epoch seconds themselves.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat();

	protected String getQueryTag(){
		return "intitle"; //$NON-NLS-1$
	}
	
	public SearchQueryBuilder(String searchString, String encoding){
		intialize(searchString, encoding);
	}

	private void intialize(String searchString, String encoding) {
		if(searchString == null || searchString.isEmpty()){
			throw new IllegalArgumentException();
		}
		try {
				if (encoding == null || encoding.isEmpty()) {
					encoding = LinkDataConstants.ENCODING;
				}
				// getQueryBuilder both assigns the field and returns it, so this assignment stores
				// the same new builder.
				queryString = getQueryBuilder();
				// With the default tag, the text "null pointer" appends "&intitle=null+pointer".
				queryString.append(new StringBuilder("&") //$NON-NLS-1$
										.append(getQueryTag())
										.append("=") //$NON-NLS-1$
										.append(URLEncoder
										.encode(searchString, encoding))
										.toString());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	protected StringBuilder getQueryBuilder(){
		return queryString = new StringBuilder(
				"https://api.stackexchange.com/2.2/search?site=stackoverflow"); //$NON-NLS-1$
	}

	@Override
	public String getQuery() {
		return queryString.toString();
	}
	
	protected DateFormat getDateFormat(){
		return dateFormat;
	}

	/**
	 * @param page
	 */
	public SearchQueryBuilder page(int page) {
		if(page >= 0){
			queryString.append(new StringBuilder("&page=").append(page).toString()); //$NON-NLS-1$
		}
		return this;
	}

	/**
	 * @param pagesize
	 */
	public SearchQueryBuilder pagesize(int pagesize) {
		if(pagesize >= 0){
			queryString.append(new StringBuilder("&pagesize=").append(pagesize).toString()); //$NON-NLS-1$
		}
		return this;
	}

	/**
	 * @param fromdate
	 */
	public SearchQueryBuilder fromdate(Date fromdate) {
		if(fromdate != null){
			// Dates are sent as whole seconds since the epoch, so a getTime() of 1500000000999
			// gives 1500000000.
			queryString.append(new StringBuilder("&fromdate=").append(fromdate.getTime() / 1000).toString()); //$NON-NLS-1$
		}
		return this;
	}

	/**
	 * @param todate
	 */
	public SearchQueryBuilder todate(Date todate) {
		if(todate != null){
			queryString.append(new StringBuilder("&todate=").append(todate.getTime() / 1000).toString()); //$NON-NLS-1$
		}
		return this;
	}

	/**
	 * @param orderAsc
	 */
	public SearchQueryBuilder orderAsc(Boolean orderAsc) {
		if(orderAsc != null){
			queryString.append(new StringBuilder("&order=") //$NON-NLS-1$
							.append((orderAsc.booleanValue() ? "asc" : "desc")) //$NON-NLS-1$ //$NON-NLS-2$
							.toString());
		}
		return this;
	}

	/**
	 * @param sort
	 */
	public SearchQueryBuilder sort(Sort sort) {
		if(sort != null){
			queryString.append(new StringBuilder("&sort=") //$NON-NLS-1$
						.append(sort.name())
						.toString());
		}
		return this;
	}
	
	/**
	 * @param tagged
	 */
	public SearchQueryBuilder tagged(String[] tagged) {
		if(tagged != null){
			queryString.append(new StringBuilder("&tagged=") //$NON-NLS-1$
						.append(encodeTags(String.join(";", tagged))) //$NON-NLS-1$
						.toString());
		}
		return this;
	}
	
	/**
	 * @param nottaged
	 */
	public SearchQueryBuilder nottaged(List<String> nottaged) {
		if(nottaged != null){
			queryString.append(new StringBuilder("&nottagged=").append(encodeTags(String.join(";", nottaged))).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return this;
	}

	private static String encodeTags(String joined) {
		try {
			return URLEncoder.encode(joined, LinkDataConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
