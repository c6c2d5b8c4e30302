/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire, the element API of org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire;

import java.util.ArrayList;
import java.util.List;

/** Computes the image of an element; tells its listeners when the image is to be computed again. */
public abstract class ImageService {
    private Element context;
    private ImageData image;
    private final List<Listener> listeners = new ArrayList<Listener>();

    /** Ties the service to its element, then lets it set up what it listens to. */
    public final void init(Element context) {
        this.context = context;
        initImageService();
    }

    protected void initImageService() {
    }

    public abstract ImageData compute();

    /** The image, computed on first use and after each broadcast. */
    public synchronized ImageData image() {
        if (image == null) image = compute();
        return image;
    }

    public <T> T context(Class<T> type) { return type.isInstance(context) ? type.cast(context) : null; }

    public void attach(Listener listener) { synchronized (listeners) { listeners.add(listener); } }

    public void detach(Listener listener) { synchronized (listeners) { listeners.remove(listener); } }

    /** Forgets the image and tells the listeners. */
    protected void broadcast() {
        synchronized (this) { image = null; }
        List<Listener> targets;
        synchronized (listeners) { targets = new ArrayList<Listener>(listeners); }
        for (Listener l : targets) l.handle(new Event());
    }

    public void dispose() {
        synchronized (listeners) { listeners.clear(); }
    }
}
