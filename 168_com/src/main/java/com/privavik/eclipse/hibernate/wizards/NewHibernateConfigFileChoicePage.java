/*
 * Shows a radio pair that chooses between a Hibernate configuration file and a Spring
 * configuration file. A stacked area below it shows the steps for the current choice.
 * dialogFieldChanged swaps which steps label is visible, and getNextWizardPage uses the same
 * selection to return one of two follow-up pages. Each follow-up page is created on first request,
 * bound to this page's wizard and reused on later navigation. The page counts as complete once
 * created, because one radio button is always selected.
 */
package com.privavik.eclipse.hibernate.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;

import java.text.MessageFormat;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NewHibernateConfigFileChoicePage extends
		NewHibernateSpringSupportWizardPage {
	private static final String PAGE_NAME = "NewHibernateConfigFileChoicePage"; //$NON-NLS-1$
	private static final String PAGE_TITLE = Messages.NewHibernateConfigFileChoicePage_dialog_title_hibernate_configuration;
	private static final String PAGE_DESC = Messages.NewHibernateConfigFileChoicePage_dialog_description_hibernate_configuration; 
	
	/**
	 * Radio group in which index 0 is the Hibernate configuration file and index 1 is the Spring
	 * configuration file.
	 */
	private SelectionButtonDialogFieldGroup configChoiceDF;
	/**
	 * Keeps both step labels in the same area and shows only its topControl.
	 */
	private StackLayout stackLayout;
	private Label hibernateSteps;
	private Label springSteps;
	private Composite stackComposite;
	/**
	 * Follow-up pages stay null until first requested and are then reused, so their input survives
	 * going back and forth.
	 */
	private NewHibernateHibernateConfigChosenPage hibernateChosen;
	private NewHibernateSpringConfigChosenPage springChosen;
	

	public NewHibernateConfigFileChoicePage(HibernateProject hibernateProject) {		
		super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, hibernateProject);
	}
	
	// show the steps matching the selected configuration type
	protected void dialogFieldChanged(DialogField field) {
		// Only the radio group drives the stacked area; events from any other field are ignored
		// here.
		if (field == configChoiceDF) {
			if (configChoiceDF.isSelected(0)) {
				stackLayout.topControl = hibernateSteps;
			}
			else {
				stackLayout.topControl = springSteps;
			}
			// StackLayout shows a new topControl only after the composite is laid out again.
			stackComposite.layout();
		}	
	}
	
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		int nColumns = 2;
		
		Composite composite= new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout(nColumns, false); 
		composite.setLayout(layout);
		
		// label at top indicating which project is being updated
		Label label = new Label(composite, SWT.NONE);
		// The project name is inserted into the heading pattern through MessageFormat.
		label.setText(MessageFormat.format(Messages.NewHibernateConfigFileChoicePage_label_spring_capabilities_select_config_type, getProject().getName()));
		LayoutUtil.setHorizontalSpan(label, nColumns);
		
		// radio button selection of configuration style
		configChoiceDF = new SelectionButtonDialogFieldGroup(SWT.RADIO, new String[] {
				Messages.NewHibernateConfigFileChoicePage_radio_hibernate_configuration_file,
				Messages.NewHibernateConfigFileChoicePage_radio_spring_configuration_file
		}, 1);
		
		// A whitespace label fills the group's label cell, which offsets the buttons from the left
		// edge.
		configChoiceDF.setLabelText("          "); //$NON-NLS-1$
		configChoiceDF.doFillIntoGrid(composite, nColumns);
		// Preselecting the Hibernate option matches the Hibernate steps made top control below, so
		// the selection and the visible steps agree before any change event.
		configChoiceDF.setSelection(0, true);
		configChoiceDF.setDialogFieldListener(getAdapter());
		
		// empty space
		DialogField.createEmptySpace(composite, nColumns);
		
		// separator
		Separator sep = new Separator(SWT.HORIZONTAL | SWT.SEPARATOR);
		sep.doFillIntoGrid(composite, nColumns);

		// stack the details on the next page
		stackComposite = new Composite(composite, SWT.NONE);
		stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout);
		LayoutUtil.setHorizontalSpan(stackComposite, nColumns);
		
		hibernateSteps = new Label(stackComposite, SWT.NONE);
		hibernateSteps.setText(Messages.NewHibernateConfigFileChoicePage_label_hibernate_steps);
		
		springSteps = new Label(stackComposite, SWT.NONE);
		springSteps.setText(Messages.NewHibernateConfigFileChoicePage_label_spring_steps);
		
		stackLayout.topControl = hibernateSteps;
		
		// No input can be invalid here, so the page is complete immediately.
		setPageComplete(true);
		setControl(composite);
	}
	
	public IWizardPage getNextWizardPage() {
		// The selection is read at navigation time, so the last radio choice decides the next
		// page.
		if (configChoiceDF.isSelected(0)) {
			return getHibernateConfigChosenPage();
		}
	
		return getSpringConfigChosenPage();
	}
	
	private IWizardPage getSpringConfigChosenPage() {
		if (springChosen == null) {
			springChosen = new NewHibernateSpringConfigChosenPage(hibernateProject);
			// The page is built here on demand, so it is bound explicitly to the same wizard as
			// this page.
			springChosen.setWizard(getWizard());
		}
		
		return springChosen;
	}

	private IWizardPage getHibernateConfigChosenPage() {
		if (hibernateChosen == null) {
			hibernateChosen = new NewHibernateHibernateConfigChosenPage(hibernateProject);
			hibernateChosen.setWizard(getWizard());
		}
		
		return hibernateChosen;
	}
}
