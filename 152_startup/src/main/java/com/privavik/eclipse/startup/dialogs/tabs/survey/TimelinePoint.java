/*
 * Value describing one timeline point: the id reported on selection, the horizontal offset as a
 * percentage of the width, the label, and whether tick and icon sit above or below the line.
 */
package com.privavik.eclipse.startup.dialogs.tabs.survey;

public class TimelinePoint {
	public enum PointPosition { TOP, BOTTOM }

    private int offset;
    private String label;
    private TimelinePoint.PointPosition position;
	private String id;
    
	public TimelinePoint(String id, int offset, String label, PointPosition position) {
		this.id = id;
		this.offset = offset;
		this.label = label;
		this.position = position;
	}

	public String getId() {
		return id;
	}
	
	public int getOffset() {
		return offset;
	}
	
	public String getLabel() {
		return label;
	}
	
	public TimelinePoint.PointPosition getPosition() {
		return position;
	}
}
