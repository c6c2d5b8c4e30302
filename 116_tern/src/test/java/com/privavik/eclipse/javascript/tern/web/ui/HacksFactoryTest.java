package com.privavik.eclipse.javascript.tern.web.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Iterator;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.wst.sse.ui.internal.provisional.style.StructuredPresentationReconciler;
import org.junit.Test;

/**
 * The presentation of a region that the line styling asks a structured reconciler for through the reconciler's hidden
 * createPresentation: the repairer of the region's content type styles it.
 */
public class HacksFactoryTest {

	@Test
	public void createPresentationStylesTheRegionWithTheReconcilersRepairer() {
		RuleBasedScanner scanner = new RuleBasedScanner();
		scanner.setRules(new IRule[] { new SingleLineRule("'", "'", new Token(new TextAttribute(null, null, SWT.BOLD))) });
		DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
		PresentationReconciler reconciler = new StructuredPresentationReconciler();
		reconciler.setRepairer(repairer, IDocument.DEFAULT_CONTENT_TYPE);
		Document document = new Document("a = 'b';");
		repairer.setDocument(document);

		TextPresentation presentation = HacksFactory.createPresentation(reconciler, new Region(0, document.getLength()),
				document);

		assertNotNull(presentation);
		StyleRange bold = null;
		for (Iterator<StyleRange> it = presentation.getAllStyleRangeIterator(); it.hasNext();) {
			StyleRange range = it.next();
			if (range.fontStyle == SWT.BOLD) {
				bold = range;
			}
		}
		assertNotNull(bold);
		assertEquals(4, bold.start);
		assertEquals(3, bold.length);
	}
}
