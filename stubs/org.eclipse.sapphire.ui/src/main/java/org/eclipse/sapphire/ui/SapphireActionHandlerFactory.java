/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui;

import java.util.List;

/** Makes handlers for an action from the part's model. */
public abstract class SapphireActionHandlerFactory {
    private SapphireAction action;

    public void init(SapphireAction action) { this.action = action; }

    public SapphireAction getAction() { return action; }

    public ISapphirePart getPart() { return action == null ? null : action.getPart(); }

    public abstract List<SapphireActionHandler> create();
}
