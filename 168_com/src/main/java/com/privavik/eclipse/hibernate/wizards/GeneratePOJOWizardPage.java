/*
 * Holds the options page for the POJO generation wizard: output folder, whether to make abstract
 * classes, a base persistent class, and an optional custom template directory. createControl
 * builds the dialog fields in a three-column grid. The wizard must then call init, which fills the
 * fields from the plugin preference store and the Hibernate project. savePageSettings writes the
 * values back, and the getters turn field text into the values generation uses. Browse buttons are
 * handled in typePageChangeControlPressed, and any field change revalidates the page.
 */
package com.privavik.eclipse.hibernate.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.ui.HibernateLocationSelectionDialog;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.core.PackageFragmentRoot;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.dialogs.SelectionDialog;

public class GeneratePOJOWizardPage extends NewHibernateWizardPage {

	/**
	 * Passed to the superclass as the page name.
	 */
	protected static String PAGE_NAME = "HIBERNATE_POJO_GENERATION"; //$NON-NLS-1$
	private StringButtonDialogField outputFolderDF;
	private SelectionButtonDialogField abstractClassDF;
	private StringButtonDialogField baseClassDF;
	private SelectionButtonDialogField useTemplatesDF;
	private StringButtonDialogField templateDirDF;
    private String sourcePath;

	public GeneratePOJOWizardPage(HibernateProject theHibProject, String sourcePath) {
		super(PAGE_NAME, theHibProject);
        this.sourcePath = sourcePath;
		setTitle(Messages.GeneratePOJOWizardPage_dialog_title_hibernate_pojo_generation);
		setDescription(Messages.GeneratePOJOWizardPage_dialog_description_generate_pojos_from_hbm);
	}

	/**
	 * Tells fields apart by identity. Each browse button opens its own chooser and writes only a
	 * confirmed choice back into its field.
	 */
	public void typePageChangeControlPressed(DialogField field) {
		if ( field == outputFolderDF ) {
            HibernateLocationSelectionDialog dialog = new HibernateLocationSelectionDialog(null, new JavaElementLabelProvider(
					JavaElementLabelProvider.SHOW_DEFAULT), new StandardJavaElementContentProvider(), new HibernateLocationSelectionDialog.HibernateTypedViewerFilter(
					new Class[] { IPackageFragmentRoot.class } ));
			// The filter limits the tree to package fragment roots under this project's Java
			// project, so only source folders can be picked. Multiple selection is turned off.
			dialog.setInput(Util.getJavaProject( getHibernateProject().getProject() ));
			dialog.setAllowMultiple(false);
            dialog.setTitle(Messages.GeneratePOJOWizardPage_dialog_title_output_folder);
            dialog.setMessage(Messages.GeneratePOJOWizardPage_dialog_message_select_source_folder);
			if (dialog.open() == Window.OK) {
				// pick first result
                PackageFragmentRoot pfr = (PackageFragmentRoot) dialog.getFirstResult();
                try {
                    // Stores the project-relative path, the same form that sourcePath uses and
                    // that getOutputFolder expects.
                    outputFolderDF.setText(pfr.getCorrespondingResource().getProjectRelativePath().toString());
                } catch (JavaModelException e) {
                }
			}
		}
		else if ( field == baseClassDF ) {
			try {
				// Searches classes only, within this project's Java project, with single selection
				// and "*" as the initial filter.
				SelectionDialog dialog = JavaUI.createTypeDialog(
						null,
						null,
						SearchEngine.createJavaSearchScope(
								new IJavaElement[] {  getJavaProject() } ),
								IJavaElementSearchConstants.CONSIDER_CLASSES,
								false, "*"); //$NON-NLS-1$
				dialog.setTitle(Messages.GeneratePOJOWizardPage_dialog_title_base_persistence_class);
				dialog.setMessage(Messages.GeneratePOJOWizardPage_dialog_message_base_persistence_class);
				if ( dialog.open() == Window.OK ) {
					// Single selection is requested, so the first result is the chosen type. Its
					// fully qualified name becomes the base class text.
					IType element = ( IType ) dialog.getResult()[0];
					baseClassDF.setText( element.getFullyQualifiedName() );
				}
				
			} catch ( JavaModelException e ) {
				HibernateCore.getDefault().log( "Could not create type search dialog", e );
			}
		}
		else if ( field == templateDirDF ) {
			DirectoryDialog dirDialog = new DirectoryDialog(getShell());
			dirDialog.setText(Messages.GeneratePOJOWizardPage_dialog_title_select_template_directory);
			dirDialog.setMessage(Messages.GeneratePOJOWizardPage_dialog_message_select_directory_containing_templates);
			// Returns null on cancel, which leaves the field unchanged.
			String tDir = dirDialog.open();
			if ( tDir != null ) {
				templateDirDF.setText( tDir );
			}
		}
	}

