/*
 * Adapts a JFace action into a GEF palette tool entry. The label, description and a single image
 * serving as both icons are copied from the action at construction. Enabled and checked state are
 * read from the action on every call. createTool returns an InvokeActionTool for the action, and
 * the palette drag sources reach the action through getAction. While the action is disabled, the
 * icon getters return a grayed descriptor. It is taken from the action's disabled image or derived
 * from the enabled one, and it is cached separately for each size.
 */
package com.privavik.eclipse.webdesigner3.palette;

import org.eclipse.gef.Tool;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

public final class ActionPaletteEntry extends ToolEntry {

    private final IAction action;
    private ImageDescriptor disabledLargeIcon;
    private ImageDescriptor disabledSmallIcon;

    /**
     * Returns null for null. Otherwise it renders the enabled image, makes an SWT disabled copy,
     * and copies its pixel data into a new descriptor. It then disposes both images, so the
     * returned descriptor holds no live image handles.
     */
    private static ImageDescriptor disableImage(ImageDescriptor descriptor)
    {
        if (descriptor == null) {
            return null;
        }
        Image enabledImage = descriptor.createImage();
        Image disabledImage = new Image(null, enabledImage, SWT.IMAGE_DISABLE);
        ImageDescriptor disabledDescriptor = ImageDescriptor.createFromImageData(disabledImage.getImageData());
        disabledImage.dispose();
        enabledImage.dispose();
        return disabledDescriptor;
    }
    
    public ActionPaletteEntry(final IAction action) {
        // The same descriptor serves as both the small and the large icon.
        super(action.getText(), action.getDescription(),
                action.getImageDescriptor(), action.getImageDescriptor());
        this.action = action;
    }

    public void addActionListener(IPropertyChangeListener listener) {
        action.addPropertyChangeListener(listener);
    }

    public Tool createTool() {
        return new InvokeActionTool(action);
    }

    public void executeAction() {
        action.run();
    }

    public IAction getAction() {
        return action;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.palette.PaletteEntry#getLargeIcon()
     */
    @Override
    public ImageDescriptor getLargeIcon() {
        ImageDescriptor descriptor = super.getLargeIcon();
        if (!isEnabled()) {
            // Computed once and then reused, so a disabled image set on the action later is not
            // seen. If the computation yields null, for example with no enabled icon, it is
            // retried on each call.
            if (disabledLargeIcon == null) {
                if (action.getDisabledImageDescriptor() != null) {
                    disabledLargeIcon = action.getDisabledImageDescriptor();
                } else {
                    disabledLargeIcon = disableImage(descriptor);
                }
            }
            return disabledLargeIcon;
        } else {
            return descriptor;
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.palette.PaletteEntry#getSmallIcon()
     */
    @Override
    public ImageDescriptor getSmallIcon() {
        ImageDescriptor descriptor = super.getSmallIcon();
        if (!isEnabled()) {
            if (disabledSmallIcon == null) {
                if (action.getDisabledImageDescriptor() != null) {
                    disabledSmallIcon = action.getDisabledImageDescriptor();
                } else {
                    disabledSmallIcon = disableImage(descriptor);
                }
            }
            return disabledSmallIcon;
        } else {
            return descriptor;
        }
    }
    
    public boolean isChecked() {
        return action.isChecked();
    }

    /**
     * The palette's own entry dragging stays off; the drag source listeners decide on drags
     * through the action's canDrag instead.
     */
    public boolean isDraggable() {
        return false;
    }

    public boolean isEnabled() {
        return action.isEnabled();
    }

    public void removeActionListener(IPropertyChangeListener listener) {
        action.removePropertyChangeListener(listener);
    }

}
