/*
 * Orders file entries in the recent-files table by the chosen column: name, modification time or
 * parent workspace. Choosing the current column again reverses the order, while a new column
 * starts descending. getDirection reports the matching SWT sort indicator.
 */
package com.privavik.eclipse.startup.dialogs.recents;

import com.privavik.eclipse.startup.model.FileEntry;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

public class RecentsViewerComparator extends ViewerComparator {
	
	private int propertyIndex;
	
	/**
	 * Direction is 1 for descending and 0 for ascending, so 1 - direction toggles between them.
	 */
	private static final int DESCENDING = 1;
	
	private int direction = DESCENDING;
	
	public RecentsViewerComparator() {
		this(0);
	}
	
	public RecentsViewerComparator(int propIndex) {
		this.propertyIndex = propIndex;
		direction = DESCENDING;
	}

	public int getDirection() {
		return direction == DESCENDING ? SWT.DOWN : SWT.UP;
	}

	public void setColumn(int column) {
		if (column == this.propertyIndex) {
			// Same column that already used as sort criteria 
            // Reverse the direction
			direction = 1 - direction;
		} else {
			// Set new sort column and default direction
			this.propertyIndex = column;
			direction = DESCENDING;
		}
	}
	
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		FileEntry entry1 = (FileEntry)e1;
		FileEntry entry2 = (FileEntry)e2;
		int rc = 0; 
		switch (propertyIndex) {
	        case 0:
	            rc = entry1.getName().compareTo(entry2.getName());
	            break;
	        case 1:
	            // Long.signum reduces the long difference to -1, 0 or 1 so it fits the int result.
	            rc = Long.signum(entry1.getLastModified() - entry2.getLastModified());
	            break;
	        case 3:
	            rc = entry1.getParentWorkspace().compareTo(entry2.getParentWorkspace());
	            break;
	        // Column 2 and unknown indices treat all rows as equal.
	        default:
	            rc = 0;
		}
		// If descending order, flip the direction
		if (direction == DESCENDING) {
			// For example, names "a" and "b" give a negative compareTo that becomes positive, so
			// "b" sorts first.
			rc = -rc;
		}
		return rc;
	}

}
