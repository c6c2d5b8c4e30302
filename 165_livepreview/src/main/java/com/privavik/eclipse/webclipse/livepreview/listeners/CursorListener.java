/*
 * Turns caret moves and text selections in an HTML, XHTML, JSP or CSS editor into live-preview
 * highlight events. On each post-selection change it opens the file's structured model for read.
 * It finds the region at the caret, or every region under a selection, and maps it either to
 * element IDs through an HTML DOM path lookup or to CSS selector text. HTML and JSP results go to
 * the event manager as HTML highlight events, while CSS results are sent once per unique file ID
 * of the stylesheet. The read model is released in a finally block, so each call balances its own
 * getModelForRead.
 */
package com.privavik.eclipse.webclipse.livepreview.listeners;

import com.privavik.eclipse.webclipse.livepreview.Activator;
import com.privavik.eclipse.webclipse.livepreview.common.DomUtil;
import com.privavik.eclipse.code.livepreview.common.LPElementID;
import com.privavik.eclipse.code.livepreview.common.LPFileID;
import com.privavik.eclipse.code.livepreview.common.LPLocator;
import com.privavik.eclipse.code.livepreview.common.LPLocatorType;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
import com.privavik.eclipse.code.livepreview.events.LPEventManager;
import com.privavik.eclipse.code.livepreview.events.LPEventType;
import com.privavik.eclipse.code.livepreview.events.LPHighlightEvent;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jst.jsp.core.internal.domdocument.ElementImplForJSP;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSNode;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSStyleRule;

public class CursorListener implements ISelectionChangedListener {

	/**
	 * Editor whose input file and selection provider are read again on each event; the listener
	 * keeps no other state.
	 */
	private IEditorPart editorPart;

	public CursorListener(IEditorPart part) {
		editorPart = part;
	}

