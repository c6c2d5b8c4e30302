// Stand-in for the flat scroll bar library for SWT (served by no registry): the corner where the two flat bars meet,
// which the layout leaves empty.
package com.codeaffine.eclipse.swt.widget.scrollable;

public class CornerOverlay {
}
