/*
 * Form bean wizard for Struts version code 2; both constructors run the parent's setup, then set
 * the version and initialize the web project.
 */
package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.FormBeanConfig;

public class NewFormCreationWizard1_2 extends NewFormCreationWizard{
  
  public NewFormCreationWizard1_2(){
    super();
    setStrutsVersion(2);
    initWebProject();
  }
  
  public NewFormCreationWizard1_2(
    FormBeanConfig theFormBeanConfig,
    int strtOffset,
    int length
  ){
    super(theFormBeanConfig, strtOffset, length);
    setStrutsVersion(2);
    initWebProject();
  }

}
