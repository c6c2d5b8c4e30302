package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.springframework.Messages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Library page of the Spring capabilities wizard: the configuration page asks it whether Spring JPA
 * support is to be added (then the session factory page follows in JPA mode).
 */
public class NewSpringSupportLibraryWizardPage extends WizardPage {

    private Button jpaSupportButton;

    public NewSpringSupportLibraryWizardPage( String pageName ) {
        super(pageName);
        setTitle(Messages.NewSpringSupportConfigWizardPage_title_Add_Spring_Capabilities);
        setDescription(Messages.NewSpringSupportLibraryWizardPage_description_Add_MyEclipse_Spring_and_User_libraries_to_project);
    }

    public void createControl( Composite parent ) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        jpaSupportButton = new Button(composite, SWT.CHECK);
        jpaSupportButton.setText(Messages.NewSpringSupportLibraryWizardPage_check_add_spring_jpa_support);
        setControl(composite);
    }

    /** True when the user checked Spring JPA support (false before the page is shown). */
    public boolean addJPASupport() {
        return jpaSupportButton != null && !jpaSupportButton.isDisposed() && jpaSupportButton.getSelection();
    }
}
