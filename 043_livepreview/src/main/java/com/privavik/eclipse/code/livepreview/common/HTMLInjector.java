/*
 * Produces an instrumented copy of one workspace HTML file for live preview. generateStream opens
 * a read-write mapping transaction and reads the file using its charset. It parses the text into
 * an unmanaged WST DOM model and has an Instrumenter inject the script into every head. Then it
 * collects ID data, starting from the body (or a fallback element) and walking all top-level
 * elements, and writes the result to a temporary file through FileUtil. The single InjectorData
 * instance is shared with the Instrumenter and the private collection methods. Its txn is set only
 * while generateStream runs, so injectID and collectInstrumentationData work only inside that
 * call.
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

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.document.NodeImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HTMLInjector {
	/**
	 * Read once when the class loads, from the "live.preview.hosting" system property with a
	 * localhost default. Changing the property later has no effect.
	 */
	static final String WEB_ROOT_URL = System.getProperty(
			"live.preview.hosting", "http://localhost/live-edit");

	/**
	 * Carries the deployment, source file, file ID and open transaction, and is handed to the
	 * Instrumenter.
	 */
	private InjectorData data;
	
	/**
	 * BUFFER_SIZE sizes both the BufferedReader and the initial StringBuffer capacity in
	 * setDocumentContent. READER_CHUNK_SIZE is the char array filled on each read.
	 */
	private static int BUFFER_SIZE = 16384;
	private static int READER_CHUNK_SIZE = 2048;
	
	/**
	 * Rejects a null source file before anything else uses it. It then asks the editor manager to
	 * rebuild node helpers for the file if an editor has it open.
	 */
	public HTMLInjector(LPDeploymentID deployment, IFile sourceFile) throws InvalidSourceException {
		data = new InjectorData();
				
		if (sourceFile == null) {
			throw new InvalidSourceException("Source file can not be null");
		}
		data.deployment = deployment;
		data.file = sourceFile;
		LPEditorManager.getInstance().rebuildHelperIfInUse(data.file);
	}

	public File generateStream(final boolean withUI)
			throws ParserConfigurationException, IOException,
			TransformerException, InvalidSourceException, FileInjectException {
		InputStream inputStream = null;
		// Taken before the transaction opens, so the outer finally also reports the time of failed
		// runs.
		long start = System.currentTimeMillis();
		File file = null;
		try {

			// The transaction is committed in the inner finally even when instrumentation throws,
			// and data.txn is then cleared.
			data.txn = LPMappingService.getInstance()
					.newReadWriteTransactionFor(data.deployment);
			StringBuilder htmlString;

			try {
				// The file ID is fetched or created inside the transaction. Browsers are told the
				// file is "deploying" before any content is read.
				data.fileID = LPMappingService.getInstance()
						.getOrCreateUniqueIDForFile(data.txn, data.file);
				LPBrowserManager.getInstance().updateDeployStatus(data.fileID,
						"deploying");

				inputStream = data.file.getContents();
				StringWriter writer = new StringWriter();
				// Decodes with the workspace file's own charset; the same charset is used later
				// when writing the temporary file.
				IOUtils.copy(inputStream, writer, data.file.getCharset());
				String text = writer.toString();

				// An empty file is rejected with InvalidSourceException, which the outer catch
				// rethrows unwrapped.
				if (text == null || text.isEmpty()) {
					throw new InvalidSourceException(
							"Empty content found in file "
									+ data.file.getFullPath());
				}

			    // The model is unmanaged, meaning it is not taken from the model manager's shared
			    // cache. Setting its text therefore affects no open editor's model.
			    IDOMModel domModel = (IDOMModel)StructuredModelManager.getModelManager().createUnManagedStructuredModelFor("org.eclipse.wst.html.core.htmlsource");
			    IDOMDocument targetDocument = domModel.getDocument();
			    IStructuredDocument textDocument = targetDocument.getStructuredDocument();
			    // Setting the text parses it, which populates targetDocument's DOM used below.
			    textDocument.set(text);

				Instrumenter instrumenter = new Instrumenter(data, withUI);

				NodeList topLevelNodes = targetDocument.getChildNodes();

				if (topLevelNodes == null) {
					throw new InvalidSourceException(
							"Invalid HTML source found in file "
									+ data.file.getFullPath());
				}
				
				// inject script into all the head tags
				NodeList headElements= targetDocument.getElementsByTagName("head");
				// Every head element gets the script, so a document with two head tags is injected
				// twice.
				if (headElements != null){
					for (int i = 0; i < headElements.getLength(); i++) {
						ElementImpl next = (ElementImpl) headElements.item(i);
						instrumenter.injectScript(next);
					}
				}

				// start collecting ID data
				boolean lpEnabled = FilePreferencesUtil.isLivepreviewEnabled(data.file);
				Element html = null;
				Element body = null;
				Element elem = null;
				
				//look for <html><body> and use the body for starting the ID assignment
				html = NodeUtil.getDirectChildOf(targetDocument, "html");
				if (html != null){
					body = NodeUtil.getDirectChildOf(html, "body");
				}
				
				if (body == null){
					//<body> declared directly at the top level of the document
					body = NodeUtil.getDirectChildOf(targetDocument, "body");		
				}
				
				

				// Example: for "<html><body><div>", elem becomes the div and the body is collected
				// first. If the body has no eligible element, the body itself becomes the
				// reference.
				if (body != null) {
					// there is a <body> found, so start with the first element
					// it has a start tag and this is not in head
					// and add everything after this point
					
					elem = NodeUtil.getFirstNonSpecialElement(body, instrumenter);
					if (elem == null){
						elem = body;
					} else {
						// if element is found, make sure we start ID counting
						// with the body tag
						instrumenter.collectIdData((ElementImpl) body, lpEnabled, true);
					}
				} 	
				
				// Fallback order is body content, then body, then html, then the first eligible
				// element anywhere in the document.
				if (elem == null){
					elem = html;
				}
				
				if (elem == null){
					//no html or body found.  lets find a first eligible element to reference
					elem = NodeUtil.getFirstNonSpecialElement((Element) targetDocument, instrumenter);
				}
				
				// reference the element found
				instrumenter.collectIdData((ElementImpl) elem, lpEnabled, true);
				
				// With live preview disabled for the file, only the reference element (and the
				// body, if found) gets ID data.
				if (lpEnabled) {
					// walk the top level elements to set the IDs
					for (int i = 0; i < topLevelNodes.getLength(); i++) {
						Node node = topLevelNodes.item(i);
						if (node instanceof Element) {
							Element nextTopLevelElement = (Element) node;
							// collectInstrumentationData handles the children of the element it is
							// given. The top-level element itself only gets data if it was the
							// reference element or the body.
							collectInstrumentationData(nextTopLevelElement,
									instrumenter);
						}
					}
				}

					
				// inject the instrumentation data
				htmlString = instrumenter.instrumentDocument(domModel);

				// clear cache
				if (data.fileID != null) {
					// Clears the change service's cached event history for this file ID after the
					// document has been instrumented.
					LPChangeService.getInstance().clearEventHistoryCacheFor(
							data.fileID);
				}

				// generate and return the file
				file = FileUtil.stringToFile(htmlString, data.file.getCharset());
				return file;
			} finally {
				// Runs on success and failure alike. The file is reported as "deployed" even when
				// instrumentation failed, as long as an ID had been obtained.
				data.txn.getTransaction().commit();
				data.txn = null;

				if (data.fileID != null)
					LPBrowserManager.getInstance().updateDeployStatus(data.fileID,
							"deployed");
				if (inputStream != null) {
					inputStream.close();
				}
			}
		} catch (InvalidSourceException ex) {
			// Any other exception, including IOException and parser or transformer errors, is
			// wrapped in FileInjectException.
			throw ex;
		} catch (Exception e) {
			throw new FileInjectException(
					"File instrumentation failed unexpectedly", e);
		} finally {
			long end = System.currentTimeMillis();
			// The elapsed milliseconds are always reported to the publish listener, including when
			// the method throws.
			ServerPublishListener.getInstance().trackInstrumentationTime(
					(end - start));
			if (Activator.DEBUG) {
				System.out.println("Total time " + (end - start));
			}
		}
	}

	/**
	 * Recursive depth-first walk over a node's children. DOM elements that have a start tag get ID
	 * data with the live-preview flag forced true. Other Element implementations get a DOM-path
	 * locator through injectID. Elements without a start tag get no ID data, but their children
	 * are still walked. Comment nodes are passed to the instrumenter by source offsets with empty
	 * text.
	 */
	private void collectInstrumentationData(Node node, Instrumenter instrumenter) throws LivePreviewCoreException{
		if (node == null) {
			return;
		}
		
		NodeList childNodes = node.getChildNodes();
		
		if (childNodes == null) {
			return;
		}
		
		for (int i = 0; i < childNodes.getLength(); i++) {			
			Node nextNode = childNodes.item(i);			
			if (nextNode.getNodeType()==Node.ELEMENT_NODE){
				Element element = (Element)nextNode;				
				// inject ID to tag
				if (element instanceof ElementImpl){
					if (((ElementImpl) element).hasStartTag()) {
						instrumenter.collectIdData((ElementImpl) element,true,false);
					}
				} else {
					injectID(element);
				}
				
				// if it has children, collect its instrumentation data
				if (element.hasChildNodes()){
					collectInstrumentationData(element,instrumenter);
				}
			}			
			if (nextNode.getNodeType()==Node.COMMENT_NODE) {
				instrumenter.append(((NodeImpl)nextNode).getStartOffset(), ((NodeImpl)nextNode).getEndOffset(), "");
			}
		}
	}
	
	/**
	 * Builds an HTMLDomPath locator from the element's DOM path and looks up its ID within
	 * data.txn. This only works while generateStream has the transaction open.
	 */
	private void injectID(Element element) throws LivePreviewCoreException{
		if (element== null) return;

		LPLocator locator = new LPLocator();
		locator.setType(LPLocatorType.HTMLDomPath);
		locator.setResource(data.file);
		locator.setPath(DomUtil.getInstance().getDomPath(element));
		LPMappingService.getInstance().lookupIDForLocator(data.txn, locator, true);
	}

	/**
	 * Reads the whole stream into the document in 2048-char chunks; a null stream leaves the
	 * document unchanged. If the reader could not be built, for example because of an unknown
	 * encoding, the raw stream is closed instead. That failure is reported as
	 * LivePreviewCoreException, with an empty message when the IOException has none.
	 */
	private void setDocumentContent(IDocument document,
			InputStream contentStream, String encoding, boolean hasBOM, 
			IProgressMonitor monitor) throws LivePreviewCoreException {
		if (contentStream != null) {
			Reader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(contentStream, encoding),
						BUFFER_SIZE);
					
				StringBuffer buffer = new StringBuffer(BUFFER_SIZE);
				char[] readBuffer = new char[READER_CHUNK_SIZE];
				
				int n = in.read(readBuffer);
				// read returns -1 at end of stream, which ends the loop.
				while (n > 0) {
					buffer.append(readBuffer, 0, n);
					n = in.read(readBuffer);
				}
				document.set(buffer.toString());
				
			} catch (IOException x) {
				
				String msg= x.getMessage() == null ? "" : x.getMessage(); //$NON-NLS-1$
				throw new LivePreviewCoreException(msg, x);
			} finally {
				try {
					if (in != null) {
						in.close();
					} else {
						contentStream.close();
					}
				} catch (IOException x) {
					/* ignore */
				}
			}
		}
	}

}
