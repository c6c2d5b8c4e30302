/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.sapphire.Event;
import org.eclipse.sapphire.ImageData;
import org.eclipse.sapphire.Listener;

/** What actions and their handlers share: id, label, image, enablement and its listeners. */
public abstract class SapphireActionSystemPart {
    /** The enablement of an action or handler changed. */
    public static class EnablementChangedEvent extends Event {
    }

    private String id;
    private String label;
    private ImageData image;
    private boolean enabled = true;
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    /** The image (one size is kept: asked sizes are not told apart). */
    public ImageData getImage(int size) { return image; }
    public void setImage(ImageData image) { this.image = image; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            broadcast(new EnablementChangedEvent());
        }
    }

    public void attach(Listener listener) { listeners.add(listener); }
    public void detach(Listener listener) { listeners.remove(listener); }

    protected void broadcast(Event event) {
        for (Listener l : listeners) l.handle(event);
    }
}
