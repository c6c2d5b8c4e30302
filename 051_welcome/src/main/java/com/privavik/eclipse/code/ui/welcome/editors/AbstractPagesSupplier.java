/*
 * Base for a set of welcome pages. A subclass registers pages in a ContentContainer, records page
 * titles by id in insertion order, and names the first page.
 */
package com.privavik.eclipse.code.ui.welcome.editors;

import com.privavik.eclipse.code.ui.welcome.view.ContentContainer;

import java.util.LinkedHashMap;
import java.util.Map;

abstract class AbstractPagesSupplier {
	Map<String, String> contentTitles = new LinkedHashMap<>();
	protected abstract void registerPages(ContentContainer contentContainer);
	protected abstract String getFirstPageID();
	public Map<String, String> getContentTitles() {
		return contentTitles;
	}
}
