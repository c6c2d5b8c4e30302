/*
 * Read-only view over a TerminalData. Each getter except getLineReady goes through
 * getTerminalData() and falls back when it is null: -1 for the column and line totals, 0 for the
 * two offsets, null for the cursor and row-change arrays.
 */
package com.privavik.eclipse.code.core.engine.model;

public class ScreenMirror {

	private TerminalData data;

	public ScreenMirror(TerminalData data) {
		this.data = data;
	}
	
	public LineReady[][] getLineReady(){
		// Reads the lines from data directly, without the null check on getTerminalData() that the
		// other getters make.
		return data.getLines();
	}

	public int getTotalCols() {
		if(this.data.getTerminalData()==null)
			return -1;
		return this.data.getTerminalData().getTotalCols();
	}

	public int getTotalLines() {
		if(this.data.getTerminalData()==null)
			return -1;
		return this.data.getTerminalData().getTotalLines();
	}

	public int[] getCursor() {
		if(this.data.getTerminalData()==null)
			return null;
		return this.data.getTerminalData().getCursor();
	}

	public int getYdisp() {
		if(this.data.getTerminalData()==null)
			return 0;
		return this.data.getTerminalData().getYdisp();
	}

	public int getYBase() {
		if(this.data.getTerminalData()==null)
			return 0;
		return this.data.getTerminalData().getYbase();
	}

	public int[] getRowChanges() {
		if(this.data.getTerminalData()==null)
			return null;
		return this.data.getTerminalData().getRowRangeChanges();
	}

}
