/*
 * Renders one tutorial technology as an icon, optionally with a hyperlinked title, and notifies
 * registered listeners with the technology's id when the icon is clicked or the title is
 * activated. The mode sets the icon size (60, 28 or 32 px), the number of columns, and whether the
 * title appears as a link or only as a tooltip. Both constructors create a hand cursor and hook
 * dispose() to the parent's disposal, which releases the icon and the cursor; the first
 * constructor also builds the icon from the technology's definition map.
 */
package com.privavik.eclipse.code.ui.welcome.view;

import com.privavik.eclipse.code.ui.editor.actions.UnstyledHyperlink;
import com.privavik.eclipse.code.ui.tutorial.model.Technology;
import com.privavik.eclipse.code.webicons.IconDefinition;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.InvalidIconDefinition;
import com.privavik.eclipse.code.webicons.XY;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class TechnologyControl {
    
    public enum TechnologyMode {NORMAL, HIGHLIGHTED, NO_TEXT}
    private Image icon;
    private Composite container;
    private Technology technology;
    /**
     * The cursor tracker and the mouse listener are attached to the icon label only.
     */
    private CursorTracker cursorTracker = new CursorTracker();
    private MouseListener mouseListneer = new TechMouseListener();
    /**
     * A set, so adding the same listener twice still notifies it once per selection; notification
     * order is not fixed.
     */
    private Set<ITechControlSelectionListener> listeners = new HashSet<>();
    private Cursor handCursor;
    private TechnologyMode mode;

    /**
     * fromJSONMap can throw InvalidIconDefinition, which reaches the caller; the sizes chosen here
     * match the height hints in createControl.
     */
    public TechnologyControl(Composite parent, Technology technology, TechnologyMode mode) throws InvalidIconDefinition {
        this.technology = technology;
        this.mode = mode;
        IconDefinition def = IconDefinition.fromJSONMap(technology.getIconDefMap());
        if (TechnologyMode.HIGHLIGHTED == mode) {
            def.setSize(new XY(60f, 60f));
        } else if (TechnologyMode.NO_TEXT == mode) {
            def.setSize(new XY(28f, 28f));
        } else {
            def.setSize(new XY(32f, 32f));
        }
        
        icon = new IconImageDescriptor(def).createImage();
        handCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
        parent.addDisposeListener(e -> dispose());
        createControl(parent);
    }

    /**
     * The supplied icon is disposed along with the parent by dispose(), so the caller should not
     * use it after the parent is disposed.
     */
    public TechnologyControl(Composite parent, Technology technology, TechnologyMode mode, Image icon) {
        this.technology = technology;
        this.icon = icon;
        this.mode = mode;
        handCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
        parent.addDisposeListener(e -> dispose());
        createControl(parent);
    }
    
    private void createControl(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setData("skip.css.background", "true");
        container.setBackground(parent.getBackground());
        // HIGHLIGHTED puts icon and title side by side in two columns; the other modes stack them
        // in one.
        int numColumns = TechnologyMode.HIGHLIGHTED == mode ? 2 : 1;
        GridLayoutFactory.fillDefaults().numColumns(numColumns).margins(0,0).spacing(5,5).applyTo(container);
        
        Label iconLabel = new Label(container, SWT.NONE);
        iconLabel.setImage(icon);
        int hHint;
        if (TechnologyMode.HIGHLIGHTED == mode) {
            hHint = 60;
        } else if (TechnologyMode.NO_TEXT == mode){
            hHint = 28;
        } else {
            hHint = 32;
        }
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).hint(-1, hHint).applyTo(iconLabel);
        iconLabel.addMouseTrackListener(cursorTracker);
        iconLabel.addMouseListener(mouseListneer);
        iconLabel.setData("skip.css.background", "true");
        iconLabel.setBackground(parent.getBackground());
        
        // NO_TEXT has no title link, so the title is offered as a tooltip on the icon instead.
        if (mode == TechnologyMode.NO_TEXT) {
            iconLabel.setToolTipText(technology.getTitle());
        }

        if (mode != TechnologyMode.NO_TEXT) {
            Hyperlink link = new UnstyledHyperlink(container, SWT.NO_FOCUS);
            link.setText(technology.getTitle());
            if (TechnologyMode.HIGHLIGHTED == mode) {
                link.setFont(UIHelper.getInstance().getHeaderLabelFont());
            }
            link.addHyperlinkListener(new HyperlinkAdapter() {
                @Override
                public void linkActivated(HyperlinkEvent e) {
                    for (ITechControlSelectionListener listener : listeners) {
                        listener.selected(technology.getId());
                    }
                }
            });
            link.setData("skip.css.background", "true");
            link.setBackground(parent.getBackground());
            
            
            // A highlighted title sits left-aligned beside the icon; otherwise it is centered
            // below it.
            int hAlign = TechnologyMode.HIGHLIGHTED == mode ? SWT.BEGINNING : SWT.CENTER;
            GridDataFactory.fillDefaults().align(hAlign, SWT.CENTER).applyTo(link);
        }
    }
    
    public Composite getControl() {
        return container;
    }

    public void addListener(ITechControlSelectionListener listener) {
        listeners.add(listener);
    }
    
    /**
     * Safe to call more than once, because each resource is disposed only if it is not disposed
     * yet.
     */
    public void dispose() {
        if (icon != null && !icon.isDisposed()) {
            icon.dispose();
        }
        if (handCursor != null && !handCursor.isDisposed()) {
            handCursor.dispose();
        }
    }

    /**
     * A selection fires on mouseUp only if a mouseDown came first, and the flag is reset on every
     * mouseUp, so one press gives at most one notification.
     */
    private final class TechMouseListener implements MouseListener {
        private boolean clicking;

        @Override
        public void mouseUp(MouseEvent event) {
            if (clicking) {
                for (ITechControlSelectionListener listener : listeners) {
                    listener.selected(technology.getId());
                }
            }
            this.clicking = false;
        }

        @Override
        public void mouseDown(MouseEvent event) {
            this.clicking = true;
        }

        @Override
        public void mouseDoubleClick(MouseEvent event) {
        }
    }

    /**
     * Shows the hand cursor while the pointer is over the icon label and restores the default
     * cursor when it leaves.
     */
    private final class CursorTracker implements MouseTrackListener {
        @Override
        public void mouseHover(MouseEvent event) {
        }

        @Override
        public void mouseExit(MouseEvent event) {
            ((Control) event.widget).setCursor(null);
        }

        @Override
        public void mouseEnter(MouseEvent event) {
            ((Control) event.widget).setCursor(handCursor);
        }
    }
    
}
