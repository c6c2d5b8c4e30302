// Stand-in for WTP's org.eclipse.jst.jsf.ui (served by no registry): a link from an EL region to the property getter or
// method of a bean, opened in its Java editor.
package org.eclipse.jst.jsf.ui.internal.jspeditor;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jst.jsf.context.symbol.IMemberSymbol;

public class BeanSuffixHyperlink extends JavaElementHyperlink {

	public BeanSuffixHyperlink(IRegion region, IMemberSymbol symbol) {
		super(region, symbol.getMethod());
	}
}
