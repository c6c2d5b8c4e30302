/*
 * Property page that shows a project's Hibernate version and lets the user pick the active
 * configuration file and, when that file is a Spring configuration, a local session factory bean
 * id. createContents builds the grid from the stored HibernateProject values and fills the combo
 * through updateSessionFactoryCombo. Choosing a file in the browse dialog runs that method again,
 * which resets activeConfigFile and springConfigSelected, both read later by validate. performOk
 * writes the label's path and the combo choice back to the HibernateProject and commits them to
 * its metadata file.
 */
package com.privavik.eclipse.hibernate.core;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.ui.HibernateLocationSelectionDialog;
import com.privavik.eclipse.hibernate.util.HibernateUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.dialogs.PropertyPage;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.internal.model.Bean;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansProject;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.core.SpringCoreUtils;

public class HibernateProjectPropertiesPage extends PropertyPage implements IDialogFieldListener {

    /**
     * Used by validate when the active file is a Spring configuration but the combo was disabled
     * because no matching bean was found.
     */
    private static final String NO_BEAN_FOUND = Messages.HibernateProjectPropertiesPage_error_no_lsf_beans_found;
    private Label activeConfigFileLabel;
    private HibernateProject project;
    private ComboDialogField sessionFactoryDF;
    /**
     * Element names of beans in the active config whose class equals the local session factory
     * class name. The list is cleared and rebuilt on every updateSessionFactoryCombo call.
     */
    private ArrayList sessionFactoryBeans = new ArrayList();
    /**
     * True only when the project has the Spring nature and the active file passes
     * HibernateUtils.isSpringConfigFile; validate then requires a bean id to be chosen.
     */
    private boolean springConfigSelected;
    private IFile activeConfigFile;
    
    protected Control createContents(Composite parent) {
        // The first getter called on the HibernateProject starts its lazy load of stored settings,
        // so the values below reflect the saved metadata.
        project = HibernateCore.getHibernateProject((IProject) getElement());
        
        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns per row: a caption, a value, and a third cell holding either the browse
        // button or empty space; the combo spans all three through doFillIntoGrid.
        composite.setLayout(new GridLayout(3, false));
        GridData gd = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(gd);
        
        //-----hibernate version
        String version = project.getVersion();
        Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.HibernateProjectPropertiesPage_label_hibernate_version); 
        label = new Label(composite, SWT.NONE);
        label.setText(version);
        // Fills the third cell so the next caption starts in the first column.
        DialogField.createEmptySpace(composite);
        
        String configFile = project.getConfigFile();
        label = new Label(composite, SWT.NONE);
        label.setText(Messages.HibernateProjectPropertiesPage_label_active_confi_file); 

        activeConfigFileLabel = new Label(composite, SWT.NONE);
        activeConfigFileLabel.setText(configFile);
        activeConfigFileLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Button button = new Button(composite, SWT.NONE);
        button.setText(Messages.HibernateProjectPropertiesPage_button_browse); 
        button.addSelectionListener(new SelectionListener(){
            public void widgetSelected(SelectionEvent e) {
                selectConfigFile();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }});
        
        //local session factory bean id
        sessionFactoryDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
        sessionFactoryDF.setLabelText(Messages.HibernateProjectPropertiesPage_label_lsf_id); 
        sessionFactoryDF.doFillIntoGrid(composite, 3);
        sessionFactoryDF.setDialogFieldListener(this);

        //get user's persisted property
        String sessionFactoryId = getPersistedSFId();
        
        // Must run before setText so the combo already holds the bean ids, including the blank
        // entry added when the stored id is not among them.
        updateSessionFactoryCombo(configFile);
    
        sessionFactoryDF.setText(sessionFactoryId);
        
