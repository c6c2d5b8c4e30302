// Stand-in for WTP's org.eclipse.wst.html.core (served by no registry): the element class of the HTML structured
// model (an element that also carries its inline style); the stand-in's structured model makes no HTML elements of its own.
package org.eclipse.wst.html.core.internal.document;

import org.eclipse.wst.xml.core.internal.document.ElementImpl;

public class ElementStyleImpl extends ElementImpl {
}
