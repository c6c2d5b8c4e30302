/*
 * Runs the Mozilla-based design view of the web designer and keeps it tied to the source editor.
 * createDesignView builds the editor and a shared bindings stylesheet. synchronize loads a
 * temporary page that holds the source doctype, rebuilds the design DOM through the DOMCoordinator
 * and registers this class for editor events; unsynchronize undoes those registrations. While
 * event propagation is on, editor mutation and selection events are forwarded to WebDesigner.
 * Between startCanceledChanges and endCanceledChanges the events are swallowed, and only their
 * common ancestor is tracked so that subtree can be rebuilt from source afterwards.
 * editActionStarted and editActionFinished open and close a recording on the source model around
 * each design edit.
 */
package com.privavik.eclipse.webdesigner3.design;

import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.AbstractEditSystem;
import com.privavik.eclipse.webdesigner3.DOMCoordinator;
import com.privavik.eclipse.webdesigner3.DOMException;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.bindings.DynamicBindingManager;
import com.privavik.eclipse.webdesigner3.src.SourceEditSystem;
import com.privavik.eclipse.webdesigner3.util.DOMUtil;
import com.privavik.eclipse.webdesigner3.util.ModelOperation;
import com.privavik.eclipse.webdesigner3.util.WebDesigner3Util;
import com.privavik.eclipse.webdesigner3.util.XPCOMUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.html.core.internal.format.HTMLFormatProcessorImpl;
import org.eclipse.wst.html.core.internal.format.HTMLFormatter;
import org.eclipse.wst.sse.core.internal.format.IStructuredFormatProcessor;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.xml.core.internal.document.DocumentTypeImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.mozilla.xpcom.nsIDOMDocument;
import org.mozilla.xpcom.nsIDOMMutationEvent;
import org.mozilla.xpcom.nsIDOMNode;
import org.mozilla.xpcom.nsIDOMRange;
import org.mozilla.xpcom.nsIDOMText;
import org.mozilla.xpcom.nsISelection;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;

