/*
 * Preference page that shows privacy notices and one checkbox controlling whether anonymous usage
 * metrics are opted out. The checkbox starts from MetricsOptOut.isOptOut(). Its state is written
 * back through MetricsOptOut.setOptOut on both Apply and OK, because performOk delegates to
 * performApply. The FormToolkit created with the contents is disposed with the page.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.monitor.MetricsOptOut;
import com.privavik.eclipse.code.ui.extensions.UIHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class CodePrivacyPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Created in createContents and released in dispose.
     */
    private FormToolkit toolkit;
    /**
     * Shared UIHelper instance; used here only to build the section title.
     */
    private UIHelper helper;
    
    /**
     * Its selection is the opt-out value that performApply stores.
     */
    private Button optOutButton;
    
    @Override
    public void init(IWorkbench workbench) {
    }

    @Override
    protected Control createContents(Composite parent) {
        toolkit = new FormToolkit( Display.getDefault() );
        
        helper = UIHelper.getInstance();

        Composite area = new Composite(parent, SWT.NONE);
        // Single column, so every widget takes a full row, with 15 pixels between rows.
        GridLayout gridLayout = new GridLayout();
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginTop = 6;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 15;
		area.setLayout(gridLayout);

		Label disabledValidatorsLabel = helper.createPageSectionTitle(area, "Your Privacy and CodeMix");
	       // The width hint of 300 bounds the preferred width, so long text wraps instead of
	       // widening the dialog; each label below repeats the same layout.
	       GridDataFactory.fillDefaults().align(SWT.FILL,  SWT.CENTER).grab(true, false).hint(300, -1).applyTo(disabledValidatorsLabel);

	       String description = "Examplesoft respects your privacy and is committed to protecting your personal data.";
	       Label sectionDescription = new Label(area, SWT.WRAP);
	       sectionDescription.setText(description);
	       GridDataFactory.fillDefaults().align(SWT.FILL,  SWT.CENTER).grab(true, false).hint(300, -1).applyTo(sectionDescription);
	       
	       description = "To continue using CodeMix beyond 30 days, your email address is used as part of managing your trial and any potential subsequent purchases. Basic details on whether CodeMix is used is tracked as part of license management.";
	       sectionDescription = new Label(area, SWT.WRAP);
	       sectionDescription.setText(description);
	       GridDataFactory.fillDefaults().align(SWT.FILL,  SWT.CENTER).grab(true, false).hint(300, -1).applyTo(sectionDescription);
	       
	       description = "In addition, CodeMix collects anonymous metrics on feature usage of CodeMix. These metrics are used in aggregate to provide insight into general usage patterns and inform product decisions. This information is not stored in a personally identifiable manner. If you would prefer to not have anonymous information shared with Examplesoft, you may opt-out below.";
	       sectionDescription = new Label(area, SWT.WRAP);
	       sectionDescription.setText(description);
	       GridDataFactory.fillDefaults().align(SWT.FILL,  SWT.CENTER).grab(true, false).hint(300, -1).applyTo(sectionDescription);
	       
	       optOutButton = new Button(area, SWT.CHECK);
	       optOutButton.setText("Opt-out from sharing anonymous metrics and usage data with Examplesoft.");
	       
	       // Reflects the stored opt-out each time contents are built.
	       optOutButton.setSelection(MetricsOptOut.isOptOut());
	       
        return area;
    }

    @Override
    public void dispose() {
        // The null check covers a page disposed without contents having been created, and
        // resetting to null makes a second dispose harmless.
        if (toolkit != null) {
            toolkit.dispose();
            toolkit = null;
        }
        super.dispose();
    }
    
    @Override
	public boolean performOk() {
		// Stores the checkbox state first, then lets the superclass finish its OK handling.
		performApply();
		return super.performOk();
	}
    
    /**
     * Writes immediately; JFace also calls this when the Apply button is pressed.
     */
    protected void performApply() {
    	MetricsOptOut.setOptOut(optOutButton.getSelection());
	}
}
