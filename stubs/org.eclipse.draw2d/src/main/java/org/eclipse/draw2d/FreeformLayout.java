// Stand-in for GEF's org.eclipse.draw2d (served by no registry): the XY layout of a freeform layer.
package org.eclipse.draw2d;

public class FreeformLayout extends XYLayout {
}