	/**
	 * The event argument is not read: the current selection is fetched again from the editor
	 * site's provider, so a null provider or a non-text selection ends the call without any event.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent selectionEvent) {

		IFile file = null;
		IStructuredModel model = null;
		// Editors whose input does not adapt to a workspace file produce no highlights.
		Object adapter = editorPart.getEditorInput().getAdapter(IFile.class);
		if (adapter instanceof IFile) {
			file = (IFile) adapter;
			String ext = file.getFileExtension();
			// A file without an extension cannot be classified and is skipped before any model is
			// opened.
			if (ext == null) {
				return;
			}
			ext = ext.toLowerCase();
			// Matching uses endsWith on the lowercased extension, so "HTM" or "shtml" also
			// qualify, and "xhtml" matches "html" as well.
			if (ext.endsWith("html") || ext.endsWith("htm") || ext.endsWith("xhtml") || ext.endsWith("css")
					|| ext.endsWith("jsp")) {
				try {
					// Read access must be paired with releaseFromRead; the finally block below
					// does this even when a return leaves the try early.
					model = StructuredModelManager.getModelManager().getModelForRead(file);
					if (model == null) {
						return;
					}
					ISelectionProvider selectionProvider = editorPart.getSite().getSelectionProvider();
					ISelection currentSelection = selectionProvider != null ? selectionProvider.getSelection() : null;
					if (currentSelection instanceof ITextSelection) {
						ITextSelection textSelection = (ITextSelection) currentSelection;
						int offset = textSelection.getOffset();
						// Region at the start of the selection; it is used only in the zero-length
						// (caret) cases below.
						IndexedRegion inode = model.getIndexedRegion(offset);

						// Each kind is handled only if the activator reports support for it;
						// otherwise the code falls through and nothing is fired.
						boolean html = (ext.endsWith("html") || ext.endsWith("htm") || ext.endsWith("xhtml"))
								&& Activator.getDefault().hasHTMLSupport();
						boolean jsp = ext.endsWith("jsp") && Activator.getDefault().hasJSPSupport();

						if (html || jsp) {
							if (textSelection.getLength() != 0) {
								// Highlight the whole selection
								int length = textSelection.getLength();
								Node newNode = null;
								// A set, so an element reached through several text or child nodes
								// is sent only once in the single event.
								Set<LPElementID> idsToHighlight = new HashSet<LPElementID>();
								// The scan includes offset + length, e.g. offset 10 and length 5
								// scan 10..15. After a node is handled, scanning resumes at its
								// exclusive end offset, so a node is not looked up again for every
								// character.
								for (int i = offset; i <= offset + length; i++) {
									IndexedRegion region = model.getIndexedRegion(i);
									if (region instanceof Node) {
										newNode = (Node) region;

										// Text with content is attributed to its parent element;
										// empty text and other node types such as comments add
										// nothing, but they still advance the scan.
										if (newNode.getNodeType() == Node.TEXT_NODE) {
											if (!newNode.getTextContent().equals("")) {
												idsToHighlight.addAll(getIDsFor(file, newNode.getParentNode()));
											}
										} else if (newNode.getNodeType() == Node.ELEMENT_NODE) {
											idsToHighlight.addAll(getIDsFor(file, newNode));
										}

										// Minus one offsets the loop's i++, so the next lookup is
										// at the region's end offset; for example, a node spanning
										// 10 to 20 makes the next lookup happen at 20.
										i = region.getEndOffset() - 1;
									}
								}
								// All IDs travel in one event, which is queued even when the set
								// is empty.
								LPEventManager.getInstance().addHTMLEvent(new LPHighlightEvent(idsToHighlight));
								return;
							}

							Node node = null;
							Node fireOn = null;
							if (inode instanceof Node) {
								node = (Node) inode;
								if (node.getNodeType() == Node.TEXT_NODE) {
									if (!node.getTextContent().equals("")) {
										fireOn = node.getParentNode();
									}
								} else if (node.getNodeType() == Node.ELEMENT_NODE) {
									fireOn = node;
								}
							} else {
								// A caret on a region that is not a DOM node fires nothing.
								return;
							}

							// fireOn stays null for empty text and non-element nodes, and the
							// method then ends with no event.
							if (fireOn != null) {
								// JSP tags and containers are highlighted through their parent element
								if (Activator.getDefault().hasJSPSupport() && fireOn instanceof ElementImplForJSP) {
									ElementImplForJSP element = (ElementImplForJSP) fireOn;
									if (element.isJSPTag() || element.isJSPContainer()) {
										fireOn = fireOn.getParentNode();
									}
								}

								// Unlike the selection case, one event is queued per ID.
								for (LPElementID lpid : getIDsFor(file, fireOn)) {
									LPHighlightEvent event = new LPHighlightEvent(lpid);
									LPEventManager.getInstance().addHTMLEvent(event);
								}
								return;
							}
						} else if (ext.endsWith("css") && Activator.getDefault().hasCSSSupport()) {

							if (textSelection.getLength() != 0) {
								// Highlight the whole selection
								int length = textSelection.getLength();
								// Builds a comma-separated selector list; for example, rules "h1"
								// then "p" give "h1,p".
								StringBuffer selectors = new StringBuffer();
								CSSStyleRule previousRule = null;
								for (int i = offset; i <= offset + length; i++) {
									IndexedRegion cssRegion = model.getIndexedRegion(i);
									if (cssRegion instanceof CSSStyleRule) {
										CSSStyleRule newRule = (CSSStyleRule) cssRegion;
										// Consecutive offsets inside the same rule return that
										// rule again, so comparing with the last appended rule
										// keeps it from being repeated; a rule met again after a
										// different rule is appended again.
										if (!newRule.equals(previousRule)) {
											if (!selectors.toString().equals("")) {
												selectors.append(",");
											}
											selectors.append(newRule.getSelectorText());
											previousRule = newRule;
										}
									}
								}

								// A selection that covers no style rule sends an empty selector
								// string, with a null session ID, to each unique file ID of the
								// stylesheet.
								fireCSSEvents(null, LPMappingService.getInstance().getUniqueFilesIdFor(file),
										LPEventType.HIGHLIGHT, selectors.toString());
								return;
							}

							if (inode instanceof CSSStyleRule) {
								CSSStyleRule rule = (CSSStyleRule) inode;
								fireCSSEvents(null, LPMappingService.getInstance().getUniqueFilesIdFor(file),
										LPEventType.HIGHLIGHT, rule.getSelectorText());
							} else if (inode instanceof ICSSNode) {
								// Walk up the parents to get the enclosing selector/rule
								ICSSNode cssNode = (ICSSNode) inode;
								// A CSS node with no parent sends an empty selector.
								ICSSNode parent = cssNode.getParentNode();
								if (parent != null) {
									// Climbs until an element node or the root; an element-typed
									// CSS node is cast to a style rule below.
									while (parent.getNodeType() != Node.ELEMENT_NODE
											&& parent.getParentNode() != null) {
										parent = parent.getParentNode();
									}

									if (parent.getNodeType() == Node.ELEMENT_NODE) {
										CSSStyleRule rule = (CSSStyleRule) parent;
										fireCSSEvents(null, LPMappingService.getInstance().getUniqueFilesIdFor(file),
												LPEventType.HIGHLIGHT, rule.getSelectorText());
									} else {
										// No enclosing rule was found, so an empty selector string
										// is sent.
										fireCSSEvents(null, LPMappingService.getInstance().getUniqueFilesIdFor(file),
												LPEventType.HIGHLIGHT, "");
									}
								} else {
									fireCSSEvents(null, LPMappingService.getInstance().getUniqueFilesIdFor(file),
											LPEventType.HIGHLIGHT, "");
								}
							}
						}
					}
				} catch (Exception e) {
					// Any failure, including a lookup exception from getIDsFor, is logged and the
					// event is dropped.
					Activator.getDefault().log(e);

				} finally {
					if (model != null)
						model.releaseFromRead();
				}
			}
		}

	}

	/**
	 * Queues one CSS event per file ID with the same type and data; the second argument passed to
	 * addCSSEvent is always null here.
	 */
	private void fireCSSEvents(String sessionId, List<LPFileID> uniqueFilesIdFor, LPEventType etype, String data) {
		for (LPFileID lpfid : uniqueFilesIdFor) {
			LPEventManager.getInstance().addCSSEvent(sessionId, null, lpfid, etype, data);
		}
	}

	/**
	 * Builds an HTMLDomPath locator from the node's DOM path and the file, and returns whatever
	 * IDs the mapping service holds for it.
	 */
	private Set<LPElementID> getIDsFor(IFile file, Node node) throws LivePreviewCoreException {
		IPath domPath = DomUtil.getInstance().getDomPath(node);
		LPLocator locator = new LPLocator();
		locator.setPath(domPath);
		locator.setType(LPLocatorType.HTMLDomPath);
		locator.setResource(file);
		return LPMappingService.getInstance().lookupIDsforLocator(locator);
	}
}
