/*
 * Builds the first page of the new web service wizard: a combo of the workspace's XFire projects,
 * a framework selector and a scenario group with a bottom-up radio button, a nested new-bean
 * checkbox and a top-down radio button. The initial project comes from the hosting
 * NewWebServiceWizard's selection, so the page must run inside that wizard. Each field change goes
 * through dialogFieldChanged, which keeps the two radios exclusive and revalidates. The getters
 * read the live widget state. getWSDLLocationAndType, getTargetServer and doFinish are empty
 * placeholders for the IWSScenarioWizardPage contract.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.ui.wizard.DialogFieldUtil;
import com.privavik.eclipse.core.util.ProjectUtil;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.XFireCore;
import com.privavik.eclipse.ws.xfire.XFireProject;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Wizard page that selects the project, framework and creation scenario
 * for a new web service.
 */
public class NewWebServiceScenarioWizardPage extends XFireWizardPage
        implements IWSScenarioWizardPage {

    private static final int BOTTOM_UP_SCENARIO = 0;

    private static final int TOP_DOWN__SCENARIO = 1;

    /**
     * Holds the project names in the order XFireCore.getXFireIProjects returned them when the page
     * was built; its text is the name used by getXFireProject and getProject.
     */
    private ComboDialogField projectsDF;

    private SelectionButtonDialogFieldGroup scenariosDF;

    /**
     * Paired with topDownDF; dialogFieldChanged sets each to the opposite of the other, so exactly
     * one scenario stays selected.
     */
    private SelectionButtonDialogField bottomUpDF;

    private SelectionButtonDialogField topDownDF;

    /**
     * Checkbox nested under the bottom-up radio; createNewBean reports it and the wizard passes it
     * to the bottom-up page as its new mode.
     */
    private SelectionButtonDialogField newBeanDF;

    /**
     * Created in createControl and the only source of the id returned by getFrameworkId, so that
     * getter needs the control to exist.
     */
    private WSFrameworkSelectionHelper frameworkHelper;

    /**
     * constructor
     */
    public NewWebServiceScenarioWizardPage() {
        super( "NewWebServiceScenarioWizardPage", //$NON-NLS-1$
                Messages.NewWebServiceScenarioWizardPage_title_new_webservice_scenario,
                Messages.NewWebServiceScenarioWizardPage_description_choose_creation_scenario );
    }

    @Override
    public void createControl( Composite theParent ) {
        super.createControl( theParent );

        Composite composite = new Composite( theParent, SWT.NONE );
        // Two columns hold label and field for the project and framework rows; the scenario group
        // spans both.
        composite.setLayout( new GridLayout( 2, false ) );
        composite.setLayoutData( new GridData( GridData.FILL_BOTH ) );
        // create project list selector
        List projects = XFireCore.getXFireIProjects();
        // The names array runs parallel to the projects list, so a combo index is also an index
        // into that list.
        String[] projectNames = new String[projects.size()];

        int i = 0;
        for ( Iterator iter = projects.iterator(); iter.hasNext(); ) {
            IProject project = (IProject) iter.next();
            projectNames[i++] = project.getName();
        }
        // figure out initial selection
        XFireProject prj = ((NewWebServiceWizard) getWizard())
                .getSelectedXFireProject();
        int prjIdx = 0;
        // With no selected XFire project prjIdx stays 0. If the selected project is not in the
        // list, the loop ends at projects.size(): with 3 projects prjIdx becomes 3, and the
        // ternary below turns that into 0.
        if ( prj != null ) {
            IProject iProject = prj.getProject();
            for ( ; prjIdx < projects.size(); prjIdx++ ) {
                if ( iProject.equals( projects.get( prjIdx ) ) )
                    break;
            }
        }
        projectsDF = DialogFieldUtil
                .createCombo(
                        composite,
                        getAdapter(),
                        Messages.NewWebServiceScenarioWizardPage_label_web_services_project,
                        projectNames, prjIdx >= projects.size() ? 0 : prjIdx,
                        true );

        Combo projectControl = projectsDF.getComboControl( null );
        GridData gd = (GridData) projectControl.getLayoutData();
        // Caps the combo at the page's field width and stops it from stretching across the spare
        // column space.
        gd.widthHint = getMaxFieldWidth();
        gd.grabExcessHorizontalSpace = false;

        composite.layout( true );
        frameworkHelper = new WSFrameworkSelectionHelper(this,
                Messages.NewWebServiceScenarioWizardPage_label_framework, 0);
        frameworkHelper.doFillIntoGrid(composite, 2);

        // scenario selection
        Group scenarioGroup = new Group( composite, SWT.NONE );
        gd = new GridData( GridData.FILL_HORIZONTAL );
        gd.horizontalSpan = 2;
        scenarioGroup.setLayoutData( gd );
        scenarioGroup
                .setText( Messages.NewWebServiceScenarioWizardPage_label_web_service_creation_scenario );
        // Three columns, each filled entirely by one button through doFillIntoGrid(…, 3), so the
        // buttons stack vertically.
        GridLayout layout = new GridLayout( 3, false );
        scenarioGroup.setLayout( layout );

        bottomUpDF = new SelectionButtonDialogField( SWT.RADIO );
        bottomUpDF
                .setLabelText( Messages.NewWebServiceScenarioWizardPage_label_service_from_bean );
        bottomUpDF.doFillIntoGrid( scenarioGroup, 3 );
        bottomUpDF.setDialogFieldListener( getAdapter() );

        newBeanDF = new SelectionButtonDialogField( SWT.CHECK );
        newBeanDF.setLabelText( Messages.NewWebServiceScenarioWizardPage_label_new_bean );
        newBeanDF.doFillIntoGrid( scenarioGroup, 3 );
        gd = new GridData( GridData.FILL_HORIZONTAL );
        // The 30-pixel indent shows the checkbox as a sub-option of the bottom-up radio above it.
        gd.horizontalIndent = 30;
        newBeanDF.getSelectionButton( null ).setLayoutData( gd );
        // Attaching makes the checkbox enabled only while the bottom-up radio is selected.
        bottomUpDF.attachDialogField( newBeanDF );

        topDownDF = new SelectionButtonDialogField( SWT.RADIO );
        topDownDF
                .setLabelText( Messages.NewWebServiceScenarioWizardPage_label_service_from_wsdl );
        topDownDF.doFillIntoGrid( scenarioGroup, 3 );
        topDownDF.setDialogFieldListener( getAdapter() );

        // set initial state
        bottomUpDF.setSelection( true );

        completeControl( composite );
    }

    public String getFrameworkId() {
        return frameworkHelper.getWSFrameworkId();
    }

    public boolean isBottomUpScenario() {
        return bottomUpDF.isSelected();
    }
    
    public boolean createNewBean() {
        return newBeanDF.isSelected();
    }

    public boolean isTopDownScenario() {
        return topDownDF.isSelected();
    }

    public XFireProject getXFireProject() {
        // Looks the project up by the combo's current text, so the result follows whatever name is
        // shown when called.
        String prjName = projectsDF.getText();
        XFireProject prj = XFireCore.getDefault().getXFireProject( prjName );
        return prj;
    }

    public IProject getProject() {
        return ProjectUtil.getProject( projectsDF.getText() );
    }

    public Object[] getWSDLLocationAndType() {
        // do nothing
        return null;
    }

    public IAppServer getTargetServer() {
        // do nothing
        return null;
    }

    public void doFinish() {
        // do nothing
    }

    @Override
    public void dialogFieldChanged( DialogField theField ) {
        // The superclass handles the event first; then the radios are synchronized and the status
        // is recomputed.
        super.dialogFieldChanged( theField );
        // update top down/bottom up buttons
        if ( theField == bottomUpDF ) {
            // For example, clicking top-down fires for topDownDF, which sets bottomUpDF to false.
            topDownDF.setSelection( !bottomUpDF.isSelected() );
        } else if ( theField == topDownDF ) {
            bottomUpDF.setSelection( !topDownDF.isSelected() );
        }

        // Recomputed on every field change, so switching scenarios immediately applies or drops
        // the Java checks in validate.
        updateStatus( validate() );
    }

    @Override
    protected boolean doInitialValidate() {
        return true;
    }

    @Override
    protected IStatus validate() {
        // Returned only when no check below produces an error or warning.
        IStatus result = Util.getOKStatus();
        // An index of -1 means no project is selected, as happens when there are no XFire projects
        // and the combo is empty.
        if ( projectsDF.getSelectionIndex() == -1 )
            return new StatusInfo(
                    IStatus.ERROR,
                    Messages.NewWebServiceScenarioWizardPage_error_create_web_service_project );
        // The Java level checks apply only to the top-down scenario; bottom-up passes once a
        // project is selected.
        if ( topDownDF.isSelected() ) {
            if ( !Util.testJreVersion( 1, 5, 0 ) )
                return new StatusInfo(
                        IStatus.ERROR,
                        Messages.NewWebServiceScenarioWizardPage_error_java_5_required );
            IProject project = getProject();
            // A null or empty compiler level skips the compliance check, leaving the OK status.
            String compliance = Util.getCompilerLevel( project );
            if ( !Util.isNullOrEmpty( compliance ) ) {
                // Takes the part after the first dot, or the whole level when it has no dot. For
                // example, "1.4" gives 4, which triggers the warning, and "1.5" or "17" passes.
                String[] parts = compliance.split( "\\." ); //$NON-NLS-1$
                String minor = parts[parts.length > 1 ? 1 : 0];
                // This is reported as a warning rather than an error, and the message names the
                // project.
                if ( Integer.parseInt( minor ) < 5 )
                    return new StatusInfo(
                            IStatus.WARNING,
                            MessageFormat
                                    .format(
                                            Messages.NewWebServiceScenarioWizardPage_warning_compliance_level,
                                            project.getName() ) );
            }
        }

        return result;
    }

}
