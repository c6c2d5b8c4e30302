// Stand-in for the flat scroll bar library for SWT (served by no registry): places the adapted control in its adapter.
package com.codeaffine.eclipse.swt.widget.scrollable;

import com.codeaffine.eclipse.swt.widget.scrollable.context.AdaptionContext;

public interface ScrollableLayouter {
	void layout(AdaptionContext<?> context);
}
