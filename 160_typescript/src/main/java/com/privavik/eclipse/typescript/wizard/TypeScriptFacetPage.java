/*
 * Builds the wizard page that installs the TypeScript facet, with three drop-down lists and one
 * checkbox. Each widget is bound through the inherited synch helper to a named data-model
 * property, so the user's choices go straight into the model. The target and module lists come
 * from the newest known TypeScript version.
 */
package com.privavik.eclipse.typescript.wizard;

import com.privavik.eclipse.typescript.Images;
import com.privavik.eclipse.typescript.config.ModuleKind;
import com.privavik.eclipse.typescript.config.ModuleResolutionKind;
import com.privavik.eclipse.typescript.config.ScriptTarget;
import com.privavik.eclipse.typescript.facet.ITypeScriptFacetInstallDataModelProperties;
import com.privavik.eclipse.typescript.services.TypeScriptVersion;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.web.ui.internal.wizards.DataModelFacetInstallPage;

public class TypeScriptFacetPage extends DataModelFacetInstallPage
		implements ITypeScriptFacetInstallDataModelProperties {
	/**
	 * Resolved once when the class loads, so the target and module choices stay the same for every
	 * page instance.
	 */
	private static final TypeScriptVersion TYPESCRIPT_VERSION = TypeScriptVersion.getNewestVersion();

	public TypeScriptFacetPage() {
		super("TypeScript Support");
		setImageDescriptor(Images.getImageDescriptor("$nl$/icons/wizban/facet_wiz.png"));
	}

	/**
	 * Calling this() first sets the title and banner image. The model must be assigned before
	 * initializeSynchHelper, and the helper must exist before createTopLevelComposite runs,
	 * because createCombo and createCheckbox use it.
	 */
	public TypeScriptFacetPage(IDataModel model) {
		this();
		this.model = model;
		model.addListener(this);
		synchHelper = initializeSynchHelper(model);
	}

	@Override
	public String getMessage() {
		return "Configure TypeScript facet.";
	}

	@Override
	public String getTitle() {
		return "TypeScript Support";
	}

	@Override
	protected Composite createTopLevelComposite(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Uses two columns so each label sits beside its combo; the checkbox spans both columns.
		container.setLayout(new GridLayout(2, false));

		createCombo(container, "Target:", ScriptTarget.getNames(TYPESCRIPT_VERSION),
				"ITypeScriptFacetInstallDataModelProperties.TARGET");
		createCombo(container, "Module:", ModuleKind.getNames(TYPESCRIPT_VERSION),
				"ITypeScriptFacetInstallDataModelProperties.MODULE");
		// Unlike the lists above it, this one takes no version argument, so its choices do not
		// depend on TYPESCRIPT_VERSION.
		createCombo(container, "Module Resolution:", ModuleResolutionKind.getNames(),
				"ITypeScriptFacetInstallDataModelProperties.MODULE_RESOLUTION");
		createCheckbox(container, "Automatically compile TypeScript files",
				"ITypeScriptFacetInstallDataModelProperties.COMPILE_ON_SAVE");

		return container;
	}

	@Override
	protected String[] getValidationPropertyNames() {
		// An empty array means the page checks no model properties.
		return new String[0];
	}

	private Combo createCombo(Composite container, String label, String[] values, String propertyName) {
		Label targetLabel = new Label(container, SWT.NONE);
		targetLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		targetLabel.setText(label);

		// READ_ONLY limits the model value to one of the supplied items.
		Combo combo = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		combo.setItems(values);
		synchHelper.synchCombo(combo, propertyName, null);
		return combo;
	}

	private Button createCheckbox(Composite container, String label, String propertyName) {
		Button button = new Button(container, SWT.CHECK);
		button.setText(label);
		button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		synchHelper.synchCheckbox(button, propertyName, null);
		return button;
	}

}
