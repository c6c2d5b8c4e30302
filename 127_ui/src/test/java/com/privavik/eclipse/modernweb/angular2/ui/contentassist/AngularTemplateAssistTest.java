package com.privavik.eclipse.modernweb.angular2.ui.contentassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.xml.ui.internal.contentassist.ContentAssistRequest;
import org.junit.Test;

import com.privavik.eclipse.modernweb.angular2.core.language.Completion;
import com.privavik.eclipse.modernweb.angular2.core.language.CompletionKind;
import com.privavik.eclipse.modernweb.angular2.ui.editor.Angular2HTMLHyperlinkDetector;
import com.privavik.eclipse.modernweb.common.core.monitor.AngularMetricsProvider;
import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsLongIntRecord;

/**
 * The Angular template content assist: the identifier an expression proposal replaces inside an
 * attribute value, the ranking and insertion of a proposal, and the hyperlinks of a plain document.
 */
public class AngularTemplateAssistTest {

	/** A request whose cursor is at {@code cursor} in the attribute value {@code value}, which starts at offset 10. */
	private static ExpressionContext expression(String value, int cursor) {
		IStructuredDocumentRegion tag = new IStructuredDocumentRegion() {
			public int getEndOffset() {
				return 10 + value.length();
			}

			public String getText() {
				return value;
			}
		};
		ITextRegion region = (ITextRegion) Proxy.newProxyInstance(ITextRegion.class.getClassLoader(),
				new Class<?>[] { ITextRegion.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getStart": return 0;
					case "getEnd": case "getTextEnd": case "getLength": return value.length();
					default: return "ATTR_VALUE";
					}
				});
		return new ExpressionContext(new ContentAssistRequest(null, null, tag, region, 10 + cursor, 0, ""));
	}

	@Test
	public void expressionProposalsReplaceTheIdentifierAroundTheCursor() {
		ExpressionContext save = expression("save(x)", 2);
		assertEquals("sa", save.getMatchString());
		assertEquals(10, save.getStart());
		assertEquals(4, save.getLength());
		assertEquals(4, save.parenthesisAhead());

		// an empty call after white space is replaced with the name
		ExpressionContext empty = expression("save ( )", 2);
		assertEquals(-1, empty.parenthesisAhead());
		assertEquals(8, empty.getLength());

		// after an operator the identifier starts anew; a leading digit is no part of it
		ExpressionContext sum = expression("a + 1b$", 7);
		assertEquals("b$", sum.getMatchString());
		assertEquals(15, sum.getStart());
	}

	@Test
	public void directivePropertiesRankFirstAndApplyingCountsTheAssist() throws Exception {
		HTMLAngular2CompletionProposal directive = new HTMLAngular2CompletionProposal("[ngClass]=\"\"", 5, 2, 11,
				new Completion("[ngClass]", CompletionKind.DIRECTIVE_PROPERTY, "0"), "[ngClass]", "ngClass", null, null, 900, null);
		HTMLAngular2CompletionProposal html = new HTMLAngular2CompletionProposal("title=\"\"", 5, 2, 7,
				new Completion("title", CompletionKind.HTML_PROPERTY, "0"), "title", "title", null, null, 903, null);
		assertEquals(906, directive.getRelevance());
		assertEquals(904, html.getRelevance());

		AtomicLong count = new AtomicLong();
		IMetricsLongIntRecord record = (IMetricsLongIntRecord) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IMetricsLongIntRecord.class }, (p, m, a) -> m.getName().equals("inc") ? (Object) count.addAndGet((Long) a[0]) : null);
		IMetricsCollector collector = (IMetricsCollector) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IMetricsCollector.class }, (p, m, a) -> m.getName().equals("getDataTarget") ? DataTarget.CLIENT : record);
		AngularMetricsProvider metrics = new AngularMetricsProvider();
		metrics.startMonitoring(collector);
		try {
			Document document = new Document("<div ng></div>");
			directive.apply(document);
			assertEquals("<div [ngClass]=\"\"></div>", document.get());
			assertEquals(16, directive.getSelection(document).x);
			assertEquals(1, count.get());
		} finally {
			metrics.stopMonitoring(collector);
		}
	}

	@Test
	public void aDocumentOfNoStructuredEditorGetsNoDeclarationLinks() {
		Shell shell = new Shell();
		try {
			TextViewer viewer = new TextViewer(shell, 0);
			viewer.setDocument(new Document("<app-root></app-root>"));
			assertNull(new Angular2HTMLHyperlinkDetector().detectHyperlinks(viewer, new Region(3, 0), true));
		} finally {
			shell.dispose();
		}
	}
}
