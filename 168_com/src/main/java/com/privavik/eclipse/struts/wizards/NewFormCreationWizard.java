/*
 * Wizard that creates or edits a Struts form bean through a single multipage page. setPages
 * chooses the page's mode from whether edit data was set. perform reads the form from the page and
 * generates the class, the chosen method stubs and an optional JSP through a Velocity generator.
 * It then adds the form bean to the open Struts config editor, or replaces the edited span.
 * Versioned subclasses only set the Struts version and the web project.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.struts.velocity.VelocityJdtWriter;
import com.privavik.struts.velocity.VelocityResourceWriter;
import com.privavik.struts.velocity.VelocityStrutsGenerator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.FormBeanConfig;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;

public class NewFormCreationWizard extends NewEasyStrutsWizard {
  
  public static boolean INPUT_ACTION_ENABLED = true;
  
  /**
   * Sets the form bean image, takes dialog settings from the JDT plugin, and uses the create
   * title.
   */
  public NewFormCreationWizard() {
    super();     
    final String imgPath = StrutsPlugin.FORMBEAN_WIZ_IMAGE;
    ImageDescriptor descriptor = create(imgPath);
    setDefaultPageImageDescriptor(descriptor);
    setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
    setWindowTitle(Messages.dialog_title_new_form);
  }
  
  /**
   * Edit mode: keeps the config with its source offset and length so that perform can replace that
   * span, then switches to the edit title.
   */
  public NewFormCreationWizard(
    FormBeanConfig theFormBeanConfig,
    int theSrcOffset,
    int theSrcLength
  ){
    this();
    setEditData(theFormBeanConfig, theSrcOffset, theSrcLength);
    setWindowTitle(Messages.dialog_title_edit_form);
  }

  public boolean hasConfigurableVersion() {
    return true;
  }

  /**
   * Edit mode hands the stored FormBeanConfig to the page and create mode hands false; the page
   * then gets the wizard's selection through init.
   */
  public void setPages() {
    if (isEditor()) {
      formWizardPage = new NewFormMultipageWizardPage(((FormBeanConfig)getConfig(FormBeanConfig.class)));
    } else {
      formWizardPage = new NewFormMultipageWizardPage(false);
    }
    addPage(formWizardPage);
    formWizardPage.init(getSelection());
  }
  
  /**
   * Generates files and then updates the config. Returns false when the first check fails or when
   * generation or the config update throws; such exceptions are logged.
   */
  public boolean perform() {
    // Returns false before any project selection or generation when vU.A__111164asdfae2342fa(true)
    // fails.
    if (!vU.A__111164asdfae2342fa(true)) return false;
    // Makes the wizard's web project the selected one for the ProjectEclipseUtils calls that
    // follow.
    ProjectEclipseUtils.setSelectedProject(getWebProject().getProject());
    FormBeanConfig form = retriveFormBean((FormBeanConfig)getConfig(FormBeanConfig.class));
    xsltStrutsGenerator = new VelocityStrutsGenerator(
      new VelocityJdtWriter(getContainer()),
      new VelocityResourceWriter(getContainer())
    );
    try {
      // generator flags for each selected method stub, 0 when not selected
      int[] methods = new int[4];
      // Buttons 0 and 1 share one flag value, and buttons 2 and 3 share another.
      methods[0] = formWizardPage.stubs.getSelectionButton(0).getSelection() ? 5534 : 0;
      methods[1] = formWizardPage.stubs.getSelectionButton(1).getSelection() ? 5534 : 0;
      methods[2] = formWizardPage.stubs.getSelectionButton(2).getSelection() ? 7654 : 0;
      methods[3] = formWizardPage.stubs.getSelectionButton(3).getSelection() ? 7654 : 0;
      String jsp = null;
      if (formWizardPage.newJspSelection.isSelected()) {
        jsp = emptyIsNull(formWizardPage.newJspPath.getText(), projectPath + getWebProject().getWebRootPath().makeAbsolute().toString(), null);
      }
      // If the JSP already exists in the module's project, the user must confirm the overwrite;
      // answering no only drops the JSP, and the rest is still generated.
      if (jsp != null && (formWizardPage.moduleRef.webProject.getProject().getFile(jsp).exists()) && !MessageDialog.openQuestion(getShell(), Messages.NewActionAndFormCreationWizard_common_title_myeclipse_struts, MessageFormat.format(Messages.message_overwrite_file, new String[] { jsp }))) {
        jsp = null;
      }
      // The class is generated only when option 0 of newOrExistingType is selected and the bean is
      // not dynamic.
      boolean shouldGenClass = formWizardPage.newOrExistingType.isSelected(0) && !formWizardPage.isDynamicFormBeanSelected();
      xsltStrutsGenerator.createActionForm(
        form,
        methods, 
        jsp, 
        null, 
        shouldGenClass,
        false
      );
      // The result is set before the config update, so it stays set even if the update later
      // throws and perform returns false.
      setResult(form);
      /*************************** Update of configuration *************************/
      StrutsConfigEditor editor = StrutsPlugin.getDefault().getStrutsConfigEditor(
          formWizardPage.moduleRef, 
          true
        );
      // Property configs stay in the config only for dynamic beans; for a plain bean they were
      // used for generation above and are removed before it is written.
      if (!formWizardPage.isDynamicFormBeanSelected()) {
        form.removeFormPropertyConfigs();
      }
      // When no editor is returned, files are generated but the config is left unchanged, and
      // perform still returns true.
      if (editor != null) {
        if (isEditor()) {
          editor.updateConfig(new ConfigHolder(
            form,
            getSrcOffset(),
            getSrcLength()
          ));
          // A rename passes both the original and the new name on to updateActionFormNameRefs.
          if (!form.getName().equals(form.getOriginalName())) {
            updateActionFormNameRefs(editor,form.getOriginalName(), form.getName());
          }
        } else {
          editor.addFormBeanConfig(form);
        }
      }
    } catch (Exception e) {
      // Any failure in generation or update is logged and makes perform return false, keeping the
      // wizard open.
      StrutsPlugin.getDefault().log(e);
      return false;
    }
    /************************** End of Updating ***********************/
    return true;
  }
  
  /**
   * Collects the model elements found under the config root with code 12, reverses them, and reads
   * each one's name attribute to compare non-empty values against the original form name.
   */
  protected void updateActionFormNameRefs(
    StrutsConfigEditor editor,
    String originalFormName,
    String newFormName
  ){
    ArrayList list = new ArrayList();
    StrutsModelUtils.findModelElements(editor.getStrutsRootElement(), 12, list);
    Collections.reverse(list);
    for (Iterator iter = list.iterator(); iter.hasNext();){
      StrutsModelElement action = (StrutsModelElement) iter.next();
      StrutsModelElement nameAttrElement = action.getNameAttr();
      String nameAttr = nameAttrElement != null ? nameAttrElement.getValue() : null;
      if (!Util.isNullOrEmpty(nameAttr)){
        if (nameAttr.equals(originalFormName)){
        }
        
      }
    }
  }
  
  public boolean isWizardSupported(int version){
    return true;
  }
}
