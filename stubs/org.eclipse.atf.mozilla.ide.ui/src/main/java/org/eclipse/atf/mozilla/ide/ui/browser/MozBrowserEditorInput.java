// Stand-in for the web tools' embedded Mozilla browser UI (ATF, served by no registry): the editor input of a browser
// editor, the URL it shows. The Mozilla browser editor itself is not rebuilt.
package org.eclipse.atf.mozilla.ide.ui.browser;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class MozBrowserEditorInput extends PlatformObject implements IEditorInput {

	protected String url;

	public MozBrowserEditorInput(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return url;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return url;
	}

	public boolean equals(Object obj) {
		return obj instanceof MozBrowserEditorInput && String.valueOf(url).equals(String.valueOf(((MozBrowserEditorInput) obj).url));
	}

	public int hashCode() {
		return String.valueOf(url).hashCode();
	}
}
