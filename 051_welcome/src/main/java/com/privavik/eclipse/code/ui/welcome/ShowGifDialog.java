/*
 * Shows an animated GIF in a borderless child shell placed over the parent shell. The shell closes
 * when the animation's callback runs or the user presses Escape. A paint listener draws a
 * one-pixel gray frame, and the FillLayout's one-pixel margins keep the image inside that frame.
 * The shell is opened before the animation is started.
 */
package com.privavik.eclipse.code.ui.welcome;

import com.privavik.eclipse.code.ui.welcome.internal.AnimatedImage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

public class ShowGifDialog {
    public class BorderPainter implements PaintListener {
        Color borderColor;

        @Override
        public void paintControl(PaintEvent e) {
            // The cast holds because this painter is only added to a Shell; the rectangle ends one
            // pixel short of the width and height so its right and bottom edges stay inside the
            // client area.
            Shell comp = (Shell) e.widget;
            // The gray system color is fetched on the first paint and cached; system colors belong
            // to the display, so nothing here disposes it.
            if (borderColor == null) {
                borderColor = e.display.getSystemColor(SWT.COLOR_GRAY);
            }
            e.gc.setForeground(borderColor);
            e.gc.drawRectangle(0, 0, comp.getSize().x - 1, comp.getSize().y - 1);
        }
    }

    public void open(Shell parentShell, ImageLoader loader) {
        Shell shell = new Shell(parentShell, SWT.NO_TRIM);
        shell.setText("Welcome to CodeMix");
        shell.addPaintListener(new BorderPainter());
        FillLayout layout = new FillLayout();
        layout.marginHeight = 1;
        layout.marginWidth = 1;
        shell.setLayout(layout);
        // The callback disposes this shell, which lets the animation close the dialog.
        AnimatedImage gif = new AnimatedImage(shell, loader, () -> shell.dispose());
        TraverseListener listener = new TraverseListener() {
            @Override
            public void keyTraversed(TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    shell.dispose();
                }
            }
        };
        // The listener is added to both the shell and the image, so Escape closes the dialog
        // whichever of them has focus.
        shell.addTraverseListener(listener);
        gif.addTraverseListener(listener);

        Rectangle b = parentShell.getBounds();
        // The first frame's size sets the shell size, so the loader must hold at least one frame.
        // For a 1000x800 parent and a 400x300 GIF, x moves by (1000-400)/2 = 300 and y by
        // ((800-300)/2)*0.6 = 150, which places the dialog above the vertical centre; the division
        // is done in integers before the scaling.
        b.x += (b.width - loader.data[0].width) / 2;
        b.y += (int) (((b.height - loader.data[0].height) / 2) * 0.6);
        b.width = loader.data[0].width;
        b.height = loader.data[0].height;
        shell.setBounds(b);

        shell.open();

        // Starts the animation only after the shell is open and sized.
        gif.start();
    }
}
