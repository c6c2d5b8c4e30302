/*
 * Follow-up page for the Hibernate-file path. Alongside the configuration file fields built
 * through the superclass, it offers an optional reference from a chosen Spring configuration to
 * the new file under a SessionFactory bean id. The checkbox enables or disables the Spring config
 * combo and the bean id field, and every field change reruns validate to update the page status.
 * When the project yields no Spring configurations, the whole reference section is disabled, so
 * validation skips the bean id and getChosenConfig returns null.
 */
package com.privavik.eclipse.hibernate.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.springhibernate.SpringIntegrationUtils;
import com.privavik.eclipse.springhibernate.wizard.NewSpringDatasourceWizardPage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NewHibernateHibernateConfigChosenPage extends
		NewHibernateSpringSupportWizardPage {
	private static final String PAGE_NAME = "NewHibernateHibernateConfigChosenPage"; //$NON-NLS-1$
	private static final String PAGE_TITLE = Messages.NewHibernateConfigFileChoicePage_dialog_title_hibernate_configuration;
	private static final String PAGE_DESC = Messages.NewHibernateHibernateConfigChosenPage_dialog_description_define_hibernate_spring_config_details;
	private SelectionButtonDialogField createRefDF;
	private ComboDialogField springConfigDF;
	private StringDialogField sessionFactoryDF;
	private Label createRefLabel;
	
	public NewHibernateHibernateConfigChosenPage(
			HibernateProject hibernateProject) {
		super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, hibernateProject);
	}
	
	/**
	 * The checkbox is handled here, and every other field, such as the config file fields, goes to
	 * the superclass handling.
	 */
	protected void dialogFieldChanged(DialogField field) {
		if (field == createRefDF) {
			boolean enable = createRefDF.isSelected();
			springConfigDF.setEnabled(enable);
			sessionFactoryDF.setEnabled(enable);
		}
		else {
			super.dialogFieldChanged(field);
		}
		
		// Revalidation also follows checkbox toggles, because the bean id check depends on whether
		// that field is enabled.
		updateStatus(validate());
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		int nColumns = 2;
		
		Composite composite= new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout(nColumns, false); 
		composite.setLayout(layout);
		
		// create the file details
		createConfigFileComposite(composite, nColumns);
		
		// separator
		Separator sep = new Separator(SWT.HORIZONTAL | SWT.SEPARATOR);
		sep.doFillIntoGrid(composite, nColumns);

		// create SF reference details
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.NewHibernateHibernateConfigChosenPage_label_hibernate_tools_spring_configuration);
		LayoutUtil.setHorizontalSpan(label, nColumns);
		
		// hack so we can align our sub-dialogs with the previous contents of the page
		Composite tComposite = new Composite(composite, SWT.NONE);
		tComposite.setLayout(new GridLayout(2, false));
		LayoutUtil.setHorizontalSpan(tComposite, nColumns);

		createRefDF = new SelectionButtonDialogField(SWT.CHECK);
		createRefDF.doFillIntoGrid(tComposite, 1);
		createRefLabel = new Label(tComposite, SWT.NONE);
		createRefLabel.setText(Messages.NewHibernateHibernateConfigChosenPage_label_create_config_file_reference);
		createRefDF.setDialogFieldListener(getAdapter());
		
		springConfigDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
		springConfigDF.setLabelText(Messages.NewHibernateHibernateConfigChosenPage_label_spring_config);
		springConfigDF.doFillIntoGrid(composite, nColumns);
		
		// getChosenConfig later reads per-item data from this combo, keyed by the selected item's
		// text.
		String [] items = SpringIntegrationUtils.getSpringConfigs(springConfigDF.getComboControl(composite), 
				getProject(), true);
		
		springConfigDF.setItems(items);
		
		sessionFactoryDF = new StringDialogField();
		sessionFactoryDF.setLabelText(Messages.NewHibernateHibernateConfigChosenPage_label_sf_id);
		sessionFactoryDF.doFillIntoGrid(composite, nColumns);
		sessionFactoryDF.setDialogFieldListener(getAdapter());

		// The bean id field starts with a default id, so validation can pass without typing.
		sessionFactoryDF.setText(Messages.NewHibernateHibernateConfigChosenPage_text_session_factory);
		
		setPageComplete(validate().isOK());

		createRefDF.setSelection(true);
		springConfigDF.selectItem(0);
		
		// Only the first item is checked, so the list must hold at least one entry; when it is the
		// NO_CONFIGS_FOUND marker, the whole reference section is disabled.
		if (items[0].equals(NO_CONFIGS_FOUND)) {
			createRefDF.setEnabled(false);
			createRefLabel.setEnabled(false);
			springConfigDF.setEnabled(false);
			sessionFactoryDF.setEnabled(false);
		}
		
		// Computed again after the defaults and any disabling, since validate depends on whether
		// the bean id field is enabled.
		setPageComplete(validate().isOK());		
		setControl(composite);
	}
	
	private IStatus validate() {
		IStatus status = validateConfigurationFile();
		
		// Configuration file errors win; a warning passes through unless the bean id check fails.
		if (status.getSeverity() == IStatus.ERROR) {
			return status;
		}
		
		// A disabled field, because it is unchecked or no configs were found, skips the bean id
		// check entirely.
		if (sessionFactoryDF.isEnabled()) {
			IStatus beanStatus = NewSpringDatasourceWizardPage.validateRequiredBeanId(sessionFactoryDF.getText(), null, "SessionFactory");	 //$NON-NLS-1$
			// A null result means the id is acceptable; any non-null status is returned as it is.
			if (beanStatus != null) {
				return beanStatus;
			}
		}
		
		return status;
	}
	
	public Object getChosenConfig() {
		// A reference is returned only when the checkbox is both enabled and checked; it is the
		// data stored on the combo under the selected item's text.
		if (createRefDF.isEnabled() && createRefDF.isSelected()) {
			Combo combo = springConfigDF.getComboControl(null);
			return combo.getData(combo.getText());
		}
		
		return null;
	}
	
	public String getSessionFactoryId() {
		// The text is returned whether or not the reference is enabled.
		return sessionFactoryDF.getText();
	}

}
