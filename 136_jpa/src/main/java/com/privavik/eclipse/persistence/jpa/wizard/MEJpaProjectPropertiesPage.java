/*
 * Adds a code-generation group to the JPA project properties page, with a three-way radio choice
 * stored per project under the "re.wizard" preference key. buildCodeGenGroup reads the stored
 * index to preset the radios. performOk writes the selected index back before letting the
 * inherited page save its own settings.
 */
package com.privavik.eclipse.persistence.jpa.wizard;

import com.privavik.eclipse.core.ui.wizard.dialogfield.MESelectionButtonDialogFieldGroup;
import com.privavik.eclipse.hibernate.wizards.GenerateArtifactsJob;
import com.privavik.eclipse.j2eedt.core.JEEProjectUtil;
import com.privavik.eclipse.persistence.jpa.core.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jpt.jpa.ui.internal.properties.JpaProjectPropertiesPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class MEJpaProjectPropertiesPage extends JpaProjectPropertiesPage {

    private static final String RE_WIZARD_PROP = "re.wizard";

    private MESelectionButtonDialogFieldGroup modeDF;

    protected void buildCodeGenGroup(Composite parent) {
        Group group = new Group( parent, SWT.NONE );
        group.setText( Messages.MEJpaProjectPropertiesPage_group_code_generation );
        group.setLayout( new GridLayout( 4, false ) );
        group.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

        // The options are indexed 0, 1 and 2 in this order, and that index is what gets stored, so
        // reordering the array changes the meaning of saved values.
        modeDF = new MESelectionButtonDialogFieldGroup( SWT.RADIO, new String[] {
                Messages.MEJpaProjectPropertiesPage_radio_myeclipse,
                Messages.MEJpaProjectPropertiesPage_radio_dali,
                Messages.MEJpaProjectPropertiesPage_radio_prompt, }, 3 );
        modeDF.setLabelText( Messages.MEJpaProjectPropertiesPage_label_mode );
        modeDF.doFillIntoGrid( group, 4 );
        int mode = getGenWizardMode( getProject() );
        modeDF.setSelection( mode, true );
        // Clears the other two buttons by wrapping around the three indices: for the default mode
        // 2, (2+1)%3=0 and (2+2)%3=1 are deselected.
        modeDF.setSelection( (mode + 1) % 3, false );
        modeDF.setSelection( (mode + 2) % 3, false );
    }

    public static int getGenWizardMode( IProject project ) {
        IEclipsePreferences settings = GenerateArtifactsJob
                .getProjectSettings( project, true );
        // Falls back to 2, the third option, when the project has no stored value.
        return settings.getInt( RE_WIZARD_PROP, 2 );
    }

    public static void setGenWizardMode( IProject project, int value ) {
        IEclipsePreferences settings = GenerateArtifactsJob
                .getProjectSettings( project, true );
        settings.putInt( RE_WIZARD_PROP, value );
        // Flushed right after the put so the new mode is written out with the project settings.
        JEEProjectUtil.flushProjectSettings( settings );
    }

    @Override
    public boolean performOk() {
        // modeDF is only assigned in buildCodeGenGroup, so this relies on that group having been
        // built before the page is confirmed.
        setGenWizardMode( getProject(), modeDF.getSelectedIndex() );
        return super.performOk();
    }
}
