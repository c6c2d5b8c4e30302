// Stand-in for WTP's org.eclipse.wst.css.core (served by no registry): told when the rules of a style sheet model change.
package org.eclipse.wst.css.core.internal.event;

import org.eclipse.wst.css.core.internal.provisional.document.ICSSModel;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSSelector;

public interface ICSSStyleListener {

	void styleChanged(ICSSModel model, ICSSSelector[] removed, ICSSSelector[] added, String media);

	void styleUpdate(ICSSModel model);
}
