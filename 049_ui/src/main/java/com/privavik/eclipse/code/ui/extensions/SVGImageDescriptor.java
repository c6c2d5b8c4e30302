/*
 * Wraps an SVGImageDefinition as a JFace image descriptor whose pixels the definition renders at a
 * requested zoom. createImage builds the image around an ImageDataProvider, so SWT can ask for
 * data at each zoom it needs. The getImageData overloads render directly, the one without
 * arguments at zoom 100.
 */
package com.privavik.eclipse.code.ui.extensions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageDataProvider;

public class SVGImageDescriptor extends ImageDescriptor {
    
    private SVGImageDefinition definition;

    private static class IconImageDataProvider implements ImageDataProvider {
        private SVGImageDefinition image;
        
        public IconImageDataProvider(SVGImageDefinition image) {
            this.image = image;
        }
        
        @Override
        public ImageData getImageData(int zoom) {
            // Passes the definition both as the target and as the argument, matching the
            // descriptor's own methods.
            return image.createImageData(zoom, image);
        }
        
    }
    
    public SVGImageDescriptor(SVGImageDefinition definition) {
        this.definition = definition;
    }

    @Override
    public Image createImage(boolean returnMissingImageOnError, Device device) {
        Image image = new Image(device, new IconImageDataProvider(definition));
        return image;
    }
    
    @Override
    public ImageData getImageData() {
        return definition.createImageData(100, definition);
    }
    
    @Override
    public ImageData getImageData(int zoom) {
        return definition.createImageData(zoom, definition);
    }

}
