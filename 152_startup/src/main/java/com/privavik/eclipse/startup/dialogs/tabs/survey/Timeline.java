/*
 * Draws a horizontal dashed line with end caps and, for each TimelinePoint, a tick, a radio-style
 * icon and a label, and lets the user pick one point by clicking. paintControl stores each point's
 * hit rectangle in pointRegions, which MouseHandler reads on move to track the hovered point. A
 * press records the point under the pointer, and a release over that same point makes it the
 * selection and notifies every registered SelectionListener. Hit rectangles exist only after a
 * paint, because pointRegions entries are filled during painting.
 */
package com.privavik.eclipse.startup.dialogs.tabs.survey;

import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.webicons.DynamicIconColorSet;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.IconColorSet;
import com.privavik.eclipse.webicons.IconImageDescriptor;
import com.privavik.eclipse.webicons.StandardIconDefinition;
import com.privavik.eclipse.webicons.WebIcon;
import com.privavik.eclipse.webicons.XY;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.json.simple.JSONObject;

public class Timeline extends Canvas implements PaintListener {

	private TimelinePoint[] points;
	private Rectangle[] pointRegions;
	private TimelinePoint selected;
	/**
	 * Point currently under the pointer, or null.
	 */
	private TimelinePoint mouseIn;
	/**
	 * Point pressed but not yet released; paintControl shows it as checked while the pointer stays
	 * over it.
	 */
	private TimelinePoint mouseSelecting;
	
	private Color lineColor;
	private Color textColor;
	private Color tickColor;
	
	private Image selectedIcon;
	private Image unselectedIcon;
	private IconColorSet colors;
	private final int imageSize;
	private Set<SelectionListener> selectionListeners;
	
	private class MouseHandler implements MouseMoveListener, MouseListener {

		 Cursor handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		
		public void mouseDoubleClick(MouseEvent e) {
		}
		
		public void mouseDown(MouseEvent e) {
			if (points == null || mouseIn == null) {
				return;
			}
			
			// A press only arms the selection; the change happens on release.
			mouseSelecting = mouseIn;
			redraw();
		}
		
		public void mouseUp(MouseEvent e) {
			if (points == null || mouseSelecting == null) {
				return;
			}
			
			// Selection happens only when the release is over the pressed point, e.g. press on
			// Learning, drag to Prototyping and release: selected stays unchanged.
			if (mouseIn == mouseSelecting) {
				selected = mouseSelecting;
				mouseSelecting = null;
				redraw();
				
				if (selectionListeners != null) {
					for (SelectionListener listener : selectionListeners) {
						// The event carries only the widget; listeners read the chosen point
						// through getSelection().
						Event ev = new Event();
						ev.widget = e.widget;
						listener.widgetSelected(new SelectionEvent(ev));
					}
				}
			}
		}
		public void mouseMove(MouseEvent e) {
			if (pointRegions == null) {
				return;
			}
			
			// The first region that contains the pointer wins.
			int hoverIndex = -1;
			for (int i = 0; i < pointRegions.length; i++) {
				if (pointRegions[i].contains(e.x, e.y)) {
					hoverIndex = i;
					break;
				}
			}
			
			if (hoverIndex == -1) {
				if (mouseIn != null) {
					mouseIn = null;
					setCursor(null);
					// A repaint is needed only while a press is in progress, because hover changes
					// the drawn icon only in that state.
					if (mouseSelecting != null) {
						redraw();
					}
				}
				return;
			} else {
				TimelinePoint hovering = points[hoverIndex];
				if (hovering != mouseIn) {
					mouseIn = hovering;
					setCursor(handCursor);
					if (mouseSelecting != null) {
						redraw();
					}
					return;
				}
			}
			
		}
	}
	
	public Timeline(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED);
		addPaintListener(this);

		addMouseMoveListener(new MouseHandler());
		addMouseListener(new MouseHandler());
		colors = ((DynamicIconColorSet) IconColorSet.PRIMARY_COLOR_SET).dark();
		// Used for the icon size, the hit-box height and the label offsets.
		imageSize = 16;
		
		this.lineColor = ColorProvider.getInstance().getColor("BLUE");
		this.tickColor = ColorProvider.getInstance().getColor("GRAY_FG");
		this.textColor = ColorProvider.getInstance().getColor("WHITE_FG");
		
