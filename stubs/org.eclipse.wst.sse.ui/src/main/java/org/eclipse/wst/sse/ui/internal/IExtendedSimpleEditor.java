// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): an editor that tells its selected range.
package org.eclipse.wst.sse.ui.internal;

import org.eclipse.swt.graphics.Point;

public interface IExtendedSimpleEditor {

	/** The selection as (offset, length). */
	Point getSelectionRange();
}
