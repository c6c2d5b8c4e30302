/* Stand-in for the terminal view bundle, which no registry serves: the view whose tabs hold terminals
 * (it adapts to its CTabFolder; each tab's data is its terminal control). */
package org.eclipse.tm.terminal.view.ui.interfaces;

import org.eclipse.ui.IViewPart;

public interface ITerminalsView extends IViewPart {
}
