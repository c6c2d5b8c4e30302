/*
 * Builds the Velocity model for the panelgrid template from the bound element and its source
 * markup. buildContext reads the columns attribute, collects the header and footer facets, and
 * lays out the non-facet JSF children into fixed-width rows. It also adds read-only and warning
 * images and messages, then stores the result in the context as "panelGrid". A rebind, and so a
 * rebuild of this model, follows any change to columns or the insertion or removal of a JSF child
 * element.
 */
package com.privavik.eclipse.webdesigner3.bindings;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;

import java.net.URI;
import java.net.URL;
import java.util.LinkedList;

import org.apache.velocity.VelocityContext;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.mozilla.xpcom.nsIDOMElement;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * binding for h:panelGrid jsf element
 */
public class PanelGridBinding extends JSFElementBinding {

	/**
	 * The base class appends ".vm" and the templates folder, so this resolves to
	 * wd3/templates/jsf/html/panelgrid.vm.
	 */
	private static final String TEMPLATE_NAME = "jsf/html/panelgrid"; //$NON-NLS-1$

	public static final String BINDING_ID = "panelgrid"; //$NON-NLS-1$

	/**
	 * Array of attributes which when modified should force the binding to be recalculated.
	 */
	private static final String[] IMPORTANT_ATTRIBUTE_NAMES = { "columns" }; //$NON-NLS-1$

	/**
	 * Serves as the outer instance for creating the UIPanel inner classes Grid, Header, Footer,
	 * Row and Column; there is one per binding.
	 */
	private UIPanel uiPanel = new UIPanel();

	public PanelGridBinding(nsIDOMElement theElement, DynamicBindingManager theManager) {
		super(theElement, theManager);
	}

	protected String getTemplateName() {
		return TEMPLATE_NAME;
	}

	protected String[] getRebindAttributeNames() {
		return IMPORTANT_ATTRIBUTE_NAMES;
	}

	protected void buildContext(VelocityContext theContext) {
		super.buildContext(theContext);

		String numColumns = getElement().getAttribute("columns"); //$NON-NLS-1$
		// A missing or empty value, a negative value ("-3" becomes 0 through Math.max) and
		// non-numeric text ("abc" throws and leaves 0) all give zero columns.
		if (Util.isNullOrEmpty(numColumns)) {
			numColumns = "0"; // default number of columns JSF = 0 //$NON-NLS-1$
		}
		int columns = 0;
		try {
			columns = Math.max(Integer.valueOf(numColumns).intValue(), 0);
		} catch (NumberFormatException e) {
			// Ignore
		}

		UIPanel.Grid grid = uiPanel.new Grid();
		grid.setColumnCount(columns);
		grid.setClassName(getElementAttribute("styleClass")); //$NON-NLS-1$
		grid.setHeader(buildHeader());

		LinkedList rowList = new LinkedList();
		// With zero columns, buildRows returns at once and the grid ends up with no rows.
		buildRows(grid, columns, rowList);

		UIPanel.Row[] rows = (UIPanel.Row[]) rowList.toArray(new UIPanel.Row[0]);
		grid.setRows(rows);
		grid.setRowCount(rows.length);

		// An empty grid gets one "<html:br/>" placeholder per column, which keeps it visible. With
		// zero columns the array is empty.
		if (rows.length == 0) {
			// setup empty columns
			String emptyColumns[] = new String[columns];
			for (int i = 0; i < columns; i++) {
				emptyColumns[i] = "<html:br/>"; //$NON-NLS-1$
			}
			grid.setEmptyColumns(emptyColumns);
		}

		grid.setFooter(buildFooter());

		// If the lock image can't be resolved, the failure is swallowed: the image stays unset,
		// but the read-only message is still set.
		try {
			URL imageUrl = getJSFImage("lock.gif"); //$NON-NLS-1$
			grid.setReadOnlyImage(new URI(imageUrl.toExternalForm()).toASCIIString());

		} catch (Exception e) {
		}
		grid.setReadOnlyMessage(Messages.PanelGridBinding_readonly_message);

		theContext.put("panelGrid", grid); //$NON-NLS-1$
	}

	private UIPanel.Header buildHeader() {
		UIPanel.Header header = null;

		// Header content is an XBL children element that selects by the facet's lowercased tag
		// name, not the facet element itself.
		nsIDOMElement headerFacet = findNamedFacet(getSourceElement(getElement()), "header"); //$NON-NLS-1$
		if (headerFacet != null) {
			header = uiPanel.new Header();

			String headerClass = getElement().getAttribute("headerClass"); //$NON-NLS-1$
			header.setClassName(Util.isNullOrEmpty(headerClass) ? null : headerClass);

			header.setOutputValue(buildChildrenIncludeElement(headerFacet.getTagName()));
		}

		return header;
	}

