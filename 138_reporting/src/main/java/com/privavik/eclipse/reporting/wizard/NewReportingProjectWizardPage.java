/*
 * Shows where the BIRT working, resource, viewer and engine folders will be placed under the web
 * root, and lets the user choose the viewer log level. createControl calls initInfrastructure to
 * bind the wizard and, for an existing project, fix the web root. In new mode setVisible
 * recomputes the web root from the first page each time the page is shown, and then refreshes the
 * labels. The wizard reads the chosen level through getLoggingLevel when it finishes.
 */
package com.privavik.eclipse.reporting.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.ui.wizard.NewWebProjectWizardPage;
import com.privavik.eclipse.reporting.Messages;

import org.eclipse.birt.integration.wtp.ui.internal.wizards.BirtWizardUtil;
import org.eclipse.birt.integration.wtp.ui.internal.wizards.IBirtWizardConstants;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings({ "rawtypes"})
public class NewReportingProjectWizardPage extends NewCoreWizardPage implements IBirtWizardConstants
{
    private Label workingFolder;
    private Label resourceFolder;
    private Label reportViewer;
    private Label reportEngine;
    private ComboDialogField logLevelDF;
    
    // Owning wizard; used to choose the mode and read the context-parameter values for the labels.
    private NewReportingProjectWizard wizard;
    
    // Full workspace path of the web root; it must be set before updateLabels runs, or appending
    // to it fails.
    private IPath webRoot = null;
    
    public NewReportingProjectWizardPage()
    {
        super(Messages.NewReportingProjectWizardPage_page_name); 
        setTitle(Messages.NewReportingProjectWizardPage_page_title);
        setDescription(Messages.NewReportingProjectWizardPage_page_description);  
    }
    
    // The dialog-field callbacks are empty because no field here needs a reaction.
    protected void dialogFieldChanged(DialogField field)
    {
    	
    }

    protected void dialogFieldControlPressed(DialogField field) {
	}

    protected void dialogFieldCustomButtonPressed(DialogField field,
			int index) {
	}

    protected void dialogFieldDoubleClicked(DialogField field) {
	}

    protected void dialogFieldListSelectionChanged(DialogField field) {
	}
    
    public void createControl( Composite parent )
    {
        initializeDialogUnits( parent );

        // Runs before any widget is built, so the wizard reference exists by the time setVisible
        // uses it.
        initInfrastructure();
        
        Composite composite = new Composite( parent, SWT.NONE );
        // Three columns: the heading and the nested label grid span all of them, and the log-level
        // field fills two.
        composite.setLayout( new GridLayout( 3, false ) );
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.NewReportingProjectWizardPage_project_settings_label);
        GridData labelGD = new GridData(GridData.FILL_HORIZONTAL);
        labelGD.horizontalSpan = 3;
        label.setLayoutData(labelGD);
        
        // Nested two-column grid pairs each caption with its value label.
        Composite labelsComposite = new Composite(composite, SWT.NONE);
        GridLayout labelsCompositeLayout = new GridLayout(2, false);
        labelsCompositeLayout.marginHeight = 0;
        labelsComposite.setLayout(labelsCompositeLayout);
        GridData labelsCompositeGD = new GridData(GridData.FILL_HORIZONTAL);
        labelsCompositeGD.horizontalSpan = 3;
    	labelsComposite.setLayoutData(labelsCompositeGD);
    	
        new Label(labelsComposite, SWT.NONE).setText(Messages.NewReportingProjectWizardPage_working_folder_label);
        workingFolder = new Label(labelsComposite, SWT.NONE);
        
        new Label(labelsComposite, SWT.NONE).setText(Messages.NewReportingProjectWizardPage_resource_folder_label);
        resourceFolder = new Label(labelsComposite, SWT.NONE);

        new Label(labelsComposite, SWT.NONE).setText(Messages.NewReportingProjectWizardPage_report_viewer_label);
        reportViewer = new Label(labelsComposite, SWT.NONE);
        
        new Label(labelsComposite, SWT.NONE).setText(Messages.NewReportingProjectWizardPage_report_engine_label);
        reportEngine = new Label(labelsComposite, SWT.NONE);
        
        Separator separator = new Separator( SWT.SEPARATOR | SWT.HORIZONTAL );
        separator.doFillIntoGrid( composite, 3 );

        logLevelDF = new ComboDialogField(SWT.READ_ONLY);
        logLevelDF.setLabelText(Messages.NewReportingProjectWizardPage_log_level_label);
        logLevelDF.setItems(BirtWizardUtil.getLogLevels());
        // The initial combo text comes from the message bundle rather than from the level list.
        logLevelDF.setText(Messages.NewReportingProjectWizardPage_log_level_value);
        logLevelDF.doFillIntoGrid( composite, 2 );
        LayoutUtil.setWidthHint(logLevelDF.getComboControl(composite), 100);

        setControl( composite );
    }
    
    public String getLoggingLevel()
    {
    	return logLevelDF.getText();
    }

    private void initInfrastructure()
    {
    	// This cast requires the page to be added by NewReportingProjectWizard.
    	wizard = (NewReportingProjectWizard) getWizard();
    	if (wizard.getProject()!=null){
			// For an existing project the web root is fixed once, here.
			webRoot = J2EECore.getDefault().getWebProject(wizard.getProject()).getWebRootFolder().getFullPath();
    	}
    }
    
    public void setVisible( boolean visible )
    {
        super.setVisible( visible );
        
        if( visible )
        {
        	// In new mode the path is rebuilt each time the page is shown, since the user may have
        	// changed the project name or web root on the first page.
        	if (wizard.getProject()==null) {
        		NewWebProjectWizardPage page = (NewWebProjectWizardPage)wizard.getPages()[0];
        		// E.g. project path /demo plus web root WebRoot gives /demo/WebRoot.
        		webRoot = page.getProjectHandle().getFullPath().append(page.getWebRoot());
        	}
        	
        	updateLabels();
        }
    }
    
    private void updateLabels()
    {
        // Each label is the web root plus a stored value, e.g. /demo/WebRoot with the working
        // folder value appended.
        workingFolder.setText(webRoot.append(wizard.getString("BIRT_VIEWER_WORKING_FOLDER")).toString());
        resourceFolder.setText(webRoot.append(wizard.getString("BIRT_RESOURCE_PATH")).toString());
        reportViewer.setText(webRoot.append(NewReportingProjectWizard.REPORT_VIEWER_FODLER).toString());
        reportEngine.setText(webRoot.append(NewReportingProjectWizard.REPORT_ENGINE_FODLER).toString());
        
        // Re-layout so the nested grid resizes to the new label text.
        reportEngine.getParent().layout();
    }

}
