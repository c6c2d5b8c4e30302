/*
 * Command toggle state that is marked to persist and that takes its starting value from
 * PreviewBrowserManager's preview-enabled preference when the extension is initialized.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.commands.ToggleState;

public class PreviewToggleState extends ToggleState implements IExecutableExtension {

	public static final String STATE_ID = "org.eclipse.ui.commands.toggleState"; //$NON-NLS-1$

	public void setInitializationData(
			IConfigurationElement configurationElement, String propertyName,
			Object data) {
		setShouldPersist(true);
		setValue(PreviewBrowserManager.INSTANCE.isPreviewEnabled());
	}
}
