/*
 * Form bean wizard for Struts version code 0; both constructors run the parent's setup, then set
 * the version and initialize the web project.
 */
package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.FormBeanConfig;

public class NewFormCreationWizard1_0 extends NewFormCreationWizard{
  
  public NewFormCreationWizard1_0(){
    super();
    setStrutsVersion(0);
    initWebProject();
  }
  
  public NewFormCreationWizard1_0(
    FormBeanConfig theFormBeanConfig,
    int strtOffset,
    int length
  ){
    super(theFormBeanConfig, strtOffset, length);
    setStrutsVersion(0);
    initWebProject();
  }

}
