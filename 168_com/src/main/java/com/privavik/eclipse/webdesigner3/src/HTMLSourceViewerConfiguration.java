/*
 * Chooses content assist processors for each document partition of an HTML source viewer. HTML
 * default and comment partitions get an HTML processor, script partitions a JavaScript processor,
 * and the unknown partition a no-region processor. Every other partition type falls back to the
 * inherited configuration.
 */
package com.privavik.eclipse.webdesigner3.src;

import com.privavik.eclipse.javascript.contentassist.MEJavaScriptContentAssistProcessor;
import com.privavik.eclipse.webdesigner3.src.contentassist.HTMLContentAssistProcessor;
import com.privavik.eclipse.webdesigner3.src.contentassist.NoRegionContentAssistProcessorForHTML;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.wst.html.ui.StructuredTextViewerConfigurationHTML;

/**
 * HTML source viewer configuration that supplies its own content assist
 * processors for HTML, script and unknown partitions.
 */
public final class HTMLSourceViewerConfiguration extends
    StructuredTextViewerConfigurationHTML {
  protected IContentAssistProcessor[] getContentAssistProcessors(
      ISourceViewer sourceViewer, String partitionType) {
    IContentAssistProcessor[] processors = null;
    // The == operator compares references, so a branch matches only when the partition type passed
    // in is the same interned string as the literal, as compile-time string constants are.
    if (partitionType == "org.eclipse.wst.html.HTML_DEFAULT"
        || partitionType == "org.eclipse.wst.html.HTML_COMMENT") {
      processors = new IContentAssistProcessor[] { new HTMLContentAssistProcessor() };
    } else if (partitionType == "org.eclipse.wst.html.SCRIPT") {
      // This is the replacement for the javascript content assist processor 
      processors = new IContentAssistProcessor[] { new MEJavaScriptContentAssistProcessor() };
    } else if (partitionType == "org.eclipse.wst.sse.UNKNOWN_PARTITION_TYPE") {
      processors = new IContentAssistProcessor[] { new NoRegionContentAssistProcessorForHTML() };
    } else {
      // Any partition not handled above, such as CSS style, gets the processors of the inherited
      // WST HTML configuration.
      processors = super.getContentAssistProcessors(sourceViewer, partitionType);
    }
    return processors;
  }


}
