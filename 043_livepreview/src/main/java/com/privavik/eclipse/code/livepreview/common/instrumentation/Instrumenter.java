/*
 * Collects pending text edits for an HTML/JSP DOM model and then applies them to a copy of the
 * document text. collectIdData adds attribute insertions inside start tags, injectScript adds a
 * script after a head or html start tag, and append adds any raw edit. All of these go into
 * IdInfo, ordered by start offset. instrumentDocument must run after the collect calls. It replays
 * the edits in ascending order and shifts each one by the characters already added or removed.
 */
package com.privavik.eclipse.code.livepreview.common.instrumentation;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.common.DomUtil;
import com.privavik.eclipse.code.livepreview.common.FileUtil;
import com.privavik.eclipse.code.livepreview.common.LPElementID;
import com.privavik.eclipse.code.livepreview.common.LPLocator;
import com.privavik.eclipse.code.livepreview.common.LPLocatorType;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.code.server.localserver.LocalServerCoreException;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionList;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.regions.DOMRegionContext;

public class Instrumenter {
	private static final String ID_ATTRIBUTE = "data-privavik";
	private static final String PATH_ATTRIBUTE = "data-privavik-path";
	private static final String FILEID_ATTRIBUTE = "data-privavik-file-id";
	private static final String LP_ENABLED_ATTRIBUTE = "data-privavik-lp-enabled";
	
	private final InjectorData data;
	private boolean withUI;
	
	/**
	 * An edit where start == end inserts val at start. Any other edit deletes the range [start,
	 * end) and ignores val.
	 */
	public class StringManipulation implements Comparable<StringManipulation>{
		int start;
		int end;
		String val;
		
		public StringManipulation(int start, int end, String source) {
			this.start = start;
			this.end = end;
			val = source;
		}

		/**
		 * Edits are ordered by start only, so two edits with the same start compare equal, and
		 * IdInfo keeps only the first one added.
		 */
		@Override
		public int compareTo(StringManipulation o) {
			if(this.start == o.start)
				return 0;
			else if(this.start < o.start)
				return -1;
			else
				return 1;
		}
	}
	
	public Instrumenter(InjectorData data){
		this(data, true);
	}
	
	public Instrumenter(InjectorData data, boolean withUI) {
		this.data = data;
		this.withUI = withUI;
	}
	
	/**
	 * Holds pending edits in ascending start order, as compareTo defines it.
	 */
	private SortedSet<StringManipulation> IdInfo = new TreeSet<>();
	
	/**
	 * Running total of inserted characters from collectIdData and injectScript. It only sizes the
	 * builder in instrumentDocument, and append does not add to it.
	 */
	int additionalChars = 0;
	
