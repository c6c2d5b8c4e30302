/*
 * Wizard for a new Angular CLI application. It supplies a data model provider whose default
 * element type is Application and an ApplicationWizardPage as its element page, and inherits
 * everything else from NewElementWizard.
 */
package com.privavik.eclipse.code.angular.ui.wizard;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

/**
 * A wizard to create new application.
 */
public class NewApplicationWizard extends NewElementWizard
    implements IElementWizardModelProperties {

  /** Instantiates a new NewApplicationWizard wizard. */
  public NewApplicationWizard() {
  }

  @Override
  protected IDataModelProvider getDefaultProvider() {
    // A new provider instance is returned on every call.
    return new NewApplicationDataModelProvider();
  }
  
  @Override
  public String getWindowTitle() {
	return "New Angular CLI Application";
  }

  /**
   * Data model provider for a new application.
   */
  private class NewApplicationDataModelProvider extends NewElementDataModelProvider {

    /* (non-Javadoc)
     * @see org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider#getDefaultProperty(java.lang.String)
     */
    @Override
    public Object getDefaultProperty(String propertyName) {
      // Only ELEMENT_TYPE is overridden, and every other property falls back to the inherited
      // default.
      if (ELEMENT_TYPE.equals(propertyName)) {
        return "Application";
      }
      return super.getDefaultProperty(propertyName);
    }

  }
  
  @Override
  protected ElementWizardPage createElementPage(IDataModel dataModel, String pageName, ISelection selection) {
    // Supplies the page the inherited wizard shows for the element, here the application-specific
    // one.
    return new ApplicationWizardPage(dataModel, pageName, selection);
  }
  
}
