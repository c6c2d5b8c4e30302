/*
 * Shows a filter box above a checkbox tree of supported languages, each expanded into its file
 * extensions, and records every check toggle as a pending change keyed by extension. Text typed in
 * the box is lowercased and stored in the shared filter field, which LanguagesFilter reads on each
 * tree refresh. The check listener keeps language and extension check states consistent and writes
 * into the changes map, which preference pages read through getCheckChanges when applying. The
 * constructor builds every widget, so the getters can be used as soon as it returns.
 */
package com.privavik.eclipse.code.ui.languages;

import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

public class LanguagesComposite extends Composite {

	private static final String REGISTERED_LANGUAGES_PREF = "registeredLanguages";

	private CheckboxTreeViewer languagesViewer;

	private Text filterText;

	private TreeViewerColumn col1;

	/**
	 * Lowercased, trimmed text of the filter box; null until the first edit, and read by
	 * LanguagesFilter on every refresh.
	 */
	protected String filter;

	/**
	 * Languages show their display name; extension nodes show their text with a "*" added when it
	 * starts with a dot, so ".cp" appears as "*.cp".
	 */
	class LanguagesLabelProvider extends LabelProvider {

		public String getText(Object element) {
			if (element instanceof SupportedLanguage) {
				return ((SupportedLanguage) element).displayName();
			}

			String extension = element.toString();
			if (extension.startsWith(".")) { //$NON-NLS-1$
				extension = "*" + extension; //$NON-NLS-1$
			}
			return extension;
		}

		public Image getImage(Object element) {
			return null;
		}
	}

	public class LanguagesFilter extends ViewerFilter {

		/**
		 * Languages with a null or empty extension list are always hidden. With no filter every
		 * other node passes. With a filter, a language passes if a non-blank alias contains it
		 * case-insensitively, its id equals it exactly, or one of its extensions contains it, and
		 * a passing language is expanded one level so its children show. For example, "cp" matches
		 * both a language with ".cp" and the node "*.cp", while "*.cp" matches only the node.
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof SupportedLanguage) {
				SupportedLanguage language = (SupportedLanguage) element;
				List<String> extensions = language.getExtensions();
				if (extensions == null || extensions.isEmpty()) {
					// always filter out languages that can't be registered to extensions
					return false;
				}

				boolean hasFilter = filter != null && !filter.isEmpty();

				for (String alias : language.getAliases()) {
					if (alias != null && alias.trim().length() > 0 && hasFilter && alias.toLowerCase().contains(filter)) {
						((CheckboxTreeViewer) viewer).expandToLevel(element, 1);
						return true;
					}
				}

				if (!hasFilter) {
					return true;
				}

				if (language.getId().equals(filter)) {
					((CheckboxTreeViewer) viewer).expandToLevel(element, 1);
					return true;
				} else {
					for (String extension : extensions) {
						if (extension.contains(filter)) {
							((CheckboxTreeViewer) viewer).expandToLevel(element, 1);
							return true;
						}
					}
					return false;
				}
			} else if (filter == null || filter.isEmpty()) {
				return true;
			} else {
				// Extension nodes are matched in their displayed form, with the "*" prefix.
				return ("*" + element.toString()).contains(filter);
			}
		}
	}

	/**
	 * Pending check edits keyed by extension minus its first character, so ".cp" becomes "cp"; a
	 * later toggle of the same extension overwrites the earlier value, and nothing here removes
	 * entries.
	 */
	private Map<String, Boolean> changes = new HashMap<String, Boolean>();

	public LanguagesComposite(Composite parent, int indent) {
		super(parent, SWT.NONE);

		createContents(indent);
	}

	protected void createContents(int indent) {

		// The size hints set preferred sizes only; indent shifts both the filter box and the tree
		// to the right.
		setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(300, 400).create());
		setLayout(GridLayoutFactory.fillDefaults().numColumns(1).spacing(4, 4).create());

