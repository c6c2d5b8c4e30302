/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui.forms.swt;

import org.eclipse.sapphire.ui.ISapphirePart;
import org.eclipse.sapphire.ui.Presentation;
import org.eclipse.swt.widgets.Shell;

/** A presentation in SWT, in a shell. */
public class SwtPresentation extends Presentation {
    private final Shell shell;

    public SwtPresentation(ISapphirePart part, SwtPresentation parent, Shell shell) {
        super(part, parent);
        this.shell = shell;
    }

    public Shell shell() { return shell; }
}
