/*
 * Renders the icons of all web fonts as a vertically scrolling grid on a canvas, optionally
 * narrowed by a linked text field, highlights the icon under the pointer and tells registered
 * listeners when the mouse is pressed on it. The constructor collects and sorts the icons, and one
 * inner listener handles painting, scrolling, filter edits and mouse tracking. Painting records
 * layout values (scroll offset, column count, icon count) that hover hit-testing reads later, so
 * hover results reflect the most recent paint. The hovered index is shared by painting, mouse-down
 * handling and getSelection.
 */
package com.privavik.eclipse.theming.icon.designer.editor;

import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.IconImageDescriptor;
import com.privavik.eclipse.webicons.JSONIconStyle;
import com.privavik.eclipse.webicons.StandardIconDefinition;
import com.privavik.eclipse.webicons.WebFont;
import com.privavik.eclipse.webicons.WebIcon;
import com.privavik.eclipse.webicons.XY;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.json.simple.JSONObject;

/**
 * Draws all web icons in a scrollable grid.
 */
public class WebIconsBrowser extends Canvas {

    /**
     * Static, so images for non-hovered icons are created once per icon and reused by every
     * browser instance.
     */
    static final Map<WebIcon, Image> imagesCache = new HashMap<WebIcon, Image>();

    /**
     * Ordered by alias, then font name, as built in the constructor.
     */
    List<WebIcon> allIcons;
    /**
     * Null while the filter text is empty, in which case all icons are shown.
     */
    List<WebIcon> filteredIcons;
    String filter;
    int imageSize = 64;
    int padding = 10;
    Text filterControl;
    CoreListener listener;
    List<SelectionListener> listeners = new ArrayList<SelectionListener>();
    /**
     * Index into whichever list is currently shown (filtered or all), or -1 when the pointer is
     * over no icon.
     */
    int hovering = -1;

    /**
     * Constructor
     * 
     * @param parent
     *        The parent control.
     */
    public WebIconsBrowser(Composite parent) {
        // The V_SCROLL style supplies the vertical bar that painting configures and the listener
        // observes.
        super(parent, SWT.V_SCROLL);
        listener = new CoreListener();
        addPaintListener(listener);
        // Keyed by "alias:fontName" so the values come out sorted by alias and then font; two
        // icons with the same alias in the same font collapse to the last one.
        Map<String, WebIcon> icons = new TreeMap<String, WebIcon>();
        for (WebFont next : WebFont.allFonts())
            for (WebIcon icon : next.getIcons())
                icons.put(icon.alias() + ":" + next.getName(), icon);
        allIcons = new ArrayList<WebIcon>(icons.values());
        getVerticalBar().addSelectionListener(listener);
        addMouseMoveListener(listener);
        addMouseTrackListener(listener);
        addMouseListener(listener);
    }

    /**
     * Links the filter control to be used with this browser.
     * 
     * @param filter
     *        The filter control.
     */
    public void linkFilter(Text filter) {
        filter.addModifyListener(listener);
        filterControl = filter;
    }

