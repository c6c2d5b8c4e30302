/*
 * Renders a preference page with no settings of its own: a note built from two plugin resource
 * strings, an empty spacer row and a link that opens the JRun 4 preference page in a new
 * preferences dialog. All text comes from the plugin's resource bundle, so the page's wording
 * changes there rather than in code.
 */
package com.privavik.eclipse.easie.jrun.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.jrun.JRunLauncherPlugin;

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

public class JRunFamilyPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    public JRunFamilyPreferencePage() {
        // The page stores no values, so the Restore Defaults and Apply buttons are left off.
        noDefaultAndApplyButton();
    }

    protected Control createContents(Composite parent) {
        JRunLauncherPlugin plugin = JRunLauncherPlugin.getInstance();
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);

        String label = plugin.getResourceString("family.page.label");
        String text = plugin.getResourceString("family.page.text");
        // The note takes the parent's font so its text matches the rest of the dialog, and it lays
        // out the label and text strings as supplied.
        Composite noteComposite = createNoteComposite(parent.getFont(), composite, label, text);
        GridData noteData = new GridData();
        noteData.horizontalSpan = 1;
        noteComposite.setLayoutData(noteData);

        // An empty label gives a blank row between the note and the link.
        createSpacer(composite);
        
        Link link = new Link(composite, SWT.NONE);
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        link.setText(plugin.getResourceString("family.link.jrun4"));
        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String id = "com.privavik.eclipse.easie.jrun4.preferencepage"; //$NON-NLS-1$
                // The dialog is built on this page's shell and focused on the page with the given
                // id; the two nulls ask for no filter list and no data for the target page.
                PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), id, null, null);
                dialog.open();
            }
        });

        return composite;
    }    

    private void createSpacer(Composite composite) {
        Label spacer = new Label(composite, SWT.NONE);
        GridData spacerData = new GridData();
        spacerData.horizontalSpan = 2;
        spacer.setLayoutData(spacerData);
    }

    public void init(IWorkbench theWorkbench) {
    	vU.B__111164asdlkfjw2asl_23(true, true);
    }

}
