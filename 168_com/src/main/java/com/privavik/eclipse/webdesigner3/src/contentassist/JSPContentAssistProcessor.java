/*
 * JSP content assist that sends the HTML default, structured-text default and HTML comment
 * partitions to the HTML processor above. It sends both script partitions to the JavaScript
 * processor.
 */
package com.privavik.eclipse.webdesigner3.src.contentassist;

import com.privavik.eclipse.javascript.contentassist.MEJavaScriptContentAssistProcessor;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

public class JSPContentAssistProcessor extends
	org.eclipse.jst.jsp.ui.internal.contentassist.JSPContentAssistProcessor{

  protected void initPartitionToProcessorMap() {
    // The base map is filled first so these puts override its entries for the same partition keys.
    super.initPartitionToProcessorMap();
    // One instance of each processor is shared by all the partitions it serves.
    IContentAssistProcessor htmlProcessor = new HTMLContentAssistProcessor();
	IContentAssistProcessor javascriptProcessor = new MEJavaScriptContentAssistProcessor();
    fPartitionToProcessorMap.put("org.eclipse.wst.html.HTML_DEFAULT", htmlProcessor);
    fPartitionToProcessorMap.put("org.eclipse.wst.sse.ST_DEFAULT",
        htmlProcessor);
    fPartitionToProcessorMap.put("org.eclipse.wst.html.HTML_COMMENT", htmlProcessor);
    fPartitionToProcessorMap.put("org.eclipse.jst.jsp.SCRIPT.JAVASCRIPT", javascriptProcessor);
    fPartitionToProcessorMap.put("org.eclipse.wst.html.SCRIPT", javascriptProcessor);    
  }
}
