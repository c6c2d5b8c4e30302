/*
 * Builds a script element's icon from a base image. At the large size only, it adds overlay
 * decorations for the element's modifiers and kind. drawCompositeImage paints the base image, then
 * drawTopRight picks the overlays and addDecorationImage places each one against a corner. equals
 * and hashCode compare the width, the kind, the base image and the OR of the modifier flags, so
 * the order of modifiers and any repeats among them make no difference.
 */
package com.privavik.eclipse.typescript;

import com.privavik.eclipse.typescript.services.language.ScriptElementKind;
import com.privavik.eclipse.typescript.services.language.ScriptElementKindModifier;

import java.util.List;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class TypeScriptImageDescriptor extends CompositeImageDescriptor {

    private ImageDescriptor baseImage;
    /**
     * Null until first read; getSize then fills it from the base image's pixel dimensions and
     * keeps it.
     */
    private Point size;
    private List<ScriptElementKindModifier> kindModifiers;
    private ScriptElementKind kind;

    public TypeScriptImageDescriptor(ImageDescriptor baseImage, Point size,
            ScriptElementKind kind, List<ScriptElementKindModifier> kindModifiers) {
        this.baseImage = baseImage;
        this.kind = kind;
        this.kindModifiers = kindModifiers;
        this.size = size;
    }

    public void setSize(Point size) {
        this.size = size;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof TypeScriptImageDescriptor)) {
            return false;
        }

        TypeScriptImageDescriptor other = (TypeScriptImageDescriptor) object;
        // Only the width of the size is compared, and the kind is compared by identity.
        if (!(getSize().x == other.getSize().x 
                && kind == other.kind
                && this.getBaseImage().equals(other.getBaseImage()))) {
            return false;
        }

        if (getComposedFlag(kindModifiers) != getComposedFlag(other.kindModifiers)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same four values that equals checks, so equal descriptors always get equal
        // hashes.
        return this.getBaseImage().hashCode()
                | getComposedFlag(kindModifiers)
                | kind.getValue().hashCode() 
                | getSize().x;
    }

    @Override
    protected Point getSize() {
        if (size == null) {
            ImageData data = this.getBaseImage().getImageData();
            setSize(new Point(data.width, data.height));
        }
        return size;
    }

    @Override
    protected void drawCompositeImage(int width, int height) {
        ImageData bg = this.getBaseImage().getImageData();
        // With no pixel data, the inherited default image data is drawn instead, so the overlays
        // still have a background.
        if (bg == null) {
            bg = DEFAULT_IMAGE_DATA;
        }

        drawImage(bg, 0, 0);
        drawTopRight();
    }

    private ImageDescriptor getBaseImage() {
        return baseImage;
    }
    
    /**
     * Places the overlay's right edge at pos.x. Its bottom edge goes at pos.y when pos.y is larger
     * than the overlay's height; otherwise its top goes at pos.y. For a 16x16 icon and a 7x8
     * overlay, the corner (16,0) gives (9,0) and (16,16) gives (9,8). An overlay wider than pos.x
     * is skipped. After drawing, pos.x moves to the overlay's left edge.
     */
    private void addDecorationImage(Image image, Point pos) {
        ImageData data = image.getImageData();

        int x = pos.x - data.width;
        int y = pos.y > data.height ? pos.y - data.height : pos.y;
        if (x >= 0) {
            drawImage(data, x, y);
            pos.x = x;
        }
    }

    private void drawTopRight() {
        // Any size other than the large one keeps the bare base image.
        if (this.getSize().equals(ImageConstants.BIG_SIZE)) {
            Point topRightPosition = new Point(this.getSize().x, 0);
            // At most one top-right overlay is drawn: abstract wins over static, and static wins
            // over the constructor kind.
            if (kindModifiers.contains(ScriptElementKindModifier.ABSTRACT_MODIFIFER)) {
                addDecorationImage(
                        Images.getOverlayImage(ScriptElementKindModifier.ABSTRACT_MODIFIFER),
                        topRightPosition);
            } else if (kindModifiers.contains(ScriptElementKindModifier.STATIC_MODIFIER)) {
                addDecorationImage(
                        Images.getOverlayImage(ScriptElementKindModifier.STATIC_MODIFIER),
                        topRightPosition);
            } else if (ScriptElementKind.CONSTRUCTOR_IMPLEMENTATION_ELEMENT.equals(kind)) {
                addDecorationImage(
                        Images.getOverlayImage(ScriptElementKind.CONSTRUCTOR_IMPLEMENTATION_ELEMENT),
                        topRightPosition);
            }

            // The exported overlay is chosen independently of the top-right one.
            Point bottomRightPosition = new Point(this.getSize().x, this.getSize().y);
            if (kindModifiers.contains(ScriptElementKindModifier.EXPORTED_MODIFIER)) {
                addDecorationImage(
                        Images.getOverlayImage(ScriptElementKindModifier.EXPORTED_MODIFIER),
                        bottomRightPosition);
            }
        }
    }
    
    private int getComposedFlag(List<ScriptElementKindModifier> modifiers) {
        // An empty list composes to 0.
        int flag = 0;
        for (ScriptElementKindModifier modifier : modifiers) {
            flag = flag | modifier.getFlag();
        }
        
        return flag;
    }
}
