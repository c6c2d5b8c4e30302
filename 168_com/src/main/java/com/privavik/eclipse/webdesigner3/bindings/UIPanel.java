package com.privavik.eclipse.webdesigner3.bindings;

/**
 * The Velocity context of a JSF panel grid binding (PanelGridBinding): the grid with its header, rows of columns, empty columns and footer. Its inner
 * classes are made through an instance of this class and read by the binding's template.
 */
public class UIPanel {

	public class Grid {
		private String className;
		private int columnCount;
		private int rowCount;
		private Header header;
		private Row[] rows;
		private String[] emptyColumns;
		private Footer footer;
		private String readOnlyImage;
		private String readOnlyMessage;
		private String warningImage;
		private String warningMessage;

		public String getClassName() {
			return className;
		}

		public void setClassName(String theClassName) {
			className = theClassName;
		}

		public int getColumnCount() {
			return columnCount;
		}

		public void setColumnCount(int theColumnCount) {
			columnCount = theColumnCount;
		}

		public int getRowCount() {
			return rowCount;
		}

		public void setRowCount(int theRowCount) {
			rowCount = theRowCount;
		}

		public Header getHeader() {
			return header;
		}

		public void setHeader(Header theHeader) {
			header = theHeader;
		}

		public Row[] getRows() {
			return rows;
		}

		public void setRows(Row[] theRows) {
			rows = theRows;
		}

		public String[] getEmptyColumns() {
			return emptyColumns;
		}

		public void setEmptyColumns(String[] theEmptyColumns) {
			emptyColumns = theEmptyColumns;
		}

		public Footer getFooter() {
			return footer;
		}

		public void setFooter(Footer theFooter) {
			footer = theFooter;
		}

		public String getReadOnlyImage() {
			return readOnlyImage;
		}

		public void setReadOnlyImage(String theReadOnlyImage) {
			readOnlyImage = theReadOnlyImage;
		}

		public String getReadOnlyMessage() {
			return readOnlyMessage;
		}

		public void setReadOnlyMessage(String theReadOnlyMessage) {
			readOnlyMessage = theReadOnlyMessage;
		}

		public String getWarningImage() {
			return warningImage;
		}

		public void setWarningImage(String theWarningImage) {
			warningImage = theWarningImage;
		}

		public String getWarningMessage() {
			return warningMessage;
		}

		public void setWarningMessage(String theWarningMessage) {
			warningMessage = theWarningMessage;
		}
	}

	public class Row {
		private String className;
		private Column[] columns;

		public String getClassName() {
			return className;
		}

		public void setClassName(String theClassName) {
			className = theClassName;
		}

		public Column[] getColumns() {
			return columns;
		}

		public void setColumns(Column[] theColumns) {
			columns = theColumns;
		}
	}

	public class Column {
		private String className;
		private String outputValue;

		public String getClassName() {
			return className;
		}

		public void setClassName(String theClassName) {
			className = theClassName;
		}

		public String getOutputValue() {
			return outputValue;
		}

		public void setOutputValue(String theOutputValue) {
			outputValue = theOutputValue;
		}
	}

	public class Header {
		private String className;
		private String outputValue;

		public String getClassName() {
			return className;
		}

		public void setClassName(String theClassName) {
			className = theClassName;
		}

		public String getOutputValue() {
			return outputValue;
		}

		public void setOutputValue(String theOutputValue) {
			outputValue = theOutputValue;
		}
	}

	public class Footer {
		private String className;
		private String outputValue;

		public String getClassName() {
			return className;
		}

		public void setClassName(String theClassName) {
			className = theClassName;
		}

		public String getOutputValue() {
			return outputValue;
		}

		public void setOutputValue(String theOutputValue) {
			outputValue = theOutputValue;
		}
	}
}
