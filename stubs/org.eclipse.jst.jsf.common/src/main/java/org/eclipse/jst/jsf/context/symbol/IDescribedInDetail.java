// Stand-in for WTP's org.eclipse.jst.jsf.common (served by no registry): a symbol of the EL context that a proposal stands for.
package org.eclipse.jst.jsf.context.symbol;

public interface IDescribedInDetail {

	String getDetailedDescription();
}
