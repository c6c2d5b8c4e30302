/*
 * Wizard that creates a form bean and then an action that uses it, on two pages with the form page
 * first. perform runs the steps in order and returns false at the first one that fails: a
 * preliminary check, performCreateForm, performCreateAction, and then adding both configs to the
 * struts-config editor if one is returned. Each creation step builds a Velocity generator over the
 * wizard's container and turns checkbox choices into integer codes. If generation throws, the step
 * logs the exception and returns null.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.editor.outline.StrutsConfigOutlinePage;
import com.privavik.struts.velocity.VelocityJdtWriter;
import com.privavik.struts.velocity.VelocityResourceWriter;
import com.privavik.struts.velocity.VelocityStrutsGenerator;

import java.text.MessageFormat;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.FormBeanConfig;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * NewActionAndFormCreator when creating an action creates it's corresponding form
 */
public class NewActionAndFormCreationWizard extends NewEasyStrutsWizard {

    /**
     * Cached Class for FormBeanConfig, filled on first use by performCreateForm and shared by all
     * instances.
     */
    static Class formBeanConfigClass;

    public NewActionAndFormCreationWizard() {
        setDefaultPageImageDescriptor( create( StrutsPlugin.ACTION_WIZ_IMAGE ) );
        setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
        setWindowTitle(Messages.common_title_new);
    }
    
    public boolean hasConfigurableVersion(){
        return true;
    }
    
    public void setPages() {
        formWizardPage = new NewFormMultipageWizardPage(true);
        actionWizardPage = new NewActionMultipageWizardPage(true);
        // Adding the form page first makes it the first page of the wizard.
        addPage(formWizardPage);
        addPage(actionWizardPage);
        // initialize selection before page.init() called
        actionWizardPage.newJspSelection = formWizardPage.newJspSelection;
        formWizardPage.init( getSelection() );
        actionWizardPage.init( getSelection() );
    }

    public boolean perform() {
        // When this call returns false the wizard stops before anything is created.
        if ( ! vU.A__111164asdfae2342fa( true ) )
            return false;
        FormBeanConfig form = performCreateForm();
        if ( form == null )
            return false;
        // The action is created only after the form succeeds, because it takes the created form.
        ActionConfig action = performCreateAction( form );
        if ( action == null )
            return false;
        StrutsConfigEditor editor =
            StrutsPlugin.getDefault().getStrutsConfigEditor( formWizardPage.moduleRef, true );
        // The action becomes the result even when no editor is returned.
        setResult( action );
        if ( editor != null ) {
            StrutsConfigOutlinePage outliner = editor.getOutlinePage();
            // The finally block clears the outline's redraw flag even if adding a config throws,
            // so the outline is not left forcing redraws.
            try {
                if ( outliner != null )
                    outliner.setShouldForceRedraw( true );
                editor.addFormBeanConfig( form );
                editor.addActionConfig( action );
            } finally {
                if ( outliner != null )
                    outliner.setShouldForceRedraw( false );
            }
        }
        return true;
    }

