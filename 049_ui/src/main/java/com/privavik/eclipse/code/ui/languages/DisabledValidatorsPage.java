/*
 * Workspace preference page that shows a description above a DisabledValidatorsComposite bound to
 * the workspace validation settings. OK and Apply both save the composite's recorded toggles and
 * schedule a build only when at least one row was toggled.
 */
package com.privavik.eclipse.code.ui.languages;

import com.privavik.eclipse.code.core.languages.ValidationSettingsService;
import com.privavik.eclipse.code.core.languages.WorkspaceValidationSettings;
import com.privavik.eclipse.code.ui.extensions.UIHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DisabledValidatorsPage extends PreferencePage implements  IWorkbenchPreferencePage {

	/** Our toolkit. */
	private FormToolkit toolkit;

	/** Our general UI helper class. */
	private UIHelper helper;

	private DisabledValidatorsComposite disabledValidatorsComposite;

	private WorkspaceValidationSettings settings;
	
	@Override
	protected Control createContents( Composite parent ) {
		// The toolkit created here is disposed in dispose.
		toolkit = new FormToolkit( Display.getDefault() );
		helper = UIHelper.getInstance();
		Composite area = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginTop = 6;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 15;
		area.setLayout( gridLayout );

		String description = "The following validators and builders are known to provide similar, and normally inferior, results to what Code + extensions can produce."
				+ " The checked ones below will be dynamically disabled to avoid both CodeMix and legacy validation running on the same source code.";
		Label sectionDescription = helper.createPageSectionDescription( area,
				description );
		
		GridDataFactory.fillDefaults()
			.align( SWT.FILL, SWT.CENTER )
			.grab( true, false )
			.hint( 300, SWT.DEFAULT )
			.applyTo( sectionDescription );

		// The settings are fetched each time the contents are created and are shared with the
		// composite, so both read and save the same object.
		settings = ValidationSettingsService.getInstance().getWorkspaceSettings();
		disabledValidatorsComposite = new DisabledValidatorsComposite(area, settings);
		
		return area;
	}

	@Override
	public void init( IWorkbench workbench ) {
	}

	@Override
	public void dispose() {
		if (toolkit != null) {
			toolkit.dispose();
			toolkit = null;
		}
		super.dispose();
	}

	@Override
	public boolean performOk() {
		// OK first runs the Apply logic, so pressing OK saves exactly as Apply does.
		performApply();
		return super.performOk();
	}

	protected void performApply() {
		// Whether to rebuild is decided before saving; because the composite's map is never
		// cleared, every later Apply after any toggle also schedules a build.
		boolean rebuild = !disabledValidatorsComposite.getCheckedChanges().isEmpty();
		disabledValidatorsComposite.persistChanges();
		if (rebuild) {
			// The settings are asked to schedule a build, with true as the argument.
			settings.scheduleBuildIfAuto(true);
		}
	}	

}
