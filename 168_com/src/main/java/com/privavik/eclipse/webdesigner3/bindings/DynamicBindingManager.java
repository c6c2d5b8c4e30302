/*
 * Creates and tracks bindings for JSF panelGrid, dataTable and column elements in the design
 * document, and serves those bindings the services they share. The constructor configures and
 * initialises one Velocity engine, which every binding gets through getTemplateEngine. Setting a
 * document walks its body elements and attaches bindings. As an event listener, it treats each
 * incoming event as a node insertion and binds the inserted element. Design and source nodes are
 * mapped to each other through the web designer's DOM coordinator.
 */
package com.privavik.eclipse.webdesigner3.bindings;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.design.DOMNodeInsertedEvent;
import com.privavik.eclipse.webdesigner3.util.DOMUtil;
import com.privavik.eclipse.webdesigner3.util.JSPDocumentTLDInfoUtil;
import com.privavik.eclipse.webdesigner3.util.WebDesigner3Util;
import com.privavik.eclipse.webdesigner3.util.XPCOMUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.velocity.app.VelocityEngine;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.nsIDOMDocument;
import org.mozilla.xpcom.nsIDOMDocumentTraversal;
import org.mozilla.xpcom.nsIDOMElement;
import org.mozilla.xpcom.nsIDOMEvent;
import org.mozilla.xpcom.nsIDOMEventListener;
import org.mozilla.xpcom.nsIDOMNode;
import org.mozilla.xpcom.nsIDOMNodeFilter;
import org.mozilla.xpcom.nsIDOMTreeWalker;
import org.mozilla.xpcom.nsISupports;
import org.w3c.dom.Node;

