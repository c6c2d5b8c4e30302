/*
 * Maps symbol kinds to small web-font icons and hands out SWT images for them through the plugin's
 * image registry. Each constant holds an icon id, a dark-theme color, a light-theme color and a
 * pixel size. getImage looks up the constant's lower-cased name and, on a miss, registers
 * descriptors for every constant in one pass using the current theme. byName turns a kind string
 * back into a constant and falls back to DEFAULT.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.StandardIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.code.webicons.XY;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.json.simple.JSONObject;

/**
 * Imaging for LSP icons.
 *
 */
public enum CommonImage {
    METHOD("method", "materialdesign:checkbox-blank-circle", IconColor.green, IconColor.green, 12),
    FUNCTION("function", "materialdesign:checkbox-blank-circle", IconColor.green, IconColor.green, 12),

    CONSTRUCTOR("constructor", "materialdesign:codepen", IconColor.white, IconColor.black, 12),
    FIELD("field", "materialdesign:bandcamp", IconColor.purple, IconColor.purple, 12),
    VARIABLE("variable", "materialdesign:bandcamp", IconColor.blue, IconColor.green, 12),
    CLASS("class", "flatgenuitec:angular-class", IconColor.green, IconColor.green, 12),
    STRUCT("struct", "fontawesome:object-group", IconColor.white, IconColor.black, 12),
    INTERFACE("interface", "flatgenuitec:angular-interface", IconColor.magenta, IconColor.magenta, 12),
    MODULE("module", "flatgenuitec:boxes", IconColor.brown, IconColor.brown, 12),

    PROPERTY("property", "materialdesign:wrench", IconColor.blue, IconColor.blue, 12),
    EVENT("event", "opensans:character-e-lower", IconColor.white, IconColor.black, 12),
    CONSTANT("constant", "materialdesign:border-vertical", IconColor.cyan, IconColor.cyan, 12),

    ENUM("enum", "flatgenuitec:angular-enum", IconColor.brown, IconColor.brown, 12),
    ENUM_MEMBER("enum-member", "flatgenuitec:angular-enum", IconColor.brown, IconColor.brown, 12),

    KEYWORD("keyword", "materialdesign:key", IconColor.yellow, IconColor.orange, 12),
    SNIPPET("snippet", "materialdesign:file-hidden", IconColor.white, IconColor.black, 12),
    TEXT("text", "materialdesign:comment-text", IconColor.purple, IconColor.purple, 12),
    COLOR("color", "materialdesign:comment-text", IconColor.yellow, IconColor.yellow, 12),
    FILE("file", "fontawesome:file", IconColor.white, IconColor.black, 12),
    
    CUSTOM_COLOR("customcolor", "ionicons:android-color-palette", IconColor.white, IconColor.black, 12),
    FOLDER("folder", "fontawesome:file", IconColor.white, IconColor.black, 12),
    OBJECT("object", "materialdesign:codepen", IconColor.white, IconColor.black, 12),
    ARRAY("array", "materialdesign:code-brackets", IconColor.white, IconColor.black, 12),
    NAMESPACE("namespace", "flatgenuitec:boxes", IconColor.white, IconColor.black, 12),
    PACKAGE("package", "flatgenuitec:boxes", IconColor.brown, IconColor.brown, 12),
    STRING("string", "materialdesign:alphabetical", IconColor.white, IconColor.black, 12),
    NUMBER("number", "materialdesign:numeric", IconColor.white, IconColor.black, 12),
    KEY("key", "materialdesign:key", IconColor.white, IconColor.black, 12),

    DEFAULT("default", "materialdesign:checkbox-blank-circle", IconColor.gray, IconColor.gray, 12),
    ;

    /**
     * Icon id passed to WebIcon.lookupByID, in "set:name" form such as "materialdesign:key";
     * several constants share an id and differ only in their colors.
     */
    private String id;
    /**
     * getImageDescriptor uses the dark color when a dark theme is detected and the light color
     * otherwise.
     */
    private IconColor dark;
    private IconColor light;
    /**
     * Edge length in pixels; the descriptor is square, so 12 gives a 12 x 12 icon.
     */
    private int size;

    private CommonImage(String name, String id, IconColor dark, IconColor light, int size) {
	this.id = id;
	this.dark = dark;
	this.light = light;
	this.size = size;
    }

    /**
     * The registry key is getName(), so METHOD is stored and looked up as "method".
     */
    public Image getImage() {
	Image image = CodeUI.getDefault().getImage(getName());

	// A miss registers all constants at once, so the theme is read only here and applies to the
	// whole set; later calls find their entry and keep the colors chosen at that moment.
	if (image == null) {
	    boolean darkTheme = PlatformUIUtil.isDarkThemeUsed() || PlatformUIUtil.isEclipseDarkTheme();
	    ImageRegistry registry = CodeUI.getDefault().getImageRegistry();
	    for (CommonImage icon : CommonImage.values()) {
		registry.put(icon.getName(), icon.getImageDescriptor(darkTheme));
	    }

	    image = CodeUI.getDefault().getImage(getName());
	}

	return image;
    }

    /**
     * Compares against the lower-cased constant name, so "method" matches METHOD and "enum_member"
     * matches ENUM_MEMBER; null or an unmatched string returns DEFAULT, never null.
     */
    public static CommonImage byName(String name) {
	if (name != null) {
	    for (CommonImage op : CommonImage.values()) {
		if (name.equals(op.getName())) {
		    return op;
		}
	    }
	}

	return DEFAULT;
    }

    private ImageDescriptor getImageDescriptor(boolean isDark) {
	// Starts from an empty JSON definition and then sets the icon, the theme color and the size on
	// it.
	StandardIconDefinition standardIconDefinition = new StandardIconDefinition(new JSONObject());
	standardIconDefinition.getIcon().setIcon(WebIcon.lookupByID(id, false));
	standardIconDefinition.getIcon().setColor(isDark ? dark : light);
	standardIconDefinition.setSize(new XY(size, size));

	return new IconImageDescriptor(standardIconDefinition);
    }

    private String getName() {
	// Lower-cases the enum constant name with the default locale, e.g. CUSTOM_COLOR becomes
	// "custom_color".
	return this.toString().toLowerCase();
    }
}
