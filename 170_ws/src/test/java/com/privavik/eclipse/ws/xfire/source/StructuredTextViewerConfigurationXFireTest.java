package com.privavik.eclipse.ws.xfire.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wst.xml.ui.internal.contentassist.NoRegionContentAssistProcessor;
import org.junit.Test;

/**
 * The services.xml source editor's content assist: which processor each partition gets, and how a
 * class name proposal for an attribute value supplies its missing opening quote.
 */
public class StructuredTextViewerConfigurationXFireTest {

	@Test
	public void xmlPartitionsGetTheXFireProcessor() {
		StructuredTextViewerConfigurationXFire configuration = new StructuredTextViewerConfigurationXFire();

		IContentAssistProcessor[] xml = configuration.getContentAssistProcessors(null, "org.eclipse.wst.xml.XML_DEFAULT");
		assertTrue(xml[0] instanceof XFireContentAssistProcessor);
		IContentAssistProcessor[] sse = configuration.getContentAssistProcessors(null, "org.eclipse.wst.sse.ST_DEFAULT");
		assertTrue(sse[0] instanceof XFireContentAssistProcessor);
		IContentAssistProcessor[] unknown = configuration.getContentAssistProcessors(null, "org.eclipse.wst.sse.UNKNOWN_PARTITION_TYPE");
		assertTrue(unknown[0] instanceof NoRegionContentAssistProcessor);
		assertNull(configuration.getContentAssistProcessors(null, "org.eclipse.wst.xml.XML_COMMENT"));

		// the editor's assistant (one partition: the document's default one) asks the XFire processor
		IContentAssistant assistant = configuration.getContentAssistant(null);
		assertTrue(assistant.getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE) instanceof XFireContentAssistProcessor);
	}

	@Test
	public void anUnquotedValueGetsItsOpeningQuote() {
		// <handler handlerClass=MyHa|  : the type proposal replaces "MyHa" at offset 22
		IDocument document = new Document("<handler handlerClass=MyHa/>");
		CompletionProposal type = new CompletionProposal("com.acme.MyHandler\"", 22, 4, 19);
		AttributeValueCompletionProposal proposal = new AttributeValueCompletionProposal(type, true, 22);

		proposal.apply(document);

		assertEquals("<handler handlerClass=\"com.acme.MyHandler\"/>", document.get());
		assertEquals(new Point(42, 0), proposal.getSelection(document));

		IDocument quoted = new Document("<handler handlerClass=\"MyHa/>");
		new AttributeValueCompletionProposal(new CompletionProposal("com.acme.MyHandler\"", 23, 4, 19), false, 23).apply(quoted);
		assertEquals("<handler handlerClass=\"com.acme.MyHandler\"/>", quoted.get());
	}
}