    /**
     * Helper class to perform required logic.
     */
    private class CoreListener implements PaintListener, ModifyListener,
            SelectionListener, MouseMoveListener, MouseTrackListener,
            MouseListener {

        /**
         * Scroll offset in pixels captured at the last paint; calculateHover adds it to the
         * pointer's y.
         */
        private int shift;
        private int startingIcon;
        private int columns;
        /**
         * Size of the shown list at the last paint; zero or less makes every hover test miss.
         */
        private int total;

        public void paintControl(PaintEvent e) {
            Rectangle size = getBounds();
            ScrollBar verticalBar = getVerticalBar();
            // The scroll bar's width is subtracted so icons are not laid out underneath it.
            int width = size.width;
            if (verticalBar.getSize() != null) {
                width -= verticalBar.getSize().x;
            }

            // Example: width 400, padding 10, size 64 gives (400 - 20) / 74 = 5.13, so 5 columns.
            columns = (int) Math.floor(((float) (width - padding * 2))
                / (imageSize + padding));
            // A control too narrow for one column draws nothing, which also avoids dividing by
            // zero below.
            if (columns == 0)
                return;
            List<WebIcon> icons = filteredIcons != null ? filteredIcons
                : allIcons;
            // Rounds up: 23 icons in 5 columns gives 4, then 5 rows.
            int rows = icons.size() / columns;
            if (rows * columns < icons.size())
                rows++;
            int height = Math.max(0, rows * (imageSize + padding));
            int shift = 0;
            // The bar appears once content is at least as tall as the view; its maximum is the
            // content height and its thumb and page step are the visible height.
            if (height >= size.height) {
                verticalBar.setVisible(true);
                if (verticalBar.getMaximum() != height)
                    verticalBar.setMaximum(height);
                if (verticalBar.getThumb() != size.height) {
                    verticalBar.setThumb(size.height);
                    verticalBar.setPageIncrement(size.height);
                }
                shift = this.shift = verticalBar.getSelection();
                startingIcon = 0;
                // Skips whole rows scrolled out of view. Example: selection 200, step 74 leaves
                // shift 52 and startingIcon at two rows' worth of columns. The strict comparison
                // keeps one full row when the remainder equals the step.
                while (shift > imageSize + padding) {
                    shift -= (imageSize + padding);
                    startingIcon += columns;
                }
            } else {
                verticalBar.setVisible(false);
                shift = this.shift = 0;
                startingIcon = 0;
            }
            // One definition is reused for every icon, with only its style's icon and colour
            // changed per cell.
            StandardIconDefinition iconDefinition = new StandardIconDefinition(
                new JSONObject());
            iconDefinition.setSize(new XY(imageSize, imageSize));
            JSONIconStyle iconStyle = iconDefinition.getIcon();
            int x = padding;
            // The leftover shift moves the first row up so it appears partly scrolled off the top.
            int y = padding - shift;
            int col = 0;
            int index = startingIcon;
            total = icons.size();
            // Stops at the first row starting below the visible area or when icons run out.
            while (y < size.height && index < total) {
                // Cells outside the damaged region are skipped, so partial repaints do less work.
                if (!e.gc.isClipped()
                    || e.gc.getClipping().intersects(x, y, imageSize, imageSize)) {
                    WebIcon icon = icons.get(index);
                    iconStyle.setIcon(icon);
                    Image i;
                    // The hovered icon gets a fresh cyan image that is disposed right after
                    // drawing; others use the cached white image.
                    if (index == hovering) {
                        iconStyle.setColor(IconColor.cyan);
                        i = new IconImageDescriptor(iconDefinition)
                            .createImage();
                    } else {
                        iconStyle.setColor(IconColor.white);
                        i = imagesCache.get(icon);
                        if (i == null) {
                            i = new IconImageDescriptor(iconDefinition)
                                .createImage();
                            imagesCache.put(icon, i);
                        }
                    }
                    e.gc.drawImage(i, x, y);
                    if (index == hovering) {
                        i.dispose();
                    }
                }
                index++;
                col++;
                if (col >= columns) {
                    col = 0;
                    y += (imageSize + padding);
                    x = padding;
                } else {
                    x += imageSize + padding;
                }
            }
        }

        /**
         * Maps pointer coordinates to an icon index using the shift and columns from the last
         * paint. Example: shift 0, x 100, y 30 gives column 1 with columnX 26 and row 0 with rowY
         * 30, both past the padding, so index 1.
         */
        private int calculateHover(int x, int y) {
            if (total <= 0)
                return -1;
            y += shift;
            int row = (int) Math.floor(((float) y) / (imageSize + padding));
            int rowY = y - (imageSize + padding) * row;
            if (rowY > imageSize + padding)
                return -1; // in between
            if (rowY <= padding)
                return -1; // on a padding
            int column = (int) Math.floor(((float) x) / (imageSize + padding));
            if (column >= columns)
                return -1; // past the last column
            int columnX = x - (imageSize + padding) * column;
            if (columnX > imageSize + padding)
                return -1; // in between
            if (columnX <= padding)
                return -1; // on a padding
            int index = row * columns + column;
            if (index < total)
                return index;
            return -1;
        }

        public void modifyText(ModifyEvent e) {
            // The text is trimmed and lowercased and compared by substring against each icon's
            // alias or any of its other aliases.
            String filter = filterControl.getText().trim().toLowerCase();
            if (filter.equals(WebIconsBrowser.this.filter))
                return;
            if (filter.length() != 0) {
                filteredIcons = new ArrayList<WebIcon>(1024);
                for (WebIcon next : allIcons) {
                    if (next.alias() != null && next.alias().contains(filter)) {
                        filteredIcons.add(next);
                        continue;
                    }
                    if (next.otherAliases() != null)
                        for (String candidate : next.otherAliases()) {
                            if (candidate.contains(filter)) {
                                filteredIcons.add(next);
                                break;
                            }
                        }
                }
            } else {
                // Empty text removes the filter so painting falls back to the full list.
                filteredIcons = null;
            }
            redraw();
        }

        public void widgetSelected(SelectionEvent e) {
            // Records the new scroll position and repaints; paint reads the bar's selection again
            // itself.
            shift = getVerticalBar().getSelection();
            redraw();
        }

        public void widgetDefaultSelected(SelectionEvent e) {
        }

        public void mouseDoubleClick(MouseEvent e) {
        }

        /**
         * Without a hovered icon a press is ignored; otherwise every listener receives a selection
         * event naming this browser and can call getSelection to find the icon.
         */
        public void mouseDown(MouseEvent e) {
            if (hovering == -1)
                return;
            Event ee = new Event();
            ee.widget = WebIconsBrowser.this;
            for (SelectionListener next : listeners) {
                next.widgetSelected(new SelectionEvent(ee));
            }
        }

        public void mouseUp(MouseEvent e) {
        }

        public void mouseEnter(MouseEvent e) {
        }

        public void mouseExit(MouseEvent e) {
            // Clearing the hover on exit removes the cyan highlight from the last icon.
            if (hovering >= 0) {
                hovering = -1;
                redraw();
            }
        }

        public void mouseHover(MouseEvent e) {
        }

        public void mouseMove(MouseEvent e) {
            int hoveringOn = calculateHover(e.x, e.y);
            // Repaints only when the hovered index changes, not on every mouse move.
            if (hoveringOn != hovering) {
                hovering = hoveringOn;
                redraw();
            }
        }
    }

    /**
     * Adds selection listener that will fire when user presses the mouse
     * button on an icon.
     * 
     * @param listener
     *        The instance of {@link SelectionListener}.
     */
    public void addSelectionListener(SelectionListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes selection listener.
     * 
     * @param listener
     *        The instance of {@link SelectionListener}.
     */
    public void removeSelectionListener(SelectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Gets the icon currently under the mouse pointer.
     * 
     * @return The instance of {@link WebIcon} or <code>null</code>.
     */
    public WebIcon getSelection() {
        if (hovering == -1)
            return null;
        // The index is interpreted against the filtered list whenever one is active, matching what
        // was painted.
        if (filteredIcons != null)
            return filteredIcons.get(hovering);
        return allIcons.get(hovering);
    }

}
