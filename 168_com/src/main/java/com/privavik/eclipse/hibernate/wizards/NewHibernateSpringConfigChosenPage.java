package com.privavik.eclipse.hibernate.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.springhibernate.SpringIntegrationUtils;
import com.privavik.eclipse.springhibernate.wizard.NewSpringDatasourceWizardPage;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page that allows setting the Spring beans to support Hibernate
 * SessionFactory configuration in a Spring Bean config file.
 * 
 */
public class NewHibernateSpringConfigChosenPage extends
		NewHibernateSpringSupportWizardPage {
	private static final String PAGE_NAME = "NewHibernateSpringConfigChosenPage"; //$NON-NLS-1$

	private static final String PAGE_TITLE = Messages.NewHibernateConfigFileChoicePage_dialog_title_hibernate_configuration; 
	private static final String PAGE_DESC = Messages.NewHibernateSpringConfigChosenPage_dialog_description_define_spring_hibernate_configuration; 

	private Composite sessionStackComposite;
	private StackLayout sessionStackLayout;
	private Label newSpringFileLabel;
	private Label existingSpringFileFoundLabel;
	private Label existingSpringFileNotFoundLabel;
	private Label existingSpringFileManyFoundLabel;

	private Composite sfComposite;
	private StackLayout sfStackLayout;
	private Composite sfStringComposite;
	private StringDialogField sfStringDF;
	private Composite sfComboComposite;
	private ComboDialogField sfComboDF;

	private StringDialogField autoDataSourceDF;

	/**
	 * Constructs a new wizard page for the given project.
	 * @param hibernateProject the Hibernate project
	 */
	public NewHibernateSpringConfigChosenPage(HibernateProject hibernateProject) {
		super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, hibernateProject);
	}

	/**
	 * Creates the current page SWT content.
	 * 
	 * @param parent the SWT parent container
	 */
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		final int nColumns = 2;

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(nColumns, false);
		composite.setLayout(layout);

		// Hibernate configuration file composite on top (from super class)
		createConfigFileComposite(composite, nColumns);

		// separator
		Separator sep = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
		sep.doFillIntoGrid(composite, nColumns);

		// session factory composite
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.NewHibernateSpringConfigChosenPage_label_spring_hibernate_configuration_support);
		LayoutUtil.setHorizontalSpan(label, nColumns);

		// create stack for new/existing file details
		sessionStackComposite = new Composite(composite, SWT.NONE);
		sessionStackLayout = new StackLayout();
		sessionStackComposite.setLayout(sessionStackLayout);
		LayoutUtil.setHorizontalSpan(sessionStackComposite, nColumns);

		newSpringFileLabel = new Label(sessionStackComposite, SWT.NONE);
		newSpringFileLabel.setText(Messages.NewHibernateSpringConfigChosenPage_label_new_spring_file_details); 

		existingSpringFileFoundLabel = new Label(sessionStackComposite, SWT.NONE);
		existingSpringFileFoundLabel.setText(Messages.NewHibernateSpringConfigChosenPage_label_existing_spring_file_details); 

		existingSpringFileNotFoundLabel = new Label(sessionStackComposite,
				SWT.NONE);
		existingSpringFileNotFoundLabel
				.setText(Messages.NewHibernateSpringConfigChosenPage_label_no_sf_found_details); 

		existingSpringFileManyFoundLabel = new Label(sessionStackComposite,
				SWT.NONE);
		existingSpringFileManyFoundLabel
				.setText(Messages.NewHibernateSpringConfigChosenPage_label_multiple_sf_found); 

		// The page starts in new-file mode, so createNewSessionFactory returns true until the file
		// choice changes.
		sessionStackLayout.topControl = newSpringFileLabel;

		// composite which purpose is to contain the text field for session
		// factory name and the text field for data source id
		sfComposite = new Composite(composite, SWT.NONE);
		sfStackLayout = new StackLayout();
		sfComposite.setLayout(sfStackLayout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = nColumns;
		sfComposite.setLayoutData(gd);

		// stack 1
		sfStringComposite = new Composite(sfComposite, SWT.NONE);
		sfStringComposite.setLayout(new GridLayout(2, false));
		LayoutUtil.setHorizontalGrabbing(sfStringComposite);
		sfStringDF = new StringDialogField();
		sfStringDF.setLabelText(Messages.NewHibernateSpringConfigChosenPage_label_sf_id); 
		sfStringDF.doFillIntoGrid(sfStringComposite, 2);
		// listen for changes in the field
		sfStringDF.setDialogFieldListener(getAdapter());
		// field default value
		sfStringDF
				.setTextWithoutUpdate(Messages.NewHibernateSpringConfigChosenPage_text_session_factory); 
		LayoutUtil.setHorizontalGrabbing(sfStringDF
				.getTextControl(sfStringComposite));

		// stack 2
		sfComboComposite = new Composite(sfComposite, SWT.NONE);
		sfComboComposite.setLayout(new GridLayout(2, false));
		sfComboDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
		sfComboDF.setLabelText(Messages.NewHibernateSpringConfigChosenPage_label_sf_id); 
		sfComboDF.doFillIntoGrid(sfComboComposite, 2);
		// listen for changes in the field
		sfComboDF.setDialogFieldListener(getAdapter());
		autoDataSourceDF = new StringDialogField();
		autoDataSourceDF
				.setLabelText(Messages.NewHibernateSpringConfigChosenPage_label_datasource_id); 
		// This field only shows the data source of the selected bean. It is filled from combo
		// data, never typed.
		autoDataSourceDF.setEnabled(false);
		autoDataSourceDF.doFillIntoGrid(sfComboComposite, 2);
		LayoutUtil.setHorizontalGrabbing(autoDataSourceDF
				.getTextControl(sfComboComposite));

		sfStackLayout.topControl = sfStringComposite;
		sfComboDF.selectItem(0);

		// set the correct page state
		setPageComplete(validate().isOK());

		// show the page
		setControl(composite);
	}

	/**
	 * Validates the page state and returns status information.
	 * 
	 * @return status information
	 */
	private IStatus validate() {
		// super class status (configuration file related)
		IStatus status = validateConfigurationFile();
		// A configuration file error wins. A file warning is kept unless the session factory id
		// check returns its own status.
		if (status.getSeverity() == IStatus.ERROR)
			return status;

		// create new session factory validation
		if (createNewSessionFactory()) {
			IStatus beanStatus = NewSpringDatasourceWizardPage
					.validateRequiredBeanId(
							sfStringDF.getText(),
							null, "SessionFactory"); //$NON-NLS-1$
			// A null result means the new session factory id passed its check.
			if (beanStatus != null)
				return beanStatus;
		}
		return status;
	}

	/* 
	 * 
	 * Listen (and respond) to changes in dialog fields.
	 * 
	 * @param field the field that changed
	 */
	@Override
	protected void dialogFieldChanged(DialogField field) {
		// Both the file choice and the Spring config change rebuild the session details before the
		// base class switches the file composite. Choosing an existing file re-reads the beans of
		// the selected Spring config.
		if (field == configChoiceDF) {
			if (configChoiceDF.isSelected(0))
				showNewFileSessionDetails();
			else
				analyzeBeanConfig();
			super.dialogFieldChanged(field);
		} else if (field == springConfigDF)
			analyzeBeanConfig();
		else if (field == sfComboDF) {
			Combo combo = sfComboDF.getComboControl(null);
			// The combo data is keyed by bean id and holds that bean's data source id, stored by
			// analyzeBeanConfig. When it is null or empty, the previous data source text is left
			// as it is.
			String dsId = (String) combo.getData(sfComboDF.getText());
			if (!Util.isNullOrEmpty(dsId))
				autoDataSourceDF.setTextWithoutUpdate(dsId);
		}

		// The page status is recomputed after every field change, whatever field it was.
		updateStatus(validate());
	}

	private void analyzeBeanConfig() {
		// The accepted session factory class is the project's Hibernate version's one.
		List sfClassNames = Collections.singletonList(HibernateUtils
				.getLocalSessionFactoryClassName(hibernateProject));
		// The combo data keyed by the displayed text is the Spring config that the base class
		// attached when it filled this combo.
		Combo combo = springConfigDF.getComboControl(null);
		Map<String, Object> suitableBeans = SpringIntegrationUtils
				.getBeansWithClassId(null, combo
						.getData(combo.getText()), null, sfClassNames);
		// A null map means the chosen Spring config has no bean of a session factory class. A new
		// session factory is then required.
		if (suitableBeans == null)
			showNoSessionBeansFoundDetails();
		else if (suitableBeans.size() == 1) {
			// With exactly one matching bean, its id becomes the session factory id. The field is
			// then made read-only, so the existing bean is reused rather than renamed.
			String[] key = new String[1];
			suitableBeans.keySet().toArray(key);
			sfStringDF.setText(key[0]);
			showOneSessionBeanFoundDetails();
		} else {
			// Each bean id is stored on the combo with its dataSource property value, so picking
			// an id later can fill the read-only data source field.
			String[] keys = new String[suitableBeans.size()];
			suitableBeans.keySet().toArray(keys);
			for (int i = 0; i < keys.length; i++) {
				Object bean = suitableBeans.get(keys[i]);
				sfComboDF.getComboControl(null).setData(keys[i],
						getDataSourceId(bean));
			}
			sfComboDF.setItems(keys);
			sfComboDF.selectItem(0);
			showManySessionBeansFoundDetails();
		}
	}

	private void showNewFileSessionDetails() {
		sessionStackLayout.topControl = newSpringFileLabel;
		sessionStackComposite.layout();

		sfStringDF.setEnabled(true);
		Text text = sfStringDF.getTextControl(null);
		if (text != null)
			text.setEditable(true);
		sfStackLayout.topControl = sfStringComposite;
		sfComposite.layout();
	}

	private void showNoSessionBeansFoundDetails() {
		sessionStackLayout.topControl = existingSpringFileNotFoundLabel;
		sessionStackComposite.layout();

		sfStringDF.setEnabled(true);
		Text textControl = sfStringDF.getTextControl(null);
		if (textControl != null)
			textControl.setEditable(true);
		sfStackLayout.topControl = sfStringComposite;
		sfComposite.layout();
	}

	private void showOneSessionBeanFoundDetails() {
		sessionStackLayout.topControl = existingSpringFileFoundLabel;
		sessionStackComposite.layout();

		// Unlike the other paths, this one does not change the enabled state. It only locks the
		// text. The control may not exist yet, hence the null check.
		Text textControl = sfStringDF.getTextControl(null);
		if (textControl != null)
			textControl.setEditable(false);
		sfStackLayout.topControl = sfStringComposite;
		sfComposite.layout();
	}

	private void showManySessionBeansFoundDetails() {
		sessionStackLayout.topControl = existingSpringFileManyFoundLabel;
		sessionStackComposite.layout();

		sfStackLayout.topControl = sfComboComposite;
		sfComposite.layout();
	}

	/**
	 * Return whether or not a new session factory should be created.
	 * 
	 * @return true if a new session factory should be created, false otherwise
	 */
	public boolean createNewSessionFactory() {
		// The session stack is the only record of the choice: a new session factory is created
		// when the new-file label or the no-bean-found label is on top. Every show method must set
		// this stack for the result to be right.
		if (sessionStackLayout.topControl == newSpringFileLabel
				|| sessionStackLayout.topControl == existingSpringFileNotFoundLabel)
			return true;
		return false;
	}

	/**
	 * Return whether or not a new data source should be created.
	 * 
	 * @return true if a new data source should be created, false otherwise
	 */
	public boolean createNewDataSource() {
		// changed based on activation of session labels
		return createNewSessionFactory();
	}

	/**
	 * Get the selected session factory id.
	 * 
	 * @return session factory bean id
	 */
	public String getSessionFactoryId() {
		// The id is read from whichever composite is on top: the text field for a new or single
		// bean, the combo when there are several.
		if (sfStackLayout.topControl == sfStringComposite)
			return sfStringDF.getText();
		else
			return sfComboDF.getText();
	}

	/**
	 * Only the bean's "dataSource" property is read, and it is taken as a bean id string.
	 */
	private String getDataSourceId(Object bean) {
		return SpringIntegrationUtils.getPropertyValue(bean,
				"dataSource"); //$NON-NLS-1$
	}

}