        return composite;
    }

    /**
     * Takes either a workspace-relative path String, as stored in the settings, or the IFile
     * chosen in the dialog. A String such as "/app/src/hibernate.cfg.xml" is resolved against the
     * workspace root.
     */
    private void updateSessionFactoryCombo(Object configFile) {
        if (configFile instanceof String) {
            activeConfigFile = Util.getWorkspaceRoot().getFile(new Path((String)configFile));
        }
        else {
            activeConfigFile = (IFile) configFile;
        }
        springConfigSelected = enableSessionFactoryCombo(activeConfigFile);
        if(springConfigSelected) {
            sessionFactoryDF.setEnabled(true);
            //get appropriate local session factory id
            BeansProject p = (BeansProject)BeansCorePlugin.getModel().getProject(project.getProject());
            // A null config leaves the bean list empty, which disables the combo below.
            IBeansConfig config = p.getConfig(activeConfigFile);
            sessionFactoryBeans.clear();
            if (config != null ) {
                String sfClassName = HibernateUtils.getLocalSessionFactoryClassName(project);
                for (Iterator iter = config.getBeans().iterator(); iter.hasNext();) {
                    Bean bean = (Bean) iter.next();
                    if (sfClassName.equals(bean.getClassName())) {
                        sessionFactoryBeans.add(bean.getElementName());
                    }
                }
            }
            // Decided before the blank entry is added, so a list holding only that blank never
            // enables the combo.
            sessionFactoryDF.setEnabled(sessionFactoryBeans.size() != 0);
            //if no persisted session factory id available
            if (! sessionFactoryBeans.contains(getPersistedSFId())) {
                // With beans [sf1, sf2] and a stored id of "", the items become ["", sf1, sf2],
                // letting the combo show the empty id.
                sessionFactoryBeans.add(0, ""); //$NON-NLS-1$
            }
            sessionFactoryDF.setItems((String[])sessionFactoryBeans.toArray(new String[sessionFactoryBeans.size()]));
        }
        else {
            sessionFactoryDF.setEnabled(false);
            // Drops items left over from a Spring config chosen earlier.
            sessionFactoryDF.getComboControl(null).removeAll();
        }        
    }

    private boolean enableSessionFactoryCombo(IFile cFile) {
        if (!hasSpringNature()) {
            return false;
        }
        return HibernateUtils.isSpringConfigFile(cFile);
    }

    private void selectConfigFile() {
        // okPressed is overridden so the dialog stays open while the selection fails validation;
        // the combo is refreshed only after super.okPressed accepts it.
        HibernateLocationSelectionDialog dialog = new HibernateLocationSelectionDialog(getShell(), true) {
            protected void okPressed() {
                //validate selection
                Object result = getFirstResult();
                if (result instanceof IFile && 
                        HibernateUtils.validateConfigFile(getShell(), (IFile)result, hasSpringNature()) ) {
                    super.okPressed();
                    //call this after validation
                    updateSessionFactoryCombo(result);
                }
            }
        };
        Class[] validClasses = new Class[] { IFile.class };
        ISelectionStatusValidator validator = new TypedElementSelectionValidator(validClasses, false);
        dialog.setValidator(validator);
        dialog.setInput(JavaCore.create((IProject) getElement()));

        if (dialog.open() == Window.OK) {
            // The validator admits only IFile selections. The label text set here is what
            // performOk saves, while activeConfigFile was already updated in okPressed.
            File configFile = (File) dialog.getFirstResult();
            String configFilePath = configFile.getFullPath().toString(); 
            activeConfigFileLabel.setText(configFilePath);
        }
    }
    
    private boolean hasSpringNature() {
        return SpringCoreUtils.isSpringProject(project.getProject());
    }
    
    public boolean performOk() {
        // Each setter marks the HibernateProject dirty, so commitChanges below writes the metadata
        // file on every OK.
        project.setConfigFile(activeConfigFileLabel.getText());
        
        if (sessionFactoryDF.isEnabled()) {
            project.setSessionFactoryId(sessionFactoryDF.getText());
        }
        else {
            // A disabled combo means no usable bean, so any earlier id is cleared rather than
            // kept.
            project.setSessionFactoryId("");
        }
        
        project.commitChanges();
        
        return super.performOk();
    }

    public void dialogFieldChanged(DialogField field) {
        validate();
    }

    /**
     * Errors decide validity; a config file from another project only produces a warning. A
     * missing or nonexistent active file is always an error, even when the Spring check passed.
     */
    private void validate() {
        String error = null;
        String warning = null;
        if (springConfigSelected) {
            if (!sessionFactoryDF.isEnabled()) {
                error = NO_BEAN_FOUND;
            }
            else {
                //there is something in the list
                if (Util.isNullOrEmpty(sessionFactoryDF.getText())) {
                    error = Messages.HibernateProjectPropertiesPage_error_no_lsf_selected; 
                }
            }
        }
        
        if (activeConfigFile != null && activeConfigFile.exists()) {
            if (!project.getProject().equals(activeConfigFile.getProject())) {
                warning = Messages.HibernateProjectPropertiesPage_warning_config_file_different_project; 
            }
        }
        else {
            error = Messages.HibernateProjectPropertiesPage_error_config_file_not_exist; 
        }
        
        // A null warning is shown with NONE, clearing any warning from an earlier validation.
        setMessage(warning, warning != null ? WARNING : NONE);
        setErrorMessage(error);
        setValid(error == null);
    }
    
    /**
     * Returns the stored value from the HibernateProject, not the combo's current text, so choices
     * not yet saved do not affect it.
     */
    private String getPersistedSFId() {
        return project.getSessionFactoryId();
    }

}
