/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

public abstract class ModelPropertyListener {
    public abstract void handlePropertyChangedEvent(ModelPropertyChangeEvent event);
}
