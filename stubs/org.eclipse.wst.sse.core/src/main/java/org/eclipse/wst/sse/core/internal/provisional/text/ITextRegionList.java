// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the regions of a document region, in order.
package org.eclipse.wst.sse.core.internal.provisional.text;

public interface ITextRegionList {

	int size();

	ITextRegion get(int index);
}
