/*
 * Collects the settings for adding either a Hibernate session factory bean or a JPA entity manager
 * factory bean to a Spring config file, with the mode fixed at construction deciding which fields
 * are built. The constructor creates the fields, and createControl lays them out and registers the
 * page adapter as their listener. Every field change reruns validate and pushes the result to
 * updateStatus. The caller supplies the candidate config files through setSpringConfigItems and
 * reads the user's choices back through the getters. In Hibernate mode, a checkbox can turn off
 * session factory creation, which disables the other fields and makes validation pass.
 */
package com.privavik.eclipse.springframework.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import com.privavik.eclipse.core.util.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springhibernate.ISpringSupportHibernateWizardPage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NewSpringSupportHibernateWizardPage extends NewCoreWizardPage
		implements ISpringSupportHibernateWizardPage {

	private static final String PAGE_NAME = Messages.NewSpringSupportHibernateWizardPage_0;

	private SelectionButtonDialogField createRefDF;
	private ComboDialogField springConfigDF;
	private StringDialogField sessionFactoryDF;
	/**
	 * Fixed at construction; decides which mode-specific fields exist: transactionManagerDF and
	 * annotationDrivenDF only in JPA mode, enableAnnotDF and createRefDF only in Hibernate mode.
	 */
	private boolean hibernateMode;
	private StringDialogField transactionManagerDF;
	private SelectionButtonDialogField annotationDrivenDF;
	private SelectionButtonDialogField enableAnnotDF;
	/**
	 * Set through setHibernateAnnotationSupport and combined with the create checkbox whenever
	 * that checkbox changes, so the annotation checkbox is enabled only when both are true.
	 */
	private boolean isHibernateAnnotationSupported;

	/**
	 * @param hibernateMode true for Hibernate session factory support, false for JPA support
	 */
	public NewSpringSupportHibernateWizardPage(boolean hibernateMode) {
		super(PAGE_NAME);
		this.hibernateMode = hibernateMode;

		if (hibernateMode) {
			setTitle(Messages.NewSpringSupportHibernateWizardPage_title_Hibernate_Tools_for_Spring_Configuration_Support);
			setDescription(Messages.NewSpringSupportHibernateWizardPage_message_Specify_Hibernate_configuration_details);
		} else {
			setTitle(Messages.NewSpringSupportHibernateWizardPage_title_jpa_configuration);
			setDescription(Messages.NewSpringSupportHibernateWizardPage_description_configure_spring_jpa_support);
		}

		// Read-only, so the config file can only be one of the entries passed to
		// setSpringConfigItems.
		springConfigDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
		sessionFactoryDF = new StringDialogField();
		// One text field holds the session factory bean id in Hibernate mode and the entity
		// manager factory bean id in JPA mode; the prefilled default lets the id check in validate
		// pass without typing.
		sessionFactoryDF
				.setText(hibernateMode ? "sessionFactory" : "entityManagerFactory"); //$NON-NLS-1$ //$NON-NLS-2$

		if (!hibernateMode) {
			transactionManagerDF = new StringDialogField();
			transactionManagerDF.setText("transactionManager"); //$NON-NLS-1$
			annotationDrivenDF = new SelectionButtonDialogField(SWT.CHECK);
			// Annotation-driven transactions start checked.
			annotationDrivenDF.setSelection(true);
		} else {
			enableAnnotDF = new SelectionButtonDialogField(SWT.CHECK);
		}
		setPageComplete(false);
	}

	@Override
	protected void dialogFieldControlPressed(DialogField field) {

	}

	@Override
	protected void dialogFieldCustomButtonPressed(DialogField field,
			int buttonIndex) {

	}

	@Override
	protected void dialogFieldChanged(DialogField field) {
		// Only the Hibernate-mode create checkbox changes enablement. Unchecking it disables the
		// config combo, the id field and the annotation checkbox; checking it re-enables the
		// annotation checkbox only if annotations were reported as supported.
		if (createRefDF == field) {
			boolean enabled = createRefDF.isSelected();
			enableAnnotDF.setEnabled(isHibernateAnnotationSupported
					&& enabled);
			springConfigDF.setEnabled(enabled);
			sessionFactoryDF.setEnabled(enabled);
		}
		// Revalidates after any field change, not just the checkbox.
		updateStatus(validate());
	}

	@Override
	protected void dialogFieldListSelectionChanged(DialogField field) {

	}

	@Override
	protected void dialogFieldDoubleClicked(DialogField field) {

	}

	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// A nested two-column composite spans both outer columns so the checkbox and its label
		// share one row, with zero margins to line up with the fields below; the annotation
		// checkbox then takes a full row beneath them.
		if (hibernateMode) {
			Composite lComposite = new Composite(composite, SWT.NONE);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			lComposite.setLayoutData(gd);
			GridLayout gl = new GridLayout(2, false);
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			lComposite.setLayout(gl);

			// Created here rather than in the constructor, so it is null until createControl runs;
			// createSessionFactory checks for that.
			createRefDF = new SelectionButtonDialogField(SWT.CHECK);
			createRefDF.getSelectionButton(lComposite);
			createRefDF.setDialogFieldListener(getAdapter());

			Label label = new Label(lComposite, SWT.NONE);
			label
					.setText(Messages.NewSpringSupportHibernateWizardPage_label_Create_Spring_LocalSessionFactory_that_references);

			enableAnnotDF
					.setLabelText(Messages.NewSpringSupportHibernateWizardPage_checkbox_enable_annots);
			enableAnnotDF.doFillIntoGrid(lComposite, 2);
		}

		springConfigDF
				.setLabelText(Messages.NewSpringSupportHibernateWizardPage_dialogField_Spring_Config);
		springConfigDF.doFillIntoGrid(composite, 2);
		LayoutUtil.setHorizontalGrabbing(springConfigDF.getComboControl(composite));
		springConfigDF.setDialogFieldListener(getAdapter());
		

		sessionFactoryDF
				.setLabelText(hibernateMode ? Messages.NewSpringSupportHibernateWizardPage_dialogField_SessionFactory_id
						: Messages.NewSpringSupportHibernateWizardPage_label_bean_id);
		sessionFactoryDF.doFillIntoGrid(composite, 2);
		LayoutUtil.setHorizontalGrabbing(sessionFactoryDF
				.getTextControl(composite));
		
		sessionFactoryDF.setDialogFieldListener(getAdapter());

		if (hibernateMode) {
			// Session factory creation defaults to on.
			createRefDF.setSelection(true);

		} else {
			transactionManagerDF
					.setLabelText(Messages.NewSpringSupportHibernateWizardPage_label_jpatm_bean_id);
			transactionManagerDF.setDialogFieldListener(getAdapter());
			transactionManagerDF.doFillIntoGrid(composite, 2);
			LayoutUtil.setHorizontalGrabbing(transactionManagerDF.getTextControl(composite));
			
			annotationDrivenDF
					.setLabelText(Messages.NewSpringSupportHibernateWizardPage_checkbox_enable_annot_driven_transactions);
			annotationDrivenDF.setDialogFieldListener(getAdapter());
			annotationDrivenDF.doFillIntoGrid(composite, 2);
		}

		// Validates once after layout so an empty config list or blank id is reported before the
		// user edits anything.
		updateStatus(validate(),true);
		setControl(composite);
	}

	/**
	 * Runs the checks in order and returns the first error. Example: JPA mode, one config listed,
	 * factory id "entityManagerFactory", transaction manager id empty gives the transaction
	 * manager error. In Hibernate mode with the create box unchecked it returns OK without looking
	 * at any field.
	 */
	private IStatus validate() {

		if (hibernateMode && !createRefDF.isSelected()) {
			return OK_STATUS;
		}
		if (springConfigDF.getItems().length == 0)
			return new StatusInfo(IStatus.ERROR,Messages.NewSpringSupportHibernateWizardPage_error_no_spring_configs_found);

		if (Util
				.isNullOrEmpty(sessionFactoryDF.getText())) {
			return new StatusInfo(
					IStatus.ERROR,
					hibernateMode ? Messages.NewSpringSupportHibernateWizardPage_message_SessionFactory_id_is_empty
							: Messages.NewSpringSupportHibernateWizardPage_error_bean_id_empty);
		}
		if (!hibernateMode && Util
				.isNullOrEmpty(transactionManagerDF.getText())) {
			return new StatusInfo(IStatus.ERROR,
					Messages.NewSpringSupportHibernateWizardPage_error_jpatm_bean_id_empty);
		}
		return OK_STATUS;
	}

	/**
	 * Replaces the items only when they differ from the current ones, so repeated calls with the
	 * same list keep the user's selection; a new list resets the selection to its first entry.
	 */
	public void setSpringConfigItems(String[] items) {
		if (springConfigDF != null && !areSameItems(items)) {
			springConfigDF.setItems(items);
			springConfigDF.selectItem(0);
		}
	}

	/**
	 * Compares item by item in order, so ["a.xml", "b.xml"] and ["b.xml", "a.xml"] count as
	 * different.
	 */
	private boolean areSameItems(String[] items) {
		String[] curItems = springConfigDF.getItems();
		if (curItems.length != items.length) {
			return false;
		}
		if (curItems.length == items.length) {
			for (int i = 0; i < items.length; i++) {
				if (!curItems[i].equals(items[i])) {
					return false;
				}
			}
			return true;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.eclipse.springhibernate.ISpringSupportHibernateWizardPage#createSessionFactory()
	 */
	public boolean createSessionFactory() {
		// Always true in JPA mode; in Hibernate mode true only after createControl has built the
		// checkbox and it is checked.
		if (hibernateMode && (createRefDF == null || !createRefDF.isSelected()))
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.eclipse.springhibernate.ISpringSupportHibernateWizardPage#getConfigFile()
	 */
	public String getConfigFile() {
		// Returns the combo text, which is the selected config entry.
		return springConfigDF.getText();
	}

	public String getSessionFactoryId() {
		return sessionFactoryDF.getText();
	}

	/**
	 * The transaction manager field exists only in JPA mode.
	 */
	public String getTransactionManagerId() {
		return transactionManagerDF.getText();
	}
	
	public boolean enableAnnotDrivenTxn() {
		return annotationDrivenDF.isSelected();
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.springhibernate.ISpringSupportHibernateWizardPage#isHibernateMode()
	 */
	public boolean isHibernateMode() {
		return hibernateMode;
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.springhibernate.ISpringSupportHibernateWizardPage#setHibernateAnnotationSupport(boolean)
	 */
	public void setHibernateAnnotationSupport(
			boolean ishibernateAnnotationSupported) {
		// Stores the flag for later checkbox changes and applies it to the annotation checkbox at
		// once.
		isHibernateAnnotationSupported = ishibernateAnnotationSupported;
		enableAnnotDF.setEnabled(ishibernateAnnotationSupported);
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.springhibernate.ISpringSupportHibernateWizardPage#enableHibAnnot()
	 */
	public boolean enableHibAnnot() {
		return enableAnnotDF.isSelected();
	}
}
