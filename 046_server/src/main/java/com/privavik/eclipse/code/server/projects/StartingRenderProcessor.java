/*
 * Answers a render request with a small "Starting..." HTML page whose background and text colors
 * follow the IDE theme. The colors are read on the SWT UI thread and substituted into the COLORCSS
 * placeholder of a fixed template.
 */
package com.privavik.eclipse.code.server.projects;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class StartingRenderProcessor implements IRenderResourcesProcessor {
    
    
    /**
     * COLORCSS is replaced by two CSS declarations inside the body rule.
     */
    private final static String STARTING_HTML_SOURCE = "<html><head><style>body{COLORCSS; font-family: 'Courier New', Courier, monospace; font-weight: 600; font-size: 120%;}</style></head><body>Starting...</body></html>";
    
    @Override
    public void renderResource(String query, HttpServletRequest request, HttpServletResponse response) throws IOException {
            response.setContentType("text/html");
            response.setStatus(HttpServletResponse.SC_OK);

            // The page is written without reading the query or the request.
            response.getWriter().print(addStyle(STARTING_HTML_SOURCE));
            
            return;
    }
    
    private String addStyle(String html) {
        StringBuffer colors = new StringBuffer();
        // syncExec runs the block on the UI thread and blocks until it finishes, so the buffer is
        // complete when read below.
        Display.getDefault().syncExec(()->{
            colors.append("background-color: ");

            // A dark style that is not the true dark theme uses the widget light shadow color as
            // background.
            if (PlatformUIUtil.isEclipseOrDevStyleDark()) {
                if (PlatformUIUtil.isEclipseDarkTheme()) {
                    // true dark
                    colors.append("#111111");
                } else {
                    encodeColor(colors, Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
                }
            } else {
                encodeColor(colors, Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
            }
            
            colors.append("; color: ");
            
            // Text color depends only on the dark theme check, not on the dev style check used for
            // the background.
            if (PlatformUIUtil.isEclipseDarkTheme()) {
                colors.append("#eeeeee");
            } else {
                encodeColor(colors, Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
            }
        });
        
        return html.replace("COLORCSS", colors.toString());
    }
    
    /**
     * Writes a color as "#rrggbb" with two lowercase hex digits per channel; for red 200, 200>>4
     * is 12 and 200&0xf is 8, giving "c8".
     */
    private void encodeColor(StringBuffer buf, Color color) {
        buf.append('#');
        buf.append(Character.forDigit((color.getRed() >> 4 )&0xf, 16));
        buf.append(Character.forDigit((color.getRed() & 0xf), 16));
        buf.append(Character.forDigit((color.getGreen() >> 4) &0xf, 16));
        buf.append(Character.forDigit((color.getGreen() & 0xf), 16));
        buf.append(Character.forDigit((color.getBlue() >> 4) &0xf , 16));
        buf.append(Character.forDigit((color.getBlue() & 0xf), 16));
    }
}
