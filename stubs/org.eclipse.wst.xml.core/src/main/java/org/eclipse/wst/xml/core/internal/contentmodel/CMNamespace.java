// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the namespace of a grammar.
package org.eclipse.wst.xml.core.internal.contentmodel;

public interface CMNamespace extends CMNode {
}
