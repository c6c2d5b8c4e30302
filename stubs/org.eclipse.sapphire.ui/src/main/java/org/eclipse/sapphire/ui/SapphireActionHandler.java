/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui;

import org.eclipse.sapphire.ui.def.ActionHandlerDef;

/** Carries out an action. */
public abstract class SapphireActionHandler extends SapphireActionSystemPart {
    private SapphireAction action;

    public void init(SapphireAction action, ActionHandlerDef def) {
        this.action = action;
        if (def != null && def.getId() != null) setId(def.getId());
        if (getId() == null) setId(action.getId());
    }

    public SapphireAction getAction() { return action; }

    public ISapphirePart getPart() { return action == null ? null : action.getPart(); }

    /** Runs the handler when it is enabled; the result of {@link #run}, or null. */
    public final Object execute(Presentation context) {
        return isEnabled() ? run(context) : null;
    }

    protected abstract Object run(Presentation context);
}
