// Stand-in for the JavaScript development tools' include path pages (org.eclipse.wst.jsdt.ui), which no
// registry serves: the base of a page of the project's include path settings.
package org.eclipse.wst.jsdt.internal.ui.wizards.buildpaths;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;

public abstract class BuildPathBasePage {

	public abstract void init(IJavaScriptProject javaProject);

	public abstract Control getControl(Composite parent);

	public abstract List<?> getSelection();

	public abstract void setSelection(List selection, boolean expand);

	public abstract boolean isEntryKind(int kind);

	public abstract void setFocus();
}
