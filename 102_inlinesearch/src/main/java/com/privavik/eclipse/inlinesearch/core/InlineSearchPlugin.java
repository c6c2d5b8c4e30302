/*
 * Activator for the inline search plug-in. It keeps a static reference to the running instance
 * between start and stop. It caches the workbench binding service so command key bindings can be
 * looked up as display text. It also registers two chevron images whose colors depend on the
 * current theme. getDefault returns null outside the start–stop window, and getKeyBinding needs
 * start to have run first, because that is when the binding service is fetched.
 */
package com.privavik.eclipse.inlinesearch.core;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class InlineSearchPlugin extends AbstractPrivavikUIPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.inlinesearch"; //$NON-NLS-1$

    /**
     * These constants are web icon identifiers; only the collapse and expand ones are put into the
     * image registry in this class.
     */
    public static final String IMG_INLINE_FORWARD_SEARCH = "fontawesome:chevron-down"; //$NON-NLS-1$

    public static final String IMG_INLINE_BACKWARD_SEARCH = "fontawesome:chevron-up"; //$NON-NLS-1$

    public static final String IMG_INLINE_CASE_SENSITIVE = "flatgenuitec:case-sensitive"; //$NON-NLS-1$

    public static final String IMG_INLINE_REGEX = "materialdesign:regex"; //$NON-NLS-1$

    public static final String IMG_INLINE_WHOLE_WORD = "flatgenuitec:match-whole-woeld"; //$NON-NLS-1$

    public static final String IMG_INLINE_REPLACE = "flatgenuitec:replace-one"; //$NON-NLS-1$

    public static final String IMG_INLINE_REPLACE_ALL = "flatgenuitec:replace-all"; //$NON-NLS-1$

    public static final String IMG_INLINE_HELP = "materialdesign:help-circle-outline"; //$NON-NLS-1$

    public static final String IMG_INLINE_CLOSE = "materialdesign:close-box-outline"; //$NON-NLS-1$

    public static final String IMG_INLINE_COLLAPSE = "materialdesign:chevron-up"; //$NON-NLS-1$

    public static final String IMG_INLINE_EXPAND = "materialdesign:chevron-down"; //$NON-NLS-1$

    public static final String IMG_INLINE_BLOCK_REGION = "materialdesign:unfold-less"; //$NON-NLS-1$

    /**
     * Set in start and cleared in stop, so getDefault returns null before the bundle starts and
     * after it stops.
     */
    private static InlineSearchPlugin plugin;

    /**
     * Fetched once in start; getKeyBinding dereferences it without a null check.
     */
    private IBindingService bindingService;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // The instance is published only after the base class has finished starting.
        plugin = this;

        bindingService = PlatformUI.getWorkbench().getAdapter(IBindingService.class);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before the base class stops, so callers stop getting the instance first.
        plugin = null;
        super.stop(context);
    }

    public static InlineSearchPlugin getDefault() {
        return plugin;
    }

    /**
     * Scans all bindings in array order and returns the formatted trigger sequence of the first
     * one whose command id matches, so if a command has several bindings only one is reported;
     * returns null when none match, and commandId must not be null since equals is called on it.
     */
    public String getKeyBinding(String commandId) {
        Binding[] bindings = bindingService.getBindings();
        for (Binding binding : bindings) {
            // Bindings without a parameterized command are skipped so getId is never called on
            // null.
            if ((binding.getParameterizedCommand() != null) && commandId.equals(binding.getParameterizedCommand().getId())) {
                return binding.getTriggerSequence().format();
            }
        }
        return null;
    }

    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
        super.initializeImageRegistry(reg);
        // Collapse is registered at 12 by 12 pixels, while expand is 12 wide and 8 high.
        addToRegistry(reg, IMG_INLINE_COLLAPSE, IconColor.orange, IconColor.blue, 12);
        addToRegistry(reg, IMG_INLINE_EXPAND, IconColor.orange, IconColor.blue, 12, 8);
    }

    /**
     * Square overload that uses size for both width and height.
     */
    private void addToRegistry(ImageRegistry reg, String id, IconColor dark, IconColor light, int size) {
        addToRegistry(reg, id, dark, light, size, size);
    }

    private void addToRegistry(ImageRegistry reg, String id, IconColor dark, IconColor light, int width, int height) {
        // The theme is checked once, when the registry is initialized: the first color is used for
        // a dark theme and the second for a light one.
        reg.put(id, WebIcon.lookupByID(id, false).createImageDescriptor(PlatformUIUtil.isDarkThemeUsed() ? dark : light, width, height));
    }
}
