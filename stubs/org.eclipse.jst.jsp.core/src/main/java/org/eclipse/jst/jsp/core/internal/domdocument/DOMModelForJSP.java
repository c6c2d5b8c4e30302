// Stand-in for WTP's org.eclipse.jst.jsp.core (served by no registry): the structured model of a JSP file (its parser is not rebuilt).
package org.eclipse.jst.jsp.core.internal.domdocument;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

public interface DOMModelForJSP extends IDOMModel {
}
