/*
 * Embeds a Mozilla browser as an editable HTML design surface and passes what happens in it on to
 * design editor listeners. setEditable(true) attaches DOM and selection listeners to the content
 * document, makes the window editable, and records the nodes that editor setup touches. It then
 * configures the HTML editor and registers an EditorDOMMutationAdapter built on this object;
 * setEditable(false) tears this down and drops the cached editor interfaces. Attribute, key,
 * click, mousedown and drop events come in through handleEvent, while selection changes are
 * debounced on a timer thread and delivered on the UI thread. Editing commands go through the
 * Mozilla command manager against the content window, and loadURL runs a nested SWT event loop
 * until a page finishes loading or a time limit passes.
 */
package com.privavik.eclipse.webdesigner3.design;

import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.action.MozillaEditorActionGroup;
import com.privavik.eclipse.webdesigner3.util.DOMUtil;
import com.privavik.eclipse.webdesigner3.util.WebDesigner3Util;
import com.privavik.eclipse.webdesigner3.util.XPCOMUtil;
import com.privavik.javascript.debug.mozilla.ImprovedMozillaBrowser;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jdt.internal.ui.actions.CompositeActionGroup;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.XPCOMException;
import org.mozilla.xpcom.nsICommandManager;
import org.mozilla.xpcom.nsICommandParams;
import org.mozilla.xpcom.nsIDOMDocument;
import org.mozilla.xpcom.nsIDOMDocumentRange;
import org.mozilla.xpcom.nsIDOMElement;
import org.mozilla.xpcom.nsIDOMEvent;
import org.mozilla.xpcom.nsIDOMEventListener;
import org.mozilla.xpcom.nsIDOMEventTarget;
import org.mozilla.xpcom.nsIDOMHTMLElement;
import org.mozilla.xpcom.nsIDOMHTMLLinkElement;
import org.mozilla.xpcom.nsIDOMKeyEvent;
import org.mozilla.xpcom.nsIDOMMouseEvent;
import org.mozilla.xpcom.nsIDOMMutationEvent;
import org.mozilla.xpcom.nsIDOMNSEvent;
import org.mozilla.xpcom.nsIDOMNSHTMLElement;
import org.mozilla.xpcom.nsIDOMNode;
import org.mozilla.xpcom.nsIDOMNodeList;
import org.mozilla.xpcom.nsIDOMRange;
import org.mozilla.xpcom.nsIDOMWindow;
import org.mozilla.xpcom.nsIEditingSession;
import org.mozilla.xpcom.nsIEditor;
import org.mozilla.xpcom.nsIEditorStyleSheets;
import org.mozilla.xpcom.nsIEventQueueService;
import org.mozilla.xpcom.nsIHTMLEditor;
import org.mozilla.xpcom.nsIHTMLInlineTableEditor;
import org.mozilla.xpcom.nsIHTMLObjectResizer;
import org.mozilla.xpcom.nsISelection;
import org.mozilla.xpcom.nsISelectionListener;
import org.mozilla.xpcom.nsISelectionPrivate;
import org.mozilla.xpcom.nsIServiceManager;
import org.mozilla.xpcom.nsISupports;
import org.mozilla.xpcom.nsITableEditor;
import org.mozilla.xpcom.nsIWebBrowserFocus;
import org.mozilla.xpcom.nsIWebBrowserSetup;

/**
 * Acts as DOM event listener and selection listener for its own content document, and as the
 * mutation delegate given to the editor adapter, so each callback path ends here and is fanned out
 * to editorListeners.
 */
public class MozillaEditor extends ImprovedMozillaBrowser implements nsIDOMEventListener, nsISelectionListener, IEditorDOMMutationDelegate {
	/**
	 * Holds IDesignEditorListener objects in a HashSet, so a listener added twice is notified once
	 * and notification order is not fixed; addEditorListener rejects null.
	 */
	private Set editorListeners = new HashSet();
	/**
	 * Told about each click after handleMouseClick has run, with this editor as the argument.
	 */
	private Set clickListeners = new HashSet();
	/**
	 * Starts empty and is replaced by a copied array on each add or remove.
	 */
	KeyListener[] keyListeners = new KeyListener[0];
	/**
	 * Passed to makeWindowEditable when editing is enabled; the one-argument constructor uses
	 * HTML_TYPE.
	 */
	private String editorType = null;
	/**
	 * Created on the first selection change while editable and cancelled in dispose.
	 */
	private java.util.Timer selectionTimer;
	private SelectionTimerTask selectionTimerTask;
	/**
	 * Cached XPCOM interfaces filled lazily by their getters; setEditable(false) resets the first
	 * three so the next enable queries the new editor, while commandManager is a service and stays
	 * cached.
	 */
	private nsIHTMLEditor htmlEditor = null;
	private nsIEditor editor = null;
	private nsIHTMLObjectResizer objectResizer = null;
	private nsICommandManager commandManager = null;
	/**
	 * While false, SelectionTimerTask drops incoming selection changes; DOM events are still
	 * handled.
	 */
	private boolean eventPropogationEnabled = true;
	private CompositeActionGroup actionGroup;
	/**
	 * Set at the end of setEditable; it gates selection notifications, attribute events and click
	 * handling.
	 */
	private boolean editorEnabled = false;
	/**
	 * True only while setupEditorOnWindow runs, so handleEvent can record the nodes that setup
	 * changes.
	 */
	private boolean editorSetupInProgress = false;
	public static final String HTML_TYPE = "html"; //$NON-NLS-1$
	public static final String HTML_SIMPLE_TYPE = "htmlsimple"; //$NON-NLS-1$
	public static final String TEXT_TYPE = "text"; //$NON-NLS-1$
	public static final String TEXT_SIMPLE_TYPE = "textsimple"; //$NON-NLS-1$
	/**
	 * Period in milliseconds of the selection timer; a change is delivered on the second tick
	 * after the last change, so roughly 150 to 300 ms later.
	 */
	public static final long SELECTION_TIMEOUT = 150l;
	//DOM Level 2 mutation event strings
	private static final String DOM_NODE_INSERTED_EVENT = "DOMNodeInserted"; //$NON-NLS-1$
	private static final String DOM_NODE_REMOVED_EVENT = "DOMNodeRemoved"; //$NON-NLS-1$
	private static final String DOM_CHAR_DATA_MODIFIED_EVENT = "DOMCharacterDataModified"; //$NON-NLS-1$
	private static final String DOM_ATTR_MODIFIED_EVENT = "DOMAttrModified"; //$NON-NLS-1$
	private static final String KEYPRESS = "keypress"; //$NON-NLS-1$
	private static final String CLICK = "click"; //$NON-NLS-1$
	private static final String MOUSEDOWN = "mousedown"; //$NON-NLS-1$
	private static final String DRAGDROP = "dragdrop"; //$NON-NLS-1$
	/**
	 * Maps each registered event name to its listener so unregisterDOMListeners can remove them;
	 * null until registerDOMListeners first runs.
	 */
	private HashMap listenerMap;
	/**
	 * Nodes touched while the editor was being set up; a new list is made on each enable, and it
	 * is null before the first one.
	 */
	LinkedList modifiedNodesDuringSetup = null;
	private EditActionAdapter editActionListener;
	/**
	 * Description of the outermost running edit action; it is kept across nested starts and
	 * cleared when an action finishes.
	 */
	private String editActionDescription = null;
	/**
	 * True between editActionStarted and editActionFinished.
	 */
	private boolean editActionRunning = false;

	public MozillaEditor(Composite theParent) {
		this(theParent, HTML_TYPE);
	}

	/**
	 * Any type string is accepted here; it only takes effect when setEditable(true) passes it to
	 * makeWindowEditable.
	 */
	public MozillaEditor(Composite theParent, String theEditorType) {
		super(theParent, SWT.EMBEDDED);
		editorType = theEditorType;
		actionGroup = new MozillaEditorActionGroup(this);
	}

