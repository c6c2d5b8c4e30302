/*
 * Builds a StackOverflowScope for one search. Each setting is read from the preference store,
 * falls back to the engine's parameter dictionary, and is converted to the int, Boolean or Date
 * that the scope builder takes. Missing values become -1 or null, which the builder and the search
 * treat as unset.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.stackoverflow;

import com.privavik.eclipse.webclipse.devsearch.ui.Messages;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Dictionary;

import org.eclipse.help.search.ISearchScope;
import org.eclipse.help.ui.ISearchScopeFactory;
import org.eclipse.jface.preference.IPreferenceStore;

public class StackOverflowScopeFactory implements ISearchScopeFactory {

	public ISearchScope createSearchScope(IPreferenceStore store, String engineId, Dictionary parameters)
			{
		String sortOn = getProperty(store, engineId, parameters, Messages.SORT_ON);
		String sortOrder = getProperty(store, engineId, parameters, Messages.SORT_ORDER);
		String encoding = getProperty(store, engineId, parameters, Messages.ENCODING);
		int answers = getIntProperty(store, engineId, parameters, Messages.MIN_ANSWERS);
		int views = getIntProperty(store, engineId, parameters, Messages.VIEWS);
		int page = getIntProperty(store, engineId, parameters, Messages.PAGE);
		int pageSize = getIntProperty(store, engineId, parameters, Messages.PAGE_SIZE);
		Boolean accepted = getBooleanProperty(store, engineId, parameters, Messages.ACCEPTED);
		Boolean closed = getBooleanProperty(store, engineId, parameters, Messages.CLOSED);
		Date toDate = getDateProperty(store, engineId, parameters, Messages.TODATE);
		Date fromDate = getDateProperty(store, engineId, parameters, Messages.FROM_DATE);
		return new StackOverflowScope.ScopeBuilder(sortOn, sortOrder, encoding)
				.accepted(accepted)
				.answers(answers)
				.closed(closed)
				.page(page)
				.pageSize(pageSize)
				.views(views)
				.toDate(toDate)
				.fromDate(fromDate)
				.build();
	}

	/**
	 * Empty or missing text gives null, and text the default SimpleDateFormat cannot parse also
	 * gives null instead of an error.
	 */
	private Date getDateProperty(IPreferenceStore store, String engineId, Dictionary parameters, String property) {
		try {
			String value = getProperty(store, engineId, parameters, property);
			if (value == null || value.isEmpty()) {
				return null;
			}
			return new SimpleDateFormat().parse(getProperty(store, engineId, parameters, property));
		} catch (ParseException e) {
		}
		return null;
	}

	/**
	 * Boolean.valueOf gives true only for text equal to true, ignoring case, so any other
	 * non-empty text yields false.
	 */
	private Boolean getBooleanProperty(IPreferenceStore store, String engineId, Dictionary parameters, String property) {
		String value = getProperty(store, engineId, parameters, property);
		if (value == null || value.isEmpty()) {
			return null;
		}
		return Boolean.valueOf(value);
	}

	/**
	 * A non-empty store value wins; otherwise the parameter is returned as it is, which may be
	 * null. Example: if store key e.p holds empty text, the result is parameters.get(p).
	 */
	private String getProperty(IPreferenceStore store, String engineId, Dictionary parameters, String property) {
		String value = store.getString(engineId + "." + property);
		if (value != null && value.length() > 0) {
			return value;
		}
		return (String) parameters.get(property);
	}

	/**
	 * Missing text gives -1, and text that is not an integer throws NumberFormatException out of
	 * createSearchScope.
	 */
	private int getIntProperty(IPreferenceStore store, String engineId, Dictionary parameters, String property) {
		String intProp = getProperty(store, engineId, parameters, property);
		if (intProp == null || intProp.isEmpty()) {
			return -1;
		}
		return Integer.valueOf(intProp);
	}
}
