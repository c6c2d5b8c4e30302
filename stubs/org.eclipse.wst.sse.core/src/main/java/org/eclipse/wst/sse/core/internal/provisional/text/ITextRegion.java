// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): a typed piece of a document region, with offsets relative to that region.
package org.eclipse.wst.sse.core.internal.provisional.text;

public interface ITextRegion {

	String getType();

	int getStart();

	int getEnd();

	int getLength();

	/** The end of the region's text without trailing white space. */
	int getTextEnd();
}
