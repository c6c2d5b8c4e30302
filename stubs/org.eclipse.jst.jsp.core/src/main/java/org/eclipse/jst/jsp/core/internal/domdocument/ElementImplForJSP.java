// Stand-in for WTP's org.eclipse.jst.jsp.core (served by no registry): an element of a JSP model.
package org.eclipse.jst.jsp.core.internal.domdocument;

import org.eclipse.wst.html.core.internal.document.ElementStyleImpl;

public class ElementImplForJSP extends ElementStyleImpl {
}
