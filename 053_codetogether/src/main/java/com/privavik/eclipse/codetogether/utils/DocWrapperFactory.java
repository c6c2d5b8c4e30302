/*
 * Creates a DiffMatchPatch text wrapper that is later finished with a future for the result of the
 * replace.
 */
package com.privavik.eclipse.codetogether.utils;

import java.util.concurrent.CompletableFuture;

public interface DocWrapperFactory {

	public interface TextWrapper extends DiffMatchPatch.Text {
		public void finish(CompletableFuture<DocumentTextWrapper.DoReplaceResult> applyFuture);
	}

	public TextWrapper newDocumentWrapper();

}
