// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the regions of a document region, in order.
package org.eclipse.wst.sse.core.internal.provisional.text;

public interface ITextRegionList {

	int size();

	ITextRegion get(int index);

	/** The regions in order. */
	default java.util.Iterator iterator() {
		java.util.List<ITextRegion> regions = new java.util.ArrayList<ITextRegion>();
		for (int i = 0; i < size(); i++)
			regions.add(get(i));
		return regions.iterator();
	}

	/** The index of the region in the list, or -1 when it is not in it. */
	default int indexOf(ITextRegion region) {
		for (int i = 0; i < size(); i++) {
			if (get(i) == region) {
				return i;
			}
		}
		return -1;
	}
}