	public void typePageCustomButtonPressed(DialogField field, int index) {
		
	}

	public void typePageDialogFieldChanged(DialogField field ) {
		// Every change to a field that uses this page's listener recomputes the status, so an
		// invalid template folder is reported while typing.
		updateStatus( validate() );
	}

	public void listAdapterSelectionChanged(DialogField field) {
		
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		
		// Create the top level composite for the page
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns (label, text, button). Every field and separator spans all three.
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);
		
		outputFolderDF = new StringButtonDialogField(getAdapter());
		outputFolderDF.setLabelText(Messages.GeneratePOJOWizardPage_label_output_folder);
		outputFolderDF.setButtonLabel(Messages.common_button_browse);
		outputFolderDF.doFillIntoGrid(composite, 3);
		// Read-only, so the output folder can only change through the browse dialog or init.
		outputFolderDF.getTextControl( composite ).setEditable( false );

		Separator sep = new Separator( SWT.SEPARATOR | SWT.HORIZONTAL );
		sep.doFillIntoGrid( composite, 3 );
		
		abstractClassDF = new SelectionButtonDialogField( SWT.CHECK );
		abstractClassDF.setLabelText( Messages.GeneratePOJOWizardPage_check_create_abstract_class );
		abstractClassDF.doFillIntoGrid( composite, 3 );

		baseClassDF = new StringButtonDialogField(getAdapter());
		baseClassDF.setLabelText(Messages.GeneratePOJOWizardPage_label_base_persistent_class);
		baseClassDF.setButtonLabel(Messages.common_button_browse);
		baseClassDF.doFillIntoGrid(composite, 3);
		LayoutUtil.setHorizontalGrabbing( baseClassDF.getTextControl( composite ) );
		
		sep = new Separator( SWT.SEPARATOR | SWT.HORIZONTAL );
		sep.doFillIntoGrid( composite, 3 );
		
		useTemplatesDF = new SelectionButtonDialogField( SWT.CHECK );
		useTemplatesDF.setLabelText( Messages.GeneratePOJOWizardPage_check_use_custom_templates );
		useTemplatesDF.doFillIntoGrid(composite, 3);
		useTemplatesDF.setDialogFieldListener( getAdapter() );
		
		// The nested composite has no margins and spans the three columns with a 30-pixel indent.
		// This places the template directory row under its checkbox.
		Composite temp = new Composite( composite, SWT.NONE );
		GridLayout gl = new GridLayout( 3, false );
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		temp.setLayout( gl );
		
		templateDirDF = new StringButtonDialogField(getAdapter());
		templateDirDF.setLabelText(Messages.GeneratePOJOWizardPage_label_template_directory);
		templateDirDF.setButtonLabel(Messages.common_button_browse);
		templateDirDF.doFillIntoGrid(temp, 3);
		GridData gd = new GridData( GridData.FILL_HORIZONTAL );
		gd.widthHint = convertWidthInCharsToPixels(30);
	
		templateDirDF.getTextControl( temp ).setLayoutData( gd );
		templateDirDF.setDialogFieldListener( getAdapter() );
		gd = new GridData( GridData.FILL_HORIZONTAL );
		gd.horizontalIndent = 30;
		gd.horizontalSpan = 3;
		temp.setLayoutData( gd );
		
		// Ties the template directory field's enabled state to the checkbox selection.
		useTemplatesDF.attachDialogField( templateDirDF );
		
