package com.privavik.eclipse.code.ui.search;

import org.eclipse.search.internal.ui.text.FileSearchResult;

/**
 * The matches of a references search, shown in the Search view like a file search result.
 */
@SuppressWarnings("restriction")
public class CodeLensSearchResult extends FileSearchResult {

	public CodeLensSearchResult(CodeLensSearchQuery query) {
		super(query);
	}
}
