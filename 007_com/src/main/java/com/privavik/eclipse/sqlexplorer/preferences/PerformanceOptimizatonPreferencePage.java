/*
 * Builds a preference page for the SQL row limit and metadata loading, holding every edit in an
 * overlay preference store until performOk calls propagate. The no-argument constructor builds,
 * loads and starts its own overlay over the plugin store and stops it in dispose, while the other
 * constructor uses a store supplied by its caller. createContents builds two groups of widgets
 * whose listeners write disableRowLimit and fastLoadMetadata straight into the overlay, then calls
 * initialize to bind the integer editor and copy stored values into the widgets. performDefaults
 * and performOk route through the same overlay, the editor's value reaching it only through store
 * or loadDefault.
 */
package com.privavik.eclipse.sqlexplorer.preferences;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import org.eclipse.jdt.internal.ui.preferences.OverlayPreferenceStore;

import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class PerformanceOptimizatonPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	public final static int INDENT = 20;

	/**
	 * Keys and types the self-built overlay store is created with; of these the page reads and
	 * writes only disableRowLimit, maxSQLRows and fastLoadMetadata.
	 */
	public final OverlayPreferenceStore.OverlayKey fKeys[] = new OverlayPreferenceStore.OverlayKey[] {

	new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.INT,
			"preRowCount"),

	new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.INT,
			"fetchRowLimit"),
	
	new OverlayPreferenceStore.OverlayKey(
            OverlayPreferenceStore.BOOLEAN, "disableRowLimit"),

    new OverlayPreferenceStore.OverlayKey(
            OverlayPreferenceStore.INT, "maxSQLRows"),

	new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN,
			"fastLoadMetadata") };

    private final OverlayPreferenceStore _overlayStore;

    /**
     * True only when the no-argument constructor built the store, so dispose leaves a
     * caller-supplied store running.
     */
    private boolean _ownsOverlayStore;

    private IntegerFieldEditor fMaxSqlRowsEditor;

    private Button fFastLoad;

    private Composite rszGroupComposite;
    private Composite metadataLoadGroupComposite;

    private Button maxRowRadio;
    private Button unlimitedRowRadio;

	/**
	 * The supplied store is neither loaded nor started here, so the caller must have done both
	 * before the page reads it.
	 */
	public PerformanceOptimizatonPreferencePage(
			OverlayPreferenceStore overlayStore) {
		setTitle(Messages.GeneralPreferencePage_title);
		_overlayStore = overlayStore;
	}

	public PerformanceOptimizatonPreferencePage() {
		_overlayStore = new OverlayPreferenceStore(SQLExplorerPlugin
				.getDefault().getPreferenceStore(), fKeys);
        // Load fills the overlay from the plugin store before start, so the widgets show saved
        // values.
        _overlayStore.load();
        _overlayStore.start();
        _ownsOverlayStore = true;
	}

	/*
	 * Override
	 */
	public void init(IWorkbench workbench) {
		// do nothing
	}

	/*
	 * Override
	 */
	protected Control createContents(Composite parent) {
		Composite prefComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		prefComposite.setLayout(layout);

		Group	rszGroup = new Group(prefComposite, SWT.NONE);
		rszGroup.setText(Messages.PerformancePreferencePage_max_resultset_size_group);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		rszGroup.setLayoutData(gd);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		rszGroup.setLayout(layout);
		rszGroupComposite = rszGroup;

		maxRowRadio = new Button(rszGroupComposite, SWT.RADIO);
		maxRowRadio.setText(Messages.GeneralPreferencePage_label_rows_fetched_SQL_Execution);
		gd = new GridData();
		maxRowRadio.setLayoutData(gd);

		// Returning null from getLabelControl gives the editor no label, since the radio button
		// beside it serves as one; setValid in checkState is the enclosing page's, so an
		// out-of-range entry marks the whole page invalid.
		fMaxSqlRowsEditor = new IntegerFieldEditor(
				"maxSQLRows", "", //$NON-NLS-1$ //$NON-NLS-2$
				rszGroupComposite) {
			@Override
			public Label getLabelControl(Composite parent1) {
				return null;
			}

			@Override
			protected boolean checkState() {
				boolean state = super.checkState();
				setValid(state);
				return state;
			}
		};
		// Bounds are inclusive: 100 and 20000 pass, while 99 or 20001 fail checkState and show the
		// error message.
		fMaxSqlRowsEditor.setValidRange(100, 20000);
		fMaxSqlRowsEditor
				.setErrorMessage(Messages.GeneralPreferencePage_error_accepted_range_100_500); 
		// Asking for the text control creates it in the group's second column, beside the radio
		// button.
		fMaxSqlRowsEditor.getTextControl(rszGroupComposite).setLayoutData(
                new GridData(GridData.FILL_HORIZONTAL));
		
		unlimitedRowRadio = new Button(rszGroupComposite, SWT.RADIO);
		unlimitedRowRadio.setText(Messages.GeneralPreferencePage_label_unlimited_rows_SQL_Execution);
		gd = new GridData();
		// Spans both columns because this row holds only the radio button.
		gd.horizontalSpan = 2;
		unlimitedRowRadio.setLayoutData(gd);

		createWarningComposite(rszGroupComposite,Messages.GeneralPreferencePage_label_disabling_rows_fetched_limit);
		
		Group	metadataLoadGroup = new Group(prefComposite, SWT.NONE);
		metadataLoadGroup.setText(Messages.PerformancePreferencePage_metadata_group);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		metadataLoadGroup.setLayoutData(gd);
		layout = new GridLayout();
		layout.numColumns = 2;
		metadataLoadGroup.setLayout(layout);
		metadataLoadGroupComposite = metadataLoadGroup;
		
		fFastLoad = new Button(metadataLoadGroupComposite, SWT.CHECK);
		fFastLoad
				.setText(Messages.PerformancePreferencePage_check_load_all_database_metadata);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalSpan = 2;
		fFastLoad.setLayoutData(gd);

		createWarningComposite(metadataLoadGroupComposite,Messages.GeneralPreferencePage_label_use_only_with_fast_database_connection);
		
		// The radio choice is written to the overlay at once, while the row count itself reaches
		// the overlay only when performOk calls the editor's store.
		maxRowRadio.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT also sends a selection event to the radio being deselected, so only the
				// newly selected button acts.
				if (maxRowRadio.getSelection()) {
					_overlayStore
							.setValue("disableRowLimit", false);
					unlimitedRowRadio.setSelection(false);
					fMaxSqlRowsEditor.getTextControl(rszGroupComposite).setEnabled(true);
				}
			}
		});
		
		unlimitedRowRadio.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (unlimitedRowRadio.getSelection()) {
					_overlayStore.setValue("disableRowLimit", true);
					maxRowRadio.setSelection(false);
					fMaxSqlRowsEditor.getTextControl(rszGroupComposite).setEnabled(false);
				}
			}
		});
		
		// Each toggle copies the checkbox state into the overlay; default selection is ignored.
		fFastLoad.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				_overlayStore.setValue("fastLoadMetadata", fFastLoad
						.getSelection());
			}
		});

		// Must run after every widget and listener exists, because it sets their state.
		initialize();

		return prefComposite;
	}

	private void initialize() {
		// Binding the editor to the overlay makes its load, store and loadDefault use the same
		// values as the radios and checkbox.
		fMaxSqlRowsEditor.setPreferenceStore(_overlayStore);
		fMaxSqlRowsEditor.setPreferenceName("maxSQLRows");
		fMaxSqlRowsEditor.setPage(this);
		fMaxSqlRowsEditor.load();
		loadValuesFromStore();
	}

	private void loadValuesFromStore() {
		// For example, false selects the max-rows radio and enables its text field, while true
		// selects unlimited and disables the field.
		boolean disable = _overlayStore.getBoolean("disableRowLimit");
		maxRowRadio.setSelection(!disable);
		fMaxSqlRowsEditor.getTextControl(rszGroupComposite).setEnabled(!disable);
		unlimitedRowRadio.setSelection(disable);
		
		// The checkbox is set later on the display thread, reading the store at that moment rather
		// than now.
		fFastLoad.getDisplay().asyncExec(new Runnable() {
			public void run() {
				fFastLoad.setSelection(_overlayStore
						.getBoolean("fastLoadMetadata"));
			}
		});
	}

	/*
	 * Override
	 */
	public void dispose() {
		// Only a self-built store is stopped here.
		if (_ownsOverlayStore) {
			_overlayStore.stop();
		}
		setPreferenceStore(null);
		if (fMaxSqlRowsEditor != null) {
			fMaxSqlRowsEditor.setPreferenceStore(null);
			fMaxSqlRowsEditor.setPage(null);
		}

		super.dispose();
	}

	/*
	 * Override
	 */
	public boolean performOk() {
		if (fMaxSqlRowsEditor != null) {
			// Writes the text value into the overlay first, so the following propagate carries
			// maxSQLRows along with the radio and checkbox values.
			fMaxSqlRowsEditor.store();
		}
		
        _overlayStore.propagate();

		return true;
	}

	/*
	 * Override
	 */
	protected void performDefaults() {
		// Resets the overlay, then the editor's text, then refreshes the radios, field enablement
		// and checkbox from the reset values.
		_overlayStore.loadDefaults();
		if (fMaxSqlRowsEditor != null) {
			fMaxSqlRowsEditor.loadDefault();
		}
		loadValuesFromStore();
		super.performDefaults();
	}
	
	/**
     * Creates a warning composite.
     * 
     * @param nameGroup
     *            a composite
     * @param message
     *            the warning text
     * @return label
     */
    public static Label createWarningComposite(Composite nameGroup,String message) {
        // Spans two columns of the parent, which fits both groups' two-column layouts, and places
        // an icon beside wrapping text; the icon label, not the text, is returned.
        Composite warnComposite = new Composite(nameGroup, SWT.NONE);
        GridLayout gl = new GridLayout(2, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        warnComposite.setLayoutData(gd);
        warnComposite.setLayout(gl);

        Label warningLabel = new Label(warnComposite, SWT.NONE);
        warningLabel.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(
                ISharedImages.IMG_OBJS_WARN_TSK));
        warningLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

        Label warningText = new Label(warnComposite, SWT.WRAP);
        warningText
                .setText(message);
        GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING
                | GridData.FILL_HORIZONTAL);
        // The width hint gives the wrapping label a width to break its text at.
        data.widthHint = 350;
        warningText.setLayoutData(data);
        return warningLabel;
    }
}
