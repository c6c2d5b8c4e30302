/*
 * Static helpers for the theming UI. They read the selected color theme name from preferences,
 * judge whether a theme's background is dark, map a color-mode string to an icon color set and
 * indent a label. They also ask the user to restart the workbench and open a small centered popup
 * while colors are applied. The methods share no state: queryRestart may be called from any thread
 * because it posts its work to the display, while createApplyingShell must run on the UI thread.
 */
package com.privavik.eclipse.theming.ui.util;

import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.IconColorSet;
import com.privavik.eclipse.webicons.WebIcon;
import com.privavik.taldalin.Color;
import com.privavik.taldalin.ColorTheme;
import com.privavik.taldalin.ColorThemeSetting;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;

public class ThemingUtil {
    
    public static String getCurrentColorTheme() {
        return getCurrentColorTheme(false);
    }

    /**
     * Reads the name under the same node and key from the configuration scope when
     * useConfigurationScope is true, otherwise from the instance scope. Only the instance-scope
     * path falls back to the default scope: with no instance value it returns the default-scope
     * value, or the built-in fallback name if that is unset too. The configuration-scope path
     * skips the default scope and returns the built-in name directly.
     */
    public static String getCurrentColorTheme(boolean useConfigurationScope) {
        IEclipsePreferences colorInstancePrefs;
        if (useConfigurationScope) {
            colorInstancePrefs = ConfigurationScope.INSTANCE.getNode("com.github.taldalin");
        } else {
            colorInstancePrefs = InstanceScope.INSTANCE.getNode("com.github.taldalin");
        }

        String targetTheme = colorInstancePrefs.get("colorTheme", null);
        if ((targetTheme == null) && !useConfigurationScope) {
            IEclipsePreferences colorDefaultPrefs = DefaultScope.INSTANCE
                                .getNode("com.github.taldalin");
            targetTheme = colorDefaultPrefs.get("colorTheme", "Darkest Dark");
            return targetTheme;
        }

        return (targetTheme != null) ? targetTheme : "Darkest Dark";
    }
    
    public static boolean isDarkTheme (ColorTheme theme) {
        if (theme == null) {
            return false;
        }
        ColorThemeSetting bg = theme.getEntries().get("background");
        if (bg == null) {
            return false;
        }
        Color color = bg.getColor();
        // Sums the three channels and treats any total below 350 as dark: a background of (40, 40,
        // 40) sums to 120 and is dark, while (200, 200, 200) sums to 600 and is not. A null theme,
        // or one without a background entry, counts as not dark.
        if ((color.getR() + color.getB() + color.getG()) < 350) {
            return true;
        }
        return false;
    }
    
    public static void setIndent(Label label) {
        GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        layoutData.verticalIndent = 8;
        label.setLayoutData(layoutData);
    }

    /**
     * Returns null for any mode other than the three listed; a null colorMode throws
     * NullPointerException from the string switch.
     */
    public static IconColorSet getColorSet (String colorMode) {
        switch (colorMode) {
            case "primary": return IconColorSet.PRIMARY_COLOR_SET;
            case "pastel": return IconColorSet.PASTELS_COLOR_SET;
            case "grayscale": return IconColorSet.GRAYSCALE_COLOR_SET;
        }
        return null;
    }

    
    /**
     * Displays a standard restart confirmation
     */
    public static void queryRestart() {
        queryRestart("Given how DevStyle intercepts certain components of this IDE, it is recommended to restart now.\n\nContinue with restart?");
    }

    public static void queryRestart(final String message) {
        // Posts the prompt to the UI thread asynchronously, so the call returns at once and the
        // dialog appears later. With no active workbench window the shell stays null and the
        // dialog opens without a parent. A restart is requested only after the user confirms, and
        // only if the workbench is not already closing.
        Display.getDefault().asyncExec(new Runnable() {
            
            @Override
            public void run() {
                IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                Shell shell = null;
                if (activeWorkbenchWindow != null) {
                    shell = activeWorkbenchWindow.getShell();
                }
                boolean restart = MessageDialog.openConfirm(shell, "Restart Now?", message);
                if (restart) {
                    if (!PlatformUI.getWorkbench().isClosing()) {
                        PlatformUI.getWorkbench().restart(true);
                    }
                }
            }
        });

    }
    
    /**
     * Needs the UI thread, because Display.getCurrent() is null elsewhere, and an active workbench
     * window to parent the popup. The caller owns the returned open shell and must dispose it;
     * disposing it also frees the icon image and the enlarged font created here.
     */
    public static Shell createApplyingShell() {
        Shell parentShell = Workbench.getInstance().getActiveWorkbenchWindow().getShell();
        Shell shell = new Shell(parentShell, SWT.ON_TOP | SWT.BORDER);
        shell.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
        // The one-pixel margins let the black shell background show around the composite as a thin
        // border.
        shell.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).margins(1, 1).create());

        Composite composite = new Composite(shell, SWT.NONE);
        composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(8, 0).margins(30, 15).create());

        Label label;
        label = new Label(composite, SWT.NONE);
        final Image image = WebIcon.lookupByID("fontawesome:refresh", true).createImage(IconColor.orange, 22);
        label.setImage(image);

        label = new Label(composite, SWT.NONE);
        label.setText("Applying Workbench Colors");
        FontData fd = label.getFont().getFontData()[0];
        // Scales the label's current font height by 1.3 and truncates, so a 10-point font becomes
        // 13 points.
        final Font font = new Font(parentShell.getDisplay(), fd.getName(), (int) (fd.getHeight() * 1.3), SWT.NONE);
        label.setFont(font);

        shell.pack();

        Rectangle shellBounds = shell.getBounds();
        Rectangle parentBounds = parentShell.getBounds();
        // Centers the popup over the parent shell: a 300x60 popup over a 1000x800 parent at (100,
        // 50) lands at (450, 420).
        shell.setLocation(parentBounds.x + (parentBounds.width - shellBounds.width) / 2,
                parentBounds.y + (parentBounds.height - shellBounds.height) / 2);
        shellBounds = shell.getBounds();
        shell.addDisposeListener(new DisposeListener() {
            
            @Override
            public void widgetDisposed(DisposeEvent e) {
                if (image != null) {
                    image.dispose();
                }
                if (font != null) {
                    font.dispose();
                }
            }
        });
        shell.open();
        return shell;
    }
}