public class DynamicBindingManager implements nsIDOMNodeFilter,
		nsIDOMEventListener {
	private final VelocityEngine templateEngine;

	/**
	 * Holds only bindings whose bind() returned true. It is cleared only when the document is set
	 * to null; a new non-null document adds entries without clearing the old ones.
	 */
	private HashMap bindings; // HashMap<nsIDOMElement(nsIDOMNode), DynamicElementBinding>
	private nsIDOMDocument document;

	private WebDesigner3 webDesigner;

	public DynamicBindingManager(WebDesigner3 theWebDesigner) {
		webDesigner = theWebDesigner;
		bindings = new HashMap();

		templateEngine = new VelocityEngine();
		// Properties must be set before init(), which is why configuration comes first.
		configureEngineBeforeInit();
		try {
			// An init failure is logged and the engine is kept anyway, so later template use runs
			// against an engine that was not initialised.
			templateEngine.init();
		} catch (Exception ex) {
			WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
		}
	}

	public void setDocument(nsIDOMDocument theDocument) {
		// Bindings are attached before the document field changes, so during attachment the field
		// still holds the previous document.
		if (theDocument != null)
			addDynamicBindingsToDocument(theDocument);
		else
			bindings.clear();
		document = theDocument;
	}

	protected void addDynamicBindingsToDocument(nsIDOMDocument document) {
		nsIDOMDocumentTraversal docTraversal = XPCOMUtil
				.getDOMDocumentTraversal(document);
		// The walk starts at the body and shows only elements. This manager is the filter and
		// accepts everything, and entity references are not expanded. nextNode never returns the
		// root, so the body itself gets no binding.
		nsIDOMTreeWalker walker = docTraversal
				.createTreeWalker(DOMUtil.getBodyElementFor(document),
						nsIDOMNodeFilter.SHOW_ELEMENT, this, false);
		for (nsIDOMNode node = walker.nextNode(); node != null; node = walker
				.nextNode()) {
			nsIDOMElement element = XPCOMUtil.getDOMElement(node);
			attachBinding(element);
		}
	}

	protected DynamicElementBinding createBindingFor(nsIDOMElement theElement) {
		// Design elements store their source tag name, prefix included, in this attribute.
		// Elements without it get no binding.
		String originalTagName = theElement.getAttribute("wd3_tagname"); //$NON-NLS-1$
		if (originalTagName == null)
			return null;
		DynamicElementBinding elementBinding = null;

		String prefix = WebDesigner3Util.getNamespaceForTagName(originalTagName);
		// Only tags whose prefix maps to the JSF HTML or JSF core tag library are considered. The
		// local name is then compared without regard to case, so "dataTable" matches "datatable".
		if (JSPDocumentTLDInfoUtil.isJSFHTMLTLDPrefix(webDesigner, prefix)
				|| JSPDocumentTLDInfoUtil.isJSFCoreTLDPrefix(webDesigner,
						prefix)) {
			String jsfTag = WebDesigner3Util.getLocalTagName(originalTagName);
			if (jsfTag.equalsIgnoreCase("panelgrid")) { //$NON-NLS-1$
				elementBinding = new PanelGridBinding(theElement, this);
			} else if (jsfTag.equalsIgnoreCase(DataTableBinding.BINDING_ID)) {
				elementBinding = new DataTableBinding(theElement, this);
			} else if (jsfTag.equalsIgnoreCase(ColumnBinding.BINDING_ID)) {
				elementBinding = new ColumnBinding(theElement, this);
			}
		}
		return elementBinding;
	}

	protected void handleEditorNodeInserted(DOMNodeInsertedEvent theInsertionEvent) {
		nsIDOMNode insertedNode = theInsertionEvent.getInsertedNode();
		// acceptNode always accepts, so in practice only the element check filters insertions
		// here.
		if (DOMUtil.isElement(insertedNode)
				&& acceptNode(insertedNode) == nsIDOMNodeFilter.FILTER_ACCEPT) {
			nsIDOMElement element = XPCOMUtil.getDOMElement(insertedNode);
			attachBinding(element);
		}
	}

	public void attachBinding(nsIDOMElement theElement) {
		DynamicElementBinding binding = createBindingFor(theElement);
		if (binding == null) {
			return;
		}

		// Only a successful bind() is recorded. Attaching the same element again replaces its map
		// entry.
		boolean attached = binding.bind();
		if (attached) {
			bindings.put(theElement, binding);
		}
	}

	private void configureEngineBeforeInit() {
		this.templateEngine.setProperty("runtime.log.error.stacktrace",
				Boolean.TRUE); //$NON-NLS-1$
		// The debug flag chooses between Log4J logging and a log system that discards everything.
		this.templateEngine.setProperty("runtime.log.logsystem.class",
				WebDesigner3Plugin.DEBUG_CUSTOMTAGS ? "org.apache.velocity.runtime.log.SimpleLog4JLogSystem"
						: "org.apache.velocity.runtime.log.NullLogSystem"); //$NON-NLS-1$
		// Template paths, including the macro library below, are resolved against the plugin's
		// install folder on disk.
		this.templateEngine.setProperty("file.resource.loader.path", Util
				.getPluginOSPath(WebDesigner3Plugin.getDefault())
				.toOSString()); //$NON-NLS-1$
		this.templateEngine.setProperty("velocimacro.library",
				"wd3/templates/VM_global_library.vm"); //$NON-NLS-1$
	}

	public short acceptNode(nsIDOMNode theNode) {
		return nsIDOMNodeFilter.FILTER_ACCEPT;
	}

	public nsISupports queryInterface(String iid) {
		return Mozilla.queryInterface(this, iid);
	}

	public VelocityEngine getTemplateEngine() {
		return this.templateEngine;
	}

	public IPath getOutputFolderPath() throws IOException {
		IPath folder = WebDesigner3Plugin.getDefault().getStateLocation()
				.append("/bindings"); //$NON-NLS-1$
		File bindingsFolder = folder.toFile();
		if (!bindingsFolder.exists()) {
			bindingsFolder.mkdir();
		}
		return folder;
	}

	public void handleEvent(nsIDOMEvent theEvent) {
		// Every received event is converted and handled as a node insertion.
		handleEditorNodeInserted(XPCOMUtil.getDOMInsertionEvent(theEvent));
	}

	public WebDesigner3 getWebDesigner() {
		return webDesigner;
	}

	public IDOMElement getSourceElement(nsIDOMNode theNode) {
		nsIDOMNode designNode = XPCOMUtil.getDOMNode(theNode);
		Node sourceNode = getWebDesigner().getDomCoordinator().getSourceNodeForDesignNode(
				designNode);
		// Returns null when the design node has no source counterpart or when that counterpart is
		// not an element.
		if (sourceNode instanceof IDOMElement) {
			return (IDOMElement)sourceNode;
		}
		return null;
	}
	
	public nsIDOMElement getDesignElement(IDOMElement theElement) {
		nsIDOMNode designNode = getWebDesigner().getDomCoordinator().getDesignNodeForSourceNode(
				theElement);
		// Returns null when the source node maps to no design node or to a non-element node.
		if (DOMUtil.isElement(designNode)) {
			return XPCOMUtil.getDOMElement(designNode);
		}
		return null;
	}
}
