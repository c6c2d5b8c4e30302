// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the class of the XML structured models that the model manager creates.
package org.eclipse.wst.xml.core.internal.document;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

public abstract class DOMModelImpl implements IDOMModel {
}
