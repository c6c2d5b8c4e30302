package com.privavik.eclipse.code.core.engine.model;

/**
 * A snapshot of a terminal screen sent by the engine: its lines and its state.
 */
public class TerminalData {

	private LineReady[][] lines;
	private TerminalState terminalData;

	public LineReady[][] getLines() {
		return lines;
	}

	public TerminalState getTerminalData() {
		return terminalData;
	}

	public static class TerminalState {
		private int totalCols;
		private int totalLines;
		private int[] cursor;
		private int ydisp;
		private int ybase;
		private int[] rowRangeChanges;

		public int getTotalCols() {
			return totalCols;
		}

		public int getTotalLines() {
			return totalLines;
		}

		public int[] getCursor() {
			return cursor;
		}

		public int getYdisp() {
			return ydisp;
		}

		public int getYbase() {
			return ybase;
		}

		public int[] getRowRangeChanges() {
			return rowRangeChanges;
		}
	}
}
