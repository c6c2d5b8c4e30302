package com.privavik.eclipse.webdesigner3.src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.junit.Test;

/**
 * The web designer's source page assist: script partitions get the JavaScript processor, which offers the names
 * the page declares; HTML partitions get the designer's HTML processor, which offers nothing inside a comment.
 */
public class HTMLSourceViewerConfigurationTest {

	/** A viewer on a structured document of the text (IDocument calls go to a plain document of it) whose region at any offset has the type and start given (none for a null type). */
	private static ITextViewer viewer(String text, String regionType, int regionStart) {
		Document plain = new Document(text);
		Object region = regionType == null ? null : Proxy.newProxyInstance(IStructuredDocumentRegion.class.getClassLoader(),
				new Class<?>[] { IStructuredDocumentRegion.class }, (p, m, a) -> m.getName().equals("getType") ? regionType : regionStart);
		Object document = Proxy.newProxyInstance(IStructuredDocument.class.getClassLoader(),
				new Class<?>[] { IStructuredDocument.class }, (p, m, a) -> m.getName().equals("getRegionAtCharacterOffset") ? region
						: m.isDefault() ? InvocationHandler.invokeDefault(p, m, a) : m.getDeclaringClass().isInstance(plain) ? m.invoke(plain, a) : null);
		return (ITextViewer) Proxy.newProxyInstance(ITextViewer.class.getClassLoader(), new Class<?>[] { ITextViewer.class },
				(p, m, a) -> m.getName().equals("getDocument") ? document : null);
	}

	private static List<String> proposals(IContentAssistProcessor processor, String text, String regionType, int regionStart) {
		List<String> names = new ArrayList<String>();
		for (ICompletionProposal proposal : processor.computeCompletionProposals(viewer(text, regionType, regionStart), text.length()))
			names.add(proposal.getDisplayString());
		return names;
	}

	@Test
	public void scriptPartitionOffersThePagesOwnNames() {
		IContentAssistProcessor script = new HTMLSourceViewerConfiguration().getContentAssistant(null)
				.getContentAssistProcessor("org.eclipse.wst.html.SCRIPT");
		List<String> names = proposals(script, "<script>var counter = 0; function count() {} co", null, 0);
		assertTrue(names.toString(), names.contains("counter") && names.contains("count") && names.contains("confirm"));
		assertTrue(names.toString(), !names.contains("var"));
	}

	@Test
	public void htmlPartitionOffersNothingInsideCommentText() {
		IContentAssistProcessor html = new HTMLSourceViewerConfiguration().getContentAssistant(null)
				.getContentAssistProcessor("org.eclipse.wst.html.HTML_DEFAULT");
		assertEquals("[]", proposals(html, "<body><!-- <t", "XML_COMMENT_TEXT", 10).toString());
	}
}