		setControl(composite);

	}
	/**
	 * Reports an error only when templates are enabled and the folder text is non-empty but does
	 * not exist. An empty folder passes, and getTemplatesPath then returns null. Every other field
	 * is accepted as is.
	 */
	private IStatus validate() {
		IStatus status = OK_STATUS;
		
		if ( useTemplatesDF.isSelected() ) {
			String templateFolder = templateDirDF.getText();
			if ( !Util.isNullOrEmpty( templateFolder )  ) {
				File temp = new File( templateFolder );
				if ( !temp.exists() ) {
					status = new StatusInfo( IStatus.ERROR, Messages.GeneratePOJOWizardPage_error_template_folder_not_exist);
				}
			}
		}
		
		
		return status;
	}

	
	/**
	 * Must follow createControl, since it uses the fields. setTextWithoutUpdate avoids
	 * field-change callbacks while filling in values, and page completeness is computed once at
	 * the end.
	 */
	void init() {
		IPreferenceStore store = HibernateCore.getDefault().getPreferenceStore();
		abstractClassDF.setSelection( store.getBoolean( "com.privavik.eclipse.hibernate.GEN_ABSTRACT" ) );
		useTemplatesDF.setSelection( store.getBoolean( "com.privavik.eclipse.hibernate.USE_TEMPLATES" ) );
		// Values in the store are read and written under the same keys by init and
		// savePageSettings.
		String templateDir = store.getString( "com.privavik.eclipse.hibernate.TEMPLATE_FOLDER_4.1.1" );
		if ( !Util.isNullOrEmpty( templateDir ) ) {
			templateDirDF.setTextWithoutUpdate( templateDir );
		}
		HibernateProject prj = getHibernateProject();
		prj.enableLoadPolicy();
		
		String temp = prj.getBasePersistenceClass();
		if ( !Util.isNullOrEmpty( temp ) ) {
			baseClassDF.setTextWithoutUpdate(temp);
		}

        if (sourcePath != null) {
            // A null sourcePath leaves the output folder empty, so getOutputFolder falls back to
            // the project root.
            outputFolderDF.setTextWithoutUpdate(sourcePath);
        }
		setPageComplete( this.validate().isOK() );
	}

	void savePageSettings() {
		IPreferenceStore store = HibernateCore.getDefault().getPreferenceStore();
		store.setValue( "com.privavik.eclipse.hibernate.GEN_ABSTRACT" , abstractClassDF.isSelected() );
		store.setValue( "com.privavik.eclipse.hibernate.USE_TEMPLATES" , useTemplatesDF.isSelected() );
		// The template folder text is stored even when custom templates are switched off, so it
		// comes back next time.
		store.setValue( "com.privavik.eclipse.hibernate.TEMPLATE_FOLDER_4.1.1" , templateDirDF.getText() );
		HibernateProject prj = getHibernateProject();
		// The base class is stored on the Hibernate project rather than in preferences, and is
		// committed right away.
		prj.setBasePersistenceClass( baseClassDF.getText() );
		prj.commitChanges();
	}
	
	/**
	 * Empty text gives the project itself. "src/main/java" gives that folder inside the project,
	 * whether or not it exists yet.
	 */
	public IContainer getOutputFolder() {
		String folder = outputFolderDF.getText();
		if ( !Util.isNullOrEmpty( folder ) ) {
			return getHibernateProject().getProject().getFolder( folder );
		}
		else {
			return getHibernateProject().getProject();
		}
	}
	
	public String getBasePersistenceClass() {
		return baseClassDF.getText().trim();
	}

	/**
	 * Read by the wizard to choose between one exporter pass and two.
	 */
	public boolean generateAbstractClasses() {
		return abstractClassDF.isSelected();
	}
	
	/**
	 * Returns the trimmed folder only when it is non-empty and the checkbox is selected, otherwise
	 * null. validate, in contrast, checks the untrimmed text.
	 */
	public String getTemplatesPath() {
		String templateFolder = templateDirDF.getText().trim();
		if ( !Util.isNullOrEmpty( templateFolder ) && useTemplatesDF.isSelected() ) {
			return templateFolder;
		}
		else {
			return null;
		}
	}
}
