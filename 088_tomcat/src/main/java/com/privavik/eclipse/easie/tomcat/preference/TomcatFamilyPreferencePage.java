/*
 * Builds a preference page that stores no values of its own and serves as a hub linking to four
 * other preference pages. createContents stacks a titled note, a blank row and four links in one
 * column, reading every visible string from the plugin's resource bundle by key. Each link's
 * listener opens a new preferences dialog on one fixed page id, so the four listeners differ only
 * in that id. init takes no part in building the contents.
 */
package com.privavik.eclipse.easie.tomcat.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;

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

public class TomcatFamilyPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * With no stored fields there is nothing to restore or apply, so the Restore Defaults and
	 * Apply buttons are removed.
	 */
	public TomcatFamilyPreferencePage() {
		noDefaultAndApplyButton();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		
		// The plugin is used here only to look up the page and link strings by resource key.
		TomcatLauncherPlugin plugin=TomcatLauncherPlugin.getInstance();

		// A single column with zero margins stacks the note, the spacer and each link vertically,
		// flush with the page area.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns=1;
		layout.marginHeight=0;
		layout.marginWidth=0;	
		composite.setLayout(layout);

		String title=plugin.getResourceString("family.page.label");
		String text=plugin.getResourceString("family.page.text");		
		// The inherited helper shows the title in bold ahead of the note text, using the parent's
		// font.
		Composite noteComposite = createNoteComposite(parent.getFont(), composite, title, text);
		GridData gd=new GridData();
		gd.horizontalSpan=1;
		noteComposite.setLayoutData(gd);
			
		// Gives one empty row between the note and the first link.
		createSpacer(composite);

		// An SWT Link raises widgetSelected when its anchor text is clicked, and that is what
		// opens the target page.
		Link link=new Link(composite, SWT.NONE);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.setText(plugin.getResourceString("family.link.tomcat4"));
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String id="com.privavik.eclipse.easie.tomcat4.preferencepage";
				// The id picks the page shown in a new dialog, and the two nulls leave the page
				// tree unfiltered and pass no data; open blocks until that dialog closes.
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), id, null, null);
				dialog.open();
			}
		});		
		
		// Reusing the variable is harmless because each anonymous listener carries its own literal
		// page id.
		link=new Link(composite, SWT.NONE);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.setText(plugin.getResourceString("family.link.tomcat5"));
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String id="com.privavik.eclipse.easie.tomcat5.preferencepage";
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), id, null, null);
				dialog.open();
			}
		});		

		link=new Link(composite, SWT.NONE);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.setText(plugin.getResourceString("family.link.tomcat6"));
		link.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				String id="com.privavik.eclipse.easie.tomcat6.preferencepage";
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), id, null, null);
				dialog.open();
			}
		});		

		link=new Link(composite, SWT.NONE);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.setText(plugin.getResourceString("family.link.tomcat7"));
		link.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				String id="com.privavik.eclipse.easie.tomcat7.preferencepage";
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), id, null, null);
				dialog.open();
			}
		});		

		return composite;
	}
	
	/**
	 * An empty label takes up one row of height, which is all the spacer does.
	 */
	private void createSpacer(Composite composite) {
		//add one lines space
		Label spacer=new Label(composite, SWT.NONE);
		GridData gd=new GridData();
		gd.horizontalSpan=2;
		spacer.setLayoutData(gd);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		vU.B__111164asdlkfjw2asl_23(true, true);
	}

}
