/*
 * Model query for XHTML that uses the XHTML association provider for element declarations. Content
 * proposals get Facelets tag-library elements appended. For elements whose declaration marks them
 * as not XHTML, HTML inclusions are added and candidates with a prohibited explicit ancestor are
 * dropped. Lookups that find no declaration fall back first to a plain XML association provider
 * and then to a second XHTML provider. All providers share one document cache. setIdResolver
 * rebuilds all three providers, so after it runs they all use the new resolver.
 */
package com.privavik.eclipse.xhtml;

import com.privavik.eclipse.jsf.facelets.FaceletsHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;
import org.eclipse.wst.html.core.internal.modelquery.HMQUtil;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.xml.core.internal.contentmodel.modelqueryimpl.ModelQueryImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.eclipse.wst.xml.core.internal.modelquery.XMLModelQueryAssociationProvider;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.ssemodelquery.MovableModelQuery;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XHTMLModelQueryImpl extends ModelQueryImpl implements MovableModelQuery {

	/**
	 * Kept so setIdResolver can rebuild every provider against the same cache.
	 */
	protected CMDocumentCache fCache = null;
	/**
	 * Fallback used by getCMElementDeclaration when the inherited lookup returns null.
	 */
	protected XMLModelQueryAssociationProvider xmlAssocProv = null;
	/**
	 * A separate instance from the one handed to super; it is queried last in
	 * getCMElementDeclaration.
	 */
	private XHTMLModelQueryAssociationProvider xhtmlAssocProv;
	
	public XHTMLModelQueryImpl(CMDocumentCache cache, URIResolver idResolver) {
		super(new XHTMLModelQueryAssociationProvider(cache, idResolver));
		fCache = cache;
		xmlAssocProv = new XMLModelQueryAssociationProvider(cache, idResolver);
		xhtmlAssocProv = new XHTMLModelQueryAssociationProvider(cache, idResolver);		
	}
	
	protected boolean canInsert(Element parent, CMElementDeclaration ed, CMNode newChild, int insertLocation, int searchIndex, Object requeseter) {
		return super.canInsert(parent, ed, newChild, insertLocation, searchIndex, requeseter);
	}
	
	/**
	 * ed must be non-null, since its properties are read once the include-options check passes.
	 */
	public List getAvailableContent(Element element, CMElementDeclaration ed, int includeOptions) {
		List originalCandidates = super.getAvailableContent(element, ed, includeOptions);
		
		//add Facelets tags
		Map faceletTagLibraries = FaceletsHelper.getFaceletTagLibraries(element);
		// Every element declaration of every Facelets tag library is added straight onto the list
		// returned by super, before any option check, so Facelets tags appear even when bit 2 is
		// clear.
		for (Iterator i = faceletTagLibraries.values().iterator(); i.hasNext();) {
			CMDocument document = (CMDocument) i.next(); 
			CMNamedNodeMap elements = document.getElements();
			for (int j=0;j<elements.getLength();j++) 
				originalCandidates.add(elements.item(j));
		}

		// option flag 2 requests the HTML inclusions handled below
		if ((includeOptions & 2) == 0) {
			return originalCandidates;
		}

		// Only declarations that support the isXHTML property and report it as false or null go on
		// to get inclusions and filtering; true, or no such property, returns the list unchanged.
		if (!ed.supports("isXHTML")) {
			return originalCandidates;
		}
		Boolean isXhtml = Boolean.FALSE;
		isXhtml = (Boolean) ed.getProperty("isXHTML");
		if (isXhtml != null && isXhtml) {
			return originalCandidates;
		}

		// A copy is made so that adding inclusions does not touch the list returned above.
		Vector candidates = new Vector(originalCandidates);

		// content types are matched by their numeric identifiers
		switch (ed.getContentType()) {
			case 0 :
			case 2 :
			case 3 :
				// HTML inclusions are added only for content types 0, 2 and 3; any other content
				// type keeps the candidates as they are.
				candidates.addAll(HMQUtil.getInclusions(element));
				break;
		}
		
		// now validate the list
		if (element == null) {
			// without an element there is nothing to validate against
			return candidates;
		}
		Vector content = new Vector(candidates.size());
		for (int cc = 0; cc < candidates.size(); cc++) {
			CMElementDeclaration proposedDec = (CMElementDeclaration) candidates.elementAt(cc);
			
			// Null entries are dropped. For example, a candidate whose prohibited ancestors
			// include "a", proposed inside an explicit a element, is left out.
			if (proposedDec != null && !isExcluded(proposedDec, element)) {
				content.add(proposedDec);
			}
		}

		return content;
	}

	public void setIdResolver(URIResolver newIdResolver) {
		// After this call the XHTML association provider, xmlAssocProv and xhtmlAssocProv all
		// use the new resolver.
		modelQueryAssociationProvider = new XHTMLModelQueryAssociationProvider(fCache, newIdResolver);
		xmlAssocProv = new XMLModelQueryAssociationProvider(fCache, newIdResolver);
		xhtmlAssocProv = new XHTMLModelQueryAssociationProvider(fCache, newIdResolver);
	}

	/**
	 * The walk starts at target itself, not at its parent, so a prohibited name on the target
	 * element also excludes the candidate.
	 */
	private static boolean isExcluded(CMElementDeclaration candidate, Element target) {
		CMNamedNodeMap prohibited = getProhibitedAncestors(candidate);
		if (prohibited == null)
			return false;

		Element parent = target;
		while (parent != null) {
			// Matching uses getNodeName, so a prefixed or differently cased name matches only if
			// the map holds that exact key.
			CMNode pdec = prohibited.getNamedItem(parent.getNodeName());
			if (pdec != null)
				return true;
			parent = getExplicitParentElement(parent);
		}
		return false;
	}

	private static CMNamedNodeMap getProhibitedAncestors(CMElementDeclaration dec) {
		if (!dec.supports("prohibitedAncestors"))
			return null;

		return (CMNamedNodeMap) dec.getProperty("prohibitedAncestors");
	}

	/**
	 * Skips non-element nodes and implicit tags and returns the nearest explicit element, or null
	 * once the document root is passed.
	 */
	private static Element getExplicitParentElement(Node child) {
		if (child == null)
			return null;

		Node ancestor = child.getParentNode();
		while (ancestor != null) {
			if (ancestor.getNodeType() == Node.ELEMENT_NODE) {
				if (ancestor instanceof IDOMElement && ((IDOMElement) ancestor).isImplicitTag()) {
					ancestor = ancestor.getParentNode();
					continue;
				}
				return (Element) ancestor;
			}
			ancestor = ancestor.getParentNode();
		}
		return null;
	}
	
	/**
	 * The lookup order is the inherited XHTML provider, then the plain XML provider, then
	 * xhtmlAssocProv; the first non-null result wins.
	 */
	public CMElementDeclaration getCMElementDeclaration(Element element) {
		CMElementDeclaration result = super.getCMElementDeclaration(element);
		if (result != null) {
			return result;
		}
		result = xmlAssocProv.getCMElementDeclaration(element);
		if (result == null) {
			result = xhtmlAssocProv.getCMElementDeclaration(element);
		}
		return result;
	}		
}
