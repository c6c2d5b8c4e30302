/*
 * Shows a sorted, filterable checkbox table of the validators known to a validation-settings
 * object, where a checked row means that validator is disabled. Initial check states come from
 * settings.isValidatorDisabled. Each user toggle is recorded in a map from validator to its new
 * checked state. persistChanges passes that map to settings.saveDisabledValidators. Typing in the
 * filter box narrows the rows by a case-insensitive name match after a short delay.
 */
package com.privavik.eclipse.code.ui.languages;

import com.privavik.eclipse.code.core.languages.AbstractValidationSettings;
import com.privavik.eclipse.code.core.languages.EclipseValidator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

@SuppressWarnings("restriction")
public class DisabledValidatorsComposite extends Composite {

	/**
	 * Labels validators by name and other elements by toString, with no icons.
	 */
	private class ValidatorsLabelProvider extends LabelProvider {

		@Override
		public String getText(Object element) {
			if (element instanceof EclipseValidator) {
				return ((EclipseValidator)element).getName();
			}
			return element.toString();
		}

		@Override
		public Image getImage(Object element) {
			return null;
		}
		
	}

	private class ValidatorsFilter extends ViewerFilter {

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// A null filter, before any typing, or an empty one shows every row.
			if (filter == null || filter.isEmpty()) {
				return true;
			}
			if (element instanceof EclipseValidator)
				return ((EclipseValidator)element).getName().toLowerCase().contains(filter.toLowerCase());
			
			return element.toString().contains(filter);
		}
		
	}
	
	private Text filterText;

	/**
	 * Lowercased, trimmed text from the filter box; it stays null until the first edit.
	 */
	protected String filter;

	private CheckboxTableViewer validatorsViewer;

	/**
	 * Holds only rows the user toggled, with the last state winning: checking a row and then
	 * unchecking it stores false.
	 */
	private Map<EclipseValidator, Boolean> changes = new HashMap<EclipseValidator, Boolean>();

	private AbstractValidationSettings settings;
	
	public DisabledValidatorsComposite(Composite parent, AbstractValidationSettings settings) {
		super(parent, SWT.NONE);
		
		this.settings = settings;
		
		createContent();
	}

	private void createContent() {
		// Requests a 300 by 400 pixel size and takes the extra space in both directions.
		GridDataFactory
			.fillDefaults()
			.grab(true, true)
			.hint(300, 400)
			.applyTo(this);
		
		GridLayoutFactory.fillDefaults()
			.numColumns(1)
			.spacing(4, 4)
			.applyTo(this);
		
		filterText = new Text(this, SWT.BORDER);
		filterText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		filterText.setMessage("Filter validators");
		filterText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText( ModifyEvent e ) {
				filter = filterText.getText().toLowerCase().trim();
				// Each keystroke schedules its own refresh on the UI thread 500 ms later, so
				// typing three characters schedules three refreshes.
				new UIJob("Refresh Tree") {
					@Override
					public IStatus runInUIThread( IProgressMonitor monitor ) {
						if (validatorsViewer != null)
							validatorsViewer.refresh();
						return Status.OK_STATUS;
					}
				}.schedule(500);
			}
		});
		
		Table table = new Table(this, SWT.CHECK);
		validatorsViewer = new CheckboxTableViewer(table);
		validatorsViewer.getTable().setLayoutData(
				GridDataFactory.fillDefaults().grab(true, true).hint(200, 300).create());
		
		validatorsViewer.setLabelProvider(new ValidatorsLabelProvider());
		validatorsViewer.setCheckStateProvider(new ICheckStateProvider() {
			
			@Override
			public boolean isGrayed(Object element) {
				return false;
			}
			
			@Override
			public boolean isChecked(Object element) {
				if (element instanceof EclipseValidator) {
					EclipseValidator validator = (EclipseValidator) element;
					// The checked state mirrors the disabled flag in the settings, not whether the
					// validator is active.
					return settings.isValidatorDisabled(validator);
				}
				return false;
			}
		});
		validatorsViewer.getTable().setHeaderVisible(false);
		validatorsViewer.setFilters(new ViewerFilter[] { new ValidatorsFilter() });
		// The default ViewerComparator sorts the rows by their label text.
		validatorsViewer.setComparator(new ViewerComparator());
		validatorsViewer.setContentProvider(new ArrayContentProvider());
		// The input is an array built from the known validators at construction time; later
		// changes to that collection do not show until the input is set again.
		validatorsViewer.setInput(settings.getKnownValidators().toArray());
		validatorsViewer.addCheckStateListener(new ICheckStateListener() {
			
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object element = event.getElement();
				if (element instanceof EclipseValidator) {
					// Every toggle overwrites the entry for that validator.
					changes.put((EclipseValidator)element, event.getChecked());
				}
			}
		});
	}

	public Map<EclipseValidator, Boolean> getCheckedChanges() {
		// Returns the live map, so callers also see toggles made after this call.
		return changes;
	}

	public void persistChanges() {
		// The map is not cleared after saving, so a later call passes the same entries again.
		settings.saveDisabledValidators(changes);
	}

	public TableViewer getViewer() {
		return validatorsViewer;
	}

}