	private UIPanel.Footer buildFooter() {
		UIPanel.Footer footer = null;

		nsIDOMElement footerFacet = findNamedFacet(getSourceElement(getElement()), "footer"); //$NON-NLS-1$
		if (footerFacet != null) {
			footer = uiPanel.new Footer();

			String footerClass = getElement().getAttribute("footerClass"); //$NON-NLS-1$
			footer.setClassName(Util.isNullOrEmpty(footerClass) ? null : footerClass);

			footer.setOutputValue(buildChildrenIncludeElement(footerFacet.getTagName()));
		}

		return footer;
	}

	private void buildRows(UIPanel.Grid theGrid, int theNumColumns, LinkedList theRowList) {
		if (theNumColumns <= 0) {
			return;
		}

		nsIDOMElement[] panelGridChildren = getAcceptableChildElements();
		if (panelGridChildren.length <= 0) {
			return;
		}

		// Row classes cycle across rows, but column classes do not wrap: columns past the end of
		// columnClasses get no class.
		String[] rowClassesArray = getClassesArray("rowClasses"); //$NON-NLS-1$
		int rowClassesCount = rowClassesArray.length;
		int rowClassIndex = 0;

		String[] columnClassesArray = getClassesArray("columnClasses"); //$NON-NLS-1$
		int columnClassesCount = columnClassesArray.length;

		// for each row up to the # of children insert a row element
		int childrenInserted = 0;
		// Children fill rows left to right. For example, 5 children in 2 columns give rows [0,1],
		// [2,3] and [4, empty], so 3 rows, with the last padded by one blank column.
		while (childrenInserted != panelGridChildren.length) {

			LinkedList columnList = new LinkedList();

			// for each column in a row up to the # of children insert an image/text
			int columnIndex = 0;
			while (columnIndex < theNumColumns && childrenInserted != panelGridChildren.length) {

				UIPanel.Column column = uiPanel.new Column();
				if (columnIndex < columnClassesCount) {
					column.setClassName(columnClassesArray[columnIndex]);
				}

				String tag = panelGridChildren[childrenInserted].getTagName();
				// Any child rendered as a div sets the grid-level warning message and image. Later
				// div children just set the same values again.
				if (tag.equalsIgnoreCase("div")) { //$NON-NLS-1$
					theGrid.setWarningMessage(Messages.PanelGridBinding_readonly_rendering_message);
					try {
						URL imageUrl = getJSFImage("warning.gif"); //$NON-NLS-1$
						theGrid.setWarningImage(new URI(imageUrl.toExternalForm()).toASCIIString());
					} catch (Exception e) {
					}
				}

				column.setOutputValue(buildChildrenIncludeElement(tag));
				columnList.add(column);

				childrenInserted++;
				columnIndex++;
			}

			// roll the row class index back to start
			UIPanel.Row row = uiPanel.new Row();
			// With rowClasses "a,b" and three rows, the classes go a, b, a. With no row classes,
			// the index keeps growing, never resets, and no class is ever set.
			if (rowClassIndex < rowClassesCount) {
				row.setClassName(rowClassesArray[rowClassIndex]);
			}
			rowClassIndex++;
			if (rowClassIndex == rowClassesCount) {
				rowClassIndex = 0;
			}

			// pad the row with empty columns up to the column count
			while (columnList.size() < theNumColumns) {
				UIPanel.Column column = uiPanel.new Column();
				column.setOutputValue(""); //$NON-NLS-1$
				columnList.add(column);
			}

			row.setColumns((UIPanel.Column[]) columnList.toArray(new UIPanel.Column[0]));

			theRowList.add(row);
		}
	}

	private nsIDOMElement[] getAcceptableChildElements() {
		LinkedList acceptableElements = new LinkedList();

		// Facets are skipped because they feed the header and footer. Non-JSF children and JSF
		// children with no design counterpart are left out of the layout.
		NodeList children = getSourceElement(getElement()).getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof IDOMElement) {
				IDOMElement element = (IDOMElement) node;
				if (isJSFElement(element) && !isFacet(element)) {
					nsIDOMElement designElement = getDesignElement(element);
					if (designElement != null) {
						acceptableElements.add(designElement);
					}
				}
			}
		}

		return (nsIDOMElement[]) acceptableElements.toArray(new nsIDOMElement[0]);
	}

	protected String getBindingId() {
		return BINDING_ID;
	}

}
