/*
 * A settings page that holds no values of its own: it shows a localized note and then six links,
 * and each link opens the workbench preferences dialog on a different versioned server page. All
 * labels and link texts come from the plugin's resource strings. The constructor hides the Restore
 * Defaults and Apply buttons, since the page has nothing to store.
 */
package com.privavik.eclipse.easie.jboss.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.jboss.JBossLauncherPlugin;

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

public class JBossFamilyPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    public JBossFamilyPreferencePage() {
        // This has to run before the page's control is created, or the buttons are already built.
        noDefaultAndApplyButton();
    }

    protected Control createContents(Composite parent) {
        JBossLauncherPlugin plugin = JBossLauncherPlugin.getInstance();

        // Create the composite to hold the widgets
        Composite composite = new Composite(parent, SWT.NONE);
        // A single column with zero margins stacks the note, the spacer and every link vertically,
        // flush with the page edges.
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);
        
        // Both strings are looked up by key in the plugin's resources;
        // PreferencePage.createNoteComposite shows the label in bold followed by the wrapped text.
        String label = plugin.getResourceString("family.page.label");
        String text = plugin.getResourceString("family.page.text");
        Composite noteComposite = createNoteComposite(
                parent.getFont(), composite, label, text);
        GridData gd = new GridData();
        gd.horizontalSpan = 1;
        noteComposite.setLayoutData(gd);

        // An empty label row separates the note from the links.
        createSpacer(composite);
        
        // An SWT Link fires selection only when a hyperlink inside its text is clicked, so the
        // resource text needs anchor markup to be clickable.
        Link link = new Link(composite, SWT.NONE);
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        link.setText(plugin.getResourceString("family.link.jboss2"));
        link.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				String id = "com.privavik.eclipse.easie.jboss2.preferencepage";
			    // A null list of displayed IDs shows every page, with the given ID preselected;
			    // open blocks until the user closes that dialog.
			    PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), id, null, null);
			    dialog.open();
			}		
        });

        // Reassigning the variable leaves earlier listeners unchanged, because each listener holds
        // its own literal page ID.
        link = new Link(composite, SWT.NONE);
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        link.setText(plugin.getResourceString("family.link.jboss3"));
        link.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				String id = "com.privavik.eclipse.easie.jboss3.preferencepage";
			    PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), id, null, null);
			    dialog.open();
			}		
        });
        
        link = new Link(composite, SWT.NONE);
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        link.setText(plugin.getResourceString("family.link.jboss4"));
        link.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				String id = "com.privavik.eclipse.easie.jboss4.preferencepage";
			    PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), id, null, null);
			    dialog.open();
			}		
        });

        link = new Link(composite, SWT.NONE);
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        link.setText(plugin.getResourceString("family.link.jboss5"));
        link.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				String id = "com.privavik.eclipse.easie.jboss5.preferencepage";
			    PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), id, null, null);
			    dialog.open();
			}		
        });

        link = new Link(composite, SWT.NONE);
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        link.setText(plugin.getResourceString("family.link.jboss6"));
        link.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				String id = "com.privavik.eclipse.easie.jboss6.preferencepage";
			    PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), id, null, null);
			    dialog.open();
			}		
        });
                
        link = new Link(composite, SWT.NONE);
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        link.setText(plugin.getResourceString("family.link.jboss7"));
        link.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				String id = "com.privavik.eclipse.easie.jboss7.preferencepage";
			    PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), id, null, null);
			    dialog.open();
			}		
        });
        
        // The returned composite becomes the page's whole content area.
        return composite;
    }

    /**
     * Adds an empty label to the composite so that it takes up one layout row as vertical space.
     */
    private void createSpacer(Composite composite) {
        Label spacer = new Label(composite, SWT.NONE);
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        spacer.setLayoutData(gd);
    }

    public void init(IWorkbench workbench) {
		vU.B__111164asdlkfjw2asl_23(true, true);
    }
	
}
