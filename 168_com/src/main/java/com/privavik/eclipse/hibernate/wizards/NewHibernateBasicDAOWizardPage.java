/*
 * Collects a source package and a class name for a base DAO and turns them into the package name,
 * the fully qualified name and the workspace files that the wizard writes. createControl builds
 * the package helper and the class field and wires both to the page adapter, so every edit reaches
 * dialogFieldChanged and reruns validate. The getters read those widgets, so they depend on
 * createControl having run. An error from the package field stops validation before the class name
 * is checked.
 */
package com.privavik.eclipse.hibernate.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.ui.wizard.SrcPackageDialogFieldHelper;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class NewHibernateBasicDAOWizardPage extends NewCoreWizardPage {

	/**
	 * Page name handed to the superclass constructor.
	 */
	protected static String PAGE_NAME = "NEW_HIBERNATE_BASIC_DAO"; //$NON-NLS-1$
	private SrcPackageDialogFieldHelper srcPackageField;
	private HibernateProject hibernateProject;
	private StringDialogField classDF;
	
	public NewHibernateBasicDAOWizardPage(HibernateProject theHibProject) {
		super(PAGE_NAME);
		hibernateProject = theHibProject;
		setTitle(Messages.NewHibernateBasicDAOWizard_dialog_title_basic_dao_base_class);
		setDescription(Messages.NewHibernateBasicDAOWizardPage_dialog_description_create_base_class_basic_daos);
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite= new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout(3, false); 
		GridData gd = new GridData(GridData.FILL_BOTH);
		composite.setLayout(layout);
		composite.setLayoutData(gd);
        // The package helper fills rows of the three-column grid, and the class field below spans
        // all three columns.
        srcPackageField = new SrcPackageDialogFieldHelper(getAdapter());
        srcPackageField.doFillIntoGrid(composite);
        classDF = new StringDialogField();
        classDF.setLabelText(Messages.NewHibernateBasicDAOWizardPage_label_class_name);
        classDF.doFillIntoGrid(composite, 3);
        classDF.setDialogFieldListener(getAdapter());
        // Binds the helper to the Java project behind the Hibernate project, so package validation
        // and the package folder path resolve inside that project.
        srcPackageField.setJavaProject(Util.getJavaProject(hibernateProject.getProject()));
        
		setControl(composite);
	}

    /**
     * Validates current wizard input
     *
     * @return validation status
     */
    protected IStatus validate() {
        IStatus status = Util.getOKStatus();

        // Only an error from the package field returns early; a warning is kept but can be
        // replaced by the result of the identifier check below.
        IStatus result = srcPackageField.validate();
        if (!result.isOK()) {
            status = result;
        }
        if (status.getSeverity() == IStatus.ERROR) {
            return status;
        }

        String temp = classDF.getText();		
		// A null or empty class name is an error before any identifier rules are applied.
		if (Util.isNullOrEmpty(temp)) {
			return new StatusInfo(IStatus.ERROR, Messages.NewHibernateBasicDAOWizardPage_dialog_error_class_name_blank);
		}
		
		// validateIdentifier accepts a single Java identifier only, so "BaseDAO" passes while
		// "x.BaseDAO" is rejected because of the dot.
		result = JavaConventions.validateIdentifier(temp);
		if (!result.isOK()) {
			status = result;
		}	
        
        return status;		
	}

    public String getPackage() {
        String packageName = srcPackageField.getPackage();
        // An empty package is mapped to null so that callers have a single test for the default
        // package.
        return !Util.isNullOrEmpty(packageName) ? packageName : null;
    }
    
    public String getClassName() {
    	return classDF.getText();
    }
    
    public String getFQN() {
    	String pkg = getPackage();
    	// For example, package "a.dao" with class "BaseDAO" gives "a.dao.BaseDAO"; with no package
    	// the result is just "BaseDAO".
    	return pkg != null ? (pkg + "." + getClassName()) : getClassName(); //$NON-NLS-1$
    }
    
    public IFile getBasicDAOInterface() {
		// The interface file name is fixed and does not depend on the class name, and it sits in
		// the same folder as the class.
		IPath path = srcPackageField.getPackageFragmentPath().append(new Path("/IBaseHibernateDAO.java")); //$NON-NLS-1$
		return Util.getWorkspaceRoot().getFile(path);
	}

	public IFile getBasicDAOBaseClass() {
		// For example, class "BaseDAO" resolves to BaseDAO.java inside the selected package
		// folder.
		IPath path = srcPackageField.getPackageFragmentPath().append(new Path("/" + classDF.getText() + ".java")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return Util.getWorkspaceRoot().getFile(path);
	}
	
	protected void dialogFieldChanged(DialogField field) {
		// Any change to the package or class field revalidates, and the result is passed to
		// updateStatus.
		updateStatus(validate());
	}
	
	/**
	 * Other field events need no handling on this page.
	 */
	protected void dialogFieldControlPressed(DialogField field) {
	}
	protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
	}
	protected void dialogFieldDoubleClicked(DialogField field) {
	}
	protected void dialogFieldListSelectionChanged(DialogField field) {
	}	
}
