// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): a part of a structured document with its place in the text.
package org.eclipse.wst.sse.core.internal.provisional;

public interface IndexedRegion {

	boolean contains(int testPosition);

	int getStartOffset();

	int getEndOffset();

	int getLength();
}
