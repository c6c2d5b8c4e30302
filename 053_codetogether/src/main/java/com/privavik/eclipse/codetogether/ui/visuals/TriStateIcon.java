/*
 * Shows one of three IconStyle images, for on, off and disabled, as a square that flips its
 * selection on mouse down or the space key while both clickable and enabled, then notifies the
 * selection listeners. Enabled state lives in its own field, which the input handlers and painting
 * read. Painting may lay a rounded gray backdrop, brighter while hovered, then centers the style's
 * image and draws an optional indicator dot at the bottom right. The three styles are disposed
 * together with the widget.
 */
package com.privavik.eclipse.codetogether.ui.visuals;

import com.privavik.eclipse.codetogether.webicons.IconColor;
import com.privavik.eclipse.codetogether.webicons.IconColorSet;
import com.privavik.eclipse.codetogether.webicons.IconType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class TriStateIcon extends PaintedCanvas {
	
	/**
	 * Space toggles only when clickable and enabled; the key event itself goes to the listeners.
	 */
	public class KeyListener implements Listener {

		public void handleEvent(Event event) {
			switch (event.type) {
			case SWT.KeyDown:
				if (event.keyCode == SWT.SPACE && TriStateIcon.this.clickable && TriStateIcon.this.enabled) {
					selected = !selected;
					redraw();
					fireSelectionListener(event);
				}
				break;
			}
		}
	}

	private static boolean useAdvanced = true;
	
    protected Color lightGray;
    protected Color darkGray;
    protected Color gray;
	private boolean selected = false;
	private int fullSize = 12;
	private List<SelectionListener> listeners = new ArrayList<SelectionListener>();
	private String text;

	private IconStyle on;
	private IconStyle off;
	private IconStyle disabled;
	protected boolean hovering;
	protected boolean clickable = true;
	protected boolean enabled = true;

	public TriStateIcon(Composite parent, IconStyle on, IconStyle off, IconStyle disabled ) {
		super(parent, SWT.DOUBLE_BUFFERED);
		
		// Preferred size is the largest style size plus 6, so sizes 16, 16 and 14 give 22; all
		// three styles must be non-null, since their sizes are read here.
		this.fullSize = Math.max(on.getSize(), Math.max(off.getSize(), disabled.getSize() ) ) + 6;
		this.on = on;
		this.off = off;
		this.disabled = disabled;

        darkGray = ThemeColors.instance().darkGray();
        gray = ThemeColors.instance().gray();
        lightGray = ThemeColors.instance().lightGray();
        
		addMouseListener( new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
			    if ( TriStateIcon.this.clickable && TriStateIcon.this.enabled) {
	                selected = !selected;
	                redraw();
	
	                Event event = new Event();
	                event.display = getDisplay();
	                event.widget = TriStateIcon.this;
	                fireSelectionListener(event);
			    }
            }
		});
		addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                if ( TriStateIcon.this.clickable && TriStateIcon.this.enabled && !hovering ) {
                    hovering = true;
                    redraw();
                }
            }
            
            public void mouseExit(MouseEvent e) {
                if ( hovering ) {
                    hovering = false;
                    redraw();
                }
            }
        });

		addListener(SWT.KeyDown, new KeyListener());
	}
	
	@Override
    public void dispose() {
        super.dispose();
        // The widget treats the three styles as its own and disposes them here.
        on.dispose();
        off.dispose();
        disabled.dispose();
    }

	@Override
	public void setEnabled(boolean enabled) {
	    // The state is kept in this field, which the handlers and doOnPaint read. A redraw is
	    // requested so it shows at once.
	    this.enabled = enabled;
	    redraw();
	}
	
	@Override
	public boolean isEnabled() {
	    return enabled;
	}
	
	public boolean getSelection() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		redraw();
	}


	public void setFullSize(int fullSize) {
		this.fullSize = fullSize;
	}

	public int getFullSize() {
		return fullSize;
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
		
        // Disabled wins over selection: a disabled icon shows the disabled style whether or not it
        // is selected.
        IconStyle style = !enabled ? disabled : selected ? on : off;
		
		// Hover also requires enabled, so disabling the icon while the pointer is over it drops
		// the highlight even though hovering stays true.
		boolean lHover = this.enabled && this.hovering;
		if ( style.isFillBackground() || lHover ) {
	        e.gc.setAlpha( 255 );
		    e.gc.setBackground(gray);
	        e.gc.setForeground(darkGray);
	        // Hovering raises the two fill alphas from 30 and 80 to 50 and 130 and adds an
	        // outline; the corner radius is fixed at 4.
	        e.gc.setAlpha(lHover ? 50 : 30);
	        e.gc.fillRoundRectangle(canvasBounds.x + 0, canvasBounds.y + 0, canvasBounds.width-1, canvasBounds.height-1, 4, 4);
	        e.gc.setAlpha(lHover ? 130 : 80);
	        e.gc.fillRoundRectangle(canvasBounds.x + 1, canvasBounds.y + 1, canvasBounds.width-3, canvasBounds.height-3, 4, 4);
            if ( lHover ) {
                e.gc.setLineWidth(1);
                e.gc.setAlpha(130);
                e.gc.drawRoundRectangle(canvasBounds.x + 0, canvasBounds.y + 0, canvasBounds.width-1, canvasBounds.height-1, 4, 4);
            }
		}

		e.gc.setAlpha( 255 );
		Image image = style.getImage();
		Rectangle size = image.getBounds() ;

		// The image is centered and then nudged by the style's shift; for example, width 22 with a
		// 16-pixel image gives x + 3 + shift.x.
		int offX = (canvasBounds.x) + (canvasBounds.width - size.width)/2 + style.getShift().x;
		int offY = (canvasBounds.y) + (canvasBounds.height - size.height)/2 + style.getShift().y;
		e.gc.drawImage(image, offX, offY );

		IconColor indicator = style.getIndicatorColor(); 
		if ( indicator != null ) {
            Color color = IconColorSet.PRIMARY_COLOR_SET.asPrimarySWT(indicator, IconType.STANDALONE );
		    int indicatorSize = style.getIndicatorSize();
		    // The dot sits 2 pixels in from the bottom-right corner: width 22 and size 6 give x +
		    // 13, so the oval spans 13 to 19 while the last pixel column is 21.
		    int x = canvasBounds.x + canvasBounds.width - 1 - indicatorSize - 2;
		    int y = canvasBounds.y + canvasBounds.height - 1 - indicatorSize - 2;
            e.gc.setBackground(color);
		    e.gc.fillOval(x, y, indicatorSize, indicatorSize);
		    e.gc.setAlpha(40);
		    e.gc.setForeground(lightGray);
		    e.gc.drawOval(x, y, indicatorSize, indicatorSize);
		    // The color fetched for this paint is disposed once both ovals are drawn, so a new one
		    // is obtained on every paint.
		    color.dispose();
		}
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return computeSize(wHint, hHint);
	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		// Hints are ignored and the result is always a square of fullSize, which setFullSize
		// changes without a redraw.
		return new Point(fullSize, fullSize);
	}


	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Each listener gets its own SelectionEvent from the same Event, in order of registration; a
	 * listener added twice runs twice.
	 */
	protected void fireSelectionListener(Event e) {
		for ( SelectionListener next : listeners ) {
			next.widgetSelected(new SelectionEvent(e));
		}
	}


	public void setClickable(boolean clickable) {
	    // This affects only input handling: painting does not read the flag, so a hover highlight
	    // already shown stays until the pointer leaves.
	    this.clickable = clickable;
	}
	
	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

}
