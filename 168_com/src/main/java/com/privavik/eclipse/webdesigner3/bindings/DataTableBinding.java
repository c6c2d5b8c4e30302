/*
 * Fills the Velocity context for a JSF dataTable with a Table model holding the style class,
 * column count, optional header and footer, and one data row. The columns come from the JSF HTML
 * "column" children of the source element. Each column that has a design counterpart becomes a
 * data cell whose output is rendered from that design element. A lock image and a read-only
 * message are always attempted. If any design column has a div child, a warning message and a
 * warning image are added as well.
 */
package com.privavik.eclipse.webdesigner3.bindings;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.bindings.UIData.Column;
import com.privavik.eclipse.webdesigner3.bindings.UIData.DataRow;
import com.privavik.eclipse.webdesigner3.bindings.UIData.Footer;
import com.privavik.eclipse.webdesigner3.bindings.UIData.Header;
import com.privavik.eclipse.webdesigner3.bindings.UIData.Table;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import org.apache.velocity.VelocityContext;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.mozilla.xpcom.nsIDOMElement;
import org.mozilla.xpcom.nsIDOMNodeList;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataTableBinding extends JSFElementBinding {
    private static final String TEMPLATE_NAME = "jsf/html/datatable"; //$NON-NLS-1$

    public static final String BINDING_ID = "datatable"; //$NON-NLS-1$
    private static final String[] IMPORTANT_ATTRIBUTE_NAMES = {};

    /**
     * Created in the constructor and used as the factory for every inner model object of this
     * binding.
     */
    private UIData uiData;
    
    public DataTableBinding(nsIDOMElement theElement, DynamicBindingManager theManager) {
        super(theElement, theManager);
        uiData = new UIData();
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
        
        Table table = uiData.new Table();

        table.setClassName(getElementAttribute("styleClass")); //$NON-NLS-1$
        // This counts all source columns. The data row's count only includes columns with a design
        // element, so the two numbers can differ.
        table.setColumnCount(getColumnCount());
        
        table.setHeader(buildHeader());
        buildDataRow(table);
        table.setFooter(buildFooter());

        // If the image cannot be resolved, the exception is swallowed and the image stays unset,
        // but the read-only message below is still set.
        try {
            URL imageUrl = getJSFImage("lock.gif"); //$NON-NLS-1$
            // Converting the URL to a URI and then to toASCIIString escapes any non-ASCII
            // characters in the path.
            table.setReadOnlyImage(new URI(imageUrl.toExternalForm()).toASCIIString());
        }catch(Exception e) { 
        	// ignore
        }
        table.setReadOnlyMessage(Messages.DataTableBinding_readonly_message);
        
        theContext.put("dataTable", table); //$NON-NLS-1$
    }
    
    private void buildDataRow(Table theTable) {
        ArrayList dataColumns = new ArrayList();
        DataRow dataRow = uiData.new DataRow();
        
        IDOMElement[] columns = getColumns();
        for (int i = 0; i < columns.length; i++) {
            IDOMElement column = columns[i];
            nsIDOMElement designColumn = getDesignElement(column);
            // A source column with no design counterpart adds no cell to the data row.
            if (designColumn != null) {
                Column col = uiData.new Column();
                col.setOutputValue(buildChildrenIncludeElement(designColumn.getTagName()));
                dataColumns.add(col);
            }
            
            if (designColumn != null) {
                nsIDOMNodeList children = designColumn.getChildNodes();            
                for (int j = 0; j < children.getLength(); j++) {
                    // The check is on the node name without regard to case. Every matching div
                    // sets the same message and image again, so several matches act like one.
                    if (children.item(j).getNodeName().equalsIgnoreCase("div")) { //$NON-NLS-1$
                        theTable.setWarningMessage(Messages.DataTableBinding_readonly_rendering_message);
                        try {
                            URL imageUrl = getJSFImage("warning.gif"); //$NON-NLS-1$
                            theTable.setWarningImage(new URI(imageUrl.toExternalForm()).toASCIIString());
                        } catch(Exception e) { 
                        	// ignore
                        }
                    }
                }
            }
        }
        
        // The cells keep the order of the source columns.
        dataRow.setColumns((Column[])dataColumns.toArray(new Column[0]));
        dataRow.setColumnCount(dataColumns.size());
        theTable.setDataRow(dataRow);
    }

    private Header buildHeader() {
        Header header = null;
        // When the source element has no header facet, the result is null and the table has no
        // header.
        nsIDOMElement headerFacet = findNamedFacet(getSourceElement(getElement()), "header"); //$NON-NLS-1$
        if (headerFacet != null) {
            header = uiData.new Header();
            // The header class is read from getElement() rather than from the source element; an
            // empty or absent value becomes null.
            String headerClass = getElement().
                getAttribute("headerClass"); //$NON-NLS-1$
            header.setClassName(Util.isNullOrEmpty(headerClass) ? 
                    null : headerClass);     
            header.setOutputValue(buildChildrenIncludeElement(headerFacet.getTagName()));
        }
        return header;
    }
    
    private Footer buildFooter() {
        Footer footer = null;
        // Built the same way as the header, using the "footer" facet and the footerClass
        // attribute.
        nsIDOMElement footerFacet = findNamedFacet(getSourceElement(getElement()), "footer"); //$NON-NLS-1$
        if (footerFacet != null) {
            footer = uiData.new Footer();
            String footerClass = getElement().
                getAttribute("footerClass"); //$NON-NLS-1$
            footer.setClassName(Util.isNullOrEmpty(footerClass) ? 
                    null : footerClass);
            footer.setOutputValue(buildChildrenIncludeElement(footerFacet.getTagName()));
        }
        return footer;
    }

    private int getColumnCount() {
        // Rescans the source children on each call.
        return getColumns().length;
    }
    
    private IDOMElement[] getColumns() {
        ArrayList columns = new ArrayList();
        // Only direct children are checked, so columns nested deeper are not counted.
        NodeList children = getSourceElement(getElement()).getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof IDOMElement) {
                IDOMElement element = (IDOMElement)node;
                if (isJSFHTMLElement(element) &&                
                        element.getLocalName().equalsIgnoreCase("column")) { //$NON-NLS-1$
                    columns.add(element);
                }
            }
        }
        return (IDOMElement[])columns.toArray(new IDOMElement[0]);
    }

    
}
