// Stand-in for WTP's org.eclipse.wst.css.core (served by no registry): the structured model of a style sheet (its parser is not rebuilt).
package org.eclipse.wst.css.core.internal.provisional.document;

import org.eclipse.wst.css.core.internal.event.ICSSStyleListener;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

public interface ICSSModel extends IStructuredModel {

	void addStyleListener(ICSSStyleListener listener);

	void removeStyleListener(ICSSStyleListener listener);
}
