package com.privavik.eclipse.codetogether.completion;

import java.util.List;

import org.eclipse.lsp4j.CompletionList;

/**
 * A completion list that also carries the attributes all its items share ("shared" on the wire):
 * the characters that commit a selection and the insert text.
 */
public class SharedCompletionList extends CompletionList {

	public static class SharedAttributes {
		public List<String> commitCharacters;
		public String insertText;
	}

	private SharedAttributes shared;

	public SharedAttributes getShared() {
		return shared;
	}

	public void setShared(SharedAttributes shared) {
		this.shared = shared;
	}
}
