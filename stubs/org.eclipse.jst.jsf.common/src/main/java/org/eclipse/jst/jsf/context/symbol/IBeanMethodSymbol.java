// Stand-in for WTP's org.eclipse.jst.jsf.common (served by no registry): a bean method named in a method binding.
package org.eclipse.jst.jsf.context.symbol;

public interface IBeanMethodSymbol extends IMemberSymbol {
}