	/**
	 * Finds the insertion point just before the start tag's closing '>' or '/>' and records one
	 * insertion of the built attributes. If the element fails isValidElement, or no start region
	 * or usable region is found, nothing is recorded.
	 */
	public void collectIdData(ElementImpl element, boolean lpEnabled, boolean liteInjection) throws LivePreviewCoreException {
		if (!isValidElement(element)) {
			Activator.trace("Aborting id collection for element " + element);
			return;
		}
		
		LPLocator locator = new LPLocator();
		locator.setType(LPLocatorType.HTMLDomPath);
		locator.setResource(data.file);
		locator.setPath(DomUtil.getInstance().getDomPath(element));		
		LPElementID lpID = LPMappingService.getInstance().lookupIDForLocator(data.txn, locator, true);
		int offset = element.getStartOffset();
		int start = offset; 
		boolean insertSpace = false;
		IStructuredDocumentRegion flatNode = element.getStartStructuredDocumentRegion();
		if(flatNode == null)
			return;
		
		// This is non-empty when the start tag ends inside an unterminated attribute value. The
		// injected text then begins with the missing closers and goes at the end of that region.
		String attrValueClose = getAttrValueClose(element);
		if(attrValueClose != null && attrValueClose.length() > 0) {
			insertSpace = true;
			start = flatNode.getEndOffset();
		} else {
			ITextRegionList regions = flatNode.getRegions();
			if(regions == null)
				return;
			int attrStart = 0;
			// Scans backward past the tag-close regions to the last attribute or name region. Its
			// end, relative to the tag, is added to the element's start offset; for example, `<div
			// class="a">` gets the insertion right after `"a"`.
			for (int j = regions.size() - 1; j >= 0; --j) {
				ITextRegion region = regions.get(j);
				String regionType = region.getType();
				if(regionType == DOMRegionContext.XML_TAG_CLOSE ||
					regionType == DOMRegionContext.XML_EMPTY_TAG_CLOSE ) {
						continue;
				} else {
					int regionEnd = region.getEnd();
					// The region has no trailing whitespace, so a separating space is needed.
					if (regionEnd == region.getTextEnd())
						insertSpace = true;
					attrStart = regionEnd;
					break;
				}
			}
			// No region besides the tag closers was found, so there is no place to insert.
			if(attrStart == 0)
				return;
			start += attrStart;
		}
		
		String toInject = "";
		StringBuffer sourceBuffer = new StringBuffer();
		if(lpEnabled) {
			String value = lpID.toString();
			String source = appendAttribute(ID_ATTRIBUTE, value, attrValueClose, insertSpace);
			sourceBuffer.append(source);
			toInject = sourceBuffer.toString();
		}
		// sourceBuffer keeps the ID attribute, so in lite mode toInject holds every attribute. If
		// neither flag is set, an empty insertion is still recorded at start.
		if(liteInjection){
			String lpEnabledValue = String.valueOf(lpEnabled);
			String fileIdValue = data.fileID.toString();
			String pathValue = data.file.getFullPath().toString();
			
			String source;
			
			// The ID attribute already carried the closers, so they must not be emitted again.
			// With lpEnabled false, the closers go out with the first lite attribute instead.
			if(lpEnabled)
				attrValueClose = null;
			
			// Each lite attribute gets a leading space, e.g. ` data-privavik-lp-enabled="true"`.
			source = appendAttribute(LP_ENABLED_ATTRIBUTE, lpEnabledValue, attrValueClose, true);
			sourceBuffer.append(source);
			source = appendAttribute(FILEID_ATTRIBUTE, fileIdValue, null, true);
			sourceBuffer.append(source);
			source = appendAttribute(PATH_ATTRIBUTE, pathValue, null, true);
			sourceBuffer.append(source);
			toInject = sourceBuffer.toString();
		}
			
		additionalChars += toInject.length();
		IdInfo.add(new StringManipulation(start, start, toInject));
	}

	/**
	 * Rejects null elements, elements without a start tag, JSP tags and names containing ':'.
	 */
	public boolean isValidElement(ElementImpl element) {
		if (element == null) {
			Activator.trace("null elemt");
			return false;
		}
		
		if (!element.hasStartTag() || element.isJSPTag()) {
			Activator.trace("JSP/No start tag");
			return false;
		}
		
		// namespaced elements are not supported
		if (element.getNodeName().contains(":")) {
			Activator.trace("Element namespace not supported");
			return false;
		}
		return true;
	}

	/**
	 * Builds closers, then an optional space, then name="value", with the value inserted as given.
	 * The capacity counts the space, '=' and both quotes; for example, name a and value b without
	 * closers gives ` a="b"`, which is 6 chars.
	 */
	private String appendAttribute( String name, String value, String attrValueClose, boolean insertSpace) {
		int size = 2;
		if (attrValueClose != null)
			size += attrValueClose.length();
		
		size += name.length();
		size += value.length() + 2;
		
		StringBuffer buffer = new StringBuffer(size);
		if (attrValueClose != null)
			buffer.append(attrValueClose);
		if (insertSpace)
			buffer.append(' ');
		buffer.append(name).append('=').append("\"").append(value).append("\"");
		return buffer.toString();
	}
	
	/**
	 * Records an edit without touching additionalChars. Passing start == end makes it an
	 * insertion.
	 */
	public void append(int start, int end, String string) {
		IdInfo.add(new StringManipulation(start, end, string));
	}

