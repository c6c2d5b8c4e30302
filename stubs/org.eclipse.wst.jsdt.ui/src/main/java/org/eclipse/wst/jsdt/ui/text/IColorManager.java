// Stand-in for the JavaScript editor UI of the JavaScript development tools (org.eclipse.wst.jsdt.ui), which no registry serves:
// the shared colours of the script editor (by RGB, as JFace's ISharedTextColors).
package org.eclipse.wst.jsdt.ui.text;

import org.eclipse.jface.text.source.ISharedTextColors;

public interface IColorManager extends ISharedTextColors {
}
