/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire, the element API of org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire;

/** Receives the events of what it is attached to. */
public abstract class Listener {
    public abstract void handle(Event event);
}
