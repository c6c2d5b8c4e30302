/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui;

/** What shows a part to the user. */
public abstract class Presentation {
    private final ISapphirePart part;
    private final Presentation parent;

    protected Presentation(ISapphirePart part, Presentation parent) {
        this.part = part;
        this.parent = parent;
    }

    public ISapphirePart part() { return part; }

    public Presentation parent() { return parent; }

    public void render() {
    }

    public void dispose() {
    }
}