	public void addEditorListener(IDesignEditorListener theListener) {
		if (theListener == null)
			return;
		editorListeners.add(theListener);
	}

	public void removeDesignEditorListener(IDesignEditorListener theListener) {
		if (theListener == null)
			return;
		editorListeners.remove(theListener);
	}

	/**
	 * Registers this object for the four mutation events plus keypress, mousedown, click and
	 * dragdrop, and records each name in listenerMap. Character data, mousedown, click and
	 * dragdrop use the capture phase, so this editor sees them before handlers on the target
	 * element. Needs a loaded content document, since each call goes through its window.
	 */
	protected void registerDOMListeners() {
		nsIDOMEventTarget docDOMEventTarget = XPCOMUtil.getDocumentEventTarget(getDOMDocument());
		listenerMap = new HashMap();
		docDOMEventTarget.addEventListener(DOM_NODE_INSERTED_EVENT, this, false);
		listenerMap.put(DOM_NODE_INSERTED_EVENT, this);
		docDOMEventTarget.addEventListener(DOM_NODE_REMOVED_EVENT, this, false);
		listenerMap.put(DOM_NODE_REMOVED_EVENT, this);
		docDOMEventTarget.addEventListener(DOM_CHAR_DATA_MODIFIED_EVENT, this, true);
		listenerMap.put(DOM_CHAR_DATA_MODIFIED_EVENT, this);
		docDOMEventTarget.addEventListener(DOM_ATTR_MODIFIED_EVENT, this, false);
		listenerMap.put(DOM_ATTR_MODIFIED_EVENT, this);
		// The selection listener is not recorded in listenerMap; unregisterDOMListeners removes it
		// separately.
		nsISelection selection = getSelection();
		nsISelectionPrivate selectionPrivate = XPCOMUtil.getSelectionPrivate(selection);
		selectionPrivate.addSelectionListener(this);
		docDOMEventTarget.addEventListener(KEYPRESS, this, false);
		listenerMap.put(KEYPRESS, this);
		docDOMEventTarget.addEventListener(MOUSEDOWN, this, true);
		listenerMap.put(MOUSEDOWN, this);
		docDOMEventTarget.addEventListener(CLICK, this, true);
		listenerMap.put(CLICK, this);
		docDOMEventTarget.addEventListener(DRAGDROP, this, true);
		listenerMap.put(DRAGDROP, this);
	}

	/**
	 * Read from the current content window on each call, so it follows page loads.
	 */
	public nsISelection getSelection() {
		return getWebBrowser().getContentDOMWindow().getSelection();
	}

	public void addClickListener(IClickListener listener) {
		clickListeners.add(listener);
	}

	public void removeClickListener(IClickListener listener) {
		clickListeners.remove(listener);
	}

