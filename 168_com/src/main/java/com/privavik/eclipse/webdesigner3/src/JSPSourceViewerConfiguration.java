/*
 * Chooses content assist processors for each partition of a JSP source viewer. Script and style
 * partitions borrow the processor registered in a lazily created HTML configuration's content
 * assistant. JSP and markup partitions get a new JSPContentAssistProcessor, Java and CDATA
 * partitions a Java processor, and EL partitions an EL processor. The unknown partition gets a
 * no-region processor. Any other type gets null, with no fallback to the inherited configuration.
 */
package com.privavik.eclipse.webdesigner3.src;

import com.privavik.eclipse.webdesigner3.src.contentassist.JSPContentAssistProcessor;
import com.privavik.eclipse.webdesigner3.src.contentassist.NoRegionContentAssistProcessorForJSP;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jst.jsp.ui.StructuredTextViewerConfigurationJSP;
import org.eclipse.jst.jsp.ui.internal.contentassist.JSPELContentAssistProcessor;
import org.eclipse.jst.jsp.ui.internal.contentassist.JSPJavaContentAssistProcessor;

public class JSPSourceViewerConfiguration
	extends StructuredTextViewerConfigurationJSP {

	/**
	 * This is created on the first request and reused afterwards, so every lookup goes through the
	 * same HTML configuration.
	 */
	private HTMLSourceViewerConfiguration fHTMLsvc;

     public SourceViewerConfiguration  getHTMLSourceViewerConfiguration() {
       if (this.fHTMLsvc == null)
         this.fHTMLsvc = new HTMLSourceViewerConfiguration();
       return this.fHTMLsvc;
     }
     
  // Script and style partitions take their processors from the HTML configuration
  protected IContentAssistProcessor[] getContentAssistProcessors(ISourceViewer sourceViewer, String partitionType)
  {
    // This stays null when the partition type matches no branch.
    IContentAssistProcessor[] processors = null;
    if (partitionType == "org.eclipse.wst.html.SCRIPT") {
      // A content assistant is built from the HTML configuration on each call. The processor it
      // has registered for the script partition then serves JSP script partitions too.
      IContentAssistant htmlContentAssistant = getHTMLSourceViewerConfiguration().getContentAssistant(sourceViewer);
      
      IContentAssistProcessor processor = htmlContentAssistant.getContentAssistProcessor("org.eclipse.wst.html.SCRIPT");
      processors = new IContentAssistProcessor[] { processor };
    } else if (partitionType == "org.eclipse.wst.css.STYLE") {
     
      IContentAssistant htmlContentAssistant = getHTMLSourceViewerConfiguration().getContentAssistant(sourceViewer);
      
      // The style partition is not handled by the HTML configuration's own branches, so this
      // returns whatever its inherited mapping registers for CSS.
      IContentAssistProcessor processor = htmlContentAssistant.getContentAssistProcessor("org.eclipse.wst.css.STYLE");
      processors = new IContentAssistProcessor[] { processor };
    } else if ((partitionType == "org.eclipse.wst.xml.XML_DEFAULT") || (partitionType == "org.eclipse.wst.html.HTML_DEFAULT") || (partitionType == "org.eclipse.wst.html.HTML_COMMENT") || (partitionType == "org.eclipse.jst.jsp.DEFAULT_JSP") || (partitionType == "org.eclipse.jst.jsp.JSP_DIRECTIVE") || (partitionType == "org.eclipse.jst.jsp.SCRIPT.DELIMITER") || (partitionType == "org.eclipse.jst.jsp.SCRIPT.JAVASCRIPT") || (partitionType == "org.eclipse.jst.jsp.JSP_COMMENT"))
      processors = new IContentAssistProcessor[] { new JSPContentAssistProcessor() };
    else if ((partitionType == "org.eclipse.wst.xml.XML_CDATA") || (partitionType == "org.eclipse.jst.jsp.SCRIPT.JAVA"))
      processors = new IContentAssistProcessor[] { new JSPJavaContentAssistProcessor() };
    else if (partitionType == "org.eclipse.jst.jsp.SCRIPT.JSP_EL") {
      // EL expressions get their own processor, separate from the Java processor used for
      // scriptlets and CDATA.
      processors = new IContentAssistProcessor[] { new JSPELContentAssistProcessor() };
    } else if (partitionType == "org.eclipse.wst.sse.UNKNOWN_PARTITION_TYPE") {
      processors = new IContentAssistProcessor[] { new NoRegionContentAssistProcessorForJSP() };
    }
    
    // A type matching none of the branches returns null rather than the inherited processors.
    return processors;
  }
}
