/*
 * Decides when a JSF component's binding must be regenerated and gives subclasses helpers for
 * looking at its source markup. When an element node is inserted into or removed from the bound
 * design element, it is mapped back to its source element through the binding manager. A rebind
 * happens only when that source element carries the JSF core or JSF HTML tag-library prefix. The
 * helpers look up named facets among direct children, read design-element attributes with empty
 * treated as absent, split comma-separated class lists, and resolve bundled images to file URLs.
 */
package com.privavik.eclipse.webdesigner3.bindings;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.design.DOMNodeInsertedEvent;
import com.privavik.eclipse.webdesigner3.design.DOMNodeRemovedEvent;
import com.privavik.eclipse.webdesigner3.util.DOMUtil;
import com.privavik.eclipse.webdesigner3.util.JSPDocumentTLDInfoUtil;
import com.privavik.eclipse.webdesigner3.util.StringUtils;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.mozilla.xpcom.nsIDOMElement;
import org.mozilla.xpcom.nsIDOMNode;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * base class for JSF bindings. has utility methods for JSF element introspection. 
 */
public abstract class JSFElementBinding extends DynamicElementBinding {

	public JSFElementBinding(nsIDOMElement theElement, DynamicBindingManager theManager) {
		super(theElement, theManager);
	}

	/**
	 * always rebind for a jsf element, for all other nodes nothing to be re-rendered
	 */
	@Override
	protected boolean shouldRebindForNodeInserted(DOMNodeInsertedEvent theEvent) {
		nsIDOMNode insertedDesignNode = theEvent.getInsertedNode();
		// Text and other non-element nodes return false before any source lookup is made.
		if (!DOMUtil.isElement(insertedDesignNode)) {
			return false;
		}
		// If the design node has no source counterpart, the null reaches isJSFCoreElement and
		// isJSFHTMLElement, which both return false, so no rebind happens.
		return isJSFElement(getBindingManager().getSourceElement(insertedDesignNode));
	}

	@Override
	protected boolean shouldRebindForNodeRemoved(DOMNodeRemovedEvent theEvent) {
		nsIDOMNode removedDesignNode = theEvent.getRemovedNode();
		if (!DOMUtil.isElement(removedDesignNode)) {
			return false;
		}
		return isJSFElement(getBindingManager().getSourceElement(removedDesignNode));
	}

	/**
	 * A facet is a core-prefixed element whose local name is "facet", matched without regard to
	 * case. An HTML-prefixed "facet" does not count.
	 */
	protected boolean isFacet(IDOMElement theElement) {
		String tagName = theElement.getLocalName();
		if (isJSFCoreElement(theElement)) {
			if (tagName.equalsIgnoreCase("facet")) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	protected boolean isJSFElement(IDOMElement theElement) {
		// True when either prefix check matches; the tag name itself is not checked.
		if (!isJSFHTMLElement(theElement) && !isJSFCoreElement(theElement)) {
			return false;
		}
		return true;
	}

	protected boolean isJSFCoreElement(IDOMElement theElement) {
		if (theElement == null) {
			return false;
		}

		// The decision rests only on the namespace prefix, resolved against the tag-library info
		// of the current web designer.
		if (JSPDocumentTLDInfoUtil.isJSFCoreTLDPrefix(getWebDesigner(), theElement.getPrefix())) {
			return true;
		}

		return false;
	}

	protected boolean isJSFHTMLElement(IDOMElement theElement) {
		if (theElement == null) {
			return false;
		}

		if (JSPDocumentTLDInfoUtil.isJSFHTMLTLDPrefix(getWebDesigner(), theElement.getPrefix())) {
			return true;
		}

		return false;
	}

	protected String getElementAttribute(String theAttrName) {
		String attrVal = getElement().getAttribute(theAttrName);
		// Both a missing and an empty attribute come back as null, so callers need one null test.
		return Util.isNullOrEmpty(attrVal) ? null : attrVal;
	}

	/**
	 * Given a JSF element, looks among its direct children for a facet with the given name and returns its design element, or null if the facet is not found. Works on one level only.
	 */
	protected nsIDOMElement findNamedFacet(IDOMElement theElement, String theFacetName) {
		if (theElement == null || theFacetName == null) {
			return null;
		}

		// Only direct children are scanned, so a facet nested deeper is not found, and the first
		// facet with a matching name wins.
		NodeList children = theElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof IDOMElement) {
				IDOMElement element = (IDOMElement) node;
				// does it look like a facet with correct name
				if (isJSFElement(element) && isFacet(element) && theFacetName.equals(element.getAttribute("name"))) { //$NON-NLS-1$
					return getDesignElement(element);
				}
			}
		}

		return null;
	}

	protected String[] getClassesArray(String theClassesAttr) {
		// A missing attribute yields an empty array rather than null. The value is split on commas
		// and the pieces are passed through StringUtils.trim.
		String classesAttr = getElement().getAttribute(theClassesAttr);
		String[] classesArray = (classesAttr == null) ? StringUtils.EMPTY_STRING_ARRAY : StringUtils.trim(StringUtils.splitShortString(classesAttr, ',')); //$NON-NLS-1$
		return classesArray;

	}

	protected String[] getClassesArray(IDOMElement theElement, String theClassesAttr) {
		// Unlike the overload above, a null element makes this return null rather than an empty
		// array.
		if (theElement == null) {
			return null;
		}

		String classesAttr = theElement.getAttribute(theClassesAttr);
		String[] classesArray = (classesAttr == null) ? StringUtils.EMPTY_STRING_ARRAY : StringUtils.trim(StringUtils.splitShortString(classesAttr, ',')); //$NON-NLS-1$
		return classesArray;

	}

	protected URL getJSFImage(String image) throws IOException {
		// The image is looked up under the plugin bundle's wd3/templates/jsf/html/ folder, and
		// FileLocator turns the bundle entry into a file URL that the browser can load.
		return FileLocator.toFileURL(WebDesigner3Plugin.getDefault().getBundle().getEntry("/wd3/templates/jsf/html/" + image)); //$NON-NLS-1$
	}
}
