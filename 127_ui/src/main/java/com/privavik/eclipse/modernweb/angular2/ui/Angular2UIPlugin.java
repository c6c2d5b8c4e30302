/*
 * Eclipse UI plugin activator that keeps a static handle to the running instance and registers the
 * plugin's icons in its image registry. The string constants are bundle-relative image paths, and
 * AngularServices looks images up by these same constants. The handle returned by getDefault is
 * set in start and cleared in stop, so lookups through it work only while the bundle is active.
 */
package com.privavik.eclipse.modernweb.angular2.ui;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

public class Angular2UIPlugin extends AbstractPrivavikUIPlugin {
    
    public static final String PLUGIN_ID = "com.privavik.eclipse.modernweb.angular2.ui";
    
    /**
     * Paths are relative to this bundle's root; AngularServices.getQuickFixImageUrl resolves
     * IMG_ANGULAR with FileLocator against this bundle, so each value must match a real file,
     * extension included.
     */
    public static final String IMG_ANGULAR = "icons/angular.png";
    
    public static final String IMG_WEB = "icons/web.png";
    
    public static final String IMG_ANGULAR_WIZBAN = "images/wizban.png";

    /**
     * Directive-property icons; AngularServices.getImageKey picks one of these five by the
     * completion modifier (IN, OUT, IN_OUT, TEMPL, ATTR).
     */
    public static final String IMG_CA_DIR_IN = "icons/contentassist/directive_input.png";

    public static final String IMG_CA_DIR_OUT = "icons/contentassist/directive_output.png";

    public static final String IMG_CA_DIR_INOUT = "icons/contentassist/directive_inout.png";

    public static final String IMG_CA_DIR_TEMPL = "icons/contentassist/directive_template.png";

    public static final String IMG_CA_DIR_ATTR = "icons/contentassist/directive_attr.png";
    
    public static final String IMG_CA_HTML_IN = "icons/contentassist/html_input.png";

    public static final String IMG_CA_HTML_OUT = "icons/contentassist/html_output.png";

    public static final String IMG_CA_HTML_ATTR = "icons/contentassist/attribute.png";

    public static final String IMG_CA_COMPONENT = "icons/contentassist/component.png";

    public static final String IMG_CA_ELEMENT = "icons/contentassist/element.png";

    /**
     * PIPE and ENTITY point to .gif files while the others are .png, so the extension here must
     * follow the file actually shipped.
     */
    public static final String IMG_CA_PIPE = "icons/contentassist/pipe.gif";

    public static final String IMG_CA_KEY = "icons/contentassist/keyword.png";

    public static final String IMG_CA_PROPERTY = "icons/contentassist/property.png";

    public static final String IMG_CA_TYPE = "icons/contentassist/type.png";

    public static final String IMG_CA_METHOD = "icons/contentassist/method.png";

    public static final String IMG_CA_ENTITY = "icons/contentassist/entity.gif";

    public static final String IMG_CA_REFERENCE = "icons/contentassist/reference.png";

    
    /**
     * Non-null only between start and stop; callers such as AngularServices dereference
     * getDefault() without a null check.
     */
    private static Angular2UIPlugin plugin;
    
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned after super.start so getDefault never exposes an instance whose base
		// initialization has not finished.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so no caller obtains the instance while it is shutting down.
		plugin = null;
		super.stop(context);
	}

	public static Angular2UIPlugin getDefault() {
		return plugin;
	}

    /**
     * Every image constant is listed here; a new icon constant must also be added to this array to
     * be registered.
     */
    protected void initializeImageRegistry(ImageRegistry reg) {
        addImagesToRegistry(reg, new String[] { IMG_ANGULAR, IMG_ANGULAR_WIZBAN, IMG_WEB,
        IMG_CA_DIR_IN,
        IMG_CA_DIR_INOUT,
        IMG_CA_DIR_OUT,
        IMG_CA_DIR_TEMPL,
        IMG_CA_DIR_ATTR,
        IMG_CA_HTML_IN,
        IMG_CA_HTML_OUT,
        IMG_CA_HTML_ATTR,
        IMG_CA_COMPONENT,
        IMG_CA_ELEMENT,
        IMG_CA_PIPE,
        IMG_CA_KEY,
        IMG_CA_PROPERTY,
        IMG_CA_TYPE,
        IMG_CA_METHOD,
        IMG_CA_ENTITY,
        IMG_CA_REFERENCE });
    }
}
