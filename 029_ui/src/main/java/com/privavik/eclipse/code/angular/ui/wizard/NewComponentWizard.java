package com.privavik.eclipse.code.angular.ui.wizard;

import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

/**
 * A wizard to create new component.
 */
public class NewComponentWizard extends NewElementWizard
    implements IElementWizardModelProperties {

  /** Instantiates a new NewComponentWizard wizard. */
  public NewComponentWizard() {
  }

  @Override
  protected IDataModelProvider getDefaultProvider() {
    // Only the ELEMENT_TYPE default differs from the base provider; this wizard does not override
    // the page.
    return new NewComponentDataModelProvider();
  }
  
  @Override
	public String getWindowTitle() {
		return "New Angular CLI Component";
	}
  
  /**
   * Data model provider for a new component.
   */
  private class NewComponentDataModelProvider extends NewElementDataModelProvider {

    /* (non-Javadoc)
     * @see org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider#getDefaultProperty(java.lang.String)
     */
    @Override
    public Object getDefaultProperty(String propertyName) {
      if (ELEMENT_TYPE.equals(propertyName)) {
        // Each wizard fixes its own element type string, and this one is "Component".
        return "Component";
      }
      return super.getDefaultProperty(propertyName);
    }

  }
  
  
}