	/**
	 * Reached through the delegate method editorDOMNodeInserted, not through handleEvent. After
	 * filtering, a text node placed directly in a p triggers a redisplay before listeners are
	 * told; an exception from one listener is logged so the remaining listeners still run.
	 */
	protected void handleDOMNodeInsertedEvent(DOMNodeInsertedEvent theInsertionEvent) {
		nsIDOMNode insertedDesignNode = theInsertionEvent.getInsertedNode();
		nsIDOMNode parentDesignNode = theInsertionEvent.getParentNode();
		if (!shouldHandleDOMNodeInsertedEvent(insertedDesignNode, parentDesignNode)) {
			return;
		}		
		if (WebDesigner3Plugin.DEBUG_EVENTS) {
			System.out.println(new StringBuffer("DOMNodeInserted: ").append(insertedDesignNode.getNodeName()).append(" into parent ").append(parentDesignNode.getNodeName())); //$NON-NLS-1$ //$NON-NLS-2$
		} 
      	//if a text node is inserted into a paragraph then redisplay the paragraph's parent
        if ("#text".equals(insertedDesignNode.getNodeName()) && "p".equalsIgnoreCase(insertedDesignNode.getParentNode().getNodeName())) {	//$NON-NLS-1$ //$NON-NLS-2$
			if (WebDesigner3Plugin.DEBUG_DOM)
				System.out.println(new StringBuffer("\nRedisplaying DOM Node: node=").append(insertedDesignNode.getNodeName())); //$NON-NLS-1$
        	// Redisplays the grandparent taken from the event's parent node; for example, text
        	// inserted into a p inside a div redisplays the div.
        	WebDesigner3Util.redisplayDOMNode(parentDesignNode.getParentNode());
        }
		Iterator i = editorListeners.iterator();
		while (i.hasNext()) {
			IDesignEditorListener listener = (IDesignEditorListener) i.next();
			try {
				listener.editorNodeInserted(theInsertionEvent);
			} catch (Exception ex) {
				WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Drops events with no node or parent, insertions of the body itself, and insertions into
	 * elements the HTML editor reports as anonymous, such as generated resizer content.
	 */
	private boolean shouldHandleDOMNodeInsertedEvent(nsIDOMNode insertedDesignNode, nsIDOMNode parentDesignNode) {
		if (insertedDesignNode == null) {
			return false;
		}
		if (parentDesignNode == null) {
			return false;
		}
		if (insertedDesignNode.getNodeName().equalsIgnoreCase("body")) { //$NON-NLS-1$
			return false;
		}
		if (getHTMLEditor().isAnonymousElement(XPCOMUtil.getDOMElement(parentDesignNode))) {
			return false;
		}
		return true;
	}

	/**
	 * Filtering follows the same rules as insertion; the debug output uses the event's related
	 * node as the parent name.
	 */
	protected void handleDOMNodeRemovedEvent(DOMNodeRemovedEvent theEvent) {
		if (!shouldHandleDOMNodeRemovedEvent(theEvent)) {
			return;
		}

		if (WebDesigner3Plugin.DEBUG_EVENTS) {
			nsIDOMNode node = theEvent.getRemovedNode();
			System.out.println(new StringBuffer("DOMNodeRemoved: ").append(node.getNodeName()).append("(").append(node.getNodeValue()).append(")").append(" from parent ").append(theEvent.getRelatedNode().getNodeName())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Iterator i = editorListeners.iterator();
		while (i.hasNext()) {
			IDesignEditorListener listener = (IDesignEditorListener) i.next();
			try {
				listener.editorNodeRemoved(theEvent);
			} catch (Exception ex) {
				WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
			}
		}
	}

	private boolean shouldHandleDOMNodeRemovedEvent(DOMNodeRemovedEvent theTheEvent) {
		nsIDOMNode removedDesignNode = theTheEvent.getRemovedNode();
		nsIDOMNode parentDesignNode = theTheEvent.getParentNode();
		if (removedDesignNode == null) {
			return false;
		}
		if (parentDesignNode == null) {
			return false;
		}
		if (removedDesignNode.getNodeName().equalsIgnoreCase("body")) { //$NON-NLS-1$
			return false;
		}
		if (getHTMLEditor().isAnonymousElement(XPCOMUtil.getDOMElement(parentDesignNode))) {
			return false;
		}
		return true;
	}

	/**
	 * Text changes go to every listener without filtering.
	 */
	protected void handleDOMCharacterDataModifiedEvent(DOMTextChangedEvent theEvent) {
		Iterator i = editorListeners.iterator();
		while (i.hasNext()) {
			IDesignEditorListener listener = (IDesignEditorListener) i.next();
			try {
				listener.editorCharacterDataModified(theEvent);
			} catch (Exception ex) {
				WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Only called from handleEvent while editable; filtering is done in shouldIgnoreAttrChange.
	 */
	protected void handleDOMAttrModifiedEvent(nsIDOMMutationEvent theEvent) {
		//ignore attribute changes that listeners are not interested in
		if (shouldIgnoreAttrChange(theEvent)) {
			return;
		}
		Iterator i = editorListeners.iterator();
		while (i.hasNext()) {
			IDesignEditorListener listener = (IDesignEditorListener) i.next();

			try {
				listener.editorAttrModified(theEvent);
			} catch (Exception ex) {
				WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Runs on the UI thread through SelectionTimerTask's syncExec. Before listeners are notified,
	 * a failure in the select check below is swallowed so notification still happens.
	 */
	protected void handleSelectionChanged(nsIDOMDocument theDocument, nsISelection theSelection, short theReason) {
		//if a single html:select element is selected then also
		//display resizers around the anonymous dropdown arrow
		if (theSelection.getRangeCount() > 0) {
			try {
				nsIDOMRange range = theSelection.getRangeAt(0);
				if (range.getStartContainer().getNodeType() == 1) {
					if (range.getStartContainer().equals(range.getEndContainer())) {
						// Requires the range to cover exactly one child of a single container; for
						// example, start offset 2 and end offset 3 selects child 2. If that
						// child's first anonymous node is an html:select, resizers are shown on
						// that anonymous node.
						if (range.getEndOffset() - range.getStartOffset() == 1) {
							nsIDOMElement targetElement = XPCOMUtil.getDOMElement(range.getStartContainer().getChildNodes().item(range.getStartOffset()));
							nsIDOMNodeList anonnodes = XPCOMUtil.getDOMDocumentXBL(getDocument()).getAnonymousNodes(targetElement);
							if (anonnodes != null && anonnodes.getLength() > 0 && anonnodes.item(0l).getNodeName().equalsIgnoreCase("html:select")) //$NON-NLS-1$
								showResizersForElement(XPCOMUtil.getDOMElement(anonnodes.item(0l)));
						}
					}
				}
			} catch (Exception e) { }
		}
		Iterator i = editorListeners.iterator();
		while (i.hasNext()) {
			IDesignEditorListener listener = (IDesignEditorListener) i.next();
			try {
				listener.editorSelectionChanged(theDocument, theSelection, theReason);
			} catch (Exception ex) {
				WebDesigner3Plugin.getDefault().log(ex.getMessage() != null ? ex.getMessage() : "", ex); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Returns true, dropping the change, for an anonymous original target, a body target,
	 * attribute names starting with _moz, elements DOMUtil.isHtmlElement accepts, anonymous
	 * targets and XUL elements. The tests run in that order and the first match decides; for
	 * example, a class change on body returns at the body test.
	 */
	private boolean shouldIgnoreAttrChange(nsIDOMMutationEvent theEvent) {
		//Ignore events whose original target is an anonymous element, such as the
		//generated content of the object resizers
		nsIDOMNSEvent nsEvent = XPCOMUtil.getDOMNSEvent(theEvent);
		nsIDOMNode originalTarget = XPCOMUtil.getDOMNode(nsEvent.getOriginalTarget());
		if (originalTarget != null) {
			if (DOMUtil.isElement(originalTarget)) {
				if (getHTMLEditor().isAnonymousElement(XPCOMUtil.getDOMElement(originalTarget))) {
					return true;
				}
			}
		}
		nsIDOMElement targetElement = XPCOMUtil.getDOMElement(XPCOMUtil.getTargetNode(theEvent));
		String attrName = theEvent.getAttrName(); 
		//ignore changes on the body node
		if (targetElement.getTagName().equalsIgnoreCase("body")) { //$NON-NLS-1$
			return true;
		}
		//ignore attributes where name starts with _moz
		if (attrName.startsWith("_moz")) { //$NON-NLS-1$
			return true;
		}
		//ignore attribute changes to html elements
	 	if (DOMUtil.isHtmlElement(targetElement)) {
			return true;
		}
	 	//ignore attribute changes to anonymous elements
		if (getHTMLEditor().isAnonymousElement(targetElement)) {
			return true;
		}
		//ignore attribute changes to all XUL elements
		if (XPCOMUtil.isXULElement(targetElement)) {
			return true;
		}
		return false;
	}

	/**
	 * Removes each recorded listener for both the capture and the bubble phase, because
	 * listenerMap does not store which phase was used; under DOM rules, removing an unregistered
	 * combination has no effect. The selection listener is removed even when listenerMap is null.
	 */
	protected void unregisterDOMListeners() {
		if (listenerMap != null) {
			nsIDOMEventTarget docEventTarget = XPCOMUtil.getDocumentEventTarget(getDOMDocument());
			Set set = listenerMap.keySet();
			for (Iterator i = set.iterator(); i.hasNext();) {
				String event = (String) i.next();
				Object object = listenerMap.get(event);
				if (object instanceof nsIDOMEventListener) {
					nsIDOMEventListener listener = (nsIDOMEventListener) object;
					docEventTarget.removeEventListener(event, listener, false);
					docEventTarget.removeEventListener(event, listener, true);
				}
			}
			listenerMap.clear();
		}
		nsISelectionPrivate selectionPrivate = XPCOMUtil.getSelectionPrivate(getSelection());
		selectionPrivate.removeSelectionListener(this);
	}

	public nsIDOMDocument getDOMDocument() {
		return getWebBrowser().getContentDOMWindow().getDocument();
	}

	/**
	 * super.dispose runs first; cancelling the timer then stops later ticks from queueing syncExec
	 * calls.
	 */
	public void dispose() {
		super.dispose();
		//dispose of the selection timer which may be running
		if(this.selectionTimer!=null) {
			this.selectionTimer.cancel();
			this.selectionTimer = null;
		}
	}

	public String getEditorType() {
		return editorType;
	}

	/**
	 * Derived from getEditor on first use and cached until setEditable(false) clears it.
	 */
	protected nsIHTMLEditor getHTMLEditor() {
		if (htmlEditor == null) htmlEditor = XPCOMUtil.getHTMLEditor(getEditor());
		return htmlEditor;
	}

	/**
	 * Queried from the HTML editor by interface ID on each call and not cached.
	 */
	public nsITableEditor getTableEditor() {
		return (nsITableEditor) getHTMLEditor().queryInterface("{4805e684-49b9-11d3-9ce4-ed60bd6cb5bc}"); //$NON-NLS-1$
	}

	private nsIHTMLInlineTableEditor getInlineTableEditor() {
		return (nsIHTMLInlineTableEditor) getHTMLEditor().queryInterface("{eda2e65c-a758-451f-9b05-77cb8de74ed2}"); //$NON-NLS-1$
	}

	protected nsIEditingSession getEditingSession() {
		return XPCOMUtil.getEditingSession(getWebBrowser());
	}

	/**
	 * Looked up from the editing session for the current content window once, then cached until
	 * setEditable(false).
	 */
	protected nsIEditor getEditor() {
		if (editor == null) {
			nsIDOMWindow domWindow = getWebBrowser().getContentDOMWindow();
			editor = getEditingSession().getEditorForWindow(domWindow);
		}
		return editor;
	}
	/**
	 * Makes the content window editable and sets up the editor and its listeners,
	 * or tears the editor down again.
	 */
	public void setEditable(boolean theEditableBool) {

		// Order matters here. Listeners are attached before makeWindowEditable and
		// setupEditorOnWindow so that setup mutations reach handleEvent. editorSetupInProgress
		// wraps only setupEditorOnWindow, so only its changes go into the new list.
		if (theEditableBool) {
			registerDOMListeners();
			nsIEditingSession session = getEditingSession();
			nsIDOMWindow domWindow = getWebBrowser().getContentDOMWindow();
			session.makeWindowEditable(domWindow, getEditorType(), true);
			modifiedNodesDuringSetup = new LinkedList();
			//track the nodes modified while the editor is being set up
			editorSetupInProgress = true;
			// If this call throws, nothing below runs: editorSetupInProgress stays true and
			// editorEnabled keeps its old value.
			session.setupEditorOnWindow(domWindow);
			editorSetupInProgress = false;
			//disable CSS editing
			getHTMLEditor().setIsCSSEnabled(false);
			//a return inside a paragraph creates a new paragraph
			getHTMLEditor().setReturnInParagraphCreatesNewParagraph(true);
			//enable inline table editing
			getInlineTableEditor().setInlineTableEditingEnabled(true);
			//enable object resizing
			getHTMLObjectResizer().setObjectResizingEnabled(true);
			// Built with this object as its IEditorDOMMutationDelegate and registered on the same
			// basic editor both as edit action listener and as editor observer.
			editActionListener = new EditorDOMMutationAdapter(this);
			//listen to the higher level editor actions and editor changes
			getBasicEditor().addEditActionListener(editActionListener);
			getBasicEditor().addEditorObserver(editActionListener);
			//allow JavaScript, disallow plugins
			nsIWebBrowserSetup webBrowserSetup = getWebBrowserSetup();
			webBrowserSetup.setProperty(2l, 1l);
			webBrowserSetup.setProperty(1l, 0l);
		} else {
			// Teardown happens while the DOM listeners are still attached; afterwards the cached
			// interfaces are dropped so the next enable queries a fresh editor.
			nsIEditingSession session = getEditingSession();
			nsIDOMWindow domWindow = getWebBrowser().getContentDOMWindow();
			session.tearDownEditorOnWindow(domWindow);
			unregisterDOMListeners();
			objectResizer = null;
			htmlEditor = null;
			editor = null;
			editActionListener = null;
		}
		// Set last, so during setup isEditable still reports the old state, and attribute and
		// click handlers ignore events raised by setup.
		editorEnabled = theEditableBool;
	}

	/**
	 * Queried from the web browser by interface ID on each call.
	 */
	private nsIWebBrowserSetup getWebBrowserSetup() {
		return (nsIWebBrowserSetup) getWebBrowser().queryInterface("{f15398a0-8018-11d3-af70-00a024ffc08c}"); //$NON-NLS-1$
	}

	public boolean isEditable() {
		try {
			return editorEnabled;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Fetched once from the XPCOM service manager by contract ID and interface ID, then kept
	 * across enable and disable.
	 */
	protected nsICommandManager getCommandManager() {
		if (commandManager == null) {
			nsIServiceManager service = Mozilla.getInstance().getServiceManager();
			commandManager = (nsICommandManager) service.getServiceByContractID("@mozilla.org/embedcomp/command-manager;1", "{080d2001-f91e-11d4-a73c-f9242928207c}"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return commandManager;
	}

	public void doCommand(String theCommand) {
		doCommand(theCommand, null, false);
	}

	/**
	 * Runs the command only when the manager reports it both supported and enabled for the content
	 * window; otherwise it logs and returns without throwing. A non-null parameter is stored under
	 * state_attribute, as a wide string when unicode is true and as a C string otherwise.
	 */
	public void doCommand(String theCommand, String theParameter, boolean unicode) {
		nsICommandManager commandManager = getCommandManager();
		nsIDOMWindow domWindow = getWebBrowser().getContentDOMWindow();

		if (commandManager.isCommandSupported(theCommand, domWindow)) {
			if (commandManager.isCommandEnabled(theCommand, domWindow)) {
				nsICommandParams commandParams = XPCOMUtil.createCommandParams();
				if (theParameter != null) {
					if (unicode)
						commandParams.setStringValue("state_attribute", theParameter); //$NON-NLS-1$
					else
						commandParams.setCStringValue("state_attribute", theParameter); //$NON-NLS-1$
				}
				commandManager.doCommand(theCommand, commandParams, domWindow);
			} else {
				WebDesigner3Plugin.getDefault().log(new StringBuffer("Command ").append(theCommand).append(" is not enabled for current selection.").toString(), null); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else {
			WebDesigner3Plugin.getDefault().log(new StringBuffer("Command ").append(theCommand).append(" is not supported for current selection.").toString(), null); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public boolean isCommandEnabled(String theCommand) {
		nsICommandManager commandManager = getCommandManager();
		nsIDOMWindow domWindow = getWebBrowser().getContentDOMWindow();
		if (commandManager.isCommandSupported(theCommand, domWindow)) {
			if (commandManager.isCommandEnabled(theCommand, domWindow)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fills fresh params from the command's state and reads one boolean key. Only a failure to
	 * read that key is caught, logged and reported as false.
	 */
	public boolean hasCommandState(String theCommand, String theCommandState) {
		nsICommandManager commandManager = getCommandManager();
		nsIDOMWindow domWindow = getWebBrowser().getContentDOMWindow();
		nsICommandParams params = XPCOMUtil.createCommandParams();
		commandManager.getCommandState(theCommand, domWindow, params);
		try {
			return params.getBooleanValue(theCommandState);
		} catch (XPCOMException e) {
			WebDesigner3Plugin.getDefault().log(new StringBuffer("Could not get command state: ").append(theCommand).append(" ").append(theCommandState).toString(), null); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
	}

	/**
	 * Reads state_attribute, the same key doCommand writes its parameter to.
	 */
	public String getCommandState(String theCommand) {
		return getCommandState(theCommand, "state_attribute"); //$NON-NLS-1$
	}

	/**
	 * Returns an empty string when the state query itself fails; the read of the key that follows
	 * is not guarded.
	 */
	public String getCommandState(String theCommand, String theParameter) {
		nsICommandManager commandManager = getCommandManager();
		nsIDOMWindow domWindow = getWebBrowser().getContentDOMWindow();
		nsICommandParams params = XPCOMUtil.createCommandParams();
		try {
			commandManager.getCommandState(theCommand, domWindow, params);
		} catch (Exception e) {
			return ""; //$NON-NLS-1$
		}
		return params.getCStringValue(theParameter);
	}

	public void insertHtmlAtSelection(String theHtml) {
		getHTMLEditor().insertHTML(theHtml);
	}

	public boolean isSelectionCollapsed() {
		return getSelection().getIsCollapsed();
	}

	/**
	 * Does nothing for a collapsed selection. The new a element only gets attributes whose values
	 * are neither null nor empty, and the HTML editor wraps the selected content in it.
	 */
	public void insertLinkAroundSelection(String theHref, String target, String title) {
		if (!getSelection().getIsCollapsed()) {
			nsIDOMElement a = getDOMDocument().createElement("a"); //$NON-NLS-1$
			if (!Util.isNullOrEmpty(theHref))
				a.setAttribute("href", theHref); //$NON-NLS-1$
			if (!Util.isNullOrEmpty(target))
				a.setAttribute("target", target); //$NON-NLS-1$
			if (!Util.isNullOrEmpty(title))
				a.setAttribute("title", title); //$NON-NLS-1$
			getHTMLEditor().insertLinkAroundSelection(a);
		}
	}

	/**
	 * With a selection, the content is first wrapped in a link with a marker href. The first a
	 * element in the document that carries the marker then has its href swapped for the anchor
	 * name. With a collapsed selection, an empty named anchor is inserted as HTML at the caret,
	 * with the name spliced into the markup as given.
	 */
	public void insertAnchorForSelection(String theAnchorName) {
		if (!getSelection().getIsCollapsed()) {
			nsIDOMElement a = getDOMDocument().createElement("a"); //$NON-NLS-1$
			a.setAttribute("href", "__me_temp__"); //$NON-NLS-1$ //$NON-NLS-2$
			getHTMLEditor().insertLinkAroundSelection(a);
			// The new link is found again in the document by its marker rather than through the
			// local element a.
			nsIDOMNodeList links = getDocument().getElementsByTagName("a"); //$NON-NLS-1$
			for (int i = 0; i < links.getLength(); i++) {
				nsIDOMElement link = XPCOMUtil.getDOMElement(links.item(i));
				if ("__me_temp__".equals(link.getAttribute("href"))) { //$NON-NLS-1$ //$NON-NLS-2$
					link.removeAttribute("href"); //$NON-NLS-1$
					link.setAttribute("name", theAnchorName); //$NON-NLS-1$
					break;
				}
			}
		} else {
			getHTMLEditor().insertHTML(new StringBuffer("<a name=\"").append(theAnchorName).append("\"></a>").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Public accessors for the lazily cached protected getters.
	 */
	public nsIHTMLEditor getHtmlEditor() {
		return getHTMLEditor();
	}

	public nsIEditor getBasicEditor() {
		return getEditor();
	}
	/*
	 * Records the nodes modified by DOM mutation events while the editor is being set up
	 * and dispatches key, mouse, drop and attribute change events.
	 * 
	 * @see org.mozilla.xpcom.nsIDOMEventListener#handleEvent(org.mozilla.xpcom.nsIDOMEvent)
	 */
	public void handleEvent(nsIDOMEvent theEvent) {
		// Handles every event type registered in registerDOMListeners.
		String type = theEvent.getType();
		//remember the nodes modified during the editor setup
		//(nsIEditingSession.setupEditorOnWindow())
		if (editorSetupInProgress && type.startsWith("DOM")) { //$NON-NLS-1$
			// During setup, insertions and removals record the event's related node, which is the
			// parent under DOM mutation event rules, and text changes record the parent of the
			// changed node; attribute events record nothing. A linear contains check skips nodes
			// already in the list.
			nsIDOMMutationEvent event = XPCOMUtil.getIDOMMutationEvent(theEvent);
			nsIDOMNode modifiedNode = null;
			if (DOM_NODE_INSERTED_EVENT.equals(type) || DOM_NODE_REMOVED_EVENT.equals(type)) {
				modifiedNode = event.getRelatedNode();
			} else if (DOM_CHAR_DATA_MODIFIED_EVENT.equals(type)) {
				modifiedNode = XPCOMUtil.getDOMNode(theEvent.getTarget()).getParentNode();
			}
			if(modifiedNode != null && !modifiedNodesDuringSetup.contains(modifiedNode)) {
				if (WebDesigner3Plugin.DEBUG_EVENTS) {
					System.out.println(new StringBuffer("XXXXXXXXXXXXXXXX Node Modified by editor init: ").append(type).append(" ").append(modifiedNode.getNodeName())); //$NON-NLS-1$ //$NON-NLS-2$
				}
				modifiedNodesDuringSetup.add(modifiedNode);
			}
		}
		if (WebDesigner3Plugin.DEBUG_EVENTS) {
			System.out.println(new StringBuffer("Event recieved: ").append(type)); //$NON-NLS-1$
			if (type.startsWith("DOM") && !isEditable()) { //$NON-NLS-1$
				DOMMutationEvent event = XPCOMUtil.getDOMMutationEvent(theEvent);
				if (DOM_CHAR_DATA_MODIFIED_EVENT.equals(type)) {
					System.out.println(new StringBuffer("---------->DISCARDED EVENT: ").append(" type: ").append(type).append(" previous-->").append(event.getPrevValue()).append("<-- new -->").append(event.getNewValue()).append("<--")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				} else {
					System.out.println(new StringBuffer("---------->DISCARDED EVENT: ").append(" type: ").append(type).append(" target: ").append(event.getTargetNode().getNodeName())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
		}
		// An exception from any handler below is logged here and not rethrown to Mozilla.
		try {
			//node and text mutations are reported through the IEditorDOMMutationDelegate methods
			if (DOM_NODE_INSERTED_EVENT.equals(type)) {
			} else if (DOM_NODE_REMOVED_EVENT.equals(type)) {
			} else if (DOM_CHAR_DATA_MODIFIED_EVENT.equals(type)) {
			} else if (DOM_ATTR_MODIFIED_EVENT.equals(type)) {
				// Attribute events are dropped while the editor is not editable, including those
				// raised during setup.
				if (isEditable())
					handleDOMAttrModifiedEvent(XPCOMUtil.getIDOMMutationEvent(theEvent));
			} else if (KEYPRESS.equals(type)) {
				handleKeyEvent(XPCOMUtil.getDOMKeyEvent(theEvent));
			} else if (CLICK.equals(type)) {
				// Click handling runs first, then the click listeners, then focus moves to the
				// design view, even when the click was not on an element.
				handleMouseClick(XPCOMUtil.getDOMMouseEvent(theEvent));
				if (WebDesigner3Plugin.DEBUG_EVENTS) {
					System.out.println("Setting focus on design view after mouse click."); //$NON-NLS-1$
				}
				//notify each click listener
				for (Iterator i = clickListeners.iterator(); i.hasNext();) {
					IClickListener clickListener = (IClickListener) i.next();
					try {
						clickListener.mouseClicked(this);
					} catch (Exception ex) {
						WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
					}
				}
				setFocus();
			} else if (MOUSEDOWN.equals(type)) {
				//stop propagation for elements that act as selection helpers
				handleMouseDown(XPCOMUtil.getDOMMouseEvent(theEvent));
			} else if (DRAGDROP.equals(type)) {
				handleDrop(XPCOMUtil.getDOMMouseEvent(theEvent));
			} else {
				if (WebDesigner3Plugin.DEBUG_EVENTS) {
					System.out.println(new StringBuffer("IGNORED EVENT: ").append(theEvent).append(" type: ").append(type).append(" targets: ").append(theEvent.getTarget())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
			}
		} catch (Exception ex) {
			WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
		}
	}

	protected void handleDrop(nsIDOMMouseEvent theMouseEvent) {
		//when dropping below the body content, move the caret to the end of the body
		//and insert a single space there
		if (isDropOutOfBody(theMouseEvent)){
			nsIDOMDocument doc = getDocument();
			nsIDOMHTMLElement body = XPCOMUtil.getDOMHTMLDocument(doc).getBody();
			nsISelection selection = getSelection();
			// Collapsing at the body's child count puts the caret after the last child; a body
			// with 4 children gets collapse(body, 4).
			selection.collapse(body, (int) body.getChildNodes().getLength());
			getHTMLEditor().insertHTML(" "); //$NON-NLS-1$
		}
	}

	/**
	 * Compares the drop's window-relative y position with the body's offset height. For a body 400
	 * pixels high, clientY 520 counts as out of body and clientY 399 does not.
	 */
	private boolean isDropOutOfBody(nsIDOMMouseEvent theMouseEvent) {
		boolean dropOutOfBody = false; 
		int mouseY = theMouseEvent.getClientY();
		nsIDOMHTMLElement body = XPCOMUtil.getDOMHTMLDocument(getDocument()).getBody(); 
		nsIDOMNSHTMLElement nsBody = XPCOMUtil.getDOMNSHTMLElement(body);
		int bodyOffsetHeight = nsBody.getOffsetHeight();
		if (mouseY >= bodyOffsetHeight){
			dropOutOfBody = true; 
		}
		return dropOutOfBody;
	}

	/**
	 * Only element targets are handled. An element marked selection or resizer is selected as a
	 * whole node and the event is stopped, and a resizer element also gets resizers, so both
	 * branches run for it.
	 */
	protected void handleMouseClick(nsIDOMMouseEvent theMouseEvent) {
		//don't handle mouse clicks if the editor is not editable
		if (!isEditable()) {
			return;
		}
		if (WebDesigner3Plugin.DEBUG) {
			System.out.println(new StringBuffer("Click client x ").append(theMouseEvent.getClientX()).append(" client y ").append(theMouseEvent.getClientY())); //$NON-NLS-1$ //$NON-NLS-2$
			System.out.println(new StringBuffer("target: ").append(XPCOMUtil.getTargetNode(theMouseEvent).getNodeName())); //$NON-NLS-1$
			System.out.println(new StringBuffer("currenttarget: ").append(XPCOMUtil.getCurrentTargetNode(theMouseEvent).getNodeName())); //$NON-NLS-1$
		}
		nsIDOMNode targetNode = XPCOMUtil.getTargetNode(theMouseEvent);
		if (!DOMUtil.isElement(targetNode)) { //only handle mouse click on elements...
			return;
		}
		nsIDOMElement targetElement = XPCOMUtil.getDOMElement(targetNode);
		//select the whole element if it is marked as a selection helper
		if (shouldSetSelectionForElement(targetElement)) {
			theMouseEvent.preventDefault();
			theMouseEvent.stopPropagation();
			if (WebDesigner3Plugin.DEBUG_SELECTION) {
				System.out.println(new StringBuffer("*****************************Creating new selection based on mouse click for ").append(targetElement.getTagName())); //$NON-NLS-1$
			}
			nsISelection selection = getSelection();
			selection.removeAllRanges();
			nsIDOMRange range = createDOMRange();
			range.selectNode(targetElement);
			selection.addRange(range);
		}
		if (shouldShowResizersForElement(targetElement)) {
			showResizersForElement(targetElement);
			theMouseEvent.preventDefault();
			theMouseEvent.stopPropagation();
		}
	}

	/**
	 * Looks through the element's anonymous children for elements marked
	 * wd3_selection_help=resizer and moves the resizers onto each match in turn, so the last match
	 * wins. With no match, the resizers go on the element itself.
	 */
	private void showResizersForElement(nsIDOMElement targetElement) {
		nsIDOMNodeList anonnodes = XPCOMUtil.getDOMDocumentXBL(getDocument()).getAnonymousNodes(targetElement);
		boolean resizersShown = false;
		if (anonnodes != null && anonnodes.getLength() > 0) {
			for (int i = 0; i < anonnodes.getLength(); i++) {
				if (DOMUtil.isElement(anonnodes.item(i))) {
					nsIDOMElement anonelement = XPCOMUtil.getDOMElement(anonnodes.item(i));
					String help = anonelement.getAttribute("wd3_selection_help"); //$NON-NLS-1$
					if ("resizer".equals(help)) { //$NON-NLS-1$
						getHTMLObjectResizer().hideResizers();
						getHTMLObjectResizer().showResizers(anonelement);
						resizersShown = true;
					}
				}
			}
		}
		if (!resizersShown) {
			getHTMLObjectResizer().hideResizers();
			getHTMLObjectResizer().showResizers(targetElement);
		}
	}

	/**
	 * Registered in the capture phase, so stopping propagation here keeps the mousedown from
	 * reaching the helper element. preventDefault is not called, so the default mousedown action
	 * is not cancelled.
	 */
	protected void handleMouseDown(nsIDOMMouseEvent theMouseEvent) {
		nsIDOMNode targetNode = XPCOMUtil.getTargetNode(theMouseEvent);
		if (!DOMUtil.isElement(targetNode)) { //only handle mouse click on elements...
			return;
		}
		nsIDOMElement targetElement = XPCOMUtil.getDOMElement(targetNode);
		if (shouldSetSelectionForElement(targetElement)) {
			theMouseEvent.stopPropagation();
		}
	}

	/**
	 * Matches resizer case-insensitively, whereas shouldSetSelectionForElement needs an exact
	 * match.
	 */
	private boolean shouldShowResizersForElement(nsIDOMElement theElement) {
		String help = theElement.getAttribute("wd3_selection_help"); //$NON-NLS-1$
		if ("resizer".equalsIgnoreCase(help)) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * Any other value, including an absent attribute, returns false.
	 */
	private boolean shouldSetSelectionForElement(nsIDOMElement theElement) {
		String help = theElement.getAttribute("wd3_selection_help"); //$NON-NLS-1$
		if (!"selection".equals(help) && !"resizer".equals(help)) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		return true;
	}

	/**
	 * Converts the DOM key event into an SWT KeyEvent for each listener, copying char code, key
	 * code and modifiers into stateMask; Ctrl+Shift gives SWT.SHIFT | SWT.CONTROL. Each listener
	 * gets a fresh event, so one listener clearing doit does not change what the next one sees.
	 * Any listener clearing doit cancels the default Mozilla action.
	 */
	protected void handleKeyEvent(nsIDOMKeyEvent theKeyEvent) {
		for (int i = 0; i < keyListeners.length; i++) {
			KeyListener listener = keyListeners[i];
			Event e = new Event();
			e.character = (char) theKeyEvent.getCharCode();
			e.keyCode = (int) theKeyEvent.getKeyCode();
			e.doit = true;
			e.stateMask = 0;
			e.widget = this;
			if (theKeyEvent.getShiftKey()) e.stateMask |= SWT.SHIFT;
			if (theKeyEvent.getCtrlKey()) e.stateMask |= SWT.CONTROL;
			if (theKeyEvent.getAltKey()) e.stateMask |= SWT.ALT;

			KeyEvent keyEvent = new KeyEvent(e);
			try {
				if (theKeyEvent.getType().equals("keyup")) //$NON-NLS-1$
					listener.keyReleased(keyEvent);
				else
					listener.keyPressed(keyEvent);
				if (!keyEvent.doit) {
					//prevent XULRunner from using the key event
					theKeyEvent.preventDefault();
				}
			} catch (Exception ex) {
				WebDesigner3Plugin.getDefault().log(ex.getMessage() != null ? ex.getMessage() : "", ex); //$NON-NLS-1$
			}
		}
	}

	public nsISupports queryInterface(String arg0) {
		return super.queryInterface(arg0);
	}

	/**
	 * Called by Mozilla on each selection change. The timer and its task are created once, with
	 * the first tick scheduled immediately.
	 */
	public void notifySelectionChanged(nsIDOMDocument theDocument, nsISelection theSelection, short theReason) {
		if (!isEditable()) {
			return;
		}
		//selection changes are handled by a timer task; a change is only handled
		//once no further change has arrived within the timeout
		if (selectionTimer == null) {
			selectionTimer = new java.util.Timer();
			selectionTimerTask = new SelectionTimerTask();
			selectionTimer.scheduleAtFixedRate(selectionTimerTask, 0, SELECTION_TIMEOUT);
		}
		selectionTimerTask.notifySelectionChanged(theDocument, theSelection, theReason);
	}

	/**
	 * Queried from the HTML editor once and cached until setEditable(false).
	 */
	protected nsIHTMLObjectResizer getHTMLObjectResizer() {
		if (objectResizer == null) {
			objectResizer = (nsIHTMLObjectResizer) getHTMLEditor().queryInterface("{b0338f6c-ded3-4c39-a953-56e8bae494f5}"); //$NON-NLS-1$
		}
		return objectResizer;
	}

	/**
	 * Activates Gecko focus before the SWT focus call; the Linux onShow event carries only the
	 * display.
	 */
	public boolean setFocus() {
		doSetFocus();
		if (Util.isLinuxPlatform()) {
			//on Linux, also trigger onShow after activating the browser
			Event e = new Event();
			e.display = getDisplay();
			onShow(e);
		}
		return super.setFocus();
	}

	protected void doSetFocus() {
		nsIWebBrowserFocus webBrowserFocus = (nsIWebBrowserFocus) getWebBrowser().queryInterface("{9c5d3c58-1dd1-11b2-a1c9-f3699284657a}"); //$NON-NLS-1$
		webBrowserFocus.activate();
	}

	/**
	 * Builds a new menu on each call. It needs an active workbench page with an active editor,
	 * whose action bars the action group fills alongside the context menu; the action context's
	 * input is this editor.
	 */
	public Menu getMenu() {
		MenuManager menuManager = new MenuManager();
		
		IWorkbenchPage activePage = UIUtil.getActivePage();
		IEditorPart editor = activePage.getActiveEditor();
		IEditorSite editorSite = editor.getEditorSite();
		IActionBars actionBars = editorSite.getActionBars();

		ActionContext context = new ActionContext(null);
		context.setInput(this);
		actionGroup.setContext(context);
		actionGroup.fillActionBars(actionBars);
		actionGroup.fillContextMenu(menuManager);
		
		return menuManager.createContextMenu(this);
	}

	/**
	 * Debounces selection changes on the timer thread. A new change sets both flags; the next tick
	 * only clears skipTask, and the tick after that delivers the latest document, selection and
	 * reason once, then clears selectionPending unless a newer change came meanwhile.
	 */
	private class SelectionTimerTask extends TimerTask {

		private nsIDOMDocument document = null;
		private nsISelection selection = null;
		private short reason;
		/**
		 * Set by each change and cleared by the next tick, so every change waits at least one full
		 * tick.
		 */
		private boolean skipTask = false;
		/**
		 * Set by each change and cleared after delivery, unless a newer change arrived while
		 * listeners were being notified.
		 */
		private boolean selectionPending = false;
		/**
		 * Guards the two flags, which the timer thread and the notifying thread both touch.
		 */
		private Object mutex = new Object();

		/**
		 * eventPropogationEnabled is checked when the change arrives, so changes made while it is
		 * disabled are lost rather than queued.
		 */
		public void notifySelectionChanged(nsIDOMDocument theDocument, nsISelection theSelection, short theReason) {
			//ignore selection changes while event propagation is disabled
			if (!isEventPropogationEnabled()) {
				return;
			}
			document = theDocument;
			selection = theSelection;
			reason = theReason;
			synchronized (mutex) {
				skipTask = true;
				selectionPending = true;
			}
		}

		private boolean shouldContinueTask() {
			synchronized (mutex) {
				return !skipTask && selectionPending;
			}
		}

		/**
		 * Runs every SELECTION_TIMEOUT ms on the timer thread; syncExec blocks this thread until
		 * the UI thread has notified listeners. Trace: a change comes in at time t, the next tick
		 * clears skipTask, the tick after that delivers and clears selectionPending, and later
		 * ticks do nothing until another change.
		 */
		public void run() {
			if (shouldContinueTask()) {
				getDisplay().syncExec(new Runnable() {
					public void run() {
						handleSelectionChanged(document, selection, reason);
					}
				});
				synchronized (mutex) {
					if (!skipTask) {
						selectionPending = false;
					}
				}
			} else {
				//skip the firing of select event this time, keep an eye out for more
				skipTask = false;
			}
		}

	}

	public void setParagraphFormatForSelection(String theFormat) {
		getHTMLEditor().setParagraphFormat(theFormat);
	}
	/**
	 * Returns the paragraph format of the selection, or "(mixed)" if the selection contains mixed formats
	 *
	 * @return String The Paragraph format
	 */
	public String getParagraphFormatForSelection() {
		String format = null;
		// mixed is a one-element out-parameter filled by getParagraphState. If the call throws,
		// format stays null and mixed stays false, so null is returned.
		boolean mixed[] = new boolean[1];
		try {
			format = getHTMLEditor().getParagraphState(mixed);
		} catch (Exception e) {}
		if (mixed[0])
			format = "(mixed)"; //$NON-NLS-1$
		return format;
	}

	/**
	 * Formats the window's text zoom as a percentage in the default locale; 1.5 becomes 150% in an
	 * English locale.
	 */
	public String getZoomLevel() {
		nsIDOMWindow contentDOMWindow = getWebBrowser().getContentDOMWindow();
		float textZoom = contentDOMWindow.getTextZoom();
		return MessageFormat.format("{0,number,percent}", new Object[] { new Float(textZoom) }); //$NON-NLS-1$
	}

	public void setZoomLevel(String zoomPercentageLabel) {
		// Drops the last character and parses the rest as an integer: 150% parses 150 and sets the
		// ratio 1.5. A grouped label such as 1,000% throws NumberFormatException.
		int percentage = Integer.parseInt(zoomPercentageLabel.substring(0, zoomPercentageLabel.length() - 1));
		float ratio = (float) percentage / 100f;
		nsIDOMWindow contentDOMWindow = getWebBrowser().getContentDOMWindow();
		contentDOMWindow.setTextZoom(ratio);
	}

	/**
	 * Hides resizers first only when an element currently has them.
	 */
	public void setSelection(nsIDOMRange theRange, boolean theClearResizersBoolean) {
		if (theClearResizersBoolean) {
			nsIDOMElement resizerElement = getHTMLObjectResizer().getResizedObject();
			if (resizerElement != null) getHTMLObjectResizer().hideResizers();
		}
		setSelection(theRange);
	}

	/**
	 * Replaces every range with the given one and asks the editor's selection controller to scroll
	 * it into view, so the editor must be available.
	 */
	public void setSelection(nsIDOMRange theRange) {
		nsISelection selection = getSelection();
		selection.removeAllRanges();
		selection.addRange(theRange);
		getEditor().getSelectionController().scrollSelectionIntoView((short) 1, (short) 1, true);
	}

	public nsIDOMRange createDOMRange() {
		nsIDOMDocumentRange docRange = XPCOMUtil.getDOMDocumentRange(getDocument());
		return docRange.createRange();
	}

	public void setEventPropogationEnabled(boolean theEventPropogationEnabled) {
		this.eventPropogationEnabled = theEventPropogationEnabled;
	}

	private boolean isEventPropogationEnabled() {
		return this.eventPropogationEnabled;
	}

	/**
	 * Appends by copying into an array one slot longer; the same listener can be added twice and
	 * is then called twice per key.
	 */
	public void addKeyListener(KeyListener theListener) {
		if (theListener == null)
			return;
		KeyListener[] newKeyListeners = new KeyListener[keyListeners.length + 1];
		System.arraycopy(keyListeners, 0, newKeyListeners, 0, keyListeners.length);
		keyListeners = newKeyListeners;
		keyListeners[keyListeners.length - 1] = theListener;
	}

	/**
	 * Removes only the first entry identical to the listener and shifts the rest down. Removing
	 * index 1 from [a, b, c] copies a, then copies c into slot 1, giving [a, c].
	 */
	public void removeKeyListener(KeyListener theListener) {
		if (theListener == null)
			return;
		if (keyListeners.length == 0)
			return;
		int index = -1;
		for (int i = 0; i < keyListeners.length; i++) {
			if (theListener == keyListeners[i]) {
				index = i;
				break;
			}
		}
		if (index == -1)
			return;
		if (keyListeners.length == 1) {
			keyListeners = new KeyListener[0];
			return;
		}
		KeyListener[] newKeyListeners = new KeyListener[keyListeners.length - 1];
		System.arraycopy(keyListeners, 0, newKeyListeners, 0, index);
		System.arraycopy(keyListeners, index + 1, newKeyListeners, index, keyListeners.length - index - 1);
		keyListeners = newKeyListeners;
	}

	/**
	 * Uses the first HEAD element, creating one under the document element if there is none. A
	 * head whose parent is html gets a stylesheet link appended to the document. Otherwise the URL
	 * goes to the editor's style sheet interface instead of becoming a link element.
	 */
	public void addStyleSheetURL(String theUrl) {
		nsIDOMDocument document = getDOMDocument();
		nsIDOMNode head = document.getElementsByTagName("HEAD").item(0l); //$NON-NLS-1$
		if (head == null) {
			nsIDOMElement html = document.getDocumentElement();
			head = html.appendChild(document.createElement("HEAD")); //$NON-NLS-1$
		}
		if (head.getParentNode().getNodeName().equalsIgnoreCase("html")) { //$NON-NLS-1$
			nsIDOMElement link = document.createElement("link"); //$NON-NLS-1$
			nsIDOMHTMLLinkElement linkElement = XPCOMUtil.getDOMHTMLLinkElement(link);
			linkElement.setRel("stylesheet"); //$NON-NLS-1$
			linkElement.setHref(theUrl);
			head.appendChild(link);
		} else {
			//head is not inside an html element: add the style sheet through the editor
			nsIEditorStyleSheets styleSheets = getEditorStyleSheets();
			styleSheets.addStyleSheet(theUrl);
		}
	}

	/**
	 * Queried from the HTML editor by interface ID on each call.
	 */
	private nsIEditorStyleSheets getEditorStyleSheets() {
		return (nsIEditorStyleSheets) getHtmlEditor().queryInterface("{4805e682-49b9-11d3-9ce4-ed60bd6cb5bc}"); //$NON-NLS-1$
	}

	/**
	 * Returns the live list, which is null until the editor has been enabled once.
	 */
	public LinkedList getModifiedNodesDuringSetup() {
		return modifiedNodesDuringSetup;
	}

	/**
	 * Unlike setSelection, this neither hides resizers nor scrolls.
	 */
	public void setSelectionAroundElement(nsIDOMElement theElement) {
		nsISelection selection = getSelection();
		selection.removeAllRanges();
		nsIDOMRange range = createDOMRange();
		range.selectNode(theElement);
		selection.addRange(range);
	}

	public String getEditActionDescription() {
		return editActionDescription;
	}

	public void setEditActionDescription(String theEditActionDescription) {
		editActionDescription = theEditActionDescription;
	}

	/**
	 * Notifies listeners, then clears the description and the running flag, so the next
	 * editActionStarted uses its own description.
	 */
	public void editActionFinished() {
		Iterator i = editorListeners.iterator();
		while (i.hasNext()) {
			IDesignEditorListener listener = (IDesignEditorListener) i.next();
			try {
				listener.editActionFinished();
			} catch (Exception ex) {
				WebDesigner3Plugin.getDefault().log(ex.getMessage() != null ? ex.getMessage() : "", ex); //$NON-NLS-1$
			}
		}
		editActionDescription = null;
		editActionRunning = false;
	}

	/**
	 * Keeps the first description while one is set, so nested starts report the outer one.
	 * Starting Bold and then Italic before any finish tells listeners Bold both times.
	 */
	public void editActionStarted(String theEditActionDescription) {
		if (getEditActionDescription() == null) {
			setEditActionDescription(theEditActionDescription);
		}
		Iterator i = editorListeners.iterator();
		while (i.hasNext()) {
			IDesignEditorListener listener = (IDesignEditorListener) i.next();
			try {
				listener.editActionStarted(getEditActionDescription());
			} catch (Exception ex) {
				WebDesigner3Plugin.getDefault().log(ex.getMessage() != null ? ex.getMessage() : "", ex); //$NON-NLS-1$
			}
		}
		editActionRunning = true;
	}

	/**
	 * Entry points used for mutation reporting; each forwards to its handle method, where
	 * filtering happens.
	 */
	public void editorDOMNodeRemoved(DOMNodeRemovedEvent theEvent) {
		handleDOMNodeRemovedEvent(theEvent);
	}

	public void editorDOMTextChanged(DOMTextChangedEvent theEvent) {
		handleDOMCharacterDataModifiedEvent(theEvent);
	}

	public void editorDOMNodeInserted(DOMNodeInsertedEvent theEvent) {
		handleDOMNodeInsertedEvent(theEvent);
	}

	public boolean isEditActionRunning() {
		return this.editActionRunning;
	}
	/**
	 * Loads a URL into the browser and waits until the content
	 * is fully loaded before returning.
	 * 
	 * @param theURL The URL to load. Must be a valid URI.
	 * 
	 * @param loadTimeout If the page takes longer than <code>loadTimeout</code> 
	 * 			milliseconds to load, it will return. 
	 *	
	 */
	public void loadURL(String theURL, long loadTimeout) {		
		// trigger a new-page load and then wait until that load is 
		// complete before returning.
		try {
			// Only the syntax is checked; a malformed URL is logged and nothing is loaded.
			new URI(theURL);
		} catch (URISyntaxException ex) {
			WebDesigner3Plugin.getDefault().log("Could not load URL: " + theURL, ex); //$NON-NLS-1$
			return;
		}

		EventLoop nestedEventLoop = new EventLoop(loadTimeout);
		// The listener is added before setUrl so a fast completion is not missed; on completion it
		// removes itself and ends the nested loop.
		addProgressListener(new ProgressListener() {
			public void changed(ProgressEvent event) {
			}
			public void completed(ProgressEvent event) {
				removeProgressListener(this);
				nestedEventLoop.stop();
			}
		});
		setUrl(theURL);
		// Pumps SWT events on this thread until the load completes, loadTimeout ms pass, or the
		// workbench stops running; after a timeout the page may still be loading.
		nestedEventLoop.run();
	}
	
	/**
	 * Looked up from the service manager by contract ID on each call, unlike the cached command
	 * manager.
	 */
	public nsIEventQueueService getEventQueueService() {
		return (nsIEventQueueService) Mozilla.getInstance().getServiceManager().getServiceByContractID("@mozilla.org/event-queue-service;1", "{a6cf90dc-15b3-11d2-932e-00805f8add32}"); //$NON-NLS-1$ //$NON-NLS-2$
	}	
	
	/**
	 * Helper class to run a nested event loop for a specified
	 * timeout. This class will run the SWT event loop during this time.
	 */
	private static class EventLoop {
		/**
		 * Always overwritten by the constructor.
		 */
		private long timeout = Long.MAX_VALUE;
		private boolean runEventLoop;

		
		public EventLoop(long theTimeout) {
			timeout = theTimeout;
		}

		/**
		 * Must run on a display thread, since it pumps Display.getCurrent(). The time limit is
		 * only tested after each dispatch or wake from sleep, so the loop can run past it while no
		 * events arrive. Exceptions are logged and the loop continues; Errors, including
		 * ThreadDeath, are logged and rethrown.
		 */
		private void run() {
			Display display = Display.getCurrent();
			runEventLoop = true;
			long startTime = System.currentTimeMillis();
			boolean outOfTime = false;
			while (runEventLoop && PlatformUI.isWorkbenchRunning() && !outOfTime) {
				try {
					if (!display.readAndDispatch()) {
						display.sleep();
					}
					long currentTime = System.currentTimeMillis();
					if (currentTime - startTime > timeout) {
						outOfTime = true;
					}
				} catch (Throwable t) {
					WebDesigner3Plugin.getDefault().log("Exception occured during nested event loop.", t); //$NON-NLS-1$
					if (t instanceof ThreadDeath) {
						throw (ThreadDeath) t;
					} else if (t instanceof Error) {
						throw (Error) t;
					}
				}
			}
		}
		
		/**
		 * Called from the progress listener on the looping thread; the loop reads the flag before
		 * its next dispatch.
		 */
		public void stop(){
			runEventLoop = false;
		}
	}

	/**
	 * Forwards a request to rebuild a node's children to every listener without filtering; each
	 * listener's exception is logged.
	 */
	public void editorDOMNodeRebuildChildren(nsIDOMNode theRebuildNode) {
		Iterator i = editorListeners.iterator();
		while (i.hasNext()) {
			IDesignEditorListener listener = (IDesignEditorListener) i.next();
			try {
				listener.editorNodeRebuildChildren(theRebuildNode);
			} catch (Exception ex) {
				WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
			}
		}
	}
}
