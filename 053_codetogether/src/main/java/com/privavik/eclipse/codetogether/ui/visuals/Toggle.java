/*
 * Draws an on/off switch as a rounded track with a round knob, which sits at the left when off and
 * at the right when on. A mouse down or the space key flips the state, redraws and then notifies
 * the selection listeners. The track takes the green or orange fill only while the switch is
 * selected and enabled. Preferred size comes from toggleSize and margin, but painting scales to
 * whatever bounds the canvas gets.
 */
package com.privavik.eclipse.codetogether.ui.visuals;

import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.webicons.IconColor;
import com.privavik.eclipse.codetogether.webicons.IconColorSet;
import com.privavik.eclipse.codetogether.webicons.IconType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class Toggle extends PaintedCanvas {

    public enum ActiveColor {
        green, 
        orange
    }
    
	/**
	 * Flips the state on a space key press and passes the key event itself to the selection
	 * listeners; other keys and event types are ignored.
	 */
	public class KeyListener implements Listener {

		public void handleEvent(Event event) {
			switch (event.type) {
			case SWT.KeyDown:
				if (event.keyCode == SWT.SPACE) {
					selected = !selected;
					redraw();
					fireSelectionListener(event);
				}
				break;
			}

		}

	}

	/**
	 * Static, so shared by every Toggle: once setAdvanced throws on one paint, no instance tries
	 * advanced graphics again.
	 */
	private static boolean useAdvanced = true;

	
	private Color black;
	private Color white;
	private Color green;
	private Color orange;
    private Color lightGray;
    private Color darkGray;
    private Color gray;
	private int margin = 3;
	private boolean selected = false;
	private int toggleSize = 12;
	private List<SelectionListener> listeners = new ArrayList<SelectionListener>();
	private String text;
	private ActiveColor activeColor = ActiveColor.green;

	public Toggle(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED);

        darkGray = ThemeColors.instance().darkGray();
        gray = ThemeColors.instance().gray();
        lightGray = ThemeColors.instance().lightGray();
        

        // In a dark Eclipse theme without the dev style the two fields are swapped, so white holds
        // the dark system color used for the off track and the disabled knob.
        if ( !PlatformUIUtil.isDevStyleInUse() && PlatformUIUtil.isEclipseDarkTheme() ) {
            black = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE) ;
            white = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK) ;
        } else {
            black = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK) ;
            white = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE) ;
        }
        
        // These two colors are disposed in dispose(), unlike the system and theme colors, which
        // this widget does not release.
        green = IconColorSet.getDefaultColorSet().asPrimarySWT(IconColor.green, IconType.STANDALONE);
        orange = IconColorSet.getDefaultColorSet().asPrimarySWT(IconColor.orange, IconType.STANDALONE);
        
		addMouseListener(new MouseListener() {

			public void mouseUp(MouseEvent e) {
			}

			// A fresh Event carrying only display and widget is built for the listeners, since the
			// mouse event is not an SWT Event.
			public void mouseDown(MouseEvent e) {
				selected = !selected;
				redraw();

				Event event = new Event();
				event.display = getDisplay();
				event.widget = Toggle.this;
				fireSelectionListener(event);
			}

			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		addListener(SWT.KeyDown, new KeyListener());
	}

	@Override
	public void dispose() {
		super.dispose();
		green.dispose();
		orange.dispose();
	}

	public boolean getSelection() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		redraw();
	}

	/**
	 * Set diameter of toggle circle drawn
	 */
	public void setToggleSize(int toggleSize) {
		// Only computeSize reads this value; the painted knob diameter follows the canvas height,
		// and no redraw or layout is requested here.
		this.toggleSize = toggleSize;
	}

	public int getToggleSize() {
		return toggleSize;
	}
	
	public void setActiveColor( ActiveColor activeColor ) {
	    this.activeColor = activeColor ;
	    redraw();
	}

	@Override
	protected void doOnPaint(PaintEvent e, Rectangle canvasBounds) {
		if ( isDisposed() ) { return; }
		
        if (useAdvanced) {
            try {
                e.gc.setAdvanced(true);
            } catch (Exception notavailable) {
                useAdvanced = false;
            }
        }
		
        // Off or disabled, the track uses the theme background; both branches outline in darkGray.
        if (selected && isEnabled()) {
            e.gc.setAlpha( 255 );
            e.gc.setBackground( activeColor == ActiveColor.green ? green : orange );
            e.gc.setForeground(darkGray);
        } else {
            e.gc.setAlpha( 255 );
            e.gc.setBackground(white);
            e.gc.setForeground(isEnabled()?darkGray : darkGray);
        }
        
        // The track is layered as a translucent fill one pixel in, an opaque fill two pixels in,
        // then faint and full-strength outlines; an arc equal to the inset height gives fully
        // round ends.
        e.gc.setAlpha(120);
        e.gc.fillRoundRectangle(canvasBounds.x + 1, canvasBounds.y + 1, canvasBounds.width - 3,
                canvasBounds.height - 3, canvasBounds.height - 3, canvasBounds.height - 3);
        e.gc.setAlpha(255);
        e.gc.fillRoundRectangle(canvasBounds.x + 2, canvasBounds.y + 2, canvasBounds.width - 5,
                canvasBounds.height - 5, canvasBounds.height - 5, canvasBounds.height - 5);
        e.gc.setAlpha(20);
        e.gc.drawRoundRectangle(canvasBounds.x + 3, canvasBounds.y + 3, canvasBounds.width - 7,
                canvasBounds.height - 7, canvasBounds.height - 7, canvasBounds.height - 7);
        e.gc.setAlpha(60);
        e.gc.drawRoundRectangle(canvasBounds.x + 2, canvasBounds.y + 2, canvasBounds.width - 5,
                canvasBounds.height - 5, canvasBounds.height - 5, canvasBounds.height - 5);
        e.gc.setAlpha(255);
        e.gc.drawRoundRectangle(canvasBounds.x + 1, canvasBounds.y + 1, canvasBounds.width - 3,
                canvasBounds.height - 3, canvasBounds.height - 3, canvasBounds.height - 3);

        e.gc.setAlpha( 255 );
		e.gc.setBackground(isEnabled() ? lightGray : white );
		e.gc.setForeground(isEnabled() ? darkGray : gray);
		// Knob diameter is height-1. Example: bounds 27x12 at the origin give an 11-pixel knob at
		// x 0 when off, and at 27-12-1 = 14 when on, spanning 14 to 25.
		int toggleX = canvasBounds.x + (selected ? canvasBounds.width- canvasBounds.height-1 : 0);
		e.gc.fillOval(toggleX, canvasBounds.y, canvasBounds.height-1, canvasBounds.height-1);
		e.gc.drawOval(toggleX, canvasBounds.y, canvasBounds.height-1, canvasBounds.height-1);
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return computeSize(wHint, hHint);
	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		// Hints are ignored. With the defaults margin 3 and toggleSize 12: width = max(12, 15) +
		// 12 = 27, height = max(12, 11) = 12.
		return new Point(Math.max(6 + 2*margin, toggleSize + margin) + toggleSize, Math.max(toggleSize, 5+ 2*margin));
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public int getMargin() {
		return margin;
	}

	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Each listener gets its own SelectionEvent built from the same Event; a listener added twice
	 * is called twice, and remove drops one occurrence.
	 */
	protected void fireSelectionListener(Event e) {
		for ( SelectionListener next : listeners ) {
			next.widgetSelected(new SelectionEvent(e));
		}
	}

	public void setText(String text) {
		// Only stored; nothing in this class paints it.
		this.text = text;
	}

	public String getText() {
		return text;
	}

}
