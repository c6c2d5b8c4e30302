/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui;

import java.util.ArrayList;
import java.util.List;

/** An action of a part, run by the first of its active handlers. */
public class SapphireAction extends SapphireActionSystemPart {
    private final ISapphirePart part;
    private final List<SapphireActionHandler> handlers = new ArrayList<SapphireActionHandler>();
    private final List<SapphireActionHandlerFilter> filters = new ArrayList<SapphireActionHandlerFilter>();

    public SapphireAction(ISapphirePart part, String id) {
        this.part = part;
        setId(id);
    }

    public ISapphirePart getPart() { return part; }

    public void addHandler(SapphireActionHandler handler) { handlers.add(handler); }

    public void addFilter(SapphireActionHandlerFilter filter) { filters.add(filter); }

    /** The handlers that every filter lets through, in the order they were added. */
    public List<SapphireActionHandler> getActiveHandlers() {
        List<SapphireActionHandler> active = new ArrayList<SapphireActionHandler>();
        outer:
        for (SapphireActionHandler h : handlers) {
            for (SapphireActionHandlerFilter f : filters) {
                if (!f.check(h)) continue outer;
            }
            active.add(h);
        }
        return active;
    }

    public SapphireActionHandler getFirstActiveHandler() {
        List<SapphireActionHandler> active = getActiveHandlers();
        return active.isEmpty() ? null : active.get(0);
    }
}
