// Stand-in for the flat scroll bar library for SWT (served by no registry): fills the adapter with the control and
// pushes the control's native bars past the adapter's edges, where the flat bars take their place.
package com.codeaffine.eclipse.swt.widget.scrollable;

import com.codeaffine.eclipse.swt.widget.scrollable.context.AdaptionContext;
import com.codeaffine.eclipse.swt.widget.scrollable.context.ScrollableControl;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Scrollable;

public class CompositeScrollableLayouter implements ScrollableLayouter {

	private final ScrollableControl<?> scrollable;

	public CompositeScrollableLayouter(ScrollableControl<?> scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public void layout(AdaptionContext<?> context) {
		Scrollable control = scrollable.getControl();
		Rectangle area = context.getAdapter().getClientArea();
		int vBarWidth = control.getVerticalBar() != null ? control.getVerticalBar().getSize().x : 0;
		int hBarHeight = control.getHorizontalBar() != null ? control.getHorizontalBar().getSize().y : 0;
		control.setBounds(area.x, area.y, area.width + vBarWidth, area.height + hBarHeight);
	}
}
