/*
 * Shows the project's Spring version, read from the Spring beans model, above the standard
 * description of a Spring project property page.
 */
package com.privavik.eclipse.springframework.preference;

import com.privavik.eclipse.springframework.Messages;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansProject;
import org.springframework.ide.eclipse.ui.dialogs.ProjectPropertyPage;

public class SpringProjectPropertiesPage extends ProjectPropertyPage {

    @Override
    protected Label createDescriptionLabel(Composite composite) {
    	BeansProject model = (BeansProject)BeansCorePlugin.getModel().getProject(getProject());
    	// If the beans model has no entry for the project, the label shows the not-available
    	// message instead of a version.
    	String version = (model != null) ? model.getSpringVersion() : Messages.SpringProjectPropertiesPage_label_na;
    	Composite comp = new Composite(composite,SWT.NONE);
    	// FillLayout makes the single version label fill its own composite row.
    	comp.setLayout(new FillLayout());
    	Label label = new Label(comp,SWT.NONE);
    	label.setText(MessageFormat.format(Messages.SpringProjectPropertiesPage_label_spring_version,version));
    	
        // The superclass still creates its own description label below the version line, and that
        // label is the one returned.
        return super.createDescriptionLabel(composite);
    }


}
