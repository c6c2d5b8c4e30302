/*
 * Fills the Velocity context for a JSF column with a column model (header, data cell and footer)
 * built from the source element that matches the bound design element. buildContext resolves that
 * source column once and passes it to the header, data and footer builders. CSS classes are read
 * from attributes of the column's parent element: the first rowClasses entry styles the data row,
 * and the column's index among its sibling JSF HTML columns picks the columnClasses entry. Cell
 * content is rendered from the design counterparts of the column's non-facet JSF children; header
 * and footer content comes from the facets named "header" and "footer".
 */
package com.privavik.eclipse.webdesigner3.bindings;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.bindings.UIColumn.Column;
import com.privavik.eclipse.webdesigner3.bindings.UIColumn.Data;
import com.privavik.eclipse.webdesigner3.bindings.UIColumn.Footer;
import com.privavik.eclipse.webdesigner3.bindings.UIColumn.Header;

import java.util.ArrayList;

import org.apache.velocity.VelocityContext;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.mozilla.xpcom.nsIDOMElement;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ColumnBinding extends JSFElementBinding {
    private static final String TEMPLATE_NAME = "jsf/html/column"; //$NON-NLS-1$

    public static final String BINDING_ID = "column"; //$NON-NLS-1$
    private static final String[] IMPORTANT_ATTRIBUTE_NAMES = {};

    /**
     * A single UIColumn per binding; every Column, Header, Data and Footer model is built through
     * it as an inner-class instance.
     */
    private UIColumn uiColumn = new UIColumn(); 
    
    public ColumnBinding(nsIDOMElement theElement, DynamicBindingManager theManager) {
        super(theElement, theManager);
    }

    @Override
    protected String getBindingId() {
        return BINDING_ID;
    }

    @Override
    protected String[] getRebindAttributeNames() {
        return IMPORTANT_ATTRIBUTE_NAMES;
    }

    @Override
    protected String getTemplateName() {
        return TEMPLATE_NAME;
    }

    @Override
    protected void buildContext(VelocityContext theContext) {
        super.buildContext(theContext);
        
        Column column = uiColumn.new Column();
        // When no source element is found, the context still gets a Column, but with no header,
        // data, footer or row class set.
        IDOMElement hColumn = getSourceElement(getElement());
        if (hColumn != null) {
            column.setHeader(buildHeader(hColumn));

            // Only the first rowClasses entry is used, because only one data row is modelled.
            String[] rowClasses = getClassesArray((IDOMElement)hColumn.getParentNode(), "rowClasses"); //$NON-NLS-1$
            if (rowClasses != null && rowClasses.length > 0) {
                column.setDataRowClassName(rowClasses[0]);
            }
            
            column.setData(buildData(hColumn));
            column.setFooter(buildFooter(hColumn));
        }
        
        // The template refers to this model by the key "column".
        theContext.put("column", column); //$NON-NLS-1$
    }
    
    private Header buildHeader(IDOMElement theColumn) {
        if (theColumn == null)
            return null;
        
        nsIDOMElement headerFacet = findNamedFacet(theColumn, "header"); //$NON-NLS-1$
        // A missing header facet gives a null header, whereas buildFooter always returns a Footer,
        // even when there is no facet.
        if (headerFacet == null)
            return null;
        
        Header header = uiColumn.new Header();
        // The class comes from the parent element, not from the column. A DOM getAttribute on an
        // absent attribute gives an empty string, which is mapped to null.
        String headerClass = ((Element)theColumn.getParentNode()).getAttribute("headerClass"); //$NON-NLS-1$

        header.setClassName(Util.isNullOrEmpty(headerClass) ? null : headerClass);
        header.setOutputValue(headerFacet == null ? "" : buildChildrenIncludeElement(
                headerFacet.getTagName()));
        return header;
    }

    private Data buildData(IDOMElement theColumn) {
        Data data = uiColumn.new Data();
        
        String[] columnClasses = getClassesArray((IDOMElement)theColumn.getParentNode(), "columnClasses"); //$NON-NLS-1$
        if (columnClasses != null && columnClasses.length > 0) {
            // With columnClasses {"a","b"} and this column at index 2, 2 % 2 = 0 selects "a", so
            // the classes repeat across the columns. An index of -1, meaning the column was not
            // found among its siblings, leaves the class unset.
            int offset = getColumnOffset(theColumn);
            if (offset > -1) {
                data.setClassName(columnClasses[offset % columnClasses.length]);
            }
        }
                    
        nsIDOMElement[] dataElements = getDataElements(theColumn);
        StringBuffer output = new StringBuffer();
        for (int i = 0; i < dataElements.length; i++) {
            // getDesignElement can return null for a child that has no design counterpart, so such
            // entries are skipped.
            if (dataElements[i] != null) {
                output.append(buildChildrenIncludeElement(dataElements[i].getTagName()));
            }
        }
        
        // When no child renders anything, the cell is flagged empty and gets a <html:br/>
        // placeholder instead of an empty string.
        if (Util.isNullOrEmpty(output.toString())) {
            data.setEmpty(true);
            data.setOutputValue("<html:br/>"); //$NON-NLS-1$
        } else {
            data.setOutputValue(output.toString());
        }
        
        return data;
    }
    
    private int getColumnOffset(IDOMElement theColumn) {
        Node parent = theColumn.getParentNode();
        IDOMElement[] siblingColumns = getColumns((IDOMElement)parent);
        
        // The index counts only JSF HTML "column" children, so text nodes and other elements in
        // between do not shift it.
        for (int index = 0; index < siblingColumns.length; index++) {
            if (siblingColumns[index].equals(theColumn)) {
                return index;
            }
        }

        return -1;
    }
    
    private Footer buildFooter(IDOMElement theColumn) {
        nsIDOMElement footerFacet = findNamedFacet(theColumn, "footer"); //$NON-NLS-1$
        Footer footer = uiColumn.new Footer();
        // As in buildHeader, a missing or empty footerClass becomes null.
        String footerClass = ((Element)theColumn.getParentNode()).getAttribute("footerClass"); //$NON-NLS-1$
        footer.setClassName(Util.isNullOrEmpty(footerClass) ? null : footerClass);
        footer.setOutputValue(footerFacet == null ? "" : buildChildrenIncludeElement(
                footerFacet.getTagName()));
        return footer;
    }
    
    private nsIDOMElement[] getDataElements(IDOMElement theColumn) {
        ArrayList data = new ArrayList();
        NodeList children = theColumn.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof IDOMElement) {
                IDOMElement element = (IDOMElement)node;
                // Facet children are left out because the header and footer builders render them
                // separately. Only JSF elements count as cell content.
                if (isJSFElement(element) &&
                        !element.getLocalName().equalsIgnoreCase("facet")) { //$NON-NLS-1$
                    data.add(getDesignElement(element));
                }
            }
        }
        return (nsIDOMElement[])data.toArray(new nsIDOMElement[0]);
    }

    
    private IDOMElement[] getColumns(IDOMElement theElement) {
        ArrayList columns = new ArrayList();
        NodeList children = theElement.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof IDOMElement) {
                IDOMElement element = (IDOMElement)node;
                // The tag's local name is matched without regard to case, and the element must
                // also pass isJSFHTMLElement.
                if (isJSFHTMLElement(element) &&                
                        element.getLocalName().equalsIgnoreCase("column")) { //$NON-NLS-1$
                    columns.add(element);
                }
            }
        }
        return (IDOMElement[])columns.toArray(new IDOMElement[0]);
    }

    
}
