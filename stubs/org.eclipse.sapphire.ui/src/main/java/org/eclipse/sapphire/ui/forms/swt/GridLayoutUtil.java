/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui.forms.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;

/** Short forms for grid layouts and their data. */
public final class GridLayoutUtil {
    private GridLayoutUtil() {
    }

    public static GridLayout glayout(int columns, int marginWidth, int marginHeight) {
        GridLayout l = new GridLayout(columns, false);
        l.marginWidth = marginWidth;
        l.marginHeight = marginHeight;
        return l;
    }

    public static GridData gd() { return new GridData(); }

    public static GridData gdhfill() { return new GridData(SWT.FILL, SWT.DEFAULT, true, false); }

    public static GridData gdhspan(GridData gd, int span) {
        gd.horizontalSpan = span;
        return gd;
    }

    public static GridData gdhindent(GridData gd, int indent) {
        gd.horizontalIndent = indent;
        return gd;
    }

    public static GridData gdvalign(GridData gd, int align) {
        gd.verticalAlignment = align;
        return gd;
    }
}
