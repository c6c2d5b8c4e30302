/*
 * Applies preference changes to an open Struts modeler editor by updating the shared drawing
 * settings held as static fields in StrutsConstants and then asking the editor's config diagram,
 * or the editor itself for the grid color, to redraw. propertyChange picks a branch by the exact
 * property name, and names it does not know are ignored. The getFontData and getColor helpers read
 * the new value from the event and fall back to the preference store when that value has another
 * type. The static fontEvent field is shared by every instance, so all open editors coordinate
 * font creation through it.
 */
package com.privavik.eclipse.struts.editor.modeler.model;

import com.privavik.eclipse.struts.editor.modeler.core.StrutsConstants;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

/**
 * Listen for change events on the preference pages.  Changes in the preferences 
 * may affect attributes of the Modeler.
 */
public class ModelerPreferenceChangeListener implements IPropertyChangeListener
{
    /**
     * Each branch gets the diagram or viewer from this editor at the time of the call.
     */
    StrutsEditor editor;
    /**
     * Read only by the two helpers, and only when the event's new value cannot be cast to the
     * expected type.
     */
    IPreferenceStore store;
    /** The last font event, whose font is already made. */
    private static PropertyChangeEvent fontEvent;

    /**
     * Only stores the two references; this constructor does not register the listener with the
     * store.
     */
    public ModelerPreferenceChangeListener(StrutsEditor editor, IPreferenceStore store)
    {
        this.editor = editor;
        this.store = store;
    }

