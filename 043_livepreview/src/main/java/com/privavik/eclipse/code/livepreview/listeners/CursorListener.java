/*
 * Turns caret moves and text selections in an editor into live-preview highlight events.
 * selectionChanged resolves the editor's file, keeps only html, htm, xhtml, css and jsp
 * extensions, and reads the structured model region at the selection. For markup, getIDsFor maps
 * DOM elements to element IDs through a DOM-path locator and HTML highlight events are queued. For
 * CSS, selector text of style rules is gathered and fireCSSEvents queues one event per file ID
 * mapped to the file; exceptions during handling are logged.
 */
package com.privavik.eclipse.code.livepreview.listeners;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.common.DomUtil;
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
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jst.jsp.core.internal.domdocument.ElementImplForJSP;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSNode;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSStyleRule;

public class CursorListener implements ISelectionChangedListener{
	private IEditorPart editorPart;
	/**
	 * May be null; selectionChanged then does nothing, since every lookup reads regions from it.
	 */
	private IStructuredModel model;
	
	public CursorListener(IEditorPart editorPart, IStructuredModel model){
		this.editorPart = editorPart;
		this.model = model;
	}
	
	@Override
	public void selectionChanged(SelectionChangedEvent selectionChangedEvent) {
		IFile file = null;
		Object adapter = editorPart.getEditorInput().getAdapter(IFile.class);
		if(adapter instanceof IFile){
			file = (IFile)adapter;
		}
		else{
			//no reason to procced, we need the actual file
			return;
		}
		//do a check on extension, we only handle html/htm/xhtml/jsp/css
		String ext = file.getFileExtension();
		if(ext == null){
			return;
		}
		
		ext = ext.toLowerCase();
		
		// Matching is by suffix, so xhtml already passes the html test and the xhtml clause never
		// changes the outcome.
		if(!ext.endsWith("html") && !ext.endsWith("htm") && !ext.endsWith("xhtml") 
				&& !ext.endsWith("css") && !ext.endsWith("jsp"))
		{
			return;
		}
		
		try{
			if(model == null){
				return;
			}
			ISelection selection = selectionChangedEvent.getSelection();
			
			if(selection instanceof ITextSelection){
				ITextSelection textSelection = (ITextSelection)selection;
				int offset = textSelection.getOffset();
				IndexedRegion inode = model.getIndexedRegion(offset);
				
				// Each branch also requires the matching support flag from Activator; with the
				// flag off, that file type is ignored.
				boolean html = (ext.endsWith("html") || ext.endsWith("htm") || ext.endsWith("xhtml")) && 
									Activator.getDefault().hasHTMLSupport();
				boolean jsp = ext.endsWith("jsp") && Activator.getDefault().hasJSPSupport();
				
				if(html || jsp){
					// A non-empty selection highlights every element it touches in one event; zero
					// length falls through to the single caret node below.
					if(textSelection.getLength() != 0){
						//we have a selection
						int lenght = textSelection.getLength();
						Node newNode = null;
						Set<LPElementID> idsToHighlight = new HashSet<LPElementID>();
						// The end offset is exclusive. Setting i to one before the region's end
						// offset makes the next pass start just after that region, so each node is read once.
						// The set merges duplicate IDs.
						for(int i = offset; i <= offset + lenght; i++){
							IndexedRegion region = model.getIndexedRegion(i);
							if(region instanceof Node){
								newNode = (Node)region;
								if(newNode.getNodeType() == Node.TEXT_NODE){
									// Empty text nodes are skipped; non-empty text highlights its
									// enclosing element, as in the caret case.
									if(!newNode.getTextContent().equals(""))
									{
										idsToHighlight.addAll(getIDsFor(file, newNode.getParentNode()));
									}
								}
								else if(newNode.getNodeType() == Node.ELEMENT_NODE)
								{
									idsToHighlight.addAll(getIDsFor(file, newNode));
								}

								i = region.getEndOffset() - 1;
							}
						}
						// Sent even when the set is empty, e.g. a selection covering only empty
						// text.
						LPEventManager.getInstance().addHTMLEvent(new LPHighlightEvent(idsToHighlight));
						return;
					}
					// Caret case: a text node resolves to its parent element and an element to
					// itself; other node types leave fireOn null and send nothing.
					Node node = null;
					Node fireOn = null;
					if(inode instanceof Node)
					{
						node = (Node)inode;
						
						if(node.getNodeType() == Node.TEXT_NODE)
						{
							if(!node.getTextContent().equals("")){
								//Go one level up in the dom and fire that
								fireOn = node.getParentNode();
							}
						}
						else if(node.getNodeType() == Node.ELEMENT_NODE)
						{
							fireOn = node;
						}
						
					}
					if(fireOn != null){
						// Runs for html files too when JSP support is on; processJSP only alters
						// ElementImplForJSP nodes, so plain HTML nodes pass through unchanged.
						if(Activator.getDefault().hasJSPSupport()){
							fireOn = processJSP(fireOn);
						}
						//Send event to client
						for(LPElementID lpid:getIDsFor(file, fireOn)){
							LPHighlightEvent event = new LPHighlightEvent(lpid);
							LPEventManager.getInstance().addHTMLEvent(event);
						}
						return;
					}
				}
				else if(ext.endsWith("css") && Activator.getDefault().hasCSSSupport()){
					if(textSelection.getLength() != 0){
						//we have a selection
						int lenght = textSelection.getLength();
						StringBuffer selectors = new StringBuffer();
						CSSStyleRule previusRule = null;
						// Adjacent positions inside one rule return the same region, so each rule
						// is appended once; e.g. selecting across rules h1 and .a gives h1,.a.
						for(int i = offset; i <= offset + lenght; i++){
							IndexedRegion cssRegion = model.getIndexedRegion(i);
							if(cssRegion instanceof CSSStyleRule){
								CSSStyleRule newRule = (CSSStyleRule)cssRegion;
								if(!newRule.equals(previusRule)){
									if(!selectors.toString().equals("")){
										selectors.append(",");
									}
									selectors.append(newRule.getSelectorText());
									previusRule = newRule;
								}
							}
						}
						
						// The null text argument leaves the selector string as the only content;
						// one event goes to each file ID mapped to this file.
						fireCSSEvents(null, LPMappingService.getInstance().getUniqueFilesIdFor(file), LPEventType.HIGHLIGHT, selectors.toString());
						return;
					}
					else if(inode instanceof CSSStyleRule){
						CSSStyleRule rule = (CSSStyleRule)inode;
						fireCSSEvents(null, LPMappingService.getInstance().getUniqueFilesIdFor(file), LPEventType.HIGHLIGHT, rule.getSelectorText());
					}
					else if(inode instanceof ICSSNode){						
						ICSSNode cssNode = (ICSSNode)inode;
						ICSSNode parent = cssNode.getParentNode();
						if(parent != null){
							//walk up to the enclosing style rule, stopping at the top node
							while(parent.getNodeType() != ICSSNode.STYLERULE_NODE && parent.getParentNode() != null){
								parent = parent.getParentNode();
							}
							if(parent.getNodeType() == ICSSNode.STYLERULE_NODE)
							{
								CSSStyleRule rule = (CSSStyleRule)parent;
								fireCSSEvents(null, LPMappingService.getInstance().getUniqueFilesIdFor(file), LPEventType.HIGHLIGHT, rule.getSelectorText());
								return;
							}
							else{
								// With no enclosing style rule, an empty selector is still sent to
								// each mapped file.
								fireCSSEvents(null, LPMappingService.getInstance().getUniqueFilesIdFor(file), LPEventType.HIGHLIGHT, "");
								return;
							}
						}
						else{
							// A node with no parent also sends an empty selector.
							fireCSSEvents(null, LPMappingService.getInstance().getUniqueFilesIdFor(file), LPEventType.HIGHLIGHT, "");
						}
					}
				}
			}
		}
		catch (Exception e) {
			// Failures inside the handling, including mapping lookup errors, are logged here
			// instead of propagating to the selection provider.
			Activator.getDefault().log(e);
		}				
	}

	/**
	 * Replaces a JSP tag or JSP container element by its parent node, so the highlight targets the
	 * surrounding element; any other node is returned unchanged.
	 */
	private Node processJSP(Node fireOn) {
		if(fireOn instanceof ElementImplForJSP){
			ElementImplForJSP element = (ElementImplForJSP)fireOn;
			if(element.isJSPTag() || element.isJSPContainer()){
				fireOn = fireOn.getParentNode();
			}
		}
		return fireOn;
	}

	/**
	 * Queues one CSS event per file ID with the given text, event type and selector; an empty list
	 * queues nothing.
	 */
	private void fireCSSEvents(String text, List<LPFileID> uniqueFilesIdFor, LPEventType highlight, String selectorText) {
		for(LPFileID nextID:uniqueFilesIdFor){
			LPEventManager.getInstance().addCSSEvent(text, null, nextID, highlight, selectorText);
		}
	}
	
	/**
	 * Builds an HTMLDomPath locator from the node's DOM path within the file and returns the
	 * element IDs the mapping service holds for it.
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