public class DesignEditSystem extends AbstractEditSystem implements
		IDesignEditorListener, IClickListener {

	/**
	 * Set only in createDesignView. Most methods dereference it without a check, so that call must
	 * come first; dispose is the only method that tests it for null.
	 */
	private MozillaEditor mozillaEditor;
	/**
	 * Static, so every instance shares it. Once it is set and the file for the current plugin
	 * version exists, createStaticBindingsFile returns early.
	 */
	private static File bindingsStyleSheetFile = null;
	/**
	 * Detached from its document in unsynchronize through setDocument(null).
	 */
	private DynamicBindingManager bindingManager;
	/**
	 * Exists only between synchronize, which registers it as an insertion listener on the HTML
	 * editor, and unsynchronize, which removes it and drops the reference so the next synchronize
	 * builds a new one.
	 */
	private MozillaEditorContentFilter editorContentFilter;

	/**
	 * Resolved through WebDesigner3Plugin.getResource and appended to the plugin's OS path to find
	 * the page template that follows the doctype in the temporary load file.
	 */
	private final static String EDITOR_INIT_PATH = "/wd3/wd3.html"; //$NON-NLS-1$

	public DesignEditSystem(WebDesigner3 theWebDesigner) {
		super(theWebDesigner);
	}

	/**
	 * Must run before synchronize and the other methods that use the editor. It wires the key and
	 * click listeners; each click runs checkSynchronization through mouseClicked.
	 */
	public void createDesignView(Composite theParent) {
		mozillaEditor = new MozillaEditor(theParent);
		mozillaEditor.setLayoutData(new GridData(GridData.FILL_BOTH));

		mozillaEditor.addKeyListener(new MozillaKeyListener(this));
		mozillaEditor.addClickListener(this);

		createStaticBindingsFile();

		bindingManager = new DynamicBindingManager(getWebDesigner());
	}

	/**
	 * IOExceptions are only logged, so synchronize carries on with DOM synchronization even if no
	 * page was loaded.
	 */
	private void setEditorDocumentRoot(IFile theSourceFile,
			DocumentType theDoctype) {
		try {
			File tempLoadFile = createTempLoadFile(theSourceFile, theDoctype);
			mozillaEditor.loadURL(tempLoadFile.toURI().toASCIIString(), 5000);
			// The file is deleted as soon as loadURL returns, so the load must have read it by
			// then; deleteOnExit is the fallback if this delete fails.
			tempLoadFile.delete();
			tempLoadFile.deleteOnExit();
		} catch (IOException ex) {
			WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
		}
	}

	/**
	 * Concatenates every "*bindings.css" entry found under /wd3/ext/ in the bundle (the search
	 * recurses) into one file in the plugin state location. Each PLUGIN_URL is replaced with the
	 * plugin folder's file URI, and the file is named by plugin version, so version V gives
	 * staticbindings_V.css.
	 */
	private static void createStaticBindingsFile() {
		IPath scratchPath = WebDesigner3Plugin.getDefault().getStateLocation();
		String version = WebDesigner3Plugin.getVersion();
		String bindingsStyleSheet = scratchPath.toOSString()
				+ "/staticbindings_" + version + ".css"; //$NON-NLS-1$ //$NON-NLS-2$
		// Skips the rebuild only when this session already built the file and it still exists. A
		// new session starts with the field null, so it regenerates the file even if it is already
		// on disk.
		if (bindingsStyleSheetFile != null
				&& new File(bindingsStyleSheet).exists())
			return;
		try {
			bindingsStyleSheetFile = new File(bindingsStyleSheet);
			if (!bindingsStyleSheetFile.exists())
				bindingsStyleSheetFile.createNewFile();
			StringBuffer styleSheetFileContents = new StringBuffer();
			File pluginFile = new File(Util
					.getPluginOSPathString(WebDesigner3Plugin.getDefault()));
			String externalUrl = pluginFile.toURI().toASCIIString();
			Enumeration bindingEntries = WebDesigner3Plugin.getDefault()
					.getBundle().findEntries("/wd3/ext/", "*bindings.css", true); //$NON-NLS-1$ //$NON-NLS-2$
			// When no entry matches, the enumeration may be null and the file is written empty.
			if (bindingEntries != null) {
				while (bindingEntries.hasMoreElements()) {
					URL entry = (URL) bindingEntries.nextElement();
					String fileLoc = FileLocator.toFileURL(entry).getFile();
					String bindingFileContents = Util.readFile(new File(
							fileLoc));
					styleSheetFileContents.append(bindingFileContents
							.replaceAll("PLUGIN_URL", externalUrl)); //$NON-NLS-1$
				}
			}
			WebDesigner3Util.writeFile(bindingsStyleSheetFile,
					styleSheetFileContents.toString(), "UTF-8"); //$NON-NLS-1$
		} catch (IOException ex) {
			WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
		}
	}

	/**
	 * The order matters: load the page, copy the source DOM into it, make it editable, repair
	 * nodes the editor altered during setup, add the stylesheet, and only then register the filter
	 * and this listener. Registering last keeps the setup changes from reaching the editorNode*
	 * handlers. Always returns true.
	 */
	protected boolean synchronize() {
		setEditorDocumentRoot(getSrcEditSystem().getSourceFile(),
				getSrcEditSystem().getSourceDocument().getDoctype());

		getDOMCoordinator().synchronizeDOMsFromSource();
		mozillaEditor.setEditable(true);

		// Nodes the editor recorded as modified while the page was set up are rebuilt from source
		// so the design matches the source again; a null or empty list skips this.
		LinkedList modifiedNodes = mozillaEditor
				.getModifiedNodesDuringSetup();
		if (modifiedNodes != null && modifiedNodes.size() > 0) {
			nsIDOMNode[] nodes = (nsIDOMNode[]) modifiedNodes
					.toArray(new nsIDOMNode[0]);
			getDOMCoordinator().rebuildDesignNodesFromSource(nodes);
		}

		// The stylesheet is attached only if createStaticBindingsFile has set the shared field.
		if (bindingsStyleSheetFile != null)
			mozillaEditor.addStyleSheetURL(bindingsStyleSheetFile.toURI()
					.toASCIIString());
		editorContentFilter = new MozillaEditorContentFilter(
				getDOMCoordinator());
		mozillaEditor.getHtmlEditor().addInsertionListener(editorContentFilter);
		mozillaEditor.addEditorListener(this);

		return true;
	}

	/**
	 * Writes a hidden file next to the source: for /p/index.html it writes
	 * /p/.index.html_wd3_init.html, holding the source DOCTYPE text followed by the template.
	 * Because the loaded file sits in the source's folder, relative URLs in the loaded page
	 * resolve against that folder.
	 */
	private File createTempLoadFile(IFile sourceFile, DocumentType theDocType)
			throws IOException {
		String pluginPath = Util.getPluginOSPathString(WebDesigner3Plugin
				.getDefault());
		String pluginInitPath = WebDesigner3Plugin
				.getResource(EDITOR_INIT_PATH);
		String initFilePath = pluginPath + pluginInitPath;
		File initFile = new File(initFilePath);

		String userDir = sourceFile.getLocation().removeLastSegments(1)
				.toOSString();
		String tmpFilePath = userDir + "/." + sourceFile.getName() + "_wd3_init.html"; //$NON-NLS-1$ //$NON-NLS-2$
		File tmpInitFile = new File(tmpFilePath);

		StringBuffer initFileContents = new StringBuffer();
		// must include the DOCTYPE specified in the source file
		if (theDocType instanceof DocumentTypeImpl) {
			// Only DocumentTypeImpl supplies the raw doctype text; any other implementation, or a
			// null doctype, leaves the file without a DOCTYPE.
			initFileContents
					.append(((DocumentTypeImpl) theDocType).getSource());
		}
		initFileContents.append(Util.readFile(initFile));
		Util.writeFile(tmpInitFile, initFileContents.toString());
		return tmpInitFile;
	}

	private DOMCoordinator getDOMCoordinator() {
		return getWebDesigner().getDomCoordinator();
	}

	public MozillaEditor getMozillaEditor() {
		return mozillaEditor;
	}

	/**
	 * Reverses synchronize: it stops listening, removes the insertion filter, makes the editor
	 * read-only and clears the binding manager's document. Always returns true.
	 */
	protected boolean unsynchronize() {
		mozillaEditor.removeDesignEditorListener(this);
		mozillaEditor.getHtmlEditor().removeInsertionListener(
				editorContentFilter);
		editorContentFilter = null;
		mozillaEditor.setEditable(false);
		bindingManager.setDocument(null);
		return true;
	}

	public void setFocus() {
		mozillaEditor.setFocus();
	}

	public void dispose() {
		if (mozillaEditor != null)
			mozillaEditor.dispose();
	}

	public nsIDOMDocument getDesignDocument() {
		return mozillaEditor.getDOMDocument();
	}

	/**
	 * With propagation off, nothing is forwarded. During a cancel, the event's parent only widens
	 * cancelRoot to the nearest ancestor shared with earlier events, so endCanceledChanges can
	 * resync a single subtree. With propagation on, the inserted node and its parent go to
	 * WebDesigner.
	 */
	public void editorNodeInserted(DOMNodeInsertedEvent theInsertionEvent) {
		if (!isEventPropogationEnabled()) {
			nsIDOMNode parentNode = theInsertionEvent.getParentNode();
			if (cancellingChanges)
				cancelRoot = commonParent(cancelRoot, parentNode);
			if (WebDesigner3Plugin.DEBUG_EVENTS) {
				System.out
						.println("-----> EVENT PROPAGATION DISABLED ---> EditorNodeInserted event propagation disabled for:-->"); //$NON-NLS-1$
				nsIDOMNode insertedNode = theInsertionEvent.getInsertedNode();
				System.out.println("Inserted Node=" + insertedNode.getNodeName() //$NON-NLS-1$
						+ " parentNode=" + parentNode.getNodeName() //$NON-NLS-1$
						+ "<---"); //$NON-NLS-1$
			}
			return;
		}
		nsIDOMNode insertedDesignNode = theInsertionEvent.getInsertedNode();
		nsIDOMNode parentDesignNode = theInsertionEvent.getParentNode();
		getWebDesigner().handleDesignNodeInserted(insertedDesignNode,
				parentDesignNode);
	}

	/**
	 * The ancestor shared by every parent touched during a cancel. It is null until the first such
	 * event and is reset in endCanceledChanges.
	 */
	private nsIDOMNode cancelRoot;

	/**
	 * Walks up from node1 looking for node2; if node2 is not found, it retries with node2's
	 * parent. A null on either side returns the other side. Example: node1 is text in a p under
	 * body and node2 is a div under body; the walk never meets the div, the retry uses body, and
	 * the walk reaches body, giving body. If node2's chain runs out, the call with null returns
	 * node1. Cost grows with the product of the two depths.
	 */
	private nsIDOMNode commonParent(nsIDOMNode node1, nsIDOMNode node2) {
		nsIDOMNode commonParent = null;
		if (node1 == null)
			commonParent = node2;
		else {
			if (node2 == null) {
				commonParent = node1;
			} else {
				nsIDOMNode tempNode = node1;
				while (tempNode != null) {
					if (tempNode.equals(node2)) {
						commonParent = tempNode;
						break;
					}
					tempNode = tempNode.getParentNode();
				}
				if (commonParent == null)
					commonParent = commonParent(node1, node2.getParentNode());
			}
		}
		return commonParent;
	}

	/**
	 * Follows the same gating and cancel tracking as editorNodeInserted, using the parent that the
	 * removal event recorded.
	 */
	public void editorNodeRemoved(DOMNodeRemovedEvent theRemovalEvent) {
		if (!isEventPropogationEnabled()) {
			nsIDOMNode parentNode = theRemovalEvent.getParentNode();
			if (cancellingChanges)
				cancelRoot = commonParent(cancelRoot, parentNode);
			if (WebDesigner3Plugin.DEBUG_EVENTS) {
				System.out
						.println("-----> EVENT PROPAGATION DISABLED ---> EditorNodeRemoved event propagation disabled for:-->"); //$NON-NLS-1$
				nsIDOMNode removedNode = theRemovalEvent.getRemovedNode();
				System.out.println("Remove Node=" + removedNode.getNodeName() //$NON-NLS-1$
						+ " parentNode=" + parentNode.getNodeName() //$NON-NLS-1$
						+ "<---"); //$NON-NLS-1$
			}
			return;
		}
		nsIDOMNode removedDesignNode = theRemovalEvent.getRemovedNode();
		nsIDOMNode parentDesignNode = theRemovalEvent.getParentNode();
		getWebDesigner().handleDesignNodeRemoved(removedDesignNode,
				parentDesignNode);
	}

	/**
	 * Cancel tracking uses the event's related node, which no constructor fills for this event
	 * type. Targets that DOMUtil does not treat as text nodes are ignored, even with propagation
	 * on.
	 */
	public void editorCharacterDataModified(
			DOMTextChangedEvent theTextChangedEvent) {
		if (!isEventPropogationEnabled()) {
			nsIDOMNode parentNode = theTextChangedEvent.getRelatedNode();
			if (cancellingChanges)
				cancelRoot = commonParent(cancelRoot, parentNode);
			if (WebDesigner3Plugin.DEBUG_EVENTS) {
				System.out
						.println("-----> EVENT PROPAGATION DISABLED ---> EditorCharacherDataModified event propagation disabled for:-->"); //$NON-NLS-1$
				nsIDOMNode targetNode = theTextChangedEvent.getTargetNode();
				System.out.println(targetNode.getNodeValue() + "<---"); //$NON-NLS-1$
			}
			return;
		}
		nsIDOMNode targetNode = theTextChangedEvent.getTargetNode();
		if (!DOMUtil.isTextNode(targetNode)) {
			// only text node changes are handled here
			return;
		}
		nsIDOMText modifiedDesignText = theTextChangedEvent
				.getChangedTextNode();
		getWebDesigner().handleDesignTextModified(modifiedDesignText,
				theTextChangedEvent.getNewValue());
	}

	/**
	 * Attribute changes can open an edit action: if none is running but the editor holds a
	 * description, the editor is asked to start one first. The target comes from the raw XPCOM
	 * event through XPCOMUtil, and the attribute change code is passed through unchanged.
	 */
	public void editorAttrModified(nsIDOMMutationEvent theAttrModifiedEvent) {
		if (!isEventPropogationEnabled()) {
			nsIDOMNode parentNode = theAttrModifiedEvent.getRelatedNode();
			if (cancellingChanges)
				cancelRoot = commonParent(cancelRoot, parentNode);
			return;
		}

		if (!mozillaEditor.isEditActionRunning()
				&& mozillaEditor.getEditActionDescription() != null) {
			mozillaEditor.editActionStarted(null);
		}
		nsIDOMNode attrModifiedDesignNode = XPCOMUtil
				.getTargetNode(theAttrModifiedEvent);
		String attrName = theAttrModifiedEvent.getAttrName();
		String newAttrVal = theAttrModifiedEvent.getNewValue();
		getWebDesigner().handleDesignNodeAttrModified(
				attrModifiedDesignNode,
				attrName, newAttrVal, theAttrModifiedEvent.getAttrChange());
	}

	public void editorSelectionChanged(nsIDOMDocument theDocument,
			nsISelection theSelection, short theReason) {
		if (!isEventPropogationEnabled())
			return;
		int rangeCount = theSelection.getRangeCount();
		// Zero ranges forwards nothing. One range is passed as it is. With several, the first and
		// last are passed, so three ranges give indices 0 and 2. The reason argument is not used.
		if (rangeCount == 1) {
			nsIDOMRange range = theSelection.getRangeAt(0);
			getWebDesigner().handleDesignSelectionChanged(range);
		} else if (rangeCount > 1) {
			// several ranges: pass the first and the last one
			getWebDesigner().handleDesignSelectionChanged(
					theSelection.getRangeAt(0),
					theSelection.getRangeAt(rangeCount - 1));
		}
	}

	/**
	 * Keeps the editor's own flag in step with this class's flag, so both suppress or forward
	 * events together.
	 */
	public void setEventPropogationEnabled(boolean theEventPropogationEnabled) {
		super.setEventPropogationEnabled(theEventPropogationEnabled);
		mozillaEditor.setEventPropogationEnabled(theEventPropogationEnabled);
	}

	/**
	 * Changes the source text, not the design DOM. The source editor's selection is replaced by
	 * theHTML, so a selection at x=10 with length y=5 replaces offsets 10 to 15. This happens
	 * inside one recorded model change labelled with theHTMLDescription, and the inserted text is
	 * then formatted.
	 */
	public void insertHTMLSrcAtSelection(final String theHTML,
			final String theHTMLDescription) {
		StructuredTextEditor editor = getWebDesigner().getSourceEditor();
		Point selectionRange = editor.getTextViewer().getSelectedRange();
		final int startOffset = selectionRange.x;
		final int endOffset = startOffset + selectionRange.y;
		ModelOperation operation = new ModelOperation(editor) {
			protected Object runOperation(IDOMModel model) {
				try {
					// Recording and the change notification are opened here and closed in the
					// finally block, so they are closed even when the replace or the formatting
					// throws; those errors are only logged.
					model.beginRecording(model, theHTMLDescription);
					model.aboutToChangeModel();
					model.getStructuredDocument().replace(startOffset,
							endOffset - startOffset, theHTML);
					IStructuredFormatProcessor formatProcessor = new HTMLFormatProcessorImpl();
					// The length is theHTML's length, so formatting covers the inserted text
					// starting at startOffset.
					formatProcessor.formatDocument(model
							.getStructuredDocument(), startOffset, theHTML
							.length());
					// The region at startOffset + 1 is formatted again only if it is a DOM Node; a
					// null or non-Node region is skipped.
					IndexedRegion region = model
							.getIndexedRegion(startOffset + 1);
					if (region instanceof Node) {
						new HTMLFormatter().format((Node) region);
					}
				} catch (BadLocationException ex) {
					WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
				} catch (IOException ex) {
					WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
				} catch (CoreException ex) {
					WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
				} finally {
					model.changedModel();
					model.endRecording(model);
				}
				return null;
			}
		};
		operation.run();
	}

	/**
	 * If the designer is out of sync, it resynchronizes while showing a busy cursor on the
	 * editor's display; the call blocks until setSynchronized(true) returns.
	 */
	private void checkSynchronization() {
		if (!getWebDesigner().isSynchronized()) {
			BusyIndicator.showWhile(mozillaEditor.getDisplay(), new Runnable() {
				public void run() {
					getWebDesigner().setSynchronized(true);
				}
			});
		}
	}

	/**
	 * True only between startCanceledChanges and endCanceledChanges; the handlers widen cancelRoot
	 * only while it is set.
	 */
	private boolean cancellingChanges = false;

	/**
	 * Must be paired with endCanceledChanges, because propagation stays off and every design event
	 * is swallowed until that call.
	 */
	public void startCanceledChanges() {
		setEventPropogationEnabled(false);
		cancellingChanges = true;
	}

	/**
	 * Maps the tracked design ancestor to its source node and rebuilds the design structure under
	 * it from source. The flag is cleared before the resync so the resync's own events do not
	 * widen cancelRoot. Propagation is turned back on only afterwards, so those events are not
	 * forwarded either.
	 */
	public void endCanceledChanges() {
		cancellingChanges = false;
		DOMCoordinator domCoordinator = getWebDesigner().getDomCoordinator();
		Node sourceRoot = domCoordinator
				.getSourceNodeForDesignNode(cancelRoot);
		try {
			domCoordinator.syncDesignForSourceStructureModification(sourceRoot);
		} catch (DOMException ex) {
			WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
		}
		cancelRoot = null;
		setEventPropogationEnabled(true);
	}

	/**
	 * Closes the source model recording that editActionStarted opened with this as the requester,
	 * so the two calls must pair. With the debug flag on, it compares the source and design body
	 * trees and shows an error dialog when they differ.
	 */
	public void editActionFinished() {
		getSrcEditSystem().getSourceModel().endRecording(this);
		if (WebDesigner3Plugin.DEBUG_EDITACTION_DOMSYNC) {
			nsIDOMNode designBody = XPCOMUtil
					.getDOMNode(XPCOMUtil
							.getDOMHTMLDocument(getMozillaEditor()
									.getDOMDocument()).getBody());
			Node sourceBody = getDOMCoordinator().getSourceNodeForDesignNode(
					designBody);
			boolean matchResult = DOMUtil.nodeTreesEqual(sourceBody, designBody);
			if (!matchResult) {
				System.out
						.println("DOM Sync: source/design body node out of sync after editaction."); //$NON-NLS-1$
				MessageDialog
						.openError(
								UIUtil.getActiveShell(),
								Messages.DesignEditSystem_title_dom_sync_error_dialog,
								Messages.DesignEditSystem_message_dom_sync_error_dialog);
			} else {
				System.out
						.println("DOM Sync: source/design body node trees are equal after editaction."); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Saves the current source selection for the recording; an empty or non-text selection gives
	 * start -1 and length 0. It then moves the visible source selection to offset 0 with
	 * propagation turned off, and finally opens a recording on the source model with this as the
	 * requester.
	 */
	public void editActionStarted(String theEditDescription) {
		SourceEditSystem srcEditSystem = getSrcEditSystem();
		ISelection selection = srcEditSystem.getSourceEditor()
				.getSelectionProvider().getSelection();
		int selectionStart = -1;
		int selectionLength = 0;
		if (!selection.isEmpty() && selection instanceof ITextSelection) {
			ITextSelection textSelection = (ITextSelection) selection;
			selectionStart = textSelection.getOffset();
			selectionLength = textSelection.getLength();
		}
		// reset the source selection without propagating events
		boolean keep = srcEditSystem.isEventPropogationEnabled();
		srcEditSystem.setEventPropogationEnabled(false);
		srcEditSystem.getSourceEditor().getTextViewer()
				.setSelection(new TextSelection(0, 0), false);
		// Propagation is turned back on only if it was on before, so an outer caller that disabled
		// it keeps it disabled.
		if (keep) {
			srcEditSystem.setEventPropogationEnabled(true);
		}
		srcEditSystem.getSourceModel().beginRecording(this,
				theEditDescription, selectionStart, selectionLength);
	}

	public DynamicBindingManager getBindingManager() {
		return bindingManager;
	}

	private SourceEditSystem getSrcEditSystem() {
		return getWebDesigner().getSrcEditSystem();
	}

	public void mouseClicked(MozillaEditor theEditor) {
		checkSynchronization();
	}

	/**
	 * Unlike the mutation handlers, this one does no cancel tracking: with propagation off the
	 * rebuild request is dropped, even during a cancel.
	 */
	public void editorNodeRebuildChildren(nsIDOMNode theRebuildNode) {
		if (!isEventPropogationEnabled())
			return;
		getWebDesigner().handleDesignNodeRebuildChildren(theRebuildNode);
	}

}
