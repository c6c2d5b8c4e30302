/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui.forms.swt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.sapphire.Property;
import org.eclipse.sapphire.ui.forms.FormComponentPart;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** The presentation of a form component in a composite; it renders its controls into it. */
public abstract class FormComponentPresentation extends SwtPresentation {
    private final Composite composite;
    private final List<Control> controls = new ArrayList<Control>();

    public FormComponentPresentation(FormComponentPart part, SwtPresentation parent, Composite composite) {
        super(part, parent, composite.getShell());
        this.composite = composite;
    }

    public Composite composite() { return composite; }

    /** The controls rendered for the part, disposed with the presentation. */
    protected void register(Control control) { controls.add(control); }

    public List<Control> controls() { return controls; }

    /** Help for the property's control: the property's label as its tooltip (no help contexts here). */
    protected void attachHelp(Control control, Property property) {
        if (property != null && control.getToolTipText() == null) {
            control.setToolTipText(property.definition().getLabel(true, org.eclipse.sapphire.modeling.CapitalizationType.FIRST_WORD_ONLY, false));
        }
    }

    @Override
    public abstract void render();

    @Override
    public void dispose() {
        for (Control c : controls) {
            if (!c.isDisposed()) c.dispose();
        }
        controls.clear();
    }
}
