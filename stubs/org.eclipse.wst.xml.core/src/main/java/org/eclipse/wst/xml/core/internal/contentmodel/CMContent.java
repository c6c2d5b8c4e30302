// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): content that occurs a number of times in its parent.
package org.eclipse.wst.xml.core.internal.contentmodel;

public interface CMContent extends CMNode {
	int getMaxOccur();

	int getMinOccur();
}
