/*
 * Form bean wizard for Struts version code 1; both constructors run the parent's setup, then set
 * the version and initialize the web project.
 */
package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.FormBeanConfig;

public class NewFormCreationWizard1_1 extends NewFormCreationWizard{
  
  public NewFormCreationWizard1_1(){
    super();
    setStrutsVersion(1);
    initWebProject();
  }
  
  public NewFormCreationWizard1_1(
    FormBeanConfig theFormBeanConfig,
    int strtOffset,
    int length
  ){
    super(theFormBeanConfig, strtOffset, length);
    setStrutsVersion(1);
    initWebProject();
  }

}
