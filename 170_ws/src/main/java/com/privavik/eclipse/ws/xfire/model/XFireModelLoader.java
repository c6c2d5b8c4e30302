/*
 * Model loader that keeps the XML loader's adapter factories but swaps any that serve
 * ModelQueryAdapter for the XFire factory.
 */
package com.privavik.eclipse.ws.xfire.model;

import java.util.Iterator;
import java.util.List;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.xml.core.internal.modelhandler.XMLModelLoader;
import org.eclipse.wst.xml.core.internal.ssemodelquery.ModelQueryAdapter;

public class XFireModelLoader extends XMLModelLoader {

  public XFireModelLoader() {
    super();
  }

  /**
   * Matching factories are removed through the iterator, so the list can be changed during the
   * scan. The XFire factory is then added once, even when nothing was removed.
   */
  public List getAdapterFactories() {
    List factories = super.getAdapterFactories();
    Iterator iter = factories.iterator();
    while(iter.hasNext()) {
      INodeAdapterFactory element = (INodeAdapterFactory) iter.next();
      if( element.isFactoryForType(ModelQueryAdapter.class ) ) {
        iter.remove();
      }
    }
    factories.add(new ModelQueryAdapterFactoryForXFire());
    return factories;
  }
}
