/*
 * Opens an editing wizard for the Struts config element selected in the outline. createConfig()
 * turns the first selected StrutsModelElement into a ConfigHolder through the plugin and keeps it
 * in a field. validateRunnable reports whether that worked for the active config editor.
 * createWizard then reads the stored holder and picks a wizard by the config's class and the
 * Struts version, passing it the config plus the holder's source offset and length. The selection
 * comes from the base class, so createConfig() and createWizard only see a selection that was set
 * on it beforehand.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.wizards.NewActionCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewActionCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewActionCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewDatasourceCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewDatasourceCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewDatasourceCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;
import com.privavik.eclipse.struts.wizards.NewExceptionCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewExceptionCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewFormCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewFormCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewFormCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewMessageResourcesCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewMessageResourcesCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewPlugInCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewPlugInCreationWizard1_2;
import com.privavik.struts.easystruts.core.StrutsProject;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.DataSourceConfig;
import org.easystruts.struts.config.ExceptionConfig;
import org.easystruts.struts.config.FormBeanConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.easystruts.struts.config.MessageResourcesConfig;
import org.easystruts.struts.config.PlugInConfig;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class OpenStrutsElementEditorActionDelegate extends BasicOpenWizardActionDelegate
{
   /**
    * Reassigned from the active editor each time validateRunnable runs.
    */
   private StrutsConfigEditor editor;
   private StrutsProject project;
   /**
    * Holder built by the last createConfig() call. createWizard reads only this field, so a null
    * holder, or one without a config, yields no wizard.
    */
   private ConfigHolder configHolder;
   
   public OpenStrutsElementEditorActionDelegate()
   {
      super();
   }

   /**
    * Returns true only when an editor is active and the selected element maps to a holder that has
    * a config. The holder is stored even when the result is false, replacing any earlier one.
    */
   public boolean createConfig() {   
      boolean result = false;
      StrutsConfigEditor strutsEditor = (StrutsConfigEditor) StrutsPlugin.getActiveEditor();
      // Without an active editor nothing is built, and configHolder keeps whatever the previous
      // call left in it.
      if (strutsEditor == null) {
         return result;
      }
      
      strutsEditor.getStrutsProject();
      strutsEditor.getOutlinePage().getSelection();
      // Null when the selection is not structured or its first element is not a model element;
      // that null is passed to the plugin as is.
      StrutsModelElement modelElement = getSelectedStrutsModelElement();

      configHolder = createConfig(modelElement);
      if (configHolder != null && configHolder.hasConfig()) {
         return true;
      }
      
      return false;   
   }

   /**
    * Delegates the mapping from element to config to the plugin. createWizard also uses it to
    * build the config of a selected forward's parent action.
    */
   protected ConfigHolder createConfig(StrutsModelElement modelElement) {
      return StrutsPlugin.getDefault().createConfig(modelElement);
   }
      
   /**
    * Requires an active editor with a Struts project and a config that can be built. As a side
    * effect it refreshes both editor and configHolder, which createWizard then relies on.
    */
   public boolean validateRunnable(IAction action) 
   {
      editor = (StrutsConfigEditor) StrutsPlugin.getActiveEditor();
      if (editor != null && editor instanceof StrutsConfigEditor) {
         StrutsProject strutsProject = editor.getStrutsProject();
         if (strutsProject != null && createConfig()) {
            return true;
         }
      }
      return false;
   }
   
   // Struts versions: 0 = 1.0, 1 = 1.1, 2 = 1.2
   protected NewEasyStrutsWizard createWizard()
   {
      // Stays null when the config class matches no branch or the version value matches no case in
      // its branch.
      NewEasyStrutsWizard wiz = null;
      // Without a stored config no wizard is built, so a successful createConfig() must come
      // first.
      if (configHolder != null && configHolder.hasConfig())
      {
         Object configObj = configHolder.getConfig();
         
         if (configObj instanceof DataSourceConfig) 
         {
            DataSourceConfig dsConfig = (DataSourceConfig) configObj;
            // Version values other than 0, 1 and 2 leave wiz null in this branch and in the form,
            // forward and action branches.
            if (getStrutsVersion() == 0)
               wiz = new NewDatasourceCreationWizard1_0(dsConfig, configHolder.getSrcOffset(), configHolder.getSrcLength());
            else if (getStrutsVersion() == 1)
               wiz = new NewDatasourceCreationWizard1_1(dsConfig, configHolder.getSrcOffset(), configHolder.getSrcLength());
            else if (getStrutsVersion() == 2)
               wiz = new NewDatasourceCreationWizard1_2(dsConfig, configHolder.getSrcOffset(), configHolder.getSrcLength());
         }
         else if (configObj instanceof FormBeanConfig)
         {
            FormBeanConfig config = (FormBeanConfig)configObj;
            if (getStrutsVersion() == 0)
               wiz = new NewFormCreationWizard1_0(config, configHolder.getSrcOffset(), configHolder.getSrcLength());
            else if (getStrutsVersion() == 1)
               wiz = new NewFormCreationWizard1_1(config, configHolder.getSrcOffset(), configHolder.getSrcLength());
            else if (getStrutsVersion() == 2)
               wiz = new NewFormCreationWizard1_2(config, configHolder.getSrcOffset(), configHolder.getSrcLength());               
         }
         else if (configObj instanceof ExceptionConfig) 
         {
            ExceptionConfig exConfig = (ExceptionConfig) configObj;
            // Only version 1 gets the 1.1 wizard; every other version value, 0 included, gets the
            // 1.2 one.
            if (getStrutsVersion() == 1)
               wiz = new NewExceptionCreationWizard1_1(exConfig, configHolder.getSrcOffset(), configHolder.getSrcLength());
            else 
               wiz = new NewExceptionCreationWizard1_2(exConfig, configHolder.getSrcOffset(), configHolder.getSrcLength());
         }           
         else if (configObj instanceof ForwardConfig) 
         {
            ForwardConfig fwdConfig = (ForwardConfig) configObj;        
            // a forward nested in an action gets that action as its parent
            if (getSelectedStrutsModelElement().getParent().getType() == StrutsModelElement.ACTION_TAG) 
            {
               // The parent's config is rebuilt from the model and attached only if that yields an
               // ActionConfig; otherwise the forward keeps whatever parent it had.
               ConfigHolder parentConfigHolder = createConfig(getSelectedStrutsModelElement().getParent());
               if (parentConfigHolder != null && parentConfigHolder.hasConfig() 
                  && parentConfigHolder.getConfig() instanceof ActionConfig) 
               {
                  fwdConfig.setParent((ActionConfig)parentConfigHolder.getConfig());
               }
            }
            
            // The trailing false is passed to every forward wizard alike, whether or not a parent
            // action was attached.
            if (getStrutsVersion() == 0)
               wiz = new NewForwardCreationWizard1_0(fwdConfig, configHolder.getSrcOffset(), configHolder.getSrcLength(), false);
            else if (getStrutsVersion() == 1)
               wiz = new NewForwardCreationWizard1_1(fwdConfig, configHolder.getSrcOffset(), configHolder.getSrcLength(), false);
            else if (getStrutsVersion() == 2)
               wiz = new NewForwardCreationWizard1_2(fwdConfig, configHolder.getSrcOffset(), configHolder.getSrcLength(), false);
         }
         else if (configObj instanceof ActionConfig)
         {
            ActionConfig config = (ActionConfig)configObj;
            
            if (getStrutsVersion() == 0)
               wiz = new NewActionCreationWizard1_0(config, configHolder.getSrcOffset(), configHolder.getSrcLength());
            else if (getStrutsVersion() == 1)
               wiz = new NewActionCreationWizard1_1(config, configHolder.getSrcOffset(), configHolder.getSrcLength());
            else if (getStrutsVersion() == 2)
               wiz = new NewActionCreationWizard1_2(config, configHolder.getSrcOffset(), configHolder.getSrcLength());               
         }
         else if (configObj instanceof MessageResourcesConfig)
         {
            MessageResourcesConfig config = (MessageResourcesConfig)configObj;
            
            // As with exceptions, version 1 selects the 1.1 wizard and any other value selects the
            // 1.2 one.
            if (getStrutsVersion() == 1)
               wiz = new NewMessageResourcesCreationWizard1_1(config, configHolder.getSrcOffset(), configHolder.getSrcLength());
            else 
               wiz = new NewMessageResourcesCreationWizard1_2(config, configHolder.getSrcOffset(), configHolder.getSrcLength());
         }
         else if (configObj instanceof PlugInConfig)
         {
            PlugInConfig config = (PlugInConfig)configObj;
            
            // Same version rule as for message resources: 1 gives the 1.1 wizard and anything else
            // the 1.2 one.
            if (getStrutsVersion() == 1)
               wiz = new NewPlugInCreationWizard1_1(config, configHolder.getSrcOffset(), configHolder.getSrcLength());
            else 
               wiz = new NewPlugInCreationWizard1_2(config, configHolder.getSrcOffset(), configHolder.getSrcLength());
         }
         // Returned even when null, so callers get the same null whether no class or no version
         // matched.
         return wiz;
      }
      
      return null;
  }

   /**
    * Uses only the first element of a structured selection. It returns null for a non-structured
    * or empty selection, or when that first element is of another type.
    */
   public StrutsModelElement getSelectedStrutsModelElement() 
   {
      StrutsModelElement sme = null;
      ISelection select = getSelection();
      if (select instanceof IStructuredSelection) 
      {
         Object obj = ((IStructuredSelection)select).getFirstElement();
         if (obj instanceof StrutsModelElement) 
         {
            sme = (StrutsModelElement)obj;
         }
      }
      return sme;
   }   
}
