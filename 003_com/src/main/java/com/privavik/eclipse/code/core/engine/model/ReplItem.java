/*
 * Read-only shape of one REPL output item: id, text and an optional SourceData location. Its
 * fields are final with null initializers, which are not compile-time constants, so plain
 * construction yields only nulls and any other value has to be written by reflection.
 */
package com.privavik.eclipse.code.core.engine.model;

@SuppressWarnings("unused")
public class ReplItem extends IApiBase.Top  {
	
	static class SourceData extends IApiBase.Top {
		
		/** Source url. */
		private final String source = null;
		
		/** Line number in source. */
		private final int lineNumber;
		
		/** Line column. */
		private final int column;
		
		public SourceData() {
			// Line and column start at -1 rather than 0.
			this.lineNumber = -1;
			this.column = -1;
		}
		
		public String getSource() {
			return source;
		}

		public int getLineNumber() {
			return lineNumber;
		}

		public int getColumn() {
			return column;
		}
		
	}
	
	/** Item id. */
	private final String id = null; 
	
	/** Text content. */
	private final String text = null;
	
	/** Item source. */
	private final SourceData source = null;

	public ReplItem() {
	}
	
	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public SourceData getSource() {
		return source;
	}

}