    /**
     * Create the Struts Action Form
     * @return The ActionForm configuration
     */
    protected FormBeanConfig performCreateForm() {
        // Lazy class lookup; a missing class becomes NoClassDefFoundError, which is thrown before
        // the try below and so is not logged.
        Class tempClass = formBeanConfigClass;
        if ( tempClass == null )
            try {
                tempClass = Class.forName("org.easystruts.struts.config.FormBeanConfig") ;
                formBeanConfigClass = tempClass;
            } catch ( ClassNotFoundException e ) {
                throw new NoClassDefFoundError( e.getMessage() );
            }
        FormBeanConfig form = retriveFormBean( (FormBeanConfig)getConfig( tempClass ) );
        xsltStrutsGenerator = new VelocityStrutsGenerator( new VelocityJdtWriter( getContainer() )
          ,  new VelocityResourceWriter( getContainer() ) );
        try {
            // One slot for each stub checkbox on the form page, in order 0 to 3. A selected box
            // puts its fixed code in its slot (5534 for the first two, 7654 for the last two) and
            // an unselected box puts 0; checking only boxes 0 and 3 gives {5534, 0, 0, 7654}.
            int[] methods = new int[4];
            methods[0] = formWizardPage.stubs.getSelectionButton(0).getSelection() 
              ? 5534 : 0;
            methods[1] = formWizardPage.stubs.getSelectionButton(1).getSelection() 
              ? 5534 : 0;
            methods[2] = formWizardPage.stubs.getSelectionButton(2).getSelection() 
              ? 7654 : 0;
            methods[3] = formWizardPage.stubs.getSelectionButton(3).getSelection() 
              ? 7654 : 0;
            // jsp stays null unless the new-JSP option is selected and emptyIsNull returns a path
            // from the field text.
            String jsp = null;
            if ( formWizardPage.newJspSelection.isSelected() )
                jsp = emptyIsNull( formWizardPage.newJspPath.getText()
                        , projectPath + getWebProject().getWebRootPath().makeAbsolute().toString()
                        , null );
            // If that JSP file already exists the user is asked; declining sets jsp to null, so
            // generation goes on without writing a JSP.
            if (  jsp != null 
                && formWizardPage.moduleRef.webProject.getProject().getFile(jsp).exists()
                && !MessageDialog.openQuestion( getShell()
                        , Messages.NewActionAndFormCreationWizard_common_title_myeclipse_struts
                        , MessageFormat.format(Messages.message_overwrite_file,jsp)) )
                jsp = null;
            // A form class is generated only when the first new-or-existing option is selected and
            // the form is not dynamic.
            boolean shouldGenClass = formWizardPage.newOrExistingType.isSelected( 0 ) 
              && !formWizardPage.isDynamicFormBeanSelected();
            xsltStrutsGenerator.createActionForm( form, methods, jsp
              , actionWizardPage.path.getText()
              , shouldGenClass, false );
            // For a form that is not dynamic, the property entries are removed from the config
            // after generation.
            if ( ! formWizardPage.isDynamicFormBeanSelected() )
                form.removeFormPropertyConfigs();
        } catch ( Exception e ) {
            // Any exception from generation is logged and turns into a null form, which makes
            // perform return false.
            StrutsPlugin.getDefault().log( e );
            form = null;
        }
        return form;
    }
    
    /**
     * Create the Struts Action
     * @return ActionConfig
     */
    public ActionConfig performCreateAction( FormBeanConfig theForm ) {
        // Sets the web project as the selected project before the action is generated.
        ProjectEclipseUtils.setSelectedProject( getWebProject().getProject() );
        ActionConfig action = retriveActionConfig( null );
        FormBeanConfig form = theForm;
        try {
            // When the page is not set for a new action, generation is skipped and the retrieved
            // config is returned as it is.
            if ( actionWizardPage.isNewAction() ) {
                xsltStrutsGenerator = new VelocityStrutsGenerator( new VelocityJdtWriter( getContainer() )
                  ,  new VelocityResourceWriter( getContainer() ) );
                // Two checkbox codes: the first box gives 5534 and the second 7654 when selected,
                // otherwise 0; checking only the second gives {0, 7654}.
                int[] methods = new int[2];
                methods[0] = actionWizardPage.methods.getSelectionButton(0)
                  .getSelection() ? 5534 : 0;
                methods[1] = actionWizardPage.methods.getSelectionButton(1)
                  .getSelection() ? 7654 : 0;
                xsltStrutsGenerator.createAction( action, form, methods, getStrutsVersion() );
            }
        } catch ( Exception e ) {
            // A failed generation is logged and returns null, so perform stops with false.
            StrutsPlugin.getDefault().log( e );
            action = null;
        }
        return action;
    }
    
    public boolean isWizardSupported(int version){
        return true;
    }
}
