/*
 * Paints an extension icon scaled to fill the widget it is attached to. The image comes either
 * from the widget's "image" data or from loading the file named by its "filename" data. SVG files
 * are rasterised at the widget's current size on each paint and disposed right after drawing.
 * Other files are loaded once and kept in a map keyed by path until dispose is called.
 */
package com.privavik.eclipse.code.ui.extensions;

import com.privavik.eclipse.code.ui.CodeUI;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class IconPaintListener implements PaintListener {

    private Map<String, Image> extensionIcons = new HashMap<>();

    @Override
    public void paintControl(PaintEvent e) {
        Image image = (Image) e.widget.getData("image");
        String filename = (String) e.widget.getData("filename");
        // A widget with neither data key set is left unpainted.
        if(filename == null && image == null) {
            return;
        }
        if(image == null) {
            image = extensionIcons.get(filename);
        }
        Rectangle widgetBounds = ((Control) e.widget).getBounds();
        Image svgImage = null;

        if(image == null) {
            if(filename.toLowerCase().endsWith(".svg")) {
                // The SVG is rendered at the widget's own width and height, so the drawImage below
                // copies it at the same size.
                SVGImageDescriptor svgDescriptor = new SVGImageDescriptor(new SVGImageDefinition(widgetBounds.width, widgetBounds.height, filename));
                image = svgImage = svgDescriptor.createImage();
            } else {
               image = getIcon(filename);
            }
        }


        Rectangle imgBounds = image.getBounds();
        // The widget area is filled with the GC's background colour before the icon is drawn over
        // it.
        e.gc.fillRectangle(0, 0, widgetBounds.width, widgetBounds.height);

        e.gc.setAntialias(SWT.ON);
        e.gc.setInterpolation(SWT.HIGH);
        e.gc.drawImage(image, 0, 0, imgBounds.width, imgBounds.height, 
            0, 0, widgetBounds.width, widgetBounds.height);
        if(svgImage != null) {
            svgImage.dispose();
        }
	}

    private Image getIcon(String path) {
        Image img = null;

        // An empty path or a load that throws gives the placeholder. The result, placeholder
        // included, is cached under the path, so a failing file is not reloaded on every paint.
        if(path == null || path.isEmpty()) {
            img = CodeUI.getDefault().getImage("images/placeholder.png");
        } else {
            try {
                img = new Image(Display.getDefault(), path);
            } catch(Exception e) {
                img = CodeUI.getDefault().getImage("images/placeholder.png");
            }
        }

        extensionIcons.put(path, img);

		return img;
    }

    /**
     * Dispose of all the image icons
     */
    public void dispose() {
        // Disposes every cached image; the map itself keeps its entries.
        for(Image img : extensionIcons.values()) {
            img.dispose();
        }
    }

}