		selectedIcon = createIcon("ionicons:android-checkmark-circle");
		unselectedIcon = createIcon("ionicons:android-radio-button-off");
	}
	
	/**
	 * Builds a white icon from a web-icon id in the dark colour set at imageSize pixels square. It
	 * reads colors and imageSize, so the constructor assigns both before calling it.
	 */
	public Image createIcon(String iconID) {
		StandardIconDefinition def = new StandardIconDefinition(new JSONObject());
		def.getIcon().setIcon(WebIcon.lookupByID(iconID, false));
		def.getIcon().setColor(IconColor.white);
		def.setColorSet(colors);
		def.setSize(new XY(imageSize, imageSize));
		return new IconImageDescriptor(def).createImage();
	}
	
	/** offsets are percentages. Set == null when no points */
	public void setPoints(TimelinePoint[] points) {
		this.points = points;
		// The new regions array is empty until the next paint fills it.
		this.pointRegions = points == null ? null : new Rectangle[points.length];
		redraw();
	}
	
	public TimelinePoint getSelection() {
		return selected;
	}

	
	@Override
	public void paintControl(PaintEvent e) {
		GC gc = e.gc;
		gc.setAntialias(SWT.ON);
		gc.setTextAntialias(SWT.ON);
		
		Rectangle area = getClientArea();
		gc.setBackground(getBackground());
		gc.fillRectangle(area);
		
		gc.setFont(getFont());
		int verticalCenter = area.y + area.height / 2;
		// Half the height of the end caps, and the full length of each tick.
		int ascent = 10;
		// Half the text height, used to centre each label on its icon.
		int textOffset = (gc.textExtent("Az").y - 1) / 2;

		gc.setForeground(lineColor);
		gc.setLineWidth(2);
		gc.setLineStyle(SWT.LINE_DASH);
		gc.drawLine(area.x + 1, verticalCenter, area.x + area.width - 1, verticalCenter);
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.drawLine(area.x + 1, verticalCenter - ascent, area.x + 1, verticalCenter + ascent);
		gc.drawLine(area.x + area.width - 1, verticalCenter - ascent, area.x + area.width - 1, verticalCenter + ascent);
		
		if (points == null) {
			return;
		}
		
		for (int i = 0; i < points.length; i++) {
			TimelinePoint point = points[i];

			// Multiplies before dividing to keep integer precision, e.g. x 0, width 500, offset 28
			// gives 140.
			int xOffset = area.x + area.width * point.getOffset() / 100;

			int yOffset = verticalCenter;
			if (point.getPosition() == TimelinePoint.PointPosition.TOP) {
				yOffset -= ascent; 
			}
			gc.setForeground(tickColor);
			gc.drawLine(xOffset, yOffset, xOffset, yOffset + ascent);
			
			// icon and label position
			yOffset += point.getPosition() == TimelinePoint.PointPosition.TOP ? 0 - imageSize: ascent;
			
			boolean isSelected = (selected == point) || (mouseIn == mouseSelecting && mouseSelecting == point);
			Image image = isSelected ? selectedIcon: unselectedIcon;
			gc.drawImage(image, xOffset - imageSize / 2, yOffset);

			gc.setForeground(textColor);
			gc.drawText(point.getLabel(), xOffset + imageSize, yOffset + imageSize/2 - textOffset - 1, true);
			
			// The hit box spans from the icon's left edge (x - 8) to the end of the label, which
			// starts at x + 16, so the width is 24 plus the text width.
			pointRegions[i] = new Rectangle(xOffset - imageSize / 2, yOffset, imageSize + imageSize/2 + gc.textExtent(point.getLabel()).x, imageSize);
		}
	}

	/**
	 * A HashSet registers a listener added twice only once and notifies in no fixed order.
	 */
	public void addSelectionListener(SelectionListener listener) {
		if (selectionListeners == null) {
			selectionListeners = new HashSet<>();
		}
		
		selectionListeners.add(listener);
	}
	
	public void removeSelectionListener(SelectionListener listener) {
		if (selectionListeners == null) {
			return;
		}
		
		selectionListeners.remove(listener);
	}
}
