// Stand-in for WTP's org.eclipse.jst.jsf.common (served by no registry): a bean property read through its getter.
package org.eclipse.jst.jsf.context.symbol;

public interface IBeanPropertySymbol extends IMemberSymbol {
}
