package com.privavik.eclipse.webdesigner3.bindings;

/**
 * The Velocity context of a JSF column binding (ColumnBinding): the column's header, data cell and footer. Its inner
 * classes are made through an instance of this class and read by the binding's template.
 */
public class UIColumn {

	public class Column {
		private Header header;
		private Data data;
		private Footer footer;
		private String dataRowClassName;

		public Header getHeader() {
			return header;
		}

		public void setHeader(Header theHeader) {
			header = theHeader;
		}

		public Data getData() {
			return data;
		}

		public void setData(Data theData) {
			data = theData;
		}

		public Footer getFooter() {
			return footer;
		}

		public void setFooter(Footer theFooter) {
			footer = theFooter;
		}

		public String getDataRowClassName() {
			return dataRowClassName;
		}

		public void setDataRowClassName(String theDataRowClassName) {
			dataRowClassName = theDataRowClassName;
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

	public class Data {
		private String className;
		private String outputValue;
		private boolean empty;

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

		public boolean isEmpty() {
			return empty;
		}

		public void setEmpty(boolean theEmpty) {
			empty = theEmpty;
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
