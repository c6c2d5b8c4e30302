// Stand-in for WTP's org.eclipse.wst.css.core (served by no registry): a selector of a style rule.
package org.eclipse.wst.css.core.internal.provisional.document;

public interface ICSSSelector {

	String getString();
}