    public void propertyChange(PropertyChangeEvent event)
    {
        // The property must not be null, because each branch calls equals on it.
        String property = event.getProperty();

        if (property.equals("Grid Spacing"))
        {
            // The value is cast straight to Integer, and this cast is not guarded. The grid is
            // always square: a spacing of 12 becomes Dimension(12, 12).
            Integer newSpacing = (Integer) event.getNewValue();
            editor.getGraphicalViewer().setProperty(
                "SnapToGrid.GridSpacing",
                new Dimension(newSpacing, newSpacing));
        }

        else if (property.equals("Title Font"))
        {
            // Each font and color branch assigns the new shared value before calling the refresh.
            // The refresh therefore runs after the new value is in place. Each branch creates a
            // new resource with a null device; every open modeler gets the same font event, so the
            // first creates the font, the others reuse it, and the font it replaces is disposed.
            Font oldFont = StrutsConstants.titleFont;
            if (event != fontEvent)
                StrutsConstants.titleFont = new Font(null, getFontData(event, "Title Font"));
            fontEvent = event;
            editor.getConfigDiagram().updateTitleFont();
            // Trace for two open editors: the first listener creates font B and disposes the old
            // font A. For the second listener, oldFont is already B and the event matches
            // fontEvent, so nothing is created or disposed.
            if (oldFont != null && oldFont != StrutsConstants.titleFont) oldFont.dispose();
        }

        else if (property.equals("Detail Font"))
        {
            Font oldFont = StrutsConstants.detailFont;
            if (event != fontEvent)
                StrutsConstants.detailFont = new Font(null, getFontData(event, "Detail Font"));
            fontEvent = event;
            // fontEvent is shared by all three font properties, so a title change followed by a
            // detail change are different events and each one creates its own font.
            editor.getConfigDiagram().updateDetailFont();
            if (oldFont != null && oldFont != StrutsConstants.detailFont) oldFont.dispose();
        }

        else if (property.equals("Connection Font"))
        {
            Font oldFont = StrutsConstants.connectionFont;
            if (event != fontEvent)
                StrutsConstants.connectionFont = new Font(null, getFontData(event, "Connection Font"));
            fontEvent = event;
            editor.getConfigDiagram().updateConnectionFont();
            if (oldFont != null && oldFont != StrutsConstants.connectionFont) oldFont.dispose();
        }
        else if (property.equals("Action Title Color"))
        {
            // The number passed to updateNodeColors is the node-type code StrutsActivity uses (4
            // action, 5 action forward, 6 global forward, 3 xml, 2 jsp, 1 html, 0 other page). The
            // title and detail colors of one kind therefore refresh the same group.
            StrutsConstants.ACTION_LABEL_COLOR = new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(4);

        }

        else if (property.equals("Action Detail Color"))
        {
            StrutsConstants.ACTION_DETAIL_COLOR = new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(4);

        }

        else if (property.equals("Action Forward Title Color"))
        {
            StrutsConstants.ACTION_FORWARD_LABEL_COLOR = new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(5);

        }
        else if (property.equals("Action Forward Detail Color"))
        {
            StrutsConstants.ACTION_FORWARD_DETAIL_COLOR = new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(5);

        }
        else if (property.equals("Global Title Color"))
        {
            StrutsConstants.GLOBAL_LABEL_COLOR = new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(6);

        }

        else if (property.equals("Global Detail Color"))
        {
            StrutsConstants.GLOBAL_DETAIL_COLOR = new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(6);

        }

        else if (property.equals("XML Title Color"))
        {
            StrutsConstants.XML_LABEL_COLOR = new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(3);

        }

        else if (property.equals("XML Detail Color"))
        {
            StrutsConstants.XML_DETAIL_COLOR = new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(3);

        }

        else if (property.equals("JSP Title Color"))
        {
            StrutsConstants.JSP_LABEL_COLOR = new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(2);

        }
        else if (property.equals("JSP Detail Color"))
        {
            StrutsConstants.JSP_DETAIL_COLOR = new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(2);

        }

        else if (property.equals("HTML Title Color"))
        {
            StrutsConstants.HTML_LABEL_COLOR = new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(1);

        }

        else if (property.equals("HTML Detail Color"))
        {
            StrutsConstants.HTML_DETAIL_COLOR = new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(1);

        }

        else if (property.equals("Other Title Color"))
        {
            StrutsConstants.PAGE_LABEL_COLOR = new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(0);

        }

        else if (property.equals("Other Detail Color"))
        {
            StrutsConstants.PAGE_DETAIL_COLOR = new Color(null, getColor(event, property));
            editor.getConfigDiagram().updateNodeColors(0);

        }
        else if (property.equals("Connection Color"))
        {
            StrutsConstants.CONNECTION_COLOR = new Color(null, getColor(event, property));
            // Connection settings refresh the diagram's connections instead of a node group.
            editor.getConfigDiagram().updateConnectionColors();
        }

        else if (property.equals("Connection Width"))
        {
            // The width arrives as a String, so "3" becomes 3. Text that is not a number throws
            // NumberFormatException, which this method does not catch.
            StrutsConstants.CONNECTION_WIDTH = Integer.parseInt((String) event.getNewValue());
            editor.getConfigDiagram().updateConnectionWidth();
        }

        else if (property.equals("Grid Color"))
        {
            StrutsConstants.GRID_COLOR = new Color(null, getColor(event, property));
            // Only this branch refreshes through the editor instead of the config diagram.
            editor.updateGridColor();
        }
    }

    /**
     * Returns the first entry of the event's FontData array, and any further entries are ignored.
     */
    private FontData getFontData(PropertyChangeEvent event, String property)
    {
        FontData fontData = null;

        try
        {
            // Any new value that is not a FontData array fails this cast, and the store is then
            // read under the same property name.
            fontData = ((FontData[])event.getNewValue())[0];
        }
        catch (ClassCastException e)
        {
            // Fall back to the value held in the preference store
            fontData = PreferenceConverter.getFontData(store, property);
        }

        return fontData;
    }

    /**
     * Returns the event's RGB directly when it has one. A null new value casts without error and
     * is returned as null, with no fallback to the store.
     */
    private RGB getColor(PropertyChangeEvent event, String property)
    {
        RGB tRGB = null;

        try
        {
            // Any object that is not an RGB goes to the catch below, which reads the color from
            // the store.
            tRGB = (RGB)event.getNewValue();
        }
        catch (ClassCastException e)
        {
            // Fall back to the value held in the preference store
            tRGB = PreferenceConverter.getColor(store, property);
        }

        return tRGB;
    }
}
