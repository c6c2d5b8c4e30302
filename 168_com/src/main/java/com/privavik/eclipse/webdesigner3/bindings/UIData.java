package com.privavik.eclipse.webdesigner3.bindings;

/**
 * The Velocity context of a JSF data table binding (DataTableBinding): the table with its header, one data row of columns and footer. Its inner
 * classes are made through an instance of this class and read by the binding's template.
 */
public class UIData {

	public class Table {
		private String className;
		private int columnCount;
		private Header header;
		private DataRow dataRow;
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

		public Header getHeader() {
			return header;
		}

		public void setHeader(Header theHeader) {
			header = theHeader;
		}

		public DataRow getDataRow() {
			return dataRow;
		}

		public void setDataRow(DataRow theDataRow) {
			dataRow = theDataRow;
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

	public class DataRow {
		private Column[] columns;
		private int columnCount;

		public Column[] getColumns() {
			return columns;
		}

		public void setColumns(Column[] theColumns) {
			columns = theColumns;
		}

		public int getColumnCount() {
			return columnCount;
		}

		public void setColumnCount(int theColumnCount) {
			columnCount = theColumnCount;
		}
	}

	public class Column {
		private String outputValue;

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
