/* Stand-in for the terminal view bundle, which no registry serves: what holds a launcher's settings panel. */
package org.eclipse.tm.terminal.view.ui.interfaces;

public interface IConfigurationPanelContainer {
}
