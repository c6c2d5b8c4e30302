/* Stand-in for the YEdit YAML editor plug-in (org.dadacoalition.yedit), which no registry serves: only the members this suite calls. */
package org.dadacoalition.yedit.editor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/** One SWT colour per RGB value, shared by the scanners of an editor and disposed with it. */
public class ColorManager {

    private final Map<RGB, Color> colors = new HashMap<RGB, Color>();

    public Color getColor(RGB rgb) {
        Color color = colors.get(rgb);
        if (color == null) {
            color = new Color(Display.getCurrent(), rgb);
            colors.put(rgb, color);
        }
        return color;
    }

    public void dispose() {
        for (Color c : colors.values()) c.dispose();
        colors.clear();
    }
}