		filterText = new Text(this, SWT.BORDER);
		filterText.setLayoutData(GridDataFactory.fillDefaults().indent(indent, 0).grab(true, false).create());
		filterText.setMessage("Filter languages");
		filterText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Each keystroke updates filter at once and schedules its own refresh 500 ms later
				// on the UI thread; the null check guards a refresh that runs before the viewer is
				// assigned.
				filter = filterText.getText().toLowerCase().trim();
				new UIJob("Refresh Tree") {
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						if (languagesViewer != null)
							languagesViewer.refresh();
						return Status.OK_STATUS;
					}
				}.schedule(500);
			}
		});

		languagesViewer = new CheckboxTreeViewer(this);
		languagesViewer.getTree().setLayoutData(
				GridDataFactory.fillDefaults().indent(indent, 0).grab(true, true).hint(200, 250).create());
		languagesViewer.setContentProvider(new LanguagesTreeContentProvider());
		languagesViewer.setLabelProvider(new LanguagesLabelProvider());
		languagesViewer.getTree().setHeaderVisible(false);
		languagesViewer.setFilters(new ViewerFilter[] { new LanguagesFilter() });
		// The default comparator sorts siblings by their label text.
		languagesViewer.setComparator(new ViewerComparator());

		languagesViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {

				Object element = event.getElement();

				// Checking a language gives every child the same state, clears the gray mark, and
				// records a change for each of its extensions.
				if (element instanceof SupportedLanguage) {
					languagesViewer.setSubtreeChecked(element, event.getChecked());
					languagesViewer.setGrayed(element, false);
					for (String extension : ((SupportedLanguage) element).getExtensions()) {
						changes.put(extension.substring(1), event.getChecked());
					}
				} else {
					// For one extension, record it, then recompute the parent's state from all of
					// its siblings.
					changes.put(((LanguagesTreeContentProvider.StringNode) element).getText().substring(1),
							event.getChecked());
					ITreeContentProvider provider = (ITreeContentProvider) languagesViewer.getContentProvider();
					if (provider != null) {
						// we have a string entry like .cp
						boolean oneOn = false;
						boolean oneOff = false;
						boolean checkParent = true;

						// see if the entire group is now enabled/disabled
						Object parent = provider.getParent(element);
						if (parent == null) {
							return;
						}

						Object[] children = provider.getChildren(parent);
						if (children == null) {
							return;
						}

						// As soon as one checked and one unchecked sibling have been seen, the
						// parent becomes checked and grayed and the method returns. Otherwise all
						// siblings agree: three checked children leave checkParent true, so the
						// parent is checked; three unchecked ones leave it unchecked; either way
						// it is not grayed.
						for (Object child : children) {
							if (languagesViewer.getChecked(child)) {
								oneOn = true;
							} else {
								oneOff = true;
								checkParent = false;
							}
							if (oneOn && oneOff) {
								languagesViewer.setChecked(parent, true);
								languagesViewer.setGrayed(parent, true);
								return;
							}
						}

						languagesViewer.setGrayed(parent, false);
						languagesViewer.setChecked(parent, checkParent);
					}
				}
			}
		});

		// add columns
		col1 = new TreeViewerColumn(languagesViewer, SWT.LEFT);
		col1.getColumn().setText("Language");
		// Column text follows the same rule as LanguagesLabelProvider.
		col1.setLabelProvider(new CellLabelProvider() {

			@Override
			public void update(ViewerCell cell) {
				if (cell.getElement() instanceof SupportedLanguage) {
					SupportedLanguage language = (SupportedLanguage) cell.getElement();
					cell.setText(language.displayName());
				} else {
					String extension = cell.getElement().toString();
					if (extension.startsWith(".")) { //$NON-NLS-1$
						extension = "*" + extension; //$NON-NLS-1$
					}
					cell.setText(extension);
				}
			}

		});

		// The tree content provider hands this input to ArrayContentProvider, so it must be an
		// array or collection of languages.
		languagesViewer.setInput(LanguagesService.getInstance().getSupportedLanguages());

		col1.getColumn().setWidth(100);
		// Packing after setInput sizes the column to the loaded rows, replacing the width of 100
		// set above.
		col1.getColumn().pack();
	}

	public CheckboxTreeViewer getLanguagesViewer() {
		return languagesViewer;
	}

	/**
	 * Returns the text of checked extension nodes with the leading dot kept, such as ".cp", unlike
	 * the keys in getCheckChanges. Languages are skipped, including grayed parents, which are also
	 * checked.
	 */
	public List<String> getCheckedExtensions() {
		List<String> checkedExtension = new ArrayList<String>();
		for (Object nextElement : languagesViewer.getCheckedElements()) {
			if (nextElement instanceof SupportedLanguage) {
				continue;
			} else {
				checkedExtension.add(nextElement.toString());
			}
		}
		return checkedExtension;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		languagesViewer.getTree().setEnabled(enabled);
		filterText.setEditable(enabled);
	}

	/**
	 * Returns the live map rather than a copy, so later toggles show up in it.
	 */
	public Map<String, Boolean> getCheckChanges() {
		return changes;
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	public StructuredViewer getViewer() {
		return languagesViewer;
	}
}
