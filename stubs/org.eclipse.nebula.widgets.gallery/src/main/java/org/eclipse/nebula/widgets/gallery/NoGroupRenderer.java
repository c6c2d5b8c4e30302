// Stand-in for the image gallery widget's renderer that draws no group header (outside code that no registry serves).
package org.eclipse.nebula.widgets.gallery;

public class NoGroupRenderer extends AbstractGridGroupRenderer {
}
