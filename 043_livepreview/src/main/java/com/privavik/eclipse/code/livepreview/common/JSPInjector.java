/*
 * Instruments a JSP source file for live preview and returns the result as a file. generateStream
 * reads the workspace file and parses it into an unmanaged JSP structured model. It picks an
 * anchor element (the first non-special element in body, else body, else html, else the first
 * element of a fragment) and has an Instrumenter collect ID data for it; when live preview is
 * enabled for the file, it does the same for every JSP element below each top-level element. It
 * then injects the script into each head (or html) and writes the instrumented text out. A mapping
 * transaction opened at the start is committed in a finally block, and the file's deploy status
 * moves from "deploying" to "deployed" around the work. load parses a script stream once and keeps
 * the script element in a static weak cache shared by all instances.
 */
package com.privavik.eclipse.code.livepreview.common;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.common.instrumentation.InjectorData;
import com.privavik.eclipse.code.livepreview.common.instrumentation.Instrumenter;
import com.privavik.eclipse.code.livepreview.deploy.ServerPublishListener;
import com.privavik.eclipse.code.livepreview.exceptions.FileInjectException;
import com.privavik.eclipse.code.livepreview.exceptions.InvalidSourceException;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.code.livepreview.listeners.LPEditorManager;
import com.privavik.eclipse.code.livepreview.websocket.server.LPBrowserManager;
import com.privavik.eclipse.code.livepreview.websocket.server.LPChangeService;
import com.privavik.eclipse.code.server.localserver.LocalServerCoreException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.ref.WeakReference;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jst.jsp.core.internal.domdocument.DOMDocumentForJSP;
import org.eclipse.jst.jsp.core.internal.domdocument.DOMModelForJSP;
import org.eclipse.jst.jsp.core.internal.domdocument.ElementImplForJSP;
import org.eclipse.jst.jsp.core.internal.provisional.contenttype.ContentTypeIdForJSP;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.ltk.modelhandler.IModelHandler;
import org.eclipse.wst.sse.core.internal.modelhandler.ModelHandlerRegistry;
import org.eclipse.wst.sse.core.internal.provisional.IModelLoader;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.document.NodeImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JSPInjector {

	private static final String ID_ATTRIBUTE = "data-privavik";

	/**
	 * Shared by every JSPInjector; once load succeeds, later calls return this node without
	 * reading their stream, until the garbage collector clears the reference.
	 */
	private static WeakReference<ElementImplForJSP> scriptNodeCache = new WeakReference<ElementImplForJSP>(
			null);

	private DOMDocumentForJSP targetDocument;

	/**
	 * Read once at class load from the "live.preview.hosting" system property, falling back to the
	 * given default.
	 */
	static final String WEB_ROOT_URL = System.getProperty(
			"live.preview.hosting", "http://localhost/live-edit");

	/**
	 * Carries the deployment, file, transaction and file ID between generateStream and the
	 * Instrumenter built from it.
	 */
	private InjectorData data = new InjectorData();

	/**
	 * Initial capacity of the reader and text buffer in setDocumentContent; the chunk size below
	 * is how many chars each read call requests.
	 */
	private static int BUFFER_SIZE = 16384;
	private static int READER_CHUNK_SIZE = 2048;

	/**
	 * Only stores the inputs; no parsing happens until generateStream is called.
	 */
	public JSPInjector( LPDeploymentID deployment, IFile sourceFile) {
		data.deployment = deployment;
		data.file = sourceFile;
		LPEditorManager.getInstance().rebuildHelperIfInUse(sourceFile); 
	}

	/**
	 * Injects script reference and span reference to document
	 * 
	 * @return java.io.File which represents instrumented
	 * file content
	 */
	public File generateStream() {		
		// The elapsed time is reported in the outer finally, so failures and null returns are
		// timed too.
		long start = System.currentTimeMillis();
		try {
			data.txn = LPMappingService.getInstance().newReadWriteTransactionFor(data.deployment);
			InputStream inputStream = null;
			try {
				// If this call throws, fileID stays unset, and the finally block then skips the
				// "deployed" status update.
				data.fileID = LPMappingService.getInstance().getOrCreateUniqueIDForFile(data.txn, data.file);
				Activator.trace("Instrumenting " + data.file);
				LPBrowserManager.getInstance().updateDeployStatus(data.fileID, "deploying");					
				inputStream = data.file.getContents();
				StringWriter writer = new StringWriter();
				// Decodes with the file's own charset so the parsed text matches what the editor
				// shows.
				IOUtils.copy(inputStream, writer, data.file.getCharset());
				String originalContents = writer.toString();
				if (originalContents == null) {
					throw new InvalidSourceException("Could not read file "
							+ data.file.getFullPath());
				}
				// An empty source yields an empty output file without any parsing; the inner
				// finally still commits and marks the file deployed.
				if (originalContents.isEmpty()){					
					return FileUtil.stringToFile(new StringBuilder(), data.file.getCharset()); 
				}
				// A fresh unmanaged JSP model is created for each call; setting the text on its
				// structured document parses it into the DOM walked below.
				DOMModelForJSP jspModel = (DOMModelForJSP)
			            StructuredModelManager.getModelManager()
			            .createUnManagedStructuredModelFor(
			                ContentTypeIdForJSP.ContentTypeID_JSP);
				targetDocument = (DOMDocumentForJSP) jspModel.getDocument();
				IStructuredDocument sd = targetDocument.getStructuredDocument();
				sd.set(originalContents);
		
				Instrumenter instrumenter = new Instrumenter(data);
				Element html = null;
				Element body = null;
				Element elem = null;

				boolean lpEnabled = FilePreferencesUtil.isLivepreviewEnabled(data.file);	
				
				NodeList topLevelNodes = targetDocument.getChildNodes();
				
				if (topLevelNodes == null) {
					throw new InvalidSourceException("Invalid JSP source found in file " +
							data.file.getFullPath());
				}
				// A namespace layout that fails the check makes generateStream return null instead
				// of producing a file.
				if (!validXMLNS(topLevelNodes)) {
					Activator.trace("Aborting instrumentation invalid xmlns"); 
					return null; 
				}
				// Root element search
			    html = NodeUtil.getDirectChildOf(targetDocument, "html");
				if (html != null) {
					body = NodeUtil.getDirectChildOf(html, "body");
				}
				// For example, a document with an html element but no body inside it falls back to
				// a body that sits directly under the document.
				if (body == null) {
					// body may be a direct child of the document
					body = NodeUtil.getDirectChildOf(targetDocument, "body");
				}
				if (body != null) {
					// When body has a non-special child, body itself is also collected here and
					// the child becomes the anchor; otherwise body is the anchor and is collected
					// once, at the later call.
					elem = NodeUtil.getFirstNonSpecialElement(body, instrumenter); 
					if (elem == null) {
						elem = body;
					} else {
						Activator.trace("Instrumenting body"); 
						instrumenter.collectIdData((ElementImpl)body, lpEnabled, true);
					}
				}
				if (elem == null) {
					elem = html;
				}
				// Reached only when the document has neither a body nor an html element.
				if (elem == null) {
					// we are dealing with html fragment without <html> tag
					elem = NodeUtil.getFirstNonSpecialElement(targetDocument, instrumenter);
				}
				instrumenter.collectIdData((ElementImpl)elem, lpEnabled, true);		

				// With live preview disabled, only the anchor (and possibly body) are collected;
				// the full tree walk happens only when it is enabled.
				if (lpEnabled) {
					for (int i = 0; i < topLevelNodes.getLength(); i++) {
						Node node = topLevelNodes.item(i);
						if (node instanceof Element) {
							Element nextTopLevelElement = (Element) node;							
							collectInstrumentationData(nextTopLevelElement, instrumenter);
						}
					}
				}

				// we check if we need to add our header stuff to
				NodeList headElements = targetDocument
						.getElementsByTagName("head");
				// The script goes into every head element in the document; html is used only when
				// there is none, and with neither, nothing is injected.
				if (headElements != null && headElements.getLength() > 0) {
					for (int i = 0; i < headElements.getLength(); i++) {
						ElementImpl nextHead = (ElementImpl) headElements
								.item(i);						
						instrumenter.injectScript(nextHead);
					}
				} else { 
					if (html != null) {					
						instrumenter.injectScript((ElementImpl)html);
					}
				}
				// Builds the output text from the model plus everything the instrumenter collected
				// and injected above.
				StringBuilder jspString = instrumenter.instrumentDocument(jspModel);
				// Drops the cached change events for this file ID once the new instrumented
				// content exists.
				if (data.fileID!=null){
					LPChangeService.getInstance().clearEventHistoryCacheFor(data.fileID);
				}
				

				return FileUtil.stringToFile(jspString, data.file.getCharset());
			} finally {
				// commit the transaction that was managing the element info
				data.txn.getTransaction().commit();
				// Cleared so data no longer refers to a transaction that has already been
				// committed.
				data.txn = null;				
				if (data.fileID != null)
					LPBrowserManager.getInstance().updateDeployStatus(
						data.fileID, "deployed");					
				// A failure while closing the stream is an IOException and ends up in the wrapping
				// catch below.
				if (inputStream!=null){
					inputStream.close();
				}
			}
		} catch (InvalidSourceException | FileInjectException | LocalServerCoreException innerE) {
			// Known live-preview failures are logged as they are, while the generic ones in the
			// next catch are wrapped with a message.
			Activator.getDefault().log(innerE);
		} catch (CoreException | IOException e) {
			Activator.getDefault()
					.log(new LivePreviewCoreException(
							"Unexpected error occurred during JSP instrumentation",
							e));
		}
		finally{
			long end = System.currentTimeMillis();
			ServerPublishListener.getInstance().trackInstrumentationTime(end-start);
			if (Activator.DEBUG) System.out.println("Total time "+ (end-start));
		} 
		// Reached only after one of the caught exceptions, so callers get null on failure.
		return null; 
	}
			
	
	/**	
	 * Check if custom xmlns attributes are not used 
	 * where namespace value contains html keyword
	 * 
	 * @param nodeList nodes of document
	 * @return valid flag 
	 */
	private boolean validXMLNS(NodeList nodeList){
		for (int i = 0; i< nodeList.getLength(); i++)
		{
			Node nextNode = nodeList.item(i);
			if (nextNode instanceof Element) {
				Element element = (Element) nextNode;
				NamedNodeMap attributes = element.getAttributes();
				if (attributes != null) {
					for (int j = 0; j < attributes.getLength(); j++) {
						Node nextAttr = attributes.item(j);						
						String nodeName = nextAttr.getNodeName().toLowerCase(); 
						if (nodeName.startsWith("xmlns")){
							if (nodeName.contains(":")){
								//xmlns:spring -> xmlns with namespace prefix
								//check if value doesn't contain html 
								if(nextAttr.getNodeValue().toLowerCase().contains("html"))
									return false;
							} else if (nodeName.equalsIgnoreCase("xmlns")){
								//the default xmlns should contain html
								//because on page there are normal html tags
								if(!nextAttr.getNodeValue().toLowerCase().contains("html"))
									return false;
							}
						}
					}
					// Child elements are checked only inside this branch, that is, when the
					// element's attribute map is non-null.
					NodeList childNodes = nextNode.getChildNodes();
					if (childNodes!=null){						
						if (!validXMLNS(childNodes))
							return false;
					}
				}
			}
		}
		return true;
	}
			
	/**
	 * Depth-first walk that collects every JSP DOM element with the enabled flag forced to true
	 * and the third argument false, unlike the anchor call, which passes true.
	 */
	private void collectInstrumentationData(Node node,
			Instrumenter instrumenter) throws LivePreviewCoreException {		
		NodeList childNodes = node.getChildNodes();
		if (childNodes == null)
			return;
		
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node nextNode = childNodes.item(i);
			if (nextNode instanceof ElementImplForJSP) {				
				ElementImplForJSP element = (ElementImplForJSP) nextNode;
				instrumenter.collectIdData(element, true, false);
				if (element.hasChildNodes()) {
					collectInstrumentationData(element, instrumenter);
				}
			}			
			// Comments are not recursed into; their start and end offsets are handed to append
			// with empty text.
			if (nextNode.getNodeType() == Node.COMMENT_NODE){
				instrumenter.append(((NodeImpl)nextNode).getStartOffset(), ((NodeImpl)nextNode).getEndOffset(), "");
			}
		}
	}	
	
	/**
	 * Parses the script as JSP and returns its first script element. If reading fails, the error
	 * is logged and parsing continues on an empty document, so the result and the cached value can
	 * be null.
	 */
	public ElementImplForJSP load(InputStream script){
		
		// the parsed script element is cached
		ElementImplForJSP res = scriptNodeCache.get(); 
		if (res!=null)
			return res;
		
		IStructuredDocument document = null;
		Document doc = null;
		IStructuredModel model = null;

		document = StructuredModelManager.getModelManager()
				.createStructuredDocumentFor(ContentTypeIdForJSP.ContentTypeID_JSP);		
		try {
			setDocumentContent(document, script, "UTF-8", true,
					new NullProgressMonitor());
		} catch (LivePreviewCoreException e) {
			Activator.getDefault().log(
					new Status(IStatus.ERROR, "com.privavik.eclipse.code.livepreview",
							"Cannot load script contents.", e));
		}
		IModelHandler handler = ModelHandlerRegistry.getInstance()
				.getHandlerForContentTypeId(
						ContentTypeIdForJSP.ContentTypeID_JSP);
		IModelLoader loader = handler.getModelLoader();

		// The model is built directly by the JSP model loader under the id "test".
		model = loader.createModel(document, "test", handler);

		IDOMModel docModel = (IDOMModel) model;
		doc = docModel.getDocument();
		NodeList elements = doc.getElementsByTagName("script");
		// item(0) gives null when no script element was parsed, and that null is cached too.
		ElementImplForJSP element = (ElementImplForJSP) elements.item(0);
		scriptNodeCache = new WeakReference<ElementImplForJSP>(element);
		return element; 
	}
	
    /**
     * Set the given InputStream as the document's content
     */
    private void setDocumentContent(IDocument document,
    		InputStream contentStream, String encoding,
    		boolean hasBOM, IProgressMonitor monitor) throws LivePreviewCoreException {
    	// With a null stream the document is left unchanged and nothing is closed.
    	if ( contentStream == null ) return;
    	Reader in = null;
    	try {
    		in = new BufferedReader( new InputStreamReader( contentStream,	encoding), BUFFER_SIZE );
    		StringBuffer buffer= new StringBuffer(BUFFER_SIZE);
    		char[] readBuffer= new char[READER_CHUNK_SIZE];
    		int n = in.read(readBuffer);
    		// read returns -1 at end of stream, which ends the loop.
    		while (n > 0) {
    			buffer.append( readBuffer,  0, n );
    			n = in.read(readBuffer);
    		}
    		document.set(buffer.toString());
    	} catch (IOException x) {
    		// A null exception message is replaced by an empty string before it is wrapped.
    		String msg= x.getMessage() == null ? "" : x.getMessage();  //$NON-NLS-1$
    		throw new LivePreviewCoreException(msg, x);
    	} finally {
    		// Closing the reader also closes the underlying stream; the raw stream is closed
    		// directly only when the reader was never built, for example when the encoding is
    		// unsupported. Close failures are ignored.
    		try {
    			if (in != null)
    				in.close();
    			else
    				contentStream.close();
    		} catch (IOException x) {
    		}
    	}
    }			
}
