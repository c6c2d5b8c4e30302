package com.privavik.eclipse.ws.xfire.model;

import org.eclipse.wst.sse.core.internal.document.IDocumentLoader;
import org.eclipse.wst.sse.core.internal.provisional.IModelLoader;
import org.eclipse.wst.xml.core.internal.modelhandler.ModelHandlerForXML;

/**
 * <p>
 * Class extending {@link ModelHandlerForXML}  to customize the XML model features in this plug-in.
 * </p>
 */
public class ModelHandlerForXFire extends ModelHandlerForXML {

  private static String ModelHandlerID_XFire = "com.privavik.eclipse.ws.xfire.modelhandler"; //$NON-NLS-1$
  
  /**
   * Registers under its own id and binds to the XFire source content type. The two getters below
   * hand out the XFire loaders instead of the plain XML ones.
   */
  public ModelHandlerForXFire() {
    setId(ModelHandlerID_XFire);
    setAssociatedContentTypeId("com.privavik.eclipse.ws.xfire.framework.xfiresource"); //$NON-NLS-1$
  }

  public IModelLoader getModelLoader() {
    return new XFireModelLoader();
  }

  public IDocumentLoader getDocumentLoader() {
    return new XFireDocumentLoader();
  }
}
