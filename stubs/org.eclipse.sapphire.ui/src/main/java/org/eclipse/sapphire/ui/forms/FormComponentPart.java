/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui.forms;

import org.eclipse.sapphire.ui.SapphirePart;
import org.eclipse.sapphire.ui.forms.swt.FormComponentPresentation;
import org.eclipse.sapphire.ui.forms.swt.SwtPresentation;
import org.eclipse.swt.widgets.Composite;

/** A component of a form, shown by the presentation it makes. */
public abstract class FormComponentPart extends SapphirePart {
    public abstract FormComponentPresentation createPresentation(SwtPresentation parent, Composite composite);
}
