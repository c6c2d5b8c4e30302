/*
 * Wizard that creates an action mapping, or edits an existing one when built with an ActionConfig
 * and its source offset and length. setPages builds the single action page, filled from the config
 * in edit mode. perform reads the page into an ActionConfig and, if the action names a form,
 * builds a form reference. It generates an action class only when the page asks for a new typed
 * action, then updates or adds the config in the struts-config editor. Exceptions raised during
 * generation or the editor update are logged and make perform return false.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.editor.outline.StrutsConfigOutlinePage;
import com.privavik.struts.velocity.VelocityJdtWriter;
import com.privavik.struts.velocity.VelocityResourceWriter;
import com.privavik.struts.velocity.VelocityStrutsGenerator;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.FormBeanConfig;
import org.eclipse.jdt.internal.ui.JavaPlugin;

/**
 * New wizard for creating an action definition in the struts-config.xml file.
 */
public class NewActionCreationWizard extends NewEasyStrutsWizard  {
    
    /**
     * Cached Class for ActionConfig, filled lazily and shared by setPages and perform across all
     * instances.
     */
    static Class actionConfigClass;

    /**
     * Edits an existing action definition.
     * @param theActionConfig
     * @param theSrcOffset
     * @param theSrcLength
     */
    public NewActionCreationWizard( ActionConfig theActionConfig, int theSrcOffset, int theSrcLength ) {
        // Runs the no-argument constructor first to set the image, dialog settings and new-action
        // title; the edit title then replaces that title.
        this(); // configure the wizard
        setEditData( theActionConfig, theSrcOffset, theSrcLength );
        setWindowTitle( Messages.title_edit_action );
    }

    /**
     * Wizard for creating a new Action.
     */
    public NewActionCreationWizard() {
        setDefaultPageImageDescriptor( create( StrutsPlugin.ACTION_WIZ_IMAGE ) );
        setDialogSettings( JavaPlugin.getDefault().getDialogSettings() );
        setWindowTitle( Messages.title_new_action );
    }
    
    public boolean hasConfigurableVersion(){
        return true;
    }
    
    public void setPages() {
        // In edit mode the page is built from the ActionConfig returned by getConfig; otherwise it
        // starts empty.
        if ( isEditor() ) {
            Class tempClass = actionConfigClass;
            if ( tempClass == null )
                try {
                    tempClass = Class.forName("org.easystruts.struts.config.ActionConfig") ;
                    actionConfigClass = tempClass;
                } catch ( ClassNotFoundException e ) {
                    throw new NoClassDefFoundError( e.getMessage() );
                }
            actionWizardPage = new NewActionMultipageWizardPage( (ActionConfig)getConfig( tempClass ) );
        } else {
            actionWizardPage = new NewActionMultipageWizardPage( false );
        }
        addPage( actionWizardPage );
        actionWizardPage.init( getSelection() );
    }


    public boolean perform() {
        ProjectEclipseUtils.setSelectedProject( getWebProject().getProject() );
        Class tempClass = actionConfigClass;
        if ( tempClass == null )
            try {
                tempClass = Class.forName("org.easystruts.struts.config.ActionConfig") ;
                actionConfigClass = tempClass;
            } catch ( ClassNotFoundException e ) {
                throw new NoClassDefFoundError( e.getMessage() );
            }
        ActionConfig action = retriveActionConfig((ActionConfig)getConfig( tempClass ));
        FormBeanConfig form = null;
        // When the action names a form, a FormBeanConfig with that name is built. Its type is
        // copied from the matching form bean in the active Struts model, or set to a fixed unknown
        // text when none is found; for example, the name "loginForm" with no such bean gets the
        // unknown text.
        if ( !Util.isNullOrEmpty( action.getName() ) ) {
            StrutsModelElement formElement = StrutsModelUtils.findFormBean(
                    StrutsPlugin.getActiveStrutsModel(), action.getName() );
            form = new FormBeanConfig();
            form.setName( action.getName() );
            form.setType( formElement != null 
                ? formElement.getTypeAttr().getValue( false, false ) 
                : Messages.NewActionCreationWizard_text_unknown
            );
        }
        try {
            // Generation runs only when the first typed option and the first new-or-existing
            // option are both selected and the type text has no variable substitution; in every
            // other case only the config is recorded.
            if ( actionWizardPage.actionTyped.isSelected( 0 ) 
                && actionWizardPage.newOrExistingType.isSelected( 0 )
                && !actionWizardPage.hasVariableSubstitution( actionWizardPage.type.getText() ))
            {
                xsltStrutsGenerator = new VelocityStrutsGenerator( new VelocityJdtWriter( getContainer() )
                  ,  new VelocityResourceWriter( getContainer() ) );                
                // The first checkbox gives 5534 and the second 7654 when selected, otherwise 0;
                // checking only the first gives {5534, 0}.
                int[] methods = new int[2];
                methods[0] = actionWizardPage.methods.getSelectionButton(0).getSelection() 
                  ? 5534 : 0;
                methods[1] = actionWizardPage.methods.getSelectionButton(1).getSelection() 
                  ? 7654 : 0;
                xsltStrutsGenerator.createAction( action, form, methods, getStrutsVersion() );
            }
            StrutsConfigEditor editor =
                StrutsPlugin.getDefault().getStrutsConfigEditor( actionWizardPage.moduleRef, true );
            setResult( action );
            if ( editor != null ) {
                // Edit mode replaces the config at the recorded source offset and length; new mode
                // adds the action.
                if ( isEditor() ) {
                    editor.updateConfig( new ConfigHolder( action
                            , getSrcOffset(), getSrcLength() ) );
                } else {
                    editor.addActionConfig( action );
                }
                StrutsConfigOutlinePage outliner = editor.getOutlinePage();
                // The redraw flag is raised and then lowered in a finally block, so it is never
                // left set.
                try {
                    if ( outliner != null )
                        outliner.setShouldForceRedraw( true );
                } finally {
                    if ( outliner != null )
                        outliner.setShouldForceRedraw( false );
                }
            }
        } catch ( Exception e ) {
            // Exceptions from generation or from the editor update are logged, and the wizard
            // reports failure.
            StrutsPlugin.getDefault().log( e );
            return false;
        }
        return true;
    }
    
    public boolean isWizardSupported(int version){
        return true;
    }
}
