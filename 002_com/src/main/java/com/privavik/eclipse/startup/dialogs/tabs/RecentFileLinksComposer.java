/*
 * Builds a list of recent-file links under the headings "Today", "Last 7 days" and "Earlier".
 * createLinks walks the entries once with a single index, adding a heading whenever the next entry
 * opens a new bucket and then one FileLink per entry via createFileLink; subclasses can override
 * createTimeMark or createFileLink to change either widget. Entries are expected newest first,
 * since the first entry older than a bucket's threshold closes that bucket for good.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.FontProvider;
import com.privavik.eclipse.startup.model.FileEntry;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RecentFileLinksComposer {

	public void createLinks(Composite parent, List<FileEntry> entries,
			FormToolkit toolkit, IWorkspaceChooser chooser) {
		// An empty list creates nothing and leaves the parent's layout untouched.
		if (entries.size() > 0) {
			Layout layout = parent.getLayout();
			// Headings span every column, so a GridLayout is needed to know the column count; any
			// other layout is replaced by a one-column GridLayout without side margins.
			if (!(layout instanceof GridLayout)) {
				layout = new GridLayout();
				((GridLayout) layout).marginWidth = 0;
				parent.setLayout(layout);
			}

			int columns = ((GridLayout) layout).numColumns;
			// milliseconds from epoch (to be compatible with file last
			// modification value)
			long dayStart = LocalDate.now().atStartOfDay(ZoneOffset.systemDefault()).toEpochSecond() * 1000L;

			int current = 0;
			// The first entry is read without a size check because the list is non-empty here; if
			// it predates midnight no Today heading appears and the next loop adds nothing.
			if (entries.get(current).getLastModified() >= dayStart) {
				createTimeMark(parent, "Today", toolkit, columns);
			}
			while (current < entries.size()
					&& entries.get(current).getLastModified() >= dayStart) {
				createFileLink(parent, entries.get(current), toolkit, chooser);
				current++;
			}
			// 7 × 24 × 3600 × 1000 = 604,800,000 ms; the int product 604,800 stays in range before
			// the long multiply. The window runs back from the current instant, not from midnight,
			// so at 10:00 an entry from seven days earlier at 11:00 still counts as within seven
			// days.
			long weekPeriod = 7 * 24 * 3600 * 1000L;
			long weekBefore = System.currentTimeMillis() - weekPeriod;
			if (current < entries.size()
					&& entries.get(current).getLastModified() >= weekBefore) {
				createTimeMark(parent, "Last 7 days", toolkit, columns);
			}
			while (current < entries.size()
					&& entries.get(current).getLastModified() >= weekBefore) {
				createFileLink(parent, entries.get(current), toolkit, chooser);
				current++;
			}

			if (current < entries.size()) {
				createTimeMark(parent, "Earlier", toolkit, columns);
			}
			while (current < entries.size()) {
				createFileLink(parent, entries.get(current), toolkit, chooser);
				current++;
			}

		}
	}

	protected Label createTimeMark(Composite parent, String labelText,
			FormToolkit toolkit, int columns) {
		Label label = toolkit.createLabel(parent, labelText);
		label.setFont(FontProvider.getInstance().getFont("REGULAR"));
		// The heading takes a full row across all columns, with 10 pixels above to separate it
		// from the links before it.
		GridDataFactory.swtDefaults().span(columns, 1).indent(0, 10)
				.applyTo(label);
		return label;
	}

	protected Control createFileLink(Composite parent, FileEntry fileEntry,
			FormToolkit toolkit, IWorkspaceChooser chooser) {
		return new FileLink(parent, fileEntry, toolkit, chooser);
	}

}
