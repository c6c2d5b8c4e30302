package com.privavik.eclipse.editor.raml.editor;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.junit.Test;

/** The highlighting rules take exactly the text they claim and give back the rest. */
public class RamlRulesTest {

	private static int firstTokenLength(IRule rule, String text) {
		RuleBasedScanner scanner = new RuleBasedScanner();
		scanner.setRules(new IRule[] { rule });
		scanner.setRange(new Document(text), 0, text.length());
		scanner.nextToken();
		return scanner.getTokenLength();
	}

	@Test
	public void rulesGiveBackTheCharactersTheyDoNotClaim() {
		// a block scalar is no mapping: only the bar goes into the first (default) token
		assertEquals(1, firstTokenLength(new MapRule(new Token("map")), "| some text"));
		// the line break that ends a resource line is not part of it
		assertEquals(7, firstTokenLength(new ResourceRule(new Token("resource")), "/books:\n  get:"));
	}
}
