/*
 * Builds the "Recent" tab: a filter row above a sortable three-column table of recently saved
 * files gathered from the workspaces in the launch data. Typing in the filter box pushes trimmed
 * text into a RecentFilesFilter and refreshes the viewer; clicking a header switches the shared
 * RecentsViewerComparator to that field; opening a row hands its workspace and path to the host
 * dialog's fileChoosed. tableViewer and recentFilesFilter are assigned only in createTabArea, so
 * doFilter depends on that having run.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.recents.RecentFilesFilter;
import com.privavik.eclipse.startup.dialogs.recents.RecentsColumnLabelProvider;
import com.privavik.eclipse.startup.dialogs.recents.RecentsViewerComparator;
import com.privavik.eclipse.startup.model.FileEntry;

import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class RecentTabFactory extends CodeFullyTabFactory {

	/**
	 * These values select fields for RecentsColumnLabelProvider and RecentsViewerComparator rather
	 * than table positions; the workspace field appears in the third column although its value is
	 * 3.
	 */
	public static final int NAME_COLUMN = 0;
	public static final int LAST_MODIFIED_COLUMN = 1;
	public static final int WORKSPACE_COLUMN = 3;

	/**
	 * Minimum trimmed filter length; shorter input clears the filter rather than narrowing the
	 * rows.
	 */
	private static final int MIN_FILTER_CHARS = 2;

	/**
	 * Source of the recent workspace paths, read once when the tab is built.
	 */
	private ChooseWorkspaceData launchData;
	/**
	 * Files from the recent workspaces in the order the host dialog returns them; its array copy
	 * becomes the viewer input.
	 */
	private List<FileEntry> recentSavedFiles;

	protected boolean wasFiltered;

	private TableViewer tableViewer;

	private RecentFilesFilter recentFilesFilter;

	public RecentTabFactory(AbstractWelcomeDialog hostDialog,
			ChooseWorkspaceData launchData) {
		super("Recent", hostDialog);
		this.launchData = launchData;
	}

	@Override
	protected void createTabArea(Composite parent, FormToolkit toolkit) {
		Composite con = toolkit.createComposite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(con);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		con.setLayout(layout);

		Composite filterComposite = toolkit.createComposite(con);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		filterComposite.setLayout(gridLayout);

		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(filterComposite);

		toolkit.createLabel(filterComposite, "Filter (2 chars at least):");

		Text filterText = toolkit.createText(filterComposite, "", SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(filterText);

		filterText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				String filterStr = filterText.getText().trim();
				// Example: " a " trims to "a", one character, so the filter is reset to ""; "ab"
				// filters by "ab".
				if (filterStr.length() >= MIN_FILTER_CHARS) {
					doFilter(filterStr);
				} else {
					doFilter("");
				}
			}
		});

		ImageHyperlink clearLink = toolkit.createImageHyperlink(
				filterComposite, SWT.NONE);
		// The created image holds an OS resource that garbage collection does not free, so the
		// dispose listener releases it together with the link.
		Image clearImage = AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.privavik.eclipse.startup", "icons/clear.png").createImage();
		clearLink.setImage(clearImage);
		clearLink.addDisposeListener(event -> clearImage.dispose());
		clearLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Setting empty text fires the modify listener above, which resets the filter and
				// refreshes the table.
				filterText.setText("");
			}
		});

		Composite tableComposite = toolkit.createComposite(con);
		// SWT.SINGLE allows one selected row, which matches the open listener reading only the
		// first element.
		tableViewer = new TableViewer(new Table(tableComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER | SWT.FULL_SELECTION));
		tableViewer.setContentProvider(new ArrayContentProvider());

		tableViewer.setFilters(new ViewerFilter[0]);

		// The table starts sorted by the last-modified field; each header listener below retargets
		// this one comparator instance.
		final RecentsViewerComparator comparator = new RecentsViewerComparator(
				LAST_MODIFIED_COLUMN);
		tableViewer.setComparator(comparator);

		recentFilesFilter = new RecentFilesFilter();
		tableViewer.setFilters(new ViewerFilter[] { recentFilesFilter });

		ColumnViewerToolTipSupport.enableFor(tableViewer, ToolTip.NO_RECREATE);

		Table table = tableViewer.getTable();

		GridDataFactory.fillDefaults().grab(true, true)
				.applyTo(tableComposite);

		// Weights 20, 20 and 30 give the name and changed columns 2/7 of the width each and the
		// workspace column 3/7; TableColumnLayout requires the table to be its composite's only
		// child, which is why it sits alone in tableComposite.
		TableColumnLayout columnLayout = new TableColumnLayout();
		tableComposite.setLayout(columnLayout);

		TableViewerColumn tc = new TableViewerColumn(tableViewer, SWT.LEFT);
		tc.setLabelProvider(new RecentsColumnLabelProvider(NAME_COLUMN));
		tc.getColumn().setText("Name");
		columnLayout.setColumnData(tc.getColumn(), new ColumnWeightData(20));
		tc.getColumn().setAlignment(SWT.FILL);
		tc.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// A new comparator field takes effect only on refresh, which re-sorts the rows
				// with the current filter still applied.
				comparator.setColumn(NAME_COLUMN);
				tableViewer.refresh();
			}
		});

		tc = new TableViewerColumn(tableViewer, SWT.LEFT);
		tc.setLabelProvider(new RecentsColumnLabelProvider(
				LAST_MODIFIED_COLUMN));
		columnLayout.setColumnData(tc.getColumn(), new ColumnWeightData(20));
		tc.getColumn().setText("Changed");
		tc.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				comparator.setColumn(LAST_MODIFIED_COLUMN);
				tableViewer.refresh();
			}
		});

		tc = new TableViewerColumn(tableViewer, SWT.LEFT);
		tc.setLabelProvider(new RecentsColumnLabelProvider(WORKSPACE_COLUMN));
		columnLayout.setColumnData(tc.getColumn(), new ColumnWeightData(30));
		tc.getColumn().setText("Workspace");
		tc.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				comparator.setColumn(WORKSPACE_COLUMN);
				tableViewer.refresh();
			}
		});

		// Read at build time only, so later changes to the launch data do not reach this table.
		String[] recentWorkspaces = launchData.getRecentWorkspaces();
		recentSavedFiles = hostDialog.getSortedSavedFiles(recentWorkspaces);

		// Open events, such as a double-click on a row, forward the entry's workspace and full
		// path; selections holding anything other than a FileEntry are ignored.
		tableViewer.addOpenListener((event) -> {
			ISelection selection = event.getSelection();
			if (selection instanceof StructuredSelection) {
				Object element = ((StructuredSelection) selection).getFirstElement();
				if (element instanceof FileEntry) {
					hostDialog.fileChoosed(
							((FileEntry) element).getParentWorkspace(),
							((FileEntry) element).getFullPath());
				}
			}
		});

		table.setBackground(ColorProvider.getInstance().getColor(
				"TABLE_BACKGROUND"));
		table.setForeground(ColorProvider.getInstance().getColor("WHITE_FG"));
		// The viewer gets an array copy, so later changes to recentSavedFiles do not show until
		// new input is set.
		tableViewer.setInput(recentSavedFiles.toArray(new FileEntry[0]));

		table.setHeaderVisible(true);
		table.setLinesVisible(false);

		// try to use internal API to customize header
		try {
			// Both methods are looked up by name; if either is missing or the call fails, the
			// exception is swallowed and the header keeps its default colors, and if only the
			// foreground call fails the background change still stands.
			Method setHeaderBgMethod = Table.class.getDeclaredMethod("setHeaderBackground", Color.class);
			setHeaderBgMethod.invoke(table, ColorProvider.getInstance().getColor("TABLE_HEADER_BACKGROUND"));
			Method setHeaderFgMethod = Table.class.getDeclaredMethod("setHeaderForeground", Color.class);
			setHeaderFgMethod.invoke(table, ColorProvider.getInstance().getColor("WHITE_FG"));
		} catch (Exception ex) {
		}
	}

	protected void doFilter(String filterStr) {
		// Setting the string alone changes nothing on screen; refresh re-runs the filter and
		// comparator over the current input.
		recentFilesFilter.setFilterStr(filterStr);
		tableViewer.refresh();
	}

	@Override
	public String getImageId() {
		return "materialdesign:clock";
	}

}
