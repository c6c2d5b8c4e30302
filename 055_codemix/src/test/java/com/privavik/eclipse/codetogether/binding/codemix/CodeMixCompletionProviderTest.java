package com.privavik.eclipse.codetogether.binding.codemix;

import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.code.core.engine.model.DocumentPosition;

import org.junit.Test;

/**
 * A shared session's completion request in a code-engine file.
 */
public class CodeMixCompletionProviderTest {

	/** With no engine running the engine answers nothing; the request still ends. */
	@Test
	public void aCompletionRequestEndsWhenTheEngineGivesNoAnswer() {
		assertTrue(new CodeMixCompletionProvider().getCompletionList(null, new DocumentPosition()).isDone());
	}
}
