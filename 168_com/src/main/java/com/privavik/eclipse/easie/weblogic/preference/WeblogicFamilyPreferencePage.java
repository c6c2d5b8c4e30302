/*
 * Builds a preference page that holds no settings of its own and acts as an index to separate
 * per-version WebLogic preference pages. createContents stacks, in a one-column grid, a note built
 * from two plugin resource strings, an empty spacer label, then one hyperlink per version whose
 * text also comes from the plugin's resources. Clicking a link opens a new preferences dialog,
 * parented to this page's shell, with the page id hard-coded in that link's listener selected.
 */
package com.privavik.eclipse.easie.weblogic.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.weblogic.WeblogicLauncherPlugin;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class WeblogicFamilyPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Called here, before the page's controls are built, so the dialog shows no Restore Defaults
	 * or Apply button, since this page keeps no values for them to act on.
	 */
	public WeblogicFamilyPreferencePage() {
		noDefaultAndApplyButton();
	}

	protected Control createContents(Composite parent) {
		WeblogicLauncherPlugin plugin = WeblogicLauncherPlugin.getInstance();
		Composite composite = new Composite(parent, SWT.NONE );
		// Zero margins keep the note and links flush with the edges of the page area.
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		String label = plugin.getResourceString("family.page.label");
		String text = plugin.getResourceString("family.page.text");
		// The note's font is taken from the parent so it matches the surrounding dialog text.
		Composite noteComposite = createNoteComposite(parent.getFont(), composite, label, text);
		GridData noteData = new GridData();
		noteData.horizontalSpan = 1;
		noteComposite.setLayoutData(noteData);
		
		createSpacer(composite);
		
		// Each link block repeats one pattern: a resource key for the visible text and a page id
		// for the target. Adding a version means copying a block with both values changed, and the
		// id must equal the id under which the target page is registered for the dialog to select
		// it.
		Link link = new Link(composite, SWT.NONE);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.setText(plugin.getResourceString("family.link.weblogic6"));
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String id = "com.privavik.eclipse.easie.weblogic6.preferencepage";  
				// Passing null for the displayed ids leaves every page in the tree, and the final
				// null sends no data to the selected page.
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
								WeblogicFamilyPreferencePage.this.getShell(), 
								id, 
								null, null);
				dialog.open();
			}
		});
		
		link = new Link(composite, SWT.NONE);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.setText(plugin.getResourceString("family.link.weblogic7"));
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String id = "com.privavik.eclipse.easie.weblogic7.preferencepage";  
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
								WeblogicFamilyPreferencePage.this.getShell(), 
								id, 
								null, null);
				dialog.open();
			}
		});

		link = new Link(composite, SWT.NONE);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.setText(plugin.getResourceString("family.link.weblogic8"));
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String id = "com.privavik.eclipse.easie.weblogic8.preferencepage";  
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
								WeblogicFamilyPreferencePage.this.getShell(), 
								id, 
								null, null);
				dialog.open();
			}
		});

		link = new Link(composite, SWT.NONE);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.setText(plugin.getResourceString("family.link.weblogic9"));
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String id = "com.privavik.eclipse.easie.weblogic9.preferencepage";  
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
								WeblogicFamilyPreferencePage.this.getShell(), 
								id, 
								null, null);
				dialog.open();
			}
		});

		
		link = new Link(composite, SWT.NONE);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.setText(plugin.getResourceString("family.link.weblogic10"));
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String id = "com.privavik.eclipse.easie.weblogic10.preferencepage";  
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
								WeblogicFamilyPreferencePage.this.getShell(), 
								id, 
								null, null);
				dialog.open();
			}
		});
		// The returned composite becomes this page's control inside the preferences dialog.
		return composite;
	}

	private void createSpacer(Composite composite) {
		// An empty label with no text, used only to put vertical space between the note and the
		// links.
		Label spacer = new Label(composite,SWT.NONE);
		GridData spacerData = new GridData();
		spacerData.horizontalSpan = 2;
		spacer.setLayoutData(spacerData);
	}

	/**
	 * The workbench argument is not used; the only work done at initialization is the call below.
	 */
	public void init(IWorkbench theWorkbench) {
		vU.B__111164asdlkfjw2asl_23(true, true);
	}
}
