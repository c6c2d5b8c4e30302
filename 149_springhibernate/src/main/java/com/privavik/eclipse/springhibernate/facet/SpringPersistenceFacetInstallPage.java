/*
 * Wizard page that configures Spring persistence while a facet is installed, in one of two modes
 * chosen by whether the project working copy already has the Hibernate facet. createFields fixes
 * the mode and builds only that mode's dialog fields. createControls must run afterwards: it lays
 * the fields out, binds them to model properties through synchHelper, loads model data, then
 * replays the mode's master checkbox. In either mode a master checkbox writes its own boolean
 * property and enables or disables the dependent fields through fieldDialogFieldChanged.
 */
package com.privavik.eclipse.springhibernate.facet;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import com.privavik.eclipse.j2eedt.facet.IFacetConstants;
import com.privavik.eclipse.j2eedt.facet.ui.MEDataModelFacetInstallFieldsPage;
import com.privavik.eclipse.springhibernate.Messages;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class SpringPersistenceFacetInstallPage extends MEDataModelFacetInstallFieldsPage
		implements ISpringPersistenceFacetInstallDataModelProperties {

	/**
	 * Set once in createFields and decides which mode-specific fields below exist; those of the
	 * other mode stay null.
	 */
	private boolean hibernateMode;
	/**
	 * Only ever set to true, in loadDataFromModel, for a Hibernate facet at 3.2 or later; it gates
	 * the annotation checkbox.
	 */
	private boolean isHibernateAnnotationSupported;
	private ComboDialogField springConfigDF;
	private StringDialogField sessionFactoryDF;
	private StringDialogField transactionManagerDF;
	private SelectionButtonDialogField annotationDrivenDF;
	private SelectionButtonDialogField enableAnnotDF;
	private SelectionButtonDialogField createRefDF;
	private SelectionButtonDialogField addSpringJpaSupportDF;
	private IWizardPage nextWPage;

	public SpringPersistenceFacetInstallPage() {
		super("me.spring.persistence.facet.install.page");
	}

	@Override
	protected void createFields(ITypeFieldsAdapter fieldsAdapter) {
		// The mode must be fixed here because createControls and fieldDialogFieldChanged
		// dereference only the fields created for it.
		IFacetedProjectWorkingCopy wc = getFacetedProjectWorkingCopy();
		hibernateMode = wc.hasProjectFacet(IFacetConstants.HIBERNATE_FACET);
		if (hibernateMode) {
			setTitle(Messages.NewSpringSupportHibernateWizardPage_title_Hibernate_Tools_for_Spring_Configuration_Support);
			setDescription(Messages.NewSpringSupportHibernateWizardPage_message_Specify_Hibernate_configuration_details);
		} else {
			setTitle(Messages.NewSpringSupportHibernateWizardPage_title_jpa_configuration);
			setDescription(Messages.NewSpringSupportHibernateWizardPage_description_configure_spring_jpa_support);
		}

		springConfigDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
		sessionFactoryDF = new StringDialogField();

		if (!hibernateMode) {
			transactionManagerDF = new StringDialogField();
			annotationDrivenDF = new SelectionButtonDialogField(SWT.CHECK);
			addSpringJpaSupportDF = new SelectionButtonDialogField(SWT.CHECK);
			addSpringJpaSupportDF.setLabelText(
					Messages.SpringPersistenceFacetInstallPage_checkbox_add_spring_jpa_support);
			// Only the two master checkboxes get the adapter as listener, so theirs are the
			// changes fieldDialogFieldChanged handles.
			addSpringJpaSupportDF.setDialogFieldListener(fieldsAdapter);

		} else {
			createRefDF = new SelectionButtonDialogField(SWT.CHECK);
			createRefDF.setDialogFieldListener(fieldsAdapter);
			enableAnnotDF = new SelectionButtonDialogField(SWT.CHECK);

		}
	}

	@Override
	protected void fieldDialogFieldChanged(DialogField field) {
		// Identity checks against the master checkboxes; the one of the inactive mode is null, so
		// a real field never matches it. Each branch stores the selection in the model and sets
		// the dependent fields' enablement to match.
		if (createRefDF == field) {
			boolean enabled = createRefDF.isSelected();
			model.setBooleanProperty(CREATE_REF, enabled);
			// Needs both the checkbox ticked and a Hibernate facet at 3.2 or later; for example
			// 3.1 with the box ticked leaves it disabled.
			enableAnnotDF.setEnabled(isHibernateAnnotationSupported && enabled);
			springConfigDF.setEnabled(enabled);
			sessionFactoryDF.setEnabled(enabled);
		} else if (addSpringJpaSupportDF == field) {
			boolean enabled = addSpringJpaSupportDF.isSelected();
			model.setBooleanProperty(ADD_SPRING_JPA_SUPPORT, enabled);
			springConfigDF.setEnabled(enabled);
			transactionManagerDF.setEnabled(enabled);
			sessionFactoryDF.setEnabled(enabled);
			annotationDrivenDF.setEnabled(enabled);
		}
	}

	@Override
	protected void createControls(Composite composite) {
		// Two columns, so each dialog field fills a label cell and a control cell.
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		if (hibernateMode) {
			// Nested zero-margin grid spanning both columns, so the create-reference checkbox sits
			// beside its label and the annotation option goes below them.
			Composite lComposite = new Composite(composite, SWT.NONE);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			lComposite.setLayoutData(gd);
			GridLayout gl = new GridLayout(2, false);
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			lComposite.setLayout(gl);

			createRefDF.getSelectionButton(lComposite);
			Label label = new Label(lComposite, SWT.NONE);
			label.setText(
					Messages.NewSpringSupportHibernateWizardPage_label_Create_Spring_LocalSessionFactory_that_references);

			enableAnnotDF.setLabelText(Messages.NewSpringSupportHibernateWizardPage_checkbox_enable_annots);
			enableAnnotDF.doFillIntoGrid(lComposite, 2);
			// The button is fetched again with a null parent only after doFillIntoGrid has created
			// it.
			synchHelper.synchCheckbox(enableAnnotDF.getSelectionButton(null), ENABLE_ANNOT, null);
		} else {
			addSpringJpaSupportDF.doFillIntoGrid(composite, 2);
		}

		springConfigDF.setLabelText(Messages.NewSpringSupportHibernateWizardPage_dialogField_Spring_Config);
		springConfigDF.doFillIntoGrid(composite, 2);
		synchHelper.synchCombo(springConfigDF.getComboControl(null), SPRING_CONFIG, null);
		LayoutUtil.setHorizontalGrabbing(springConfigDF.getComboControl(composite));

		// In JPA mode the same field is labelled as a bean id but is still bound to
		// SESSION_FACTORY.
		sessionFactoryDF.setLabelText(hibernateMode ? Messages.NewSpringSupportHibernateWizardPage_dialogField_SessionFactory_id
				: Messages.NewSpringSupportHibernateWizardPage_label_bean_id);
		sessionFactoryDF.doFillIntoGrid(composite, 2);
		synchHelper.synchText(sessionFactoryDF.getTextControl(null), SESSION_FACTORY, null);
		LayoutUtil.setHorizontalGrabbing(sessionFactoryDF.getTextControl(composite));

		if (!hibernateMode) {
			transactionManagerDF.setLabelText(Messages.NewSpringSupportHibernateWizardPage_label_jpatm_bean_id);
			transactionManagerDF.doFillIntoGrid(composite, 2);
			LayoutUtil.setHorizontalGrabbing(transactionManagerDF.getTextControl(composite));
			synchHelper.synchText(transactionManagerDF.getTextControl(null), TRANSACTION_MANAGER, null);
			annotationDrivenDF.setLabelText(
					Messages.NewSpringSupportHibernateWizardPage_checkbox_enable_annot_driven_transactions);
			annotationDrivenDF.doFillIntoGrid(composite, 2);
			synchHelper.synchCheckbox(annotationDrivenDF.getSelectionButton(null), ANNOTATION_DRIVEN, null);
		} else {
			// Hibernate mode starts with reference creation ticked; the JPA checkbox instead takes
			// its value from the model in loadDataFromModel.
			createRefDF.setSelection(true);
		}
		// Must run before the replay below, because the Hibernate branch sets
		// isHibernateAnnotationSupported, which the annotation checkbox's enablement reads.
		loadDataFromModel();

		// Replaying the master checkbox pushes its initial state to the model and applies the
		// dependent fields' enablement once all controls exist.
		if (hibernateMode) {
			fieldDialogFieldChanged(createRefDF);
		} else {
			fieldDialogFieldChanged(addSpringJpaSupportDF);
		}
	}

	@Override
	protected String[] getValidationPropertyNames() {
		// ENABLE_ANNOT and ANNOTATION_DRIVEN are not listed, so this page leaves the checkboxes
		// bound to them out of validation.
		return new String[] { SESSION_FACTORY, CREATE_REF,SPRING_CONFIG, TRANSACTION_MANAGER,
				ADD_SPRING_JPA_SUPPORT };
	}

	private void loadDataFromModel() {
		if (hibernateMode) {
			IProjectFacetVersion version = getFacetedProjectWorkingCopy()
					.getProjectFacetVersion(ProjectFacetsManager.getProjectFacet("me.hibernate")); //$NON-NLS-1$
			IProjectFacetVersion threeTwoVersion = ProjectFacetsManager.getProjectFacet("me.hibernate").getVersion("3.2"); //$NON-NLS-1$ //$NON-NLS-2$
			// A null version leaves the flag false; for example 3.2 or 3.3 sets it and 3.1 does
			// not.
			if (version != null && version.compareTo(threeTwoVersion) >= 0) {
				isHibernateAnnotationSupported = true;
			}
		} else {
			// JPA mode has no version check, so the annotation flag stays false there.
			addSpringJpaSupportDF.setSelection(model.getBooleanProperty(ADD_SPRING_JPA_SUPPORT));
		}
	}

}
