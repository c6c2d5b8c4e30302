/*
 * Builds a request URL for the advanced search endpoint of the Stack Exchange API by appending
 * query parameters to one growing string. The constructor checks the search text, URL-encodes it
 * and writes it as the first q pair. Each fluent setter then appends its own "&name=value" pair in
 * call order and returns this. Setters skip null, empty or negative arguments. Nothing is removed
 * or replaced, so calling a setter twice adds its pair twice. getQuery returns the text built so
 * far and can be called at any point.
 */
package com.privavik.eclipse.webclipse.devsearch.core.stackoverflow;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AdvancedSearchQueryBuilder implements IQueryBuilder {

	// The service address can be pointed elsewhere (a local server) with this system property.
	private StringBuilder queryString = new StringBuilder(System.getProperty("devsearch.stackexchange.url", //$NON-NLS-1$
			"https://api.stackexchange.com") + "/2.2/search/advanced?site=stackoverflow"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Overrides format so every Date is written as whole seconds since the epoch, the form the
	 * min, max, fromdate and todate pairs carry; a getTime() of 1500000000999 is written as
	 * 1500000000, because integer division drops the milliseconds.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat() {
		@Override
		public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return toAppendTo.append(date.getTime() / 1000);
		}
	};
	/**
	 * Holds the search text exactly as passed to the constructor, unencoded, for getSimpleQuery.
	 */
	private String simpleQuery;

	public AdvancedSearchQueryBuilder(String searchString, String encoding) {
		// intialize runs first, so a null or empty search string throws before any state is set.
		intialize(searchString, encoding);
		this.simpleQuery = searchString;
	}

	private void intialize(String searchString, String encoding) {
		// Rejecting null or empty text means every built URL holds at least one q pair.
		if (searchString == null || searchString.isEmpty()) {
			throw new IllegalArgumentException(
					"Please pass the word to search"); //$NON-NLS-1$
		}
		try {
			// A null or empty encoding falls back to UTF-8. An encoding name the JVM does not
			// support ends as an IllegalArgumentException wrapping the
			// UnsupportedEncodingException.
			if (encoding == null || encoding.isEmpty()) {
				encoding = LinkDataConstants.ENCODING;
			}
			// URLEncoder turns spaces into '+' and escapes reserved characters, so "c# list"
			// becomes "c%23+list".
			queryString.append(new StringBuilder("&q=").append(URLEncoder //$NON-NLS-1$
					.encode(searchString, encoding)).toString());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public AdvancedSearchQueryBuilder min(Date min) {
		if (min != null) {
			// Goes through getDateFormat rather than the field, so a subclass overriding
			// getDateFormat changes the min and max output but not fromdate or todate.
			queryString.append(new StringBuilder("&min=").append(getDateFormat().format(min)).toString()); //$NON-NLS-1$
		}
		return this;
	}

	public AdvancedSearchQueryBuilder max(Date max) {
		if (max != null) {
			queryString.append(new StringBuilder("&max=").append(getDateFormat().format(max)).toString()); //$NON-NLS-1$
		}
		return this;
	}

	public AdvancedSearchQueryBuilder accepted(Boolean accepted) {
		if (accepted != null) {
			queryString.append(new StringBuilder("&accepted=").append(accepted.booleanValue()).toString()); //$NON-NLS-1$
		}
		return this;
	}

	public AdvancedSearchQueryBuilder answers(int answers) {
		// Numeric setters treat a negative value as unset and append nothing; zero is a real value
		// and is appended.
		if (answers >= 0) {
			queryString.append(new StringBuilder("&answers=").append(answers).toString()); //$NON-NLS-1$
		}
		return this;
	}

	public AdvancedSearchQueryBuilder body(String body) {
		if (body != null && !body.isEmpty()) {
			// Unlike the constructor's text, the body, q, url and filter values are appended as
			// given, without URL encoding, so they must already be valid in a query string.
			queryString.append(new StringBuilder("&body=").append(body).toString()); //$NON-NLS-1$
		}
		return this;
	}

	public AdvancedSearchQueryBuilder closed(Boolean closed) {
		if (closed != null) {
			queryString.append(new StringBuilder("&closed=").append(closed.booleanValue()).toString()); //$NON-NLS-1$
		}
		return this;
	}

	public AdvancedSearchQueryBuilder migrated(Boolean migrated) {
		if (migrated != null) {
			queryString.append(new StringBuilder("&migrated=").append(migrated.booleanValue()).toString()); //$NON-NLS-1$
		}
		return this;
	}

	public AdvancedSearchQueryBuilder noticed(Boolean noticed) {
		if (noticed != null) {
			queryString.append(new StringBuilder("&noticed=").append(noticed.booleanValue()).toString()); //$NON-NLS-1$
		}
		return this;
	}

	public AdvancedSearchQueryBuilder q(String q) {
		if (q != null && !q.isEmpty()) {
			// This pair is added next to the q pair the constructor already wrote.
			queryString.append(new StringBuilder("&q=").append(q).toString()); //$NON-NLS-1$
		}
		return this;
	}

	public AdvancedSearchQueryBuilder user(int user) {
		if (user >= 0) {
			queryString.append(new StringBuilder("&user=").append(user).toString()); //$NON-NLS-1$
		}
		return this;
	}

	public AdvancedSearchQueryBuilder url(String url) {
		if (url != null && !url.isEmpty()) {
			queryString.append(new StringBuilder("&url=").append(url).toString()); //$NON-NLS-1$
		}
		return this;
	}

	public AdvancedSearchQueryBuilder setViews(int views) {
		if (views >= 0) {
			queryString.append(new StringBuilder("&views=").append(views).toString()); //$NON-NLS-1$
		}
		return this;
	}

	public AdvancedSearchQueryBuilder setWiki(Boolean wiki) {
		if (wiki != null) {
			queryString.append(new StringBuilder("&wiki=").append(wiki.booleanValue()).toString()); //$NON-NLS-1$
		}
		return this;
	}

	@Override
	public String getQuery() {
		// Returns a new String of the text so far; later setter calls keep extending the same
		// builder.
		return queryString.toString();
	}

	protected DateFormat getDateFormat() {
		return dateFormat;
	}

	/**
	 * {@link SearchQueryBuilder#page(int)}
	 * @param page
	 */
	public AdvancedSearchQueryBuilder page(int page) {
		// Page 0 passes this check and is sent as "&page=0".
		if (page >= 0) {
			queryString.append(new StringBuilder("&page=").append(page).toString()); //$NON-NLS-1$
		}
		return this;
	}

	/**
	 * {@link SearchQueryBuilder#pagesize(int)}
	 * @param pagesize
	 */
	public AdvancedSearchQueryBuilder pagesize(int pagesize) {
		if (pagesize >= 0) {
			queryString.append(new StringBuilder("&pagesize=").append(pagesize).toString()); //$NON-NLS-1$
		}
		return this;
	}

	/**
	 * {@link SearchQueryBuilder#fromdate(Date)}
	 * @param fromdate
	 */
	public AdvancedSearchQueryBuilder fromdate(Date fromdate) {
		if (fromdate != null) {
			queryString.append(new StringBuilder("&fromdate=").append(dateFormat.format(fromdate)).toString()); //$NON-NLS-1$
		}
		return this;
	}

	/**
	 * {@link SearchQueryBuilder#todate(Date)}
	 * @param todate
	 */
	public AdvancedSearchQueryBuilder todate(Date todate) {
		if (todate != null) {
			queryString.append(new StringBuilder("&todate=").append(dateFormat.format(todate)).toString()); //$NON-NLS-1$
		}
		return this;
	}

	/**
	 * {@link SearchQueryBuilder#orderAsc(Boolean)}
	 * @param orderAsc
	 */
	public AdvancedSearchQueryBuilder orderAsc(Boolean orderAsc) {
		// TRUE maps to asc and FALSE to desc; null leaves the order pair out.
		if (orderAsc != null) {
			queryString.append(new StringBuilder("&order=") //$NON-NLS-1$
					.append((orderAsc.booleanValue() ? "asc" : "desc")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return this;
	}

	/**
	 * {@link SearchQueryBuilder#sort(Sort)}
	 * @param sort
	 */
	public AdvancedSearchQueryBuilder sort(Sort sort) {
		if (sort != null) {
			// The enum constant's name is sent as is, so Sort.votes gives "&sort=votes".
			queryString.append(new StringBuilder("&sort=") //$NON-NLS-1$
					.append(sort.name()).toString());
		}
		return this;
	}

	/**
	 * {@link SearchQueryBuilder#tagged(String[])} 
	 * @param tagged
	 */
	public AdvancedSearchQueryBuilder tagged(String[] tagged) {
		if (tagged != null) {
			// Arrays.asList wraps the array so both tag setters share joinTags.
			queryString.append(new StringBuilder("&tagged=") //$NON-NLS-1$
					.append(joinTags(Arrays.asList(tagged))).toString());
		}
		return this;
	}

	/**
	 * {@link SearchQueryBuilder#nottaged(List)}
	 * @param nottaged
	 */
	public AdvancedSearchQueryBuilder nottaged(List<String> nottaged) {
		if (nottaged != null) {
			queryString.append(new StringBuilder("&nottagged=").append(joinTags(nottaged)).toString()); //$NON-NLS-1$
		}
		return this;
	}

	/**
	 * Joins the tags with ';' and then URL-encodes the whole string, so the separator is escaped
	 * too: ["java", "swing"] becomes "java;swing" and then "java%3Bswing". An empty list yields an
	 * empty value ("&tagged="), and a null element is appended as the text "null".
	 */
	private String joinTags(Iterable<String> tags) {
		StringBuilder joined = new StringBuilder();
		boolean first = true;
		for (String tag : tags) {
			// first leaves out the separator before the first tag only.
			if (!first) {
				joined.append(';');
			}
			joined.append(tag);
			first = false;
		}
		try {
			return URLEncoder.encode(joined.toString(), LinkDataConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * @param withbody
	 */
	public AdvancedSearchQueryBuilder filter(String withbody) {
		if (withbody != null && !withbody.isEmpty()) {
			queryString.append(new StringBuilder("&filter=") //$NON-NLS-1$
					.append(withbody).toString());
		}
		return this;
	}

	/**
	 * @return the simpleQuery
	 */
	public String getSimpleQuery() {
		return simpleQuery;
	}
}
