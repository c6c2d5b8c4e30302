/*
 * Labels call locations: column 0 gets the search line-match icon, column 1 the 1-based start line
 * and column 2 the call name. The plain getText and getImage fall back to columns 2 and 0.
 */
package com.privavik.eclipse.lsp4e.operations.callHierarchy;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.search.internal.ui.SearchPluginImages;
import org.eclipse.swt.graphics.Image;

/**
 * A {@link LSCallLocation} label provider that uses the search line match icon.
 */
public class LSCallLocationLabelProvider extends LabelProvider implements ITableLabelProvider {

	private static final int COLUMN_ICON = 0;
	private static final int COLUMN_LINE = 1;
	private static final int COLUMN_INFO = 2;

	@Override
	public String getText(Object element) {
		return getColumnText(element, COLUMN_INFO);
	}

	@Override
	public Image getImage(Object element) {
		return getColumnImage(element, COLUMN_ICON);
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == COLUMN_ICON)
			return SearchPluginImages.get("org.eclipse.search.ui.line_match.png");

		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof LSCallLocation) {
			LSCallLocation methodCallLocation = (LSCallLocation) element;
			switch (columnIndex) {
			case COLUMN_LINE:
				// LSP ranges count lines from zero, so adding one gives editor line numbers; a
				// range whose start line is 41 reads as 42.
				int startLineNumber = methodCallLocation.getLocationRange().getStart().getLine() + 1;
				int endLineNumber = methodCallLocation.getLocationRange().getEnd().getLine() + 1;
				// A range that starts and ends on line zero is treated as having no real position
				// and shows as <unknown>.
				if (startLineNumber == 1 && endLineNumber == 1) {
					return "<unknown>";
				}
				return String.valueOf(startLineNumber);
			case COLUMN_INFO:
				return methodCallLocation.getCallName();
			}
		}
		return ""; //$NON-NLS-1$
	}
}