	 /**
	  * Returns the characters that terminate an attribute value left open at the end of the start
	  * tag. This needs the tag's last region to be an attribute value, meaning no '>' was parsed
	  * after it. It returns null when nothing needs closing.
	  */
	 private String getAttrValueClose(IDOMElement element) {
	    	if (element == null)
	    		return null;

	    	IStructuredDocumentRegion flatNode = element.getStartStructuredDocumentRegion();
	    	if(flatNode ==  null)
	    		return null;
	    	ITextRegionList regions = flatNode.getRegions();
	    	if(regions == null || regions.size() == 0)
	    		return null;
	    	
	    	ITextRegion region = regions.get(regions.size() - 1);
	    	if(region == null)
	    		return null;
			if (region.getType() != DOMRegionContext.XML_TAG_ATTRIBUTE_VALUE)
				return null;
	    	
	    	String value = flatNode.getText(region);
	    	if(value == null)
	    		return null;
	    	int length = value.length();
	    	if(length == 0)
	    		return null;
	    	
	        boolean closeJSPTag = false;
	        // Each "<%" must be followed by a "%>". The search resumes after the found closer, and
	        // a "<%" without one marks the JSP block as open.
	        for (int offset = value.indexOf("<%"); offset >= 0; offset = value.indexOf("<%", offset + 2)) {
	            offset = value.indexOf("%>", offset + 2);
	            if (offset < 0) {
	                closeJSPTag = true;
	                break;
	            }
	        }
	        
	        boolean closeQuote = false;
	        char firstChar = value.charAt(0);
	        // A value that opens with a quote needs that quote appended if the JSP block is open,
	        // if the value is that single quote char, or if the value ends with a different char.
	        // For example, `"<%= x` yields `%>"`.
	        if((firstChar == '"' || firstChar == '\'')
	        		&& (closeJSPTag || length == 1 || value.charAt(length - 1) != firstChar))
	        	closeQuote = true;
	        
	        if(!(closeJSPTag || closeQuote))
	        	return null;
	        
	        StringBuffer buffer = new StringBuffer();
	        if(closeJSPTag)
	        	buffer.append("%>");
	        if(closeQuote)
	        	buffer.append(firstChar);
	        return buffer.toString();
	    }
	 
	 /**
	  * Positions are shifted by the net change from earlier edits. For example, after inserting 10
	  * chars at 5, a deletion of 20..25 removes 30..35. Edits must not overlap, or the shifted
	  * ranges land on already modified text.
	  */
	 public StringBuilder instrumentDocument(IDOMModel domModel) {
		 StringBuilder preResult = new StringBuilder(domModel.getStructuredDocument().get().length() + additionalChars);
		 preResult.append(domModel.getStructuredDocument().get());
		 
		 Iterator<StringManipulation> it = IdInfo.iterator();
		 int added = 0;
		 int removed = 0;
		 int offset = 0;
		 
		 while(it.hasNext()) {
			 StringManipulation current = it.next();
			 offset = added - removed;
			 
			 if(current.start == current.end){
				 preResult.insert(current.start + offset, current.val);
				 added += current.val.length();
			 }
			 else{
				 preResult.delete(current.start + offset, current.end + offset);
				 removed += current.end - current.start;
			 }
		 }
		 return preResult;
	 }
	 
	 /**
	  * Only head or html elements, compared case-insensitively, get the script.
	  */
	 public void injectScript(ElementImpl element) throws LocalServerCoreException {		 
		 if(element == null)
			 return;
		 
		 if(!(element.getTagName().equalsIgnoreCase("head")
				 || element.getTagName().equalsIgnoreCase("html")))
			 return;

		 String scriptText = FileUtil.getScriptText(withUI);

		 // The end of the start tag, so the script becomes the element's first content.
		 int start = element.getEndStartOffset();
		 
		 // 17 is the length of "<script>" plus "</script>".
		 StringBuffer sourceBuffer = new StringBuffer(scriptText.length() + 17);
		 sourceBuffer.append("<script>");
		 sourceBuffer.append(scriptText);
		 sourceBuffer.append("</script>");	
		 String toInject = sourceBuffer.toString();
    
		 additionalChars += toInject.length();
		 IdInfo.add(new StringManipulation(start, start, toInject));
	 }
}
