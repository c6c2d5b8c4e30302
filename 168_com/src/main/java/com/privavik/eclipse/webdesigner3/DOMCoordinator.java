/*
 * Keeps two DOM trees in step: the structured source model of the edited page (W3C/SSE nodes) and
 * the design document shown in the Mozilla engine (XPCOM nodes). A full build walks the source
 * tree recursively, creates one design node per source node and records each pair in a
 * bidirectional map. Later edits on either side look up their counterpart through that map and
 * patch only the affected nodes, attributes, text or selection. Nodes the engine cannot show
 * directly (script, processing instructions, CDATA, prefixed tags, rejected attribute names) are
 * encoded as wd3_ elements and attributes on the design side and decoded when written back. The
 * map is the shared state: every incremental sync method relies on synchronizeDOMsFromSource
 * having filled it, and dispose leaves it null.
 */
package com.privavik.eclipse.webdesigner3;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.dnd.FileDropAction;
import com.privavik.eclipse.webdesigner3.src.SourceEditSystem;
import com.privavik.eclipse.webdesigner3.util.DOMUtil;
import com.privavik.eclipse.webdesigner3.util.WebDesigner3Util;
import com.privavik.eclipse.webdesigner3.util.XPCOMUtil;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jst.jsp.core.internal.domdocument.ElementImplForJSP;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.xml.core.internal.document.NodeImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMText;
import org.mozilla.xpcom.XPCOMException;
import org.mozilla.xpcom.nsIDOMComment;
import org.mozilla.xpcom.nsIDOMDocument;
import org.mozilla.xpcom.nsIDOMElement;
import org.mozilla.xpcom.nsIDOMNamedNodeMap;
import org.mozilla.xpcom.nsIDOMNode;
import org.mozilla.xpcom.nsIDOMNodeList;
import org.mozilla.xpcom.nsIDOMRange;
import org.mozilla.xpcom.nsIDOMText;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class DOMCoordinator {
	/**
	 * MessageFormat pattern used by the printDebug overloads: {0} is the caption, {1} the node
	 * name and {2} the node itself (for design nodes followed by its value).
	 */
	private static final String DEBUG_PATTERN = "{0}: {1} -->{2}<--";

	static final String UNSUPPORTED_TAG = "wd3_unsupported";
	/**
	 * Static, so one sequence is shared by every coordinator in the JVM; nextCustomTagSequence
	 * post-increments it from 1.
	 */
	private static long customTagSequence = 1;

	/**
	 * Source Node keys to design nsIDOMNode values. As a bidirectional map it also keeps the
	 * inverse, so a design node can belong to only one source node: putting a design node again
	 * under another key drops its old key. Emptied at each full synchronization and set to null by
	 * dispose.
	 */
	private DualHashBidiMap nodeMap = null;

	private WebDesigner3 webDesigner;

	/**
	 * Attribute names never written from the design DOM into the source, whatever their value;
	 * shouldIgnoreSourceAttr tests the name as it appears on the design element, before any alias
	 * translation.
	 */
	private static final HashSet ignoredSourceAttrs = new HashSet();
	static {
		ignoredSourceAttrs.addAll(Arrays.asList(new String [] {
				"anonlocation","pageincrement","increment","maxpos","curpos",
				"disabled","collapsed","sborient","orient"
			}));
	}
	/**
	 * Keyed by lower-cased source tag name, each value is a flat array of attribute name / value
	 * pairs not written back to the source. An empty value drops that attribute whatever its
	 * value; otherwise only that value (case-insensitive) is dropped. For br, type="_moz" is
	 * dropped while any other type is kept; for body every style, src and class is dropped.
	 */
	private static final Map ignoredSourceAttrVals = new HashMap();
	static {
		ignoredSourceAttrVals.put("br", new String [] { "type", "_moz" });
		ignoredSourceAttrVals.put("body", new String [] { "style", "", "src", "", "class", "" });
		ignoredSourceAttrVals.put("datatable", new String [] { "title", "", "type", "_moz" });
		ignoredSourceAttrVals.put("column", new String [] { "title", "", "type", "_moz" });
		ignoredSourceAttrVals.put("panelgrid", new String [] { "title", "", "type", "_moz" });
	}

	/**
	 * Starts empty, so shouldIgnoreDesignAttr returns false until names are added to this list.
	 */
	private static final HashSet ignoredDesignAttrs = new HashSet();
	static {
		ignoredDesignAttrs.addAll(Arrays.asList(new String[0]));
	}

	/**
	 * Source attribute names (lower-case keys) to the names used on design elements.
	 * getDesignAttrFor reads it forward when copying source to design, getSourceAttrFor reads it
	 * backward when writing design attributes to the source, so each alias must stay unique for
	 * the reverse lookup to work.
	 */
	private static final DualHashBidiMap aliasedDesignAttrs = new DualHashBidiMap();
	static {
		aliasedDesignAttrs.put("disabled", "alias_wd3_disabled");
		aliasedDesignAttrs.put("onblur", "alias_wd3_onblur");
		aliasedDesignAttrs.put("oncopy", "alias_wd3_oncopy");
		aliasedDesignAttrs.put("oncut", "alias_wd3_oncut");
		aliasedDesignAttrs.put("onchange", "alias_wd3_onchange");
		aliasedDesignAttrs.put("onclick", "alias_wd3_onclick");
		aliasedDesignAttrs.put("onclose", "alias_wd3_onclose");
		aliasedDesignAttrs.put("oncontextmenu", "alias_wd3_contextmenu");
		aliasedDesignAttrs.put("ondblclick", "alias_wd3_ondblclick");
		aliasedDesignAttrs.put("ondragdrop", "alias_wd3_ondragdrop");
		aliasedDesignAttrs.put("ondragenter", "alias_wd3_ondragenter");
		aliasedDesignAttrs.put("ondragexit", "alias_wd3_ondragexit");
		aliasedDesignAttrs.put("ondraggesture", "alias_wd3_ondraggesture");
		aliasedDesignAttrs.put("ondragover", "alias_wd3_ondragover");
		aliasedDesignAttrs.put("onfocus", "alias_wd3_onfocus");
		aliasedDesignAttrs.put("oninput", "alias_wd3_oninput");
		aliasedDesignAttrs.put("onkeydown", "alias_wd3_onkeydown");
		aliasedDesignAttrs.put("onkeypress", "alias_wd3_onkeypress");
		aliasedDesignAttrs.put("onkeyup", "alias_wd3_onkeyup");
		aliasedDesignAttrs.put("onload", "alias_wd3_onload");
		aliasedDesignAttrs.put("onmousedown", "alias_wd3_onmousedown");
		aliasedDesignAttrs.put("onmousemove", "alias_wd3_onmousemove");
		aliasedDesignAttrs.put("onmouseout", "alias_wd3_onmouseout");
		aliasedDesignAttrs.put("onmouseover", "alias_wd3_onmouseover");
		aliasedDesignAttrs.put("onmouseup", "alias_wd3_onmouseup");
		aliasedDesignAttrs.put("onsubmit", "alias_wd3_onsubmit");
		aliasedDesignAttrs.put("onselect", "alias_wd3_onselect");
		aliasedDesignAttrs.put("onunload", "alias_wd3_onunload");
	}

	/**
	 * Attribute set to "true" on design elements the coordinator creates itself with no source
	 * counterpart, such as the html, head and body wrapped around an unrooted page.
	 */
	public static final String ME_SYNTHETIC = "mesynthetic";

	/**
	 * Only stores the owner and an empty map; no design content exists until
	 * synchronizeDOMsFromSource is called.
	 */
	public DOMCoordinator(WebDesigner3 theWebDesigner)
	{
		this.webDesigner = theWebDesigner;
		nodeMap = new DualHashBidiMap(); 
	}
	
	/**
	 *	Synchronizes the Design DOM from the Source DOM 
	 */
	public void synchronizeDOMsFromSource()
	{
		// Old pairs refer to design nodes that are about to be deleted, so the map is emptied
		// before anything is rebuilt.
		nodeMap.clear();
		
		nsIDOMDocument designDocument = getDesignEditSystem().getDesignDocument();
		nsIDOMElement designRootElement = designDocument.getDocumentElement();

		/*
		 * remove any pre-existing content
		 */
		DOMUtil.removeChildNodes(XPCOMUtil.getDOMNode(designRootElement));
		
		IDOMDocument sourceDocument = getSrcEditSystem().getSourceDocument();
		Element sourceRootElement = sourceDocument.getDocumentElement();
		
		// Set when the source has no root element, or has one with no html element at or below it,
		// as with a page fragment.
		boolean isSourceUnrooted = false; 
		
		if (sourceRootElement != null)
		{
			// The existing design root is reused rather than recreated: it is mapped to the source
			// html element and only its children are rebuilt.
			if (DOMUtil.isHtmlNode(sourceRootElement)) {
				buildDesignDOMfromSource(sourceRootElement, designRootElement);
			} else {
				// if an HTML node is found inside, build the design DOM from that element
				Element sourceHtmlElement = DOMUtil.findHTMLElement(sourceRootElement);
				if (sourceHtmlElement != null) {
					buildDesignDOMfromSource(sourceHtmlElement, designRootElement);
				} else {
					isSourceUnrooted = true;
				}
			}
		}
		else
		{
			isSourceUnrooted = true;
		}
		
		// Top-level source nodes are copied under the design root first and wrapped afterwards,
		// because addSyntheticDesignNodesToDocument decides what to create by inspecting the
		// children just built.
		if (isSourceUnrooted) {
			// the design document is completed with synthetic html, head and body tags
			synchronizeDOMsFromUnrootedSource(sourceDocument, designRootElement);
			addSyntheticDesignNodesToDocument(designDocument);
			
			nsIDOMElement des = designRootElement;
			if (des.hasChildNodes()) {
				nsIDOMNodeList nodes = designRootElement.getChildNodes();
				nsIDOMNode cur =  nodes.item(0);
				// Maps the source document itself to a synthetic BODY found directly under
				// designRootElement, so a later insertion whose parent is the source document
				// resolves to that body. The document key holds a single value, so if several
				// siblings match, the last one wins.
				while (cur != null) {
					if (
							DOMCoordinatorUtils.isDesignElementSynthetic(cur)
							&& 
							"BODY".equalsIgnoreCase(cur.getNodeName())
					   ) {
						mapNodes(sourceDocument, cur);
					}
					
					cur = cur.getNextSibling();
				}
			}
		}
	}
	
	/**
	 * Completes the design tree with html, head and body, creating the missing ones as synthetic
	 * elements. It records the first html, head and body among the root's children, returns
	 * untouched as soon as another child's name ends in ":view", then ensures an html element, a
	 * head as its first child, and a body that receives everything after the head.
	 */
	private void addSyntheticDesignNodesToDocument(nsIDOMDocument theDesignDocument) {
		nsIDOMElement designRootElement = theDesignDocument.getDocumentElement();
		
		String rootNodeName = designRootElement.getTagName();
		
		// When DOMUtil.isHtmlRootNode accepts the root's tag name, head and body are searched
		// among the root's own children and no html wrapper is created.
		boolean htmlTagIsRoot = DOMUtil.isHtmlRootNode(rootNodeName);

		// -1 means not found; each index keeps only the first match, so a second BODY child falls
		// through to the ordinary-child branch.
		int htmlTagChildIndex = -1, bodyTagChildIndex = -1, headTagChildIndex = -1;
		String curChildName = null;
		
		/*
		 * iterate over html tag children (if there are any)
		 * to find html, head and body
		 */
		nsIDOMNodeList rootChildren = null;
		nsIDOMNode currentChild = null;
		long rootChildrenCount = 0;
		// rootChildren stays null only when the root has no children; rootChildrenCount is then 0,
		// so the loops that read it do not run.
		if (designRootElement.hasChildNodes()) {
			rootChildren = designRootElement.getChildNodes();
			rootChildrenCount = rootChildren.getLength();
			for (int i = 0; i < rootChildrenCount; i++) {
				currentChild = rootChildren.item(i);
				curChildName = currentChild.getNodeName(); 
				if (htmlTagChildIndex == -1 && DOMUtil.isHtmlRootNode(curChildName)) {
					htmlTagChildIndex = i;
				} else if (headTagChildIndex == -1 && "HEAD".equalsIgnoreCase(curChildName)) {
					headTagChildIndex = i;
				} else if (bodyTagChildIndex == -1 && "BODY".equalsIgnoreCase(curChildName)) {
					bodyTagChildIndex = i;
				} else {
					// The view check applies only to children that did not match html, head or
					// body first.
					if (curChildName.endsWith(":view")) {
						// a view tag is present, so the hierarchy is left as it is
						return;
					}
				}
			}
		}
		
		/*
		 * handle html
		 */
		nsIDOMNodeList htmlNodeChildren = null;
		long htmlChildrenCount = 0;
		
		nsIDOMElement htmlElement = null;
		
		if (!htmlTagIsRoot)
		{
			/*
			 * if there is no html tag as child of root
			 * we will insert one and adjust the others accordingly
			 */
			if (htmlTagChildIndex == -1)
			{
				/*
				 * create the html node and wrap all the root elements into it
				 */
				//TODO: handle preexisting head element
				htmlElement = createSyntheticDesignElement("html", theDesignDocument);
				// rootChildren is a live list: moving the child at index 0 shifts the rest down,
				// so reading item(0) rootChildrenCount times moves every original child, in order,
				// into the new html element.
				for (int i = 0; i < rootChildrenCount; i++) {
					currentChild = rootChildren.item(0);
					designRootElement.removeChild(currentChild);
					htmlElement.appendChild(currentChild);
				}
				// The html element takes the old root's place in the document, leaving the old
				// root element detached and empty.
				designRootElement.getParentNode().replaceChild(htmlElement, designRootElement);
				htmlNodeChildren = htmlElement.getChildNodes();
				htmlChildrenCount = htmlNodeChildren.getLength();
			} else {
				/*
				 * found an html element - search its children for HEAD and BODY tags
				 */
				
				htmlElement = XPCOMUtil.getDOMElement(rootChildren.item(htmlTagChildIndex));
				
				htmlNodeChildren = htmlElement.getChildNodes();
				htmlChildrenCount = htmlNodeChildren.getLength();
				
				// Only head and body directly under the found html element are looked for here; a
				// match overwrites any index recorded at root level.
				for (int i = 0; i < htmlChildrenCount; i++) {
					currentChild = htmlNodeChildren.item(i);
					curChildName = currentChild.getNodeName(); 
					if ("HEAD".equalsIgnoreCase(curChildName)) {
						headTagChildIndex = i;
					} else if ("BODY".equalsIgnoreCase(curChildName)) {
						bodyTagChildIndex = i;
					}	
				}
			}
		} else {
			/*
			 * root tag is html
			 */
			htmlElement = designRootElement;
			// With html as the root, the child list and count gathered above are reused for head
			// and body handling.
			htmlNodeChildren = rootChildren;
			htmlChildrenCount = rootChildrenCount;
		}
		
		/*
		 * handle head
		 */
		nsIDOMElement headElement = null;
		
		if (headTagChildIndex == -1) {
			/*
			 * create a head node and insert it as the first child of html
			 */
			headElement = createSyntheticDesignElement("HEAD", theDesignDocument);
			// insertBefore with the first child puts head in front of all existing content; an
			// html element with no children has no first child, so appendChild is used instead.
			if (htmlChildrenCount == 0) {
				htmlElement.appendChild(headElement);
			} else {
				htmlElement.insertBefore(headElement, htmlElement.getFirstChild());
			}
			
			// Keeps the indexes valid for the list after insertion: head is now child 0, there is
			// one more child, and an already found body moved one place right, e.g. from 2 to 3.
			headTagChildIndex = 0;
			htmlChildrenCount++;
			if (bodyTagChildIndex >= 0) bodyTagChildIndex++;
		} else {
			/*
			 * found a head tag
			 */
			headElement = XPCOMUtil.getDOMElement(htmlNodeChildren.item(headTagChildIndex));
		}
		
		/*
		 * handle body
		 */
		nsIDOMElement bodyElement = null;
		
		if (bodyTagChildIndex == -1) {
			/*
			 * create a body tag, move all the nodes after the head into it
			 * and append it
			 */
			bodyElement = createSyntheticDesignElement("BODY", theDesignDocument);
			// With head at 0 and five children (head plus four others), bodyIndex is 1 and the
			// four nodes at 1 to 4 are moved into body one at a time.
			int bodyIndex = headTagChildIndex > -1 ? headTagChildIndex + 1 : 0;
			if (bodyIndex < htmlChildrenCount) {
				/*
				 * every removal shifts the remaining children,
				 * so the next child to move is always at bodyIndex
				 */
				for (int i = bodyIndex; i < htmlChildrenCount; i++) {
					currentChild = htmlNodeChildren.item(bodyIndex);
					htmlElement.removeChild(currentChild);
					bodyElement.appendChild(currentChild);
				}
			}
			
			// The body is appended last, so it ends up after the head in the html element.
			htmlElement.appendChild(bodyElement);
		} else {
			/*
			 * found a body tag
			 */
			bodyElement = XPCOMUtil.getDOMElement(htmlNodeChildren.item(bodyTagChildIndex));
		}
		
	}
	
	/**
	 * The element belongs to the design document only and carries the ME_SYNTHETIC marker, which
	 * separates it from elements built from source.
	 */
	private nsIDOMElement createSyntheticDesignElement(String theElementName,
			nsIDOMDocument theDesignDocument) {
		nsIDOMElement synElement = theDesignDocument.createElement(theElementName);
		markDesignElementSynthetic(synElement);
		
		return synElement;
	}

	/**
	 * Builds the design nodes for all the top level source nodes except the doctype
	 * and marks the design root element synthetic.
	 */
	private boolean synchronizeDOMsFromUnrootedSource(
			IDOMDocument theSourceDocument,
			nsIDOMElement theDesignRootElement) {		
		// Iterates the document's own children rather than an element's, so top-level comments,
		// processing instructions and text sit beside the elements under the design root.
		NodeList sourceDocumentChildren = theSourceDocument.getChildNodes();
		int sourceDocumentChildrenCount = sourceDocumentChildren.getLength();
		Node currentSourceChild = null;
		nsIDOMNode currentDesignChild = null;
		
		for (int i = 0; i < sourceDocumentChildrenCount; i++) {
			currentSourceChild = sourceDocumentChildren.item(i);
			// Doctype nodes are skipped here because createDesignNodeFromSource throws for node
			// types it does not handle.
			if (currentSourceChild.getNodeType() == Node.DOCUMENT_TYPE_NODE) continue;
			currentDesignChild = createDesignNodeFromSource(currentSourceChild, theDesignRootElement.getOwnerDocument());
			
			/*
			 * some source nodes (e.g. ignored text) have no design node
			 */
			if (currentDesignChild != null)
			{
				// The node is mapped and appended before its subtree is built, and behaviors are
				// attached only after the subtree exists, the same order buildDesignDOMChildren
				// uses.
				mapNodes(currentSourceChild, currentDesignChild);
				theDesignRootElement.appendChild(currentDesignChild);

				if (currentDesignChild.getNodeType() == Node.ELEMENT_NODE)
				{
					buildDesignDOMChildren(currentSourceChild, currentDesignChild);	
				}

				if (currentSourceChild instanceof Element) {
					addDesignBehaviors((Element) currentSourceChild, XPCOMUtil.getDOMElement(currentDesignChild));
				}
			}
		}
		// The design root stands in for no single source element here, so it is marked synthetic
		// after its children are in place; the method returns true on every path.
		markDesignElementSynthetic(theDesignRootElement);
		return true;
	}

	/**
	 * Only sets the marker; nothing in this class removes it again.
	 */
	private void markDesignElementSynthetic(nsIDOMElement theDesignElement) {
		theDesignElement.setAttribute(ME_SYNTHETIC,"true");
	}

	/**
	 * Pairs the source html element with the existing design root, then fills in the whole subtree
	 * recursively below it.
	 */
	private void buildDesignDOMfromSource(Element theSourceRootElement, nsIDOMElement theDesignRootElement) {
		mapNodes(theSourceRootElement, theDesignRootElement);
		buildDesignDOMChildren(theSourceRootElement, XPCOMUtil.getDOMNode(theDesignRootElement));
	}

	/**
	 * Recursively builds the design children of <code>theDesignNode</code>
	 * from the children of <code>theSourceNode</code>.
	 */
	private boolean buildDesignDOMChildren(
		Node theSourceNode,
		nsIDOMNode theDesignNode)
	{				
		// The source tree is only read during the build, so this live list and its count stay
		// valid for the whole loop.
		NodeList sourceElementChildren = theSourceNode.getChildNodes();
		int nodeCnt = sourceElementChildren.getLength();
		nsIDOMNode newDesignNode;

		if (WebDesigner3Plugin.DEBUG_DOM)
		{
			printDebug("Source node", theSourceNode);
			printDebug("Desgin node", theDesignNode);
			System.out.println("Source children count: " + nodeCnt);
		}

		Node sourceNode;

		for (int i = 0; i < nodeCnt; i++)
		{
			sourceNode = sourceElementChildren.item(i);
			// For each child: create a design node, map it (mapNodes skips a null result such as
			// ignored script text), append, build its subtree recursively and finally attach
			// behaviors, so bindings are added once the subtree is complete.
			newDesignNode = createDesignNodeFromSource(sourceNode, theDesignNode.getOwnerDocument());
			mapNodes(sourceNode, newDesignNode);

			// A failed append is logged and the loop continues, so one node the engine rejects
			// does not abort the rest of the build; that node's own subtree is still built under
			// it while it is detached.
			try
			{
			if (newDesignNode != null)
			{
					theDesignNode.appendChild(newDesignNode);
			}
			}
			catch (Exception ex)
			{
				WebDesigner3Plugin.getDefault().getLog().log(
					new Status(IStatus.ERROR, WebDesigner3Plugin.getDefault().getBundle().getSymbolicName(), 0,
						"Could not appendChild " + newDesignNode.getNodeName() + " to node " + theDesignNode.getNodeName(), ex));
			}

			if (WebDesigner3Plugin.DEBUG_DOM)
			{
				System.out.println(
					"Child #" +
						(i + 1) + " of " + nodeCnt + 
						" Parent: " + theSourceNode + " child: " + sourceNode);
			}
			// Also runs when newDesignNode is null; that happens only for ignored text inside
			// script, which has no children, so the nested call's loop does nothing.
			if (buildDesignDOMChildren(sourceNode, newDesignNode) == false)
			{
				return false;
			}

			if (sourceNode instanceof Element) {
				addDesignBehaviors((Element)sourceNode, XPCOMUtil.getDOMElement(newDesignNode));
			}
		}		
		
		
		// Runs after all children are built, so each element's rendered URL and shadow src/href
		// are set once its subtree is in place.
		if (DOMUtil.isElementNode(theSourceNode)) {			
			setCustomAttributesIfNeeded((Element)theSourceNode, XPCOMUtil.getDOMElement(theDesignNode));	
		}
		
		return true;	
	}
	
	/**
	 * When a rendered URL is known for the source element it goes into wd3_renderedURL and the
	 * source src is kept as a shadow attribute; otherwise any wd3_renderedURL left from an earlier
	 * sync is removed. Anchors with a non-empty href also get a shadow href.
	 */
	private void setCustomAttributesIfNeeded(Element theSourceElement, nsIDOMElement theDesignElement) {
		String renderedURL = WebDesigner3Util.getRenderedURLFor(theSourceElement, getWebDesigner());
		if (!Util.isNullOrEmpty(renderedURL)) {
			if (WebDesigner3Plugin.DEBUG) System.out.println(theSourceElement.getTagName() + ": " + "wd3_renderedURL" + "=" + renderedURL);
			theDesignElement.setAttribute("wd3_renderedURL", renderedURL);
			DOMCoordinatorUtils.setShadowAttr(theSourceElement, theDesignElement, "src");
		} else {
			theDesignElement.removeAttribute("wd3_renderedURL");
		}

		if (theSourceElement.getTagName().equalsIgnoreCase("a")
				&& !Util.isNullOrEmpty(theSourceElement.getAttribute("href"))) {
			DOMCoordinatorUtils.setShadowAttr(theSourceElement, theDesignElement, "href");
		}
	}

	/**
	 * Recursively builds the source children of <code>theSourceNode</code>
	 * from the children of <code>theDesignNode</code>.
	 */
	private boolean buildSourceDOMChildren(
		nsIDOMNode theDesignNode,
		Node theSourceNode)
	{				
		// Reverse of buildDesignDOMChildren: creates, maps and appends a source node for each
		// design child and recurses into design elements. Used when a design subtree is inserted
		// or its children rebuilt.
		nsIDOMNodeList designElementChildren = theDesignNode.getChildNodes();
		int nodeCnt = (int) designElementChildren.getLength();
		Node newSourceNode;

		nsIDOMNode designNode;

		for (int i = 0; i < nodeCnt; i++)
		{
			designNode = designElementChildren.item(i);
			Document sourceOwnerDocument = null;
			
			// For a Document parent the owner document is the node itself, since W3C DOM returns
			// null from getOwnerDocument on a Document.
			if (theSourceNode instanceof Document) {
				sourceOwnerDocument = (Document)theSourceNode;
			} else {
				sourceOwnerDocument = theSourceNode.getOwnerDocument();
			}
			
			newSourceNode = createSourceNodeFromDesign(designNode, sourceOwnerDocument);
			// Mapped before the null check; mapNodes ignores the pair when the design node
			// produced no source node, as with dropped content comments.
			mapNodes(newSourceNode, designNode);

			if (newSourceNode != null)
			{
				theSourceNode.appendChild(newSourceNode);

				// Recursion reaches the comment inside wd3_script, wd3_pi and wd3_cdata too;
				// createSourceNodeFromDesign returns null for it, so content already restored by
				// createSpecialSourceNode is not added twice.
				if (shouldBuildSourceChildrenFor(designNode))
				{
					if (buildSourceDOMChildren(designNode, newSourceNode) == false)
					{
						return false;
					}
				}
			}
		}
		
		return true;	
	}

	/**
	 * checks whether we should build the source children for <code>theDesignNode</code>
	 */
	private boolean shouldBuildSourceChildrenFor(nsIDOMNode theDesignNode) {
		if (theDesignNode == null) return false;
		if (theDesignNode.getNodeType() == Node.ELEMENT_NODE) return true;
		
		return false;
	}

	/**
	 * Pairs with a null side are never stored (only reported in DOM debug mode), e.g. ignored
	 * script text or a dropped content comment.
	 */
	private void mapNodes(Node theSourceNode, nsIDOMNode theDesignNode)
	{
		if (theSourceNode != null && theDesignNode != null) {
			nodeMap.put(theSourceNode, theDesignNode);
		} else {
			if (WebDesigner3Plugin.DEBUG_DOM)
			{
				System.err.println("nodes were null: [source, " + theSourceNode + "], [" + theDesignNode + "]");
			}
		}
	}

	/**
	 * Removes by source key; the bidirectional map drops the design side of the pair with it. Only
	 * this node's entry is touched, not entries of its descendants.
	 */
	private void unmapNodes(Node theSourceNode, nsIDOMNode theDesignNode)
	{
		nodeMap.remove(theSourceNode);
	}
	
	/**
	 * Inverse lookup; null when the design node was never mapped, as for synthetic elements or
	 * nodes the engine added before they were synced.
	 */
	public Node getSourceNodeForDesignNode(nsIDOMNode theDesignNode)
	{
		return (Node) nodeMap.getKey(theDesignNode);
	}
	
	/**
	 * Forward lookup; null for source nodes without a design node, such as text directly inside
	 * script.
	 */
	public nsIDOMNode getDesignNodeForSourceNode(Node theSourceNode)
	{
		return (nsIDOMNode) nodeMap.get(theSourceNode);
	}
	
	/**
	 * Dispatches on node type: elements (including script), text, comments, CDATA and processing
	 * instructions are supported and any other type throws RuntimeException, so callers must
	 * filter out types such as doctype. Returns null only for ignored text.
	 */
	private nsIDOMNode createDesignNodeFromSource(Node theSourceNode, nsIDOMDocument theDesignDocument)
	{
		nsIDOMNode newDesignNode = null;	

		switch (theSourceNode.getNodeType())	{
			case Node.ELEMENT_NODE :
			{  
				Element sourceElement = (Element) theSourceNode;
		newDesignNode = createDesignElementFromSource(sourceElement, theDesignDocument);
				break;
			}
			case Node.TEXT_NODE :
			{
				Text sourceText = (Text) theSourceNode;
				newDesignNode = createDesignTextNodeFromSource(sourceText, theDesignDocument);
				break;
			}
			case Node.COMMENT_NODE :
			{
				Comment sourceComment = (Comment) theSourceNode;
				// Comments are copied with their data unchanged.
				newDesignNode = XPCOMUtil.getDOMNode(theDesignDocument.createComment(sourceComment.getData()));
				break;
			}
			case Node.CDATA_SECTION_NODE :
			{
				CDATASection sourceCData = (CDATASection) theSourceNode;			
				newDesignNode = createCDATA(sourceCData, theDesignDocument);
				break;
			}
			case Node.PROCESSING_INSTRUCTION_NODE :
			{
				ProcessingInstruction sourcePI = (ProcessingInstruction)  theSourceNode;
		newDesignNode = createPI(sourcePI, theDesignDocument);
				break;
			}
			default :
				throw new RuntimeException("DOMCoordinator#createDesignNodeFromSource: Node type " + DOMUtil.getPrintStringForNodeType(theSourceNode)
					+ "not supported.");
		}
		
        return newDesignNode;
	}

	/**
	 * The design document gets no processing instruction node; a wd3_pi element holds the target
	 * as an attribute and the data in a child comment, and createSpecialSourceNode turns it back
	 * into a processing instruction.
	 */
	private nsIDOMNode createPI(ProcessingInstruction sourcePI, nsIDOMDocument theDesignDocument) {
		nsIDOMElement element = theDesignDocument.createElement("wd3_pi");
		element.setAttribute("target", sourcePI.getTarget());
		DOMCoordinatorUtils.addCommentWithData(element, sourcePI.getData(), theDesignDocument);
		return XPCOMUtil.getDOMNode(element);
	}

	/**
	 * CDATA is likewise stored as a wd3_cdata element with its data in a child comment, restored
	 * by createSpecialSourceNode.
	 */
	private nsIDOMNode createCDATA(CDATASection sourceCData, nsIDOMDocument theDesignDocument) {
		nsIDOMElement element = theDesignDocument.createElement("wd3_cdata");
		DOMCoordinatorUtils.addCommentWithData(element, sourceCData.getData(), theDesignDocument);
		return XPCOMUtil.getDOMNode(element);
	}

	/**
	 * Supports elements, text and comments; any other design node type throws, and the comment
	 * branch can return null.
	 */
	private Node createSourceNodeFromDesign(nsIDOMNode theDesignNode, Document theSourceDocument)
	{
		Node newSourceNode = null;	

		switch (theDesignNode.getNodeType())	{
			case Node.ELEMENT_NODE :
			{
	
				nsIDOMElement designElement = XPCOMUtil.getDOMElement(theDesignNode);
				newSourceNode = createSourceElementFromDesign(designElement, theSourceDocument);
				break;
			}
			case Node.TEXT_NODE :
			{
				nsIDOMText designText = XPCOMUtil.getDOMText(theDesignNode);
				newSourceNode = createSourceTextNodeFromDesign(designText, theSourceDocument);
				break;
			}
			case Node.COMMENT_NODE : {
				nsIDOMComment designComment = XPCOMUtil.getDOMComment(theDesignNode);
				/*
				 * comments holding the content of script, pi and cdata
				 * design elements are not exported as comments
				 */
				if (!ignoredComment(designComment)) {
					// Ordinary comments are copied; for content comments nothing is created, so
					// the caller appends nothing.
					newSourceNode = theSourceDocument.createComment(designComment.getData());
				}
				break;
			}
	
			default :
				throw new RuntimeException("DOMCoordinator#createSourceNodeFromDesign: Node type " + DOMUtil.getPrintStringForNodeType(theDesignNode)
					+ "not supported.");
		}
		
        return newSourceNode;
	}

	/**
	 * comments that we could see as designNodes, but by design should not be rendered or exported into the source doc
	 */
	private boolean ignoredComment(nsIDOMComment designComment) {
		// Only the immediate parent counts: a comment directly inside wd3_script, wd3_pi or
		// wd3_cdata is ignored, one nested deeper is exported.
		nsIDOMNode parentNode = designComment.getParentNode();
		boolean shouldIgnore = false;
		if (parentNode != null && parentNode.getNodeType() == Node.ELEMENT_NODE) {
			String name = parentNode.getNodeName();
			shouldIgnore = 
				"wd3_script".equalsIgnoreCase(name)
				||
				"wd3_pi".equalsIgnoreCase(name)
				||
				"wd3_cdata".equalsIgnoreCase(name);
		}
		return shouldIgnore;
	}

	/**
	 * Script is handled by createSpecialDesignNode and returned early. Otherwise a tag with a
	 * colon gets a design name from DOMCoordinatorUtils and "!" becomes wd3_alias; in both cases
	 * the original name is kept in wd3_tagname, which createSourceElementFromDesign reads to
	 * restore it.
	 */
	private nsIDOMNode createDesignElementFromSource(
		Element theSourceElement,
		nsIDOMDocument theDesignDocument)
		{
			nsIDOMNode node = null;
			
			node = createSpecialDesignNode(theSourceElement, theDesignDocument);
			if (node != null) return node;

			String modifiedTagName = null;

			//check to see if the source element has a custom tag name
			if (theSourceElement.getTagName().indexOf(':') >= 0 ) {
				modifiedTagName = DOMCoordinatorUtils.getCustomTagNameForDesign(theSourceElement, getWebDesigner());
			} else if (theSourceElement.getTagName().equals("!")) {
				modifiedTagName = "wd3_alias";
			}

			nsIDOMElement designElement =
				theDesignDocument.createElement(modifiedTagName != null ? modifiedTagName : theSourceElement.getTagName());
		
			//copy the attributes from the source to the design and deal with custom tag attribute alias management, too 
			copyAttributesFromSource2Design(theSourceElement, designElement);
			
			//Mark the element with the original tagname so we can get it back later if the element is inserted in the source again
			if (modifiedTagName != null) {
				designElement.setAttribute("wd3_tagname", theSourceElement.getTagName());
			}
			
			// Elements the JSP model reports as JSP tags are flagged so
			// createSourceElementFromDesign can call setJSPTag(true) on the rebuilt source
			// element.
			if (theSourceElement instanceof ElementImplForJSP && ((ElementImplForJSP)theSourceElement).isJSPTag()) {
				designElement.setAttribute("wd3_isjsp", Boolean.TRUE.toString());
			}
			
			node = XPCOMUtil.getDOMNode(designElement);
			return node;
		}

	/**
	 * customTagSequence must always be a positive integer greater than 0, therefore
	 * the first call to nextCustomTagSequence return the string "1"
	 * @return a string representation of a positive integer greater than 0
	 */
	public static String nextCustomTagSequence() {
		// Post-increment on a static counter: the first call returns "1" and leaves 2, the second
		// returns "2", across all instances.
		return String.valueOf(customTagSequence++);
	}
	
	/**
	 * Handles script only and returns null for every other element. Attributes are copied as for
	 * any element, and the script body goes into a child comment of wd3_script, which keeps it
	 * from being shown as page text.
	 */
	private nsIDOMNode createSpecialDesignNode(Element theSourceElement,
			nsIDOMDocument theDesignDocument) {
		nsIDOMNode node = null;
		if ("script".equalsIgnoreCase(theSourceElement.getNodeName())) {
			nsIDOMElement element = theDesignDocument.createElement("wd3_script");
			copyAttributesFromSource2Design(theSourceElement, element);
			NodeList childNodes = theSourceElement.getChildNodes();
			// The comment is added only when the script has exactly one child; an empty script or
			// one with several children gets a wd3_script with no content.
			if (childNodes.getLength() == 1) {
				DOMCoordinatorUtils.addCommentWithData(element, childNodes.item(0).getNodeValue(), theDesignDocument);
			}
			node = XPCOMUtil.getDOMNode(element);
		} 
		return node;
	}

	private void copyAttributesFromSource2Design(Element theSourceElement,
			nsIDOMElement designElement) {
		NamedNodeMap sourceAttrs = theSourceElement.getAttributes();
		if (sourceAttrs == null) return;
	
		// Shadow numbering restarts at 1 for each element: two rejected names give
		// wd3__shadow_1/wd3__shadow_value_1, then wd3__shadow_2/wd3__shadow_value_2.
		int shadowAttributeCount = 1;
		
		for (int i = 0; i < sourceAttrs.getLength(); i++) {
			Node attr = sourceAttrs.item(i);
			String attrName = attr.getNodeName();
			String attrVal = attr.getNodeValue();
			
			try {
				setDesignElementAttribute(designElement,
					attrName, attrVal, theSourceElement);
			} catch (XPCOMException e) {
				// The catch sits inside the loop, so one name rejected by the engine does not stop
				// the remaining attributes from being copied.
				shadowAttributeCount = setShadowAttributeForJSPScriptlet(designElement, shadowAttributeCount, attrName, attrVal, e);
			}
		}
	}

	/**
	 * Stores a rejected attribute as a numbered name/value pair only when the exception message
	 * contains the code checked on the next line; any other XPCOM failure leaves the element
	 * unchanged. Returns the next free index: called with 1 it writes the _1 pair and returns 2;
	 * with no write it returns its input.
	 */
	private int setShadowAttributeForJSPScriptlet(nsIDOMElement designElement, int shadowAttributeCount, String attrName, String attrVal, XPCOMException e) {
		if (e.getMessage().indexOf("0x80530005") > 0) { // attribute name is not XML name (JSP scriptlet)
			designElement.setAttribute("wd3__shadow_" + shadowAttributeCount, attrName);
			designElement.setAttribute("wd3__shadow_value_" + shadowAttributeCount++, attrVal);
		}
		return shadowAttributeCount;
	}
	
	/**
	 * Appends the binding to any existing class with a space, e.g. "btn" plus binding "x" gives
	 * "btn x"; with no existing class the binding alone is set.
	 */
	private void addStaticBindingForElement(nsIDOMElement theDesignElement,
			String theBinding) {
		String existingClass = theDesignElement.getAttribute("class");
		String newClass = Util.isNullOrEmpty(existingClass) ? theBinding : existingClass + " " + theBinding;
		if (WebDesigner3Plugin.DEBUG_CUSTOMTAGS) System.out.println("Setting static binding class for element " + theDesignElement.getTagName() + ": " + theBinding);
		theDesignElement.setAttribute("class", newClass);
	}

	/**
	 * Tries the three encoded element kinds first; any other design element becomes a plain source
	 * element named from wd3_tagname if present, else from the design tag name.
	 */
	private Node createSourceElementFromDesign(nsIDOMElement theDesignElement, Document theSourceDocument)
	{
		String tagName = theDesignElement.getNodeName();
		Node specialNode = createSpecialSourceNode(theDesignElement, theSourceDocument);
		
		if (specialNode == null){
			// A design element built from "h:form" carries wd3_tagname="h:form", so the source
			// gets "h:form" back rather than the name used in the design.
			tagName = theDesignElement.hasAttribute("wd3_tagname") ? theDesignElement.getAttribute("wd3_tagname") : theDesignElement.getTagName(); 
			 
			Element sourceElement = theSourceDocument.createElement(tagName);
			
			// The instanceof check limits setJSPTag to elements created by the JSP model.
			if (Boolean.TRUE.toString().equals(theDesignElement.getAttribute("wd3_isjsp"))
					&& sourceElement instanceof ElementImplForJSP) {
				((ElementImplForJSP)sourceElement).setJSPTag(true);
			}
			
			copyAttributes(theDesignElement, sourceElement);
			
			specialNode = sourceElement;
		}
		return specialNode;
	}

	/**
	 * Every design attribute passes through setSourceElementAttribute, which drops internal wd3_
	 * and engine-specific names and translates aliases back to source names.
	 */
	private void copyAttributes(nsIDOMElement theDesignElement,
			Element sourceElement) {
		nsIDOMNamedNodeMap designAttrs = theDesignElement.getAttributes();
		if (designAttrs == null) {
			return;
		}
		
		for (int i = 0; i < designAttrs.getLength(); i++) {
			nsIDOMNode attr = designAttrs.item(i);
			String attrName = attr.getNodeName();
			String attrVal = attr.getNodeValue();
		
			setSourceElementAttribute(sourceElement, attrName, attrVal);
			
			// A shadow name attribute (not its value partner) additionally writes the original
			// pair it stores, so a scriptlet attribute the engine rejected reappears in the
			// source; the shadow attributes themselves start with wd3_ and are dropped by the
			// ignore check.
			if (DOMCoordinatorUtils.isShadowAttr(attrName) && !DOMCoordinatorUtils.isShadowAttrValue(attrName)) {
				String [] nameValue = DOMCoordinatorUtils.getShadowedAttrNameValue(attrName, theDesignElement);
				setSourceElementAttribute(sourceElement, nameValue[0], nameValue[1]);
			}
		}
	}

	/**
	 * Reverses the three design encodings (wd3_cdata, wd3_pi, wd3_script) and returns null for any
	 * other element so createSourceElementFromDesign builds it normally.
	 */
	private Node createSpecialSourceNode(nsIDOMElement theDesignElement, Document theSourceDocument) {
		Node node = null;
		String nodeName = theDesignElement.getNodeName();
		if ("wd3_cdata".equalsIgnoreCase(nodeName)) {
				// The section's content is taken from the wd3_cdata element's first child.
				String value = getNestedText(theDesignElement);
				node = theSourceDocument.createCDATASection(value);
		} else	if ("wd3_pi".equalsIgnoreCase(nodeName)) {
			String target = theDesignElement.getAttribute("target");
			String data = getNestedText(theDesignElement);
			node = theSourceDocument.createProcessingInstruction(target, data);
		} else	if ("wd3_script".equalsIgnoreCase(nodeName)) {
			Element script = theSourceDocument.createElement("script");
			// Attributes go through copyAttributes, so aliased design names come back as their
			// source names on the script element.
			copyAttributes(theDesignElement, script);
			String nestedText = getNestedText(theDesignElement);
			// No text child is added when wd3_script has no children.
			if (nestedText != null) {
				Text text = theSourceDocument.createTextNode(nestedText);
				script.appendChild(text);
			}
			node = script;
		}
		return node;
	}

	/**
	 * Reads only the first child, returns null when there is none, and passes its value through
	 * unescapeHtml, so sequences such as "&lt;" become "<" in the source.
	 */
	private String getNestedText(nsIDOMElement theDesignElement) {
		nsIDOMNode childNode = theDesignElement.getChildNodes().item(0);
		if (childNode == null) {
			return null;
		}
		return StringEscapeUtils.unescapeHtml(childNode.getNodeValue());
	}

	/**
	 * Sets one source attribute on a design element under its design name, and may let an
	 * XPCOMException from the engine escape when the name is not accepted; both callers catch it
	 * and fall back to shadow attributes.
	 */
	private void setDesignElementAttribute(
			nsIDOMElement theDesignElement,
			String theAttrName,
			String theAttrVal,
			Element theSourceElement) {
			//before we set whatever attribute, we should ask whether the attribute on question is in our list
			// of custom attributes that we want to exclude from displaying/passing to the design engine.
			if (shouldIgnoreDesignAttr(theDesignElement, theAttrName, theAttrVal)) return;

			// The name goes through the alias table, e.g. "onclick" is set as "alias_wd3_onclick";
			// names with no alias keep their own name and case.
			theDesignElement.setAttribute(getDesignAttrFor(theAttrName), theAttrVal);
			
			/*
			 * if we have class attribute, we could potentially do
			 * some static binding so
			 * we should process the updated class attribute
			 */
			if ("class".equalsIgnoreCase(theAttrName)) {
				String staticBinding = DOMCoordinatorUtils.getStaticBindingForElement(theSourceElement, getWebDesigner());
				if (!Util.isNullOrEmpty(staticBinding)) {
					addStaticBindingForElement(theDesignElement, staticBinding);
				}
			}
		}

	private void setSourceElementAttribute(
		Element theSourceElement,
		String theAttrName,
		String theAttrVal)
	{
		// The check uses the name as it appears on the design element: a design attribute
		// literally named "disabled" is dropped via ignoredSourceAttrs, while "alias_wd3_disabled"
		// passes and is written below as "disabled".
		if (shouldIgnoreSourceAttr(theSourceElement, theAttrName, theAttrVal)) return;
		
		// Class values go through DOMCoordinatorUtils.removeWD3Classes first; when nothing is
		// left, no class attribute is set at all.
		if ("class".equalsIgnoreCase(theAttrName)) {
			String classValue = DOMCoordinatorUtils.removeWD3Classes(theAttrVal);
			if (!Util.isNullOrEmpty(classValue)) {
				theSourceElement.setAttribute("class", classValue);
			}
		} else {
			// Aliases are mapped back, e.g. "alias_wd3_onclick" is written as "onclick"; other
			// names are written unchanged.
			theSourceElement.setAttribute(getSourceAttrFor(theAttrName), theAttrVal);
		}
	}

	private nsIDOMNode createDesignTextNodeFromSource(Text theSourceText, nsIDOMDocument theDesignDocument)
	{
		nsIDOMNode node = null;
		// Ignored text yields null; callers skip appending and mapping for it.
		if (!isIgnoredText(theSourceText)) {
			nsIDOMText text = theDesignDocument.createTextNode(
				translateSourceTextToDesign(theSourceText));
			node = XPCOMUtil.getDOMNode(text);
		}
		return node;
	}

	/**
	 * Text directly under a script element is skipped because createSpecialDesignNode already
	 * carries that content in the wd3_script comment.
	 */
	private boolean isIgnoredText(Text theSourceText) {
		Node parent = theSourceText.getParentNode();
		if (
			parent != null 
				&& 
			parent.getNodeType() == Node.ELEMENT_NODE 
				&&
			"script".equalsIgnoreCase(parent.getNodeName())
		) {
			return true;
		}
		return false;
	}

	/**
	 *Transpose specific source formatting into its design engine equivalent
	 *this method will transpose /r to " " as /r causes Mozilla to pitch a fit
	 */
	private String translateSourceTextToDesign(Text theSourceText)
	{
		// Each carriage return becomes one space, so "\r\n" turns into " \n" and the text keeps
		// its length.
		return theSourceText.getData().replaceAll("\r"," ");
	}

	private Node createSourceTextNodeFromDesign(nsIDOMText theDesignText, Document theSourceDocument)
	{
		String designTextData = theDesignText.getData();
		// Created empty and filled by setSourceTextNodeValue so the same escaping rule applies as
		// for later edits.
		Text text = theSourceDocument.createTextNode("");
		setSourceTextNodeValue(text, designTextData, needsExcaping(theDesignText));
		return text;
	}

	/**
	 * Element overload, converting the XPCOM element to a node before mapping.
	 */
	private void mapNodes(Element theSourceElement, nsIDOMElement theDesignElement)
	{
		mapNodes(theSourceElement, XPCOMUtil.getDOMNode(theDesignElement));	
	}
	
	/**
	 * Afterwards nodeMap is null, so any later mapping or lookup throws NullPointerException; a
	 * second dispose does nothing.
	 */
	public void dispose(){
		if (this.nodeMap != null){
			this.nodeMap.clear();
			this.nodeMap = null;
		}
	}

	/**
	 * Called after a node was inserted into the design tree. Nothing happens unless the design
	 * parent is mapped to a source node.
	 */
	public void syncSourceForDesignNodeInsertion(nsIDOMNode theInsertedDesignNode, nsIDOMNode theParentDesignNode){
		Node parentSourceNode = getSourceNodeForDesignNode(theParentDesignNode);
		//Return of shortcircuit if no sourceNode matching designNode exists
		if (parentSourceNode == null) return;
		
		// A design node standing for a dropped file is removed from the design tree and handed to
		// FileDropAction instead of being copied; nothing is dropped when the path matches no
		// workspace file or several.
		String droppedFile = DOMCoordinatorUtils.isDroppedFile(theInsertedDesignNode, this.getWebDesigner());
		if (droppedFile != null) {
			theInsertedDesignNode.getParentNode().removeChild(theInsertedDesignNode);
			IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(new Path(droppedFile));
			if (files.length == 1) {
				FileDropAction.drop(files[0], this.getWebDesigner());
			}
		} else {
	
			Document sourceOwnerDocument = null;
			
			if (parentSourceNode instanceof Document) {
				sourceOwnerDocument = (Document)parentSourceNode;
			} else {
				sourceOwnerDocument = parentSourceNode.getOwnerDocument();
			}
			
			// The new source node is created and mapped before it is placed, so the children built
			// below can find their parent through the map.
			Node newSourceNode = createSourceNodeFromDesign(theInsertedDesignNode, sourceOwnerDocument);
			mapNodes(newSourceNode, theInsertedDesignNode);
			
			/*
			 * NB: next sibling of inserted node might not have a source node
			 * if a number of nodes are inserted, but the last becomes the next sib
			 * of the inserted ones, and at that time they don't have a source node yet
			 */
			nsIDOMNode insertedDesignNodeNextSibling = theInsertedDesignNode.getNextSibling();
			
			// Placed before the source node of the next design sibling. If that sibling has no
			// mapping yet, the lookup yields null and W3C DOM insertBefore with a null reference
			// appends, the same as the branch above.
			if (insertedDesignNodeNextSibling == null) {
				parentSourceNode.appendChild(newSourceNode);
			} else {
				Node insertedSourceNodeNextSibling = getSourceNodeForDesignNode(insertedDesignNodeNextSibling);
				parentSourceNode.insertBefore(newSourceNode, insertedSourceNodeNextSibling);
			}			
		
			// Children are built only once the new node is in the source tree, so getOwnerDocument
			// resolves while they are created.
			buildSourceDOMChildren(theInsertedDesignNode, newSourceNode);
		
			// Source elements created here get design behaviors and custom attributes as during a
			// full build, applied to the already existing design element.
			if (newSourceNode instanceof Element) {
				Element sourceElement = (Element)newSourceNode; 
				nsIDOMElement designElement = XPCOMUtil.getDOMElement(theInsertedDesignNode);
				addDesignBehaviors(sourceElement, designElement);
				setCustomAttributesIfNeeded(sourceElement, designElement);
			}
			
			
		}	
	}
	
	/**
	 * Both lookups run before unmapNodes, which would otherwise lose the removed node's pair. The
	 * source node is removed only when the design parent is mapped.
	 */
	public void syncSourceForDesignNodeRemoval(nsIDOMNode theRemovedDesignNode, nsIDOMNode theParentDesignNode){
		Node sourceNodeToBeRemoved = getSourceNodeForDesignNode(theRemovedDesignNode);
		Node parentSourceNode = getSourceNodeForDesignNode(theParentDesignNode);
		unmapNodes(sourceNodeToBeRemoved, theRemovedDesignNode);

		if (parentSourceNode != null) {
			parentSourceNode.removeChild(sourceNodeToBeRemoved);
		}
	}
	
	public void syncSourceForDesignTextModification(nsIDOMText theModifiedDesignText, String theNewValue){
		Node sourceNodeToBeModified = getSourceNodeForDesignNode(XPCOMUtil.getDOMNode(theModifiedDesignText));
		// Only design text mapped to a source Text node is updated; other mappings or unmapped
		// text are left alone.
		if (sourceNodeToBeModified instanceof Text){
			Text sourceTextToBeModified = (Text)sourceNodeToBeModified;
			if (WebDesigner3Plugin.DEBUG_DOM){
				System.out.println("New text: "+theNewValue);
			}
			boolean needsEscaping = true;
			nsIDOMNode parentNode = theModifiedDesignText.getParentNode();
			// The check looks at the design parent's name: under a parent whose name starts with
			// "jsp:" the new text is written without escaping.
			if (parentNode != null && isCDATA(parentNode.getNodeName())) {
				needsEscaping = false;
			}
			setSourceTextNodeValue(sourceTextToBeModified, theNewValue, needsEscaping);
		}
	}

	/**
	 * Decides by name prefix only, e.g. "jsp:scriptlet" matches and "script" does not.
	 */
	private boolean isCDATA(String nodeName) {
		return nodeName.startsWith("jsp:");
	}

	/**
	 * With escaping, escapeHtml turns "a<b" into "a&lt;b" and the result is set through
	 * setValueSource; without it the value is set unchanged with setNodeValue.
	 */
	private void setSourceTextNodeValue(Text theSourceTextNode, 
			String theDesignTextValue, boolean needsEscaping) {
		NodeImpl nodeImpl = (NodeImpl)theSourceTextNode;
		
	    if (needsEscaping) {
	    	String newSourceTextValue = StringEscapeUtils.escapeHtml(theDesignTextValue);
		    //set it by way of the setValueSource, so that we can screen out the comment and CDATA designations
		    nodeImpl.setValueSource(newSourceTextValue.toString());
	    } else {
	    	nodeImpl.setNodeValue(theDesignTextValue);
	    }
	}

	/**
	 * Escaping is skipped only when the design parent is an element mapped to a source node whose
	 * name starts with "jsp:"; every other case, including a missing, non-element or unmapped
	 * parent, returns true.
	 */
	private boolean needsExcaping(nsIDOMText theDesignText) {
		nsIDOMNode parentNode = theDesignText.getParentNode();

		if (parentNode == null || parentNode.getNodeType() != Node.ELEMENT_NODE) {
			return true;
		}
		
		Node sourceNode = getSourceNodeForDesignNode(parentNode);
		
		if (sourceNode == null) {
			//we can get null if the parent is removed, probably
			//because we're in middle of processing event
			//(e.g. pasting/deleting)
			return true;
		}
		
		String nodeName = sourceNode.getNodeName();
		
		return !nodeName.startsWith("jsp:");
	}
	
	public void syncDesignForSourceTextModification(Text theText, String theNewValue){
		// Text inside script is never mapped (see isIgnoredText), which is how the script branch
		// below is reached.
		nsIDOMNode designNodeToBeModified = getDesignNodeForSourceNode(theText);
		Node sourceParentNode = theText.getParentNode();
		if (designNodeToBeModified != null){
			nsIDOMText designTextToBeModified = XPCOMUtil.getDOMText(designNodeToBeModified);
			if (designTextToBeModified != null) {
				designTextToBeModified.setData(theNewValue);
			}
			
			// Text inside style also refreshes the design style element through WebDesigner3Util,
			// using the new value.
			if (sourceParentNode != null && "style".equalsIgnoreCase(sourceParentNode.getNodeName())) {
				nsIDOMNode designStyleNode = getDesignNodeForSourceNode(sourceParentNode);
				if (designStyleNode != null) {
					WebDesigner3Util.updateDesignStyleElementText(designStyleNode, theNewValue);
				}
			}
		} else if (sourceParentNode != null && "script".equalsIgnoreCase(sourceParentNode.getNodeName())){
				nsIDOMNode designNode = getDesignNodeForSourceNode(sourceParentNode);
				if (designNode != null) {
					if (designNode.getChildNodes().getLength() > 0) {
						designNode.removeChild(designNode.getChildNodes().item(0));
					}
					DOMCoordinatorUtils.addCommentWithData(XPCOMUtil.getDOMElement(designNode), theText.getData(), designNode.getOwnerDocument());
				}
		}
	}

	/**
	 * Applies a design attribute change to the mapped source element; design nodes not mapped to a
	 * source Element are ignored. Removal translates the design name back first, e.g. removing
	 * "alias_wd3_onclick" removes "onclick".
	 */
	public void syncSourceForDesignAttrChanged(nsIDOMNode theAttrModifiedDesignNode, String theAttrName, String theNewAttrVal, int theAttrChangeType){
		Node sourceNodeToBeModified = getSourceNodeForDesignNode(theAttrModifiedDesignNode);
		if (sourceNodeToBeModified instanceof Element){
			Element sourceElement = (Element)sourceNodeToBeModified;
		
			switch (theAttrChangeType){
				case 1: case 2: // modification, addition
					// setSourceElementAttribute maps the design name to its source name after the
					// ignore check, as copyAttributes does. Change types other than 1, 2 and 3 are
					// ignored.
					setSourceElementAttribute(sourceElement, theAttrName, theNewAttrVal);
					break;
				case 3: // removal
					sourceElement.removeAttribute(getSourceAttrFor(theAttrName));
					break;
			}
		}
	}

	/**
	 * Copies a changed source attribute to the mapped design element; when the engine rejects the
	 * name, the attribute is stored as the next shadow pair instead. Nothing happens for source
	 * elements without a design node.
	 */
	public void syncDesignForSourceAttrChanged(Element theElement, String theAttrName, String theNewValue) throws DOMException{
		nsIDOMNode designNodeToBeModified = getDesignNodeForSourceNode(theElement);
		if (designNodeToBeModified == null) return;
		nsIDOMElement designElement = XPCOMUtil.getDOMElement(designNodeToBeModified);
		
		if (designElement != null)
		{
			try {
				setDesignElementAttribute(designElement, theAttrName, theNewValue, theElement);
			} catch (XPCOMException e) {
				// special handling for JSP scriptlets: continue after the greatest shadow attribute index
				nsIDOMNamedNodeMap attributes = designElement.getAttributes();
				// Example: with wd3__shadow_1, wd3__shadow_value_1 and wd3__shadow_2 present, the
				// suffixes read are "1", "value_1" (skipped) and "2", so lastIndex becomes 2 and
				// the new pair gets index 3.
				int lastIndex = 0;
				if (attributes != null) {
					for (int i = 0; i < attributes.getLength(); i++) {
						String nodeName = attributes.item(i).getNodeName();
						if (DOMCoordinatorUtils.isShadowAttr(nodeName)) {
							String ind = nodeName.substring("wd3__shadow_".length());
							try {
								lastIndex = Math.max(lastIndex, Integer.parseInt(ind));
							} catch (NumberFormatException e1) {
								// shadow value attributes have no numeric suffix
							}
						}
					}
				}
				setShadowAttributeForJSPScriptlet(designElement, lastIndex + 1, theAttrName, theNewValue, e);
			}
		}
		// Runs after every change so wd3_renderedURL and the shadow src/href follow the new
		// attribute values.
		setCustomAttributesIfNeeded(theElement, designElement);
	}
	
	/**
	 * Returns true for a null name, listed names, names with the engine prefixes tested below, any
	 * wd3_ name, and style values containing "-moz-binding"; only then are the per-tag name/value
	 * pairs checked.
	 */
	private boolean shouldIgnoreSourceAttr(
		Element theSourceElement,
		String theAttrName,
		String theAttrVal)
	{
		if (theAttrName == null) return true;	
			
		if (ignoredSourceAttrs.contains(theAttrName)) return true;
		if (theAttrName.startsWith("_moz_")) return true;
		if (theAttrName.startsWith("-moz-")) return true;
		if (theAttrName.startsWith("_moz-")) return true;
		if (theAttrName.startsWith("wd3_")) return true;
		if (theAttrName.equalsIgnoreCase("style") && (theAttrVal != null && theAttrVal.indexOf("-moz-binding") != -1)) return true;
		
		// Looked up by lower-cased local name, so a "BODY" element uses the "body" entry.
		String [] attrValPairs = (String[])ignoredSourceAttrVals.get(
				theSourceElement.getLocalName().toLowerCase());  
		
		if (attrValPairs != null) {
			// Walks the array two entries at a time. For body, "style" with value "" matches any
			// style value and returns true; for br, "type" matches only when the value is "_moz".
			for (int i = 0; i < attrValPairs.length; i += 2) {
				String attr = attrValPairs[i];
				String val = attrValPairs[i + 1];
				if (attr.equalsIgnoreCase(theAttrName)
						&& (Util.isNullOrEmpty(val)
								|| val.equalsIgnoreCase(theAttrVal))) {
					return true;
				}
			}
			return false;
		}
		
		return false;
	}
	
	/**
	 * Decides by name alone; the element and value take no part in the test.
	 */
	private boolean shouldIgnoreDesignAttr(nsIDOMElement theDesignElement, String theAttrName, String theAttrVal){
		if (ignoredDesignAttrs.contains(theAttrName)){
			return true;
		}
		return false;
	}

	
	/**
	 * Builds the source selection from the start range's offset and, for the end, the end range if
	 * given or else the start range; missing values stay 0.
	 */
	public void syncSourceForDesignSelectionChanged(nsIDOMRange theStartRange, nsIDOMRange theEndRange) {
		TextSelection startSelection = null;
		TextSelection endSelection = null;

		if (theStartRange != null) {
			startSelection = getSourceSelectionForRange(theStartRange);
		}

		if (theEndRange != null) {
			endSelection = getSourceSelectionForRange(theEndRange);
		}

		int selectionStartOffset = 0;
		int selectionEndOffset = 0;

		if (startSelection != null) { 
			selectionStartOffset = startSelection.getOffset();
		}

		if (endSelection != null) {
			// The TextSelection from getSourceSelectionForRange carries the computed source end
			// offset as its second constructor argument, so getLength here returns that end
			// offset.
			selectionEndOffset = endSelection.getLength();
		} else if (startSelection != null) {
			selectionEndOffset = startSelection.getLength();
		}		

        
		// The start and end offsets computed above are passed on to the source editor.
		getSrcEditSystem().setSourceSelection(selectionStartOffset, selectionEndOffset);
	}

	/**
	 * Maps the range containers to source nodes, then converts offsets: element containers treat
	 * the range offset as a child index, text containers as a character position that is
	 * re-escaped. Any exception, such as a container with no source node, yields null.
	 */
	protected TextSelection getSourceSelectionForRange(nsIDOMRange theRange)
	{
		TextSelection result = null;
		nsIDOMNode designStartContainer = theRange.getStartContainer(); 
		nsIDOMNode designEndContainer = theRange.getEndContainer();

		if (WebDesigner3Plugin.DEBUG_SELECTION){
			System.out.println("getSourceSelectionForRange()");
			printDebug("Design start container", designStartContainer);
			printDebug("Design end container", designEndContainer);
		}

		//if the source nodes can't be found, no selection is returned
		try{
			IDOMNode sourceStartContainer = (IDOMNode) getSourceNodeForDesignNode(designStartContainer);
			IDOMNode sourceEndContainer = null;
			// When both ends share one container the first lookup is reused.
			if (designStartContainer == designEndContainer){
				sourceEndContainer = sourceStartContainer;
			}else{
				sourceEndContainer = (IDOMNode) getSourceNodeForDesignNode(designEndContainer);
			}

			if (WebDesigner3Plugin.DEBUG_SELECTION){
				printDebug("Source start container", sourceStartContainer);
				printDebug("Source end container", sourceEndContainer);
			}

	
			int selectionStartOffset = 0;
			int selectionEndOffset = 0;

			//we are dealing with an element's child nodes
			if (sourceStartContainer.getNodeType() == Node.ELEMENT_NODE) {
				selectionStartOffset = getSelectionStartForElement(theRange, sourceStartContainer);
			} else if (sourceStartContainer.getNodeType() == Node.TEXT_NODE) {
				selectionStartOffset = getSelectionStartForText(theRange, sourceStartContainer);
			}	
			
			if (sourceEndContainer.getNodeType() == Node.ELEMENT_NODE) {
				selectionEndOffset = getSelectionEndForElement(theRange, sourceEndContainer);
			} else if (sourceEndContainer.getNodeType() == Node.TEXT_NODE) {
				selectionEndOffset = getSelectionEndForText(theRange, sourceEndContainer);
			}
			
			// The end offset is passed as the second argument, the one TextSelection takes as
			// length; callers read it back with getLength.
			result = new TextSelection(selectionStartOffset, selectionEndOffset);

			if (WebDesigner3Plugin.DEBUG_SELECTION){
				System.out.println("Source range: ["+result.getOffset()+", "+result.getLength()+"]");
			}
		}catch (Exception ex){
			if (WebDesigner3Plugin.DEBUG_SELECTION){
				WebDesigner3Plugin.getDefault().log(IStatus.INFO,"Could not find source nodes for selection.",ex);
			}
		}

		return result;
	}

	/**
	 * Prints nothing when the caption or node is null; the three overloads differ only in node
	 * type.
	 */
	private void printDebug(String header, Node node) {
		if (header != null && node != null) {
			System.out.println(MessageFormat.format(DEBUG_PATTERN, new Object[] {header, node == null ? null : node.getNodeName(), node}));
		}
	}

	private void printDebug(String header, nsIDOMNode node) {
		if (header != null && node != null) {
			System.out.println(MessageFormat.format(DEBUG_PATTERN, new Object[] {header, node.getNodeName(), node + "-->" + node.getNodeValue()}));
		}
	}

	private void printDebug(String header, IDOMNode node) {
		if (header != null && node != null) {
			System.out.println(MessageFormat.format(DEBUG_PATTERN, new Object[] {header, node == null ? null : node.getNodeName(), node}));
		}
	}

	/**
	 * The range end offset is a child index. With 3 children, offset 1 gives the start of child 1
	 * and offset 3 (past the end) gives the end of child 2; with no children the result is the
	 * start of the end tag region, just inside the element.
	 */
	protected int getSelectionEndForElement(nsIDOMRange theRange, IDOMNode theSourceEndContainer) {
		int endNodeOffset = theRange.getEndOffset();  
		NodeList childNodes = theSourceEndContainer.getChildNodes();
		int nodeCount = childNodes.getLength();
		IDOMNode endNode;
		
		if (nodeCount == 0) return theSourceEndContainer.getEndStructuredDocumentRegion().getStartOffset();
		
		if (endNodeOffset < nodeCount) {
			endNode = (IDOMNode) childNodes.item(endNodeOffset); 
			return endNode.getStartOffset();
		} else {
			endNode = (IDOMNode) childNodes.item(nodeCount - 1);
			return endNode.getEndOffset();
		}		 
	}

	/**
	 * Same child-index rule as the end variant, but an element without children gives the end
	 * offset of its start tag region.
	 */
	protected int getSelectionStartForElement(nsIDOMRange theRange, IDOMNode theSourceStartContainer) {
		int startNodeOffset = theRange.getStartOffset();  
		NodeList childNodes = theSourceStartContainer.getChildNodes();
		int nodeCount = childNodes.getLength();
		
		IDOMNode startNode;
		
		if (nodeCount == 0) return theSourceStartContainer.getStartStructuredDocumentRegion().getEndOffset();
		
		if (startNodeOffset < nodeCount) {
			startNode = (IDOMNode) childNodes.item(startNodeOffset); 
			return startNode.getStartOffset();
		} else {
			startNode = (IDOMNode) childNodes.item(nodeCount - 1);
			return startNode.getEndOffset();
		}		 
	}

	protected int getSelectionEndForText(
		nsIDOMRange theRange,
		IDOMNode sourceEndContainer) {
        IDOMText text = (IDOMText) sourceEndContainer;
		int start = theRange.getStartOffset();
        // start + length equals the range end offset. The design text up to there is escaped to
        // get the source length, e.g. "a&b" becomes "a&amp;b", so an end offset of 3 maps to the
        // node's start offset plus 7.
        int length = theRange.getEndOffset() - start;
        // the escaped text gives the length of the selected part in the source
        String string = text.substringData(0, start + length);
        string = StringEscapeUtils.escapeHtml(string);
		return sourceEndContainer.getStartOffset() + string.length();
	}

	protected int getSelectionStartForText(nsIDOMRange theRange, IDOMNode sourceStartContainer) {
        IDOMText text = (IDOMText) sourceStartContainer;
		int start = theRange.getStartOffset();
		// Offset 0 maps straight to the node start; otherwise "a&" escapes to "a&amp;", so a start
		// of 2 maps to the node's start offset plus 6.
		if (start == 0) return sourceStartContainer.getStartOffset();
        // the escaped text gives the length of the preceding part in the source
        String string = text.substringData(0, start);
        string = StringEscapeUtils.escapeHtml(string);
		return sourceStartContainer.getStartOffset() + string.length();
	}
	
	/**
	 * Mutable start/end holder over source nodes, with container/offset accessors like a DOM
	 * range; calculateSourceRangeStart and calculateSourceRangeEnd fill it for
	 * syncDesignForSourceSelection.
	 */
	static private class Range {
		private IDOMNode start;
		private int startOffset;
		private IDOMNode end;
		private int endOffset;

		public void setStart(IDOMNode start, int offset) {
			this.start = start;
			startOffset = offset;
		}

		public IDOMNode getStartContainer() {
			return start;
		}
		
		public int getStartOffset() {
			return startOffset;
		}
		
		public void setEnd(IDOMNode end, int offset) {
			this.end = end;
			endOffset = offset;
		}
		
		public IDOMNode getEndContainer() {
			return end;
		}
		
		public int getEndOffset() {
			return endOffset;
		}
		
	}
	
	/**
	 * Turns a source text selection into a design range: offsets become source node/offset pairs
	 * (clamped to the body when there is one), the nodes are mapped to design nodes with the
	 * offsets kept as they are, unmapped ends fall back to the design body, and the result becomes
	 * the Mozilla selection.
	 */
	public void syncDesignForSourceSelection(ITextSelection textSelection) {
		int documentStartOffset = textSelection.getOffset();
		int documentEndOffset = documentStartOffset + textSelection.getLength();
		IDOMModel model = getSrcEditSystem().getSourceModel();
		IDOMDocument sourceDocument = getSrcEditSystem().getSourceDocument();
		Range range = new Range();
		// The body is found by name and may be null, in which case no clamping or body fallback
		// happens.
		IDOMNode bodyNode = DOMUtil.findFirstNodeNamed(sourceDocument, "BODY");
		nsIDOMNode designStartContainer = null;
		nsIDOMNode designEndContainer = null;
		
		
		int designStartOffset = -1;
		int designEndOffset = -1;
		
		// The start must be computed first: for an empty selection the end calculation copies the
		// start.
		calculateSourceRangeStart(documentStartOffset, model, range, bodyNode);
		calculateSourceRangeEnd(documentEndOffset, model, range, bodyNode, textSelection);
	  
		designStartContainer = getDesignNodeForSourceNode(range.getStartContainer());
		designEndContainer = getDesignNodeForSourceNode(range.getEndContainer());
		
		designStartOffset = range.getStartOffset();
		designEndOffset = range.getEndOffset();
		
		if (bodyNode != null) {
			if (designStartContainer == null) {
				designStartContainer = getDesignNodeForSourceNode(bodyNode);
				designStartOffset = 0;
			}
			
			if (designEndContainer == null) {
				designEndContainer = getDesignNodeForSourceNode(bodyNode);
				// The end falls on the body's last child index: 4 design children give 3, an empty
				// body gives 0.
				designEndOffset = Math.max((int)designEndContainer.getChildNodes().getLength() - 1, 0);
			} 	
		}
		
		nsIDOMRange domRange = getDesignEditSystem().getMozillaEditor().createDOMRange();
		domRange.setStart(designStartContainer, designStartOffset);
		domRange.setEnd(designEndContainer, designEndOffset);

		// A selection the editor refuses is only logged, and only in selection debug mode.
		try {
			getDesignEditSystem().getMozillaEditor().setSelection(domRange, true);
		} catch (Exception ex) {
			if (WebDesigner3Plugin.DEBUG_SELECTION){
			 WebDesigner3Plugin.getDefault().log(IStatus.INFO,"",ex);
			}
		}
	}

	private void calculateSourceRangeEnd(int documentEndOffset, IDOMModel model, Range range, IDOMNode bodyNode,
			ITextSelection textSelection) {
		// A collapsed selection ends where it starts.
		if (textSelection.getLength() == 0) {
			range.setEnd(range.getStartContainer(), range.getStartOffset());
			return;
		}
		
		// No region at the end offset puts the end at the body's last child index.
		IndexedRegion endRegion = model.getIndexedRegion(documentEndOffset);
		if (endRegion == null && bodyNode != null) {
			range.setEnd(bodyNode, Math.max(bodyNode.getChildNodes().getLength() - 1, 0));
			return;
		} 

		IDOMNode endNode = (IDOMNode)endRegion;
		
		//
		//no need in any further calculations if we have found the body node itself
		//
		if (bodyNode != null) {
			if (endNode.equals(bodyNode)) {
				range.setEnd(bodyNode, Math.max(bodyNode.getChildNodes().getLength() - 1, 0));
				return;
			} else {
				// The sign returned by DOMUtil.comparePositions decides the clamp: negative puts
				// the end at the body's first child, positive at its last child index; zero falls
				// through to the detailed calculation.
				int position = DOMUtil.comparePositions(bodyNode, endNode);
				if (position < 0) {
					range.setEnd(bodyNode, 0);
					return;
				} else if (position > 0) {
					range.setEnd(bodyNode, Math.max(bodyNode.getChildNodes().getLength() - 1, 0));
					return;
				} 
			}
		}
		
		Set unselectableNodes = new HashSet();
		unselectableNodes.add("script"); unselectableNodes.add("style");
		// DOMUtil.getParentNodeNamed looks for a script or style node to use in place of endNode.
		IDOMNode unselectableNode = DOMUtil.getParentNodeNamed(endNode, unselectableNodes);
		
		
		/*
		 * the node should not be either "script" or "style" otherwise move one position on in the end
		 */
		if (unselectableNode != null) {
			IDOMNode parent = (IDOMNode)unselectableNode.getParentNode();
			// The end moves one child past that node, capped at the last index: script at index 1
			// of 4 children gives 2, at index 3 of 4 gives min(4, 3) = 3.
			range.setEnd(
					parent, 
					Math.min(
						DOMUtil.getChildNodeOffsetForParent(parent, unselectableNode) + 1,
						parent.getChildNodes().getLength() - 1
					)
			);
			return;
		}
		
		if (endNode instanceof IDOMText) {
			IDOMText text = (IDOMText)endNode;
			int remainingDifference = documentEndOffset - text.getStartOffset();
			int offset = 0;
			// Unlike the start calculation, an entity region counts once as soon as it is reached.
			// Regions "a", "&amp;", "bc" at 0 with end offset 3 give 1 then 2, so an end inside
			// the entity includes it.
			if (remainingDifference > 1) {
				IStructuredDocumentRegion region = text.getFirstStructuredDocumentRegion();
				while (remainingDifference > 0) {
					if (isSingleCharEntityRegion(region)) {
						offset++;
					} else {
						offset += Math.min(region.getLength(), remainingDifference);						
					}
					remainingDifference -= region.getLength();
					region = region.getNext();
				}
			} else {
				// A difference of 0 or 1 is used as the design offset directly, without walking
				// regions.
				offset = remainingDifference;
			}

			range.setEnd(
					text,
					offset
			);
		} else {
			// For non-text nodes the end goes one past the node: index 1 of 3 children gives 2,
			// the last of 3 stays at 2, and an only child gives 1.
			IDOMNode parentNode = (IDOMNode)endNode.getParentNode();
			int childrenCount = parentNode.getChildNodes().getLength();				
			int offset = DOMUtil.getChildNodeOffsetForParent(
					parentNode,
					endNode
			);
			if ((offset + 1) < childrenCount) {
				range.setEnd(parentNode, offset + 1);
			} else {
				if (offset == 0 && childrenCount == 1) {
					range.setEnd(parentNode, offset + 1);
				} else {
					range.setEnd(parentNode, offset);
				}
			}
		}
	}

	private void calculateSourceRangeStart(int documentStartOffset, IDOMModel model, Range range, IDOMNode bodyNode) {
		IndexedRegion startRegion = model.getIndexedRegion(documentStartOffset);
		// An offset with no region starts the range at the body's first child.
		if (startRegion == null && bodyNode != null) {
			range.setStart(bodyNode, 0);
			return;
		} 

		IDOMNode startNode = (IDOMNode)startRegion;
		
		//
		//no need in any further calculations if we have found the source body node itself
		//
		if (bodyNode != null) {
			if (startNode.equals(bodyNode)) {
				range.setStart(bodyNode, 0);
				return;
			} else {
				// A negative comparison result starts at the body's first child, a positive one at
				// its last child index.
				int position = DOMUtil.comparePositions(bodyNode, startNode);
				if (position < 0) {
					range.setStart(bodyNode, 0);
					return;
				} else if (position > 0){
					range.setStart(bodyNode, Math.max(bodyNode.getChildNodes().getLength() - 1, 0));
					return;
				}
			} 
		}
		
		Set unselectableNodes = new HashSet();
		unselectableNodes.add("script"); unselectableNodes.add("style");
		IDOMNode unselectableNode = DOMUtil.getParentNodeNamed(startNode, unselectableNodes);
		
		
		/*
		 * the node should not be either "script" or "style" otherwise the start is put before it
		 */
		if (unselectableNode != null) {
			// The start is placed at the script or style node's own index under its parent, i.e.
			// just before it.
			IDOMNode parent = (IDOMNode)unselectableNode.getParentNode();
			range.setStart(
					parent, 
					DOMUtil.getChildNodeOffsetForParent(parent, unselectableNode)
			);
			return;
		}
		
		if (startNode instanceof IDOMText) {
			IDOMText text = (IDOMText)startNode;
			int offset = 0;
			int remainingDifference = documentStartOffset - text.getStartOffset();
			// Entity and character references count as one design character, and only once the
			// offset lies past the whole reference. Other regions count character for character.
			// Example: regions "a", "&amp;", "bc" starting at 0 with offset 7 give 1, then 2, then
			// 3, which is the position between b and c in the design text "a&bc".
			if (remainingDifference > 1) {
				IStructuredDocumentRegion region = text.getFirstStructuredDocumentRegion();
				while (remainingDifference > 0) {
					if (isSingleCharEntityRegion(region)) {
						if (remainingDifference > region.getLength()) offset++;
					} else {
						offset += Math.min(region.getLength(), remainingDifference);
					}
					remainingDifference -= region.getLength();
					region = region.getNext();
				}
			} else {
				offset = remainingDifference;
			}
			
			range.setStart(
					text,
					offset
			);
		} else {
			// For element and other non-text nodes the start is the node's index under its parent,
			// just before the node.
			IDOMNode parentNode = (IDOMNode)startNode.getParentNode();
			parentNode = (IDOMNode)startNode.getParentNode();
			range.setStart(
					parentNode, 
					DOMUtil.getChildNodeOffsetForParent(parentNode, startNode)
			);
		}
	}

	/**
	 * Entity and character reference regions map to a single design character; the type names are
	 * compared as exact strings.
	 */
	private boolean isSingleCharEntityRegion(IStructuredDocumentRegion region) {
		String regionType = region.getType();
		
		if (regionType.equals("XML_ENTITY_REFERENCE") || regionType.equals("XML_CHAR_REFERENCE")) return true;
		
		return false;
		
	}
	
	/**
	 * Rebuilds all design children of one mapped source node from its current source children;
	 * throws DOMException when the source node has no design node.
	 */
	public void syncDesignForSourceStructureModification(Node theNode) throws DOMException{
		nsIDOMNode designNode = getDesignNodeForSourceNode(theNode);

		if (designNode == null) {
			throw new DOMException(theNode, null, 0);
		}
		
		// Old design children are removed before rebuilding so nothing is duplicated; the new
		// children are mapped afresh by buildDesignDOMChildren.
		DOMUtil.removeChildNodes(XPCOMUtil.getDOMNode(designNode));
		
		buildDesignDOMChildren(theNode, designNode);
		
	}

	/**
	 * Lookup is case-insensitive but names without an alias come back unchanged: "onClick" gives
	 * "alias_wd3_onclick", "href" stays "href".
	 */
	private String getDesignAttrFor(String theAttrName) {
		String aliasedAttrName = (String)aliasedDesignAttrs.get(theAttrName.toLowerCase());
		
		return aliasedAttrName == null ? theAttrName : aliasedAttrName;
	}
	
	/**
	 * Reverse lookup, also lower-cased first: "alias_wd3_onclick" gives "onclick", unaliased names
	 * are returned as given.
	 */
	private String getSourceAttrFor(String theAttrName) {
		String originalAttrName = (String)aliasedDesignAttrs.getKey(theAttrName.toLowerCase());
		
		return originalAttrName == null ? theAttrName : originalAttrName; 
	}
	
	public WebDesigner3 getWebDesigner() {
		return webDesigner;
	}
	
	/**
	 * Null when no web designer was supplied; most callers in this class dereference the result
	 * directly.
	 */
	public DesignEditSystem getDesignEditSystem() {
		if (webDesigner != null) {
			return webDesigner.getDesignEditSystem();		
		} else {
			return null;
		}
	}
	
	public SourceEditSystem getSrcEditSystem() {
		if (webDesigner != null) {
			return webDesigner.getSrcEditSystem();
		} else {
			return null;
		}
	}

	
	/**
	 * Adds the static binding class (when DOMCoordinatorUtils has one for the element), lets the
	 * binding manager attach to the design element and stores any selection help in
	 * wd3_selection_help.
	 */
	private void addDesignBehaviors(Element theSourceElement, nsIDOMElement theDesignElement) {
		String binding = DOMCoordinatorUtils.getStaticBindingForElement(theSourceElement, getWebDesigner());
		if (binding != null) {
			addStaticBindingForElement(theDesignElement, binding);
		}
		// attachBinding is called after the class already carries the static binding.
		getDesignEditSystem().getBindingManager().attachBinding(theDesignElement);
		String selectionHelp = DOMCoordinatorUtils.getSelectionHelp(theSourceElement, getWebDesigner());
		if (selectionHelp != null) {
			if (WebDesigner3Plugin.DEBUG_SELECTION) System.out.println("Setting need selection help=" + selectionHelp + " for " + theSourceElement.getTagName());
			theDesignElement.setAttribute("wd3_selection_help", selectionHelp);
		}
	}

	/**
	 * Replaces all source children of the node mapped to the design node with copies of its
	 * current design children; throws DOMException when the design node has no source node.
	 */
	public void syncSourceForDesignNodeRebuildChildren(nsIDOMNode theRebuildNode)
		throws DOMException {
		Node sourceNode = getSourceNodeForDesignNode(theRebuildNode);
		if (sourceNode == null) {
			throw new DOMException(null, theRebuildNode, 1);
		}
		//kill all the children of the source node
		DOMUtil.removeChildNodes(sourceNode);
		//get the children from the design node
		buildSourceDOMChildren(theRebuildNode, sourceNode);
	}
	
	/**
	 * With a common parent of all the given nodes, that parent's design subtree is rebuilt once
	 * from its source node; otherwise each node is rebuilt separately. Nodes without a source node
	 * are skipped.
	 */
	public void rebuildDesignNodesFromSource(nsIDOMNode [] theDesignNodes) {
		if (WebDesigner3Plugin.DEBUG_DOM) System.out.println("================Number of design nodes going to be rebuilt: " + theDesignNodes.length + "=================================");

		nsIDOMNode commonParent = DOMUtil.findCommonParentNode(theDesignNodes);
		
		if (commonParent == null) {
			//no common parent, so we have to handle the nodes one by one
			for (int i = 0; i < theDesignNodes.length; i++) {
				nsIDOMNode designNode = theDesignNodes[i];
				Node sourceNode = getSourceNodeForDesignNode(designNode);
				if (sourceNode != null) {
					if (WebDesigner3Plugin.DEBUG_DOM) System.out.println("Rebuilding DesignNode from Source: " + sourceNode.getNodeName());
					DOMUtil.removeChildNodes(designNode);
					buildDesignDOMChildren(sourceNode, designNode);
				}
			} 
		} else {
			Node sourceNode = getSourceNodeForDesignNode(commonParent);
			if (sourceNode != null) {
				if (WebDesigner3Plugin.DEBUG_DOM) System.out.println("Rebuilding DesignNode from Source: " + sourceNode.getNodeName());
				DOMUtil.removeChildNodes(commonParent);
				buildDesignDOMChildren(sourceNode, commonParent);
			}
		}
	}

	/**
	 * The design wd3_cdata keeps its data in a child comment, so the first child is removed and a
	 * comment with the new value added.
	 */
	public void syncDesignForSourceCDATAModification(CDATASection theModified, String theValue) throws DOMException {
		nsIDOMNode designNodeToBeModified = getDesignNodeForSourceNode(theModified);
		if (designNodeToBeModified != null){
			nsIDOMElement designCDATA = XPCOMUtil.getDOMElement(designNodeToBeModified);
			if (designCDATA != null) {
				if (designCDATA.getChildNodes().getLength() > 0) {
					designCDATA.removeChild(designCDATA.getFirstChild());
				}
				DOMCoordinatorUtils.addCommentWithData(designCDATA, theValue, designCDATA.getOwnerDocument());
			}
		}
	}

	/**
	 * Removes the counterpart of a removed source attribute from the design element. Removing
	 * class resets it to the static binding alone when one exists, aliased names are removed under
	 * their design name, and a name absent from the design element is looked for among the shadow
	 * pairs.
	 */
	public void syncDesignForSourceAttrRemoved(Element theElement, String theAttrName) throws DOMException {
		nsIDOMNode designNodeToBeModified = getDesignNodeForSourceNode(theElement);
		if (designNodeToBeModified == null) return;
		nsIDOMElement designElement = XPCOMUtil.getDOMElement(designNodeToBeModified);
		if (designElement != null && !shouldIgnoreDesignAttr(designElement, theAttrName, null)) {
			//before we delete whatever attribute, we should ask whether the attribute on question is in our list
			// of custom attributes that we want to exclude from displaying/passing to the design engine.
			//check if we have a static binding for the element and, if yes, reset its class to contain the binding only
			if ("class".equals(theAttrName)) {
				String staticBindingForElement = DOMCoordinatorUtils.getStaticBindingForElement(theElement, getWebDesigner());
				if (!Util.isNullOrEmpty(staticBindingForElement)) {
					designElement.setAttribute("class", staticBindingForElement);
				} else {
					designElement.removeAttribute(theAttrName);
				}
			} else {
				if (designElement.hasAttribute(getDesignAttrFor(theAttrName))) {
					designElement.removeAttribute(getDesignAttrFor(theAttrName));			
				} else {
					// probably a shadow attribute for the scriptlet
					nsIDOMNamedNodeMap attributes = designElement.getAttributes();
					if (attributes != null) {
						for (int i = 0; i < attributes.getLength(); i++) {
							String nodeName = attributes.item(i).getNodeName();
							if (DOMCoordinatorUtils.isShadowAttr(nodeName)) {
								String[] shadowedAttrNameValue = DOMCoordinatorUtils.getShadowedAttrNameValue(nodeName, designElement);
								// A shadow pair matches when its stored original name, element 0
								// of the returned pair, equals the removed attribute name.
								if (theAttrName.equals(shadowedAttrNameValue[0])) {
									designElement.removeAttribute(nodeName);
								}
							}
						}
					}
				}
			}
		}
		// Runs after every removal so wd3_renderedURL and the shadow src/href match the remaining
		// attributes.
		setCustomAttributesIfNeeded(theElement, designElement);
	}
	
	
}
