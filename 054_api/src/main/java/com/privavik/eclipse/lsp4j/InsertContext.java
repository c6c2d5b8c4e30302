package com.privavik.eclipse.lsp4j;

/**
 * Where a completion's text edit starts and ends, as shifts from the position the completion was
 * asked at.
 */
public class InsertContext {
	private int startShift;
	private int endShift;

	public int getStartShift() {
		return startShift;
	}

	public void setStartShift(int startShift) {
		this.startShift = startShift;
	}

	public int getEndShift() {
		return endShift;
	}

	public void setEndShift(int endShift) {
		this.endShift = endShift;
	}
}
