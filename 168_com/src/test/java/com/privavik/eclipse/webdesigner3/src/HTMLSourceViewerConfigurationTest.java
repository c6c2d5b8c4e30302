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
import org.junit.Test;

/**
 * The web designer's source page assist: script partitions get the JavaScript processor, which offers the names
 * the page declares; HTML partitions get the designer's HTML processor, which offers nothing inside a comment.
 */
public class HTMLSourceViewerConfigurationTest {

	/** A viewer on a structured document of the text (IDocument calls go to a plain document of it). */
	private static ITextViewer viewer(String text) {
		Document plain = new Document(text);
		Object document = Proxy.newProxyInstance(IStructuredDocument.class.getClassLoader(),
				new Class<?>[] { IStructuredDocument.class }, (p, m, a) -> m.isDefault() ? InvocationHandler.invokeDefault(p, m, a)
						: m.getDeclaringClass().isInstance(plain) ? m.invoke(plain, a) : null);
		return (ITextViewer) Proxy.newProxyInstance(ITextViewer.class.getClassLoader(), new Class<?>[] { ITextViewer.class },
				(p, m, a) -> m.getName().equals("getDocument") ? document : null);
	}

	private static List<String> proposals(IContentAssistProcessor processor, String text) {
		List<String> names = new ArrayList<String>();
		for (ICompletionProposal proposal : processor.computeCompletionProposals(viewer(text), text.length()))
			names.add(proposal.getDisplayString());
		return names;
	}

	@Test
	public void scriptPartitionOffersThePagesOwnNames() {
		IContentAssistProcessor script = new HTMLSourceViewerConfiguration().getContentAssistant(null)
				.getContentAssistProcessor("org.eclipse.wst.html.SCRIPT");
		List<String> names = proposals(script, "<script>var counter = 0; function count() {} co");
		assertTrue(names.toString(), names.contains("counter") && names.contains("count") && names.contains("confirm"));
		assertTrue(names.toString(), !names.contains("var"));
	}

	@Test
	public void htmlPartitionOffersElementNamesAfterAnOpeningBracket() {
		IContentAssistProcessor html = new HTMLSourceViewerConfiguration().getContentAssistant(null)
				.getContentAssistProcessor("org.eclipse.wst.html.HTML_DEFAULT");
		assertEquals("[table, tbody, td, textarea, tfoot, th, thead, title, tr, tt]", proposals(html, "<body><t").toString());
	}
}
