/*
 * Builds a two-column composite with an image label and an unstyled hyperlink, and notifies the
 * registered listeners when either one is clicked. The hyperlink reports clicks through its
 * activation event. The image label reports a click through a press-then-release pair that an
 * inner mouse listener tracks. Each instance creates its own hand cursor, shows it over the image
 * label, and disposes it together with the composite. Callers place the widget through getControl
 * and subscribe through addListener.
 */
package com.privavik.eclipse.code.ui.welcome.view;

import com.privavik.eclipse.code.ui.editor.actions.UnstyledHyperlink;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class ClickableInfoControl {
    /**
     * Sample text measured in the normal font to choose the link's width hint.
     */
    private static final String TEXT_SAMPLER = "alnmw10M";
    
    private Composite content;
    /**
     * A HashSet, so a listener added twice is notified only once, and the notification order is
     * not defined.
     */
    Set<IClickableControlListener> listeners = new HashSet<>();

    private CursorTracker cursorTracker = new CursorTracker();
    private MouseListener mouseListneer = new TechMouseListener();
    
    private Cursor handCursor;

    public ClickableInfoControl( Composite parent, Image image, String text, Color background) {
        // The cursor is owned by this instance and is disposed by the composite's dispose
        // listener, so it lives exactly as long as the widget.
        handCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
        createControl(parent, image, text, background);
    }

    private void createControl(Composite parent, Image image, String text, Color background) {
        content = UIHelper.getInstance().createComposite(parent, SWT.NONE, background);
        content.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                handCursor.dispose();
            }
        });
        GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).spacing(5, 3).applyTo(content);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(content);
        
        Label imageLabel = new Label(content, SWT.NONE);
        imageLabel.setImage(image);
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(imageLabel);
        imageLabel.setData("skip.css.background", "true");
        imageLabel.setBackground(background);
        imageLabel.addMouseListener(mouseListneer);
        // Only the image label gets the hand cursor and the press/release listener; the hyperlink
        // handles its own clicks through linkActivated.
        imageLabel.addMouseTrackListener(cursorTracker);
        
        Hyperlink link = new UnstyledHyperlink(content, SWT.WRAP | SWT.NO_FOCUS);
        link.setText(text);
        // SWT.WRAP together with this width hint makes long text wrap at 60 or 70 pixels instead
        // of widening the column; -1 leaves the height at its default.
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(calculateTextWidth(content), -1).applyTo(link);
        link.setForeground(
                Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
        link.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                fireEvent();
            }
        });
    }

    // wider fonts get a wider text hint
    private int calculateTextWidth( Composite composite) {
        // Example: if the sample measures 85 pixels the hint is 70, and if it measures 80 or less
        // the hint is 60; the GC is disposed as soon as the measurement is taken.
        GC gc = new GC(composite);
        gc.setFont(UIHelper.getInstance().getNormalFont());
        int width = gc.textExtent(TEXT_SAMPLER).x;
        gc.dispose();
        if (width > 80) {
            return 70;
        }
        
        return 60;

    }

    public void addListener(IClickableControlListener listener) {
        listeners.add(listener);
    }

    /**
     * Shared by both click paths: the hyperlink's activation and a completed press and release on
     * the image label.
     */
    private void fireEvent() {
        for (IClickableControlListener listener : listeners) {
            listener.controlClicked();
        }
    }
    
    private final class CursorTracker implements MouseTrackListener {
        @Override
        public void mouseHover(MouseEvent event) {
            
        }

        /**
         * Passing null restores the control's default cursor when the pointer leaves.
         */
        @Override
        public void mouseExit(MouseEvent event) {
            ((Control) event.widget).setCursor(null);
        }

        @Override
        public void mouseEnter(MouseEvent event) {
            ((Control) event.widget).setCursor(handCursor);
        }
    }
    
    /**
     * Fires only when a button release follows a press, with any button; a release that arrives
     * with no recorded press does nothing.
     */
    private final class TechMouseListener implements MouseListener {
        private boolean clicking;

        @Override
        public void mouseUp(MouseEvent event) {
            if (clicking) {
                fireEvent();
            }
            // Cleared after each release, so the next click needs a new press.
            clicking = false;
        }
        
        @Override
        public void mouseDown(MouseEvent event) {
            clicking = true;
        }

        @Override
        public void mouseDoubleClick(MouseEvent event) {
            
        }
    }

    public Composite getControl() {
        return content;
    }

    /**
     * Callback invoked with no arguments for each click on the image or the link.
     */
    public interface IClickableControlListener {
        void controlClicked();
    }
}
