/*
 * Produces small colour-swatch images for CSS named colours, for example to show beside colour
 * names in a content-assist list. A static table maps lowercase colour keywords to RGB values.
 * getImage first asks CodeUI for an image stored under a "color:" key. On a miss, it registers a
 * descriptor that draws the "materialdesign:checkbox-blank" web icon at 12x12, tinted with the
 * mapped colour, and then fetches the image again. Later calls for the same name find the stored
 * image, so the swatch is not rebuilt. Names missing from the table fall back to white.
 */
package com.privavik.eclipse.code.ui.contentassist;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.StandardIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.code.webicons.XY;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.json.simple.JSONObject;

/**
 * Holds only static members, so callers use it without an instance.
 */
public class CSSColorHelper {

	/**
	 * Keys are exact lowercase keyword strings and HashMap lookup is case-sensitive. For example,
	 * "tomato" finds (255, 99, 71), but "Tomato" misses and is treated as an unknown name.
	 */
	private static Map<String, RGB> cssColorMap;
	
	static {
		// Runs once when the class is first loaded, so the table is complete before any getImage
		// call. Spelling variants and aliases each get their own key with identical values, such
		// as gray/grey (128, 128, 128) and aqua/cyan (0, 255, 255), so either spelling resolves.
		cssColorMap = new HashMap<String, RGB>();
		cssColorMap.put("aliceblue", new RGB(240, 248, 255));
		cssColorMap.put("antiquewhite", new RGB(250, 235, 215));
		cssColorMap.put("aqua", new RGB(0, 255, 255));
		cssColorMap.put("aquamarine", new RGB(127, 255, 212));
		cssColorMap.put("azure", new RGB(240, 255, 255));
		cssColorMap.put("beige", new RGB(245, 245, 220));
		cssColorMap.put("bisque", new RGB(255, 228, 196));
		cssColorMap.put("black", new RGB(0, 0, 0));
		cssColorMap.put("blanchedalmond", new RGB(255, 235, 205));
		cssColorMap.put("blue", new RGB(0, 0, 255));
		cssColorMap.put("blueviolet", new RGB(138, 43, 226));
		cssColorMap.put("brown", new RGB(165, 42, 42));
		cssColorMap.put("burlywood", new RGB(222, 184, 135));
		cssColorMap.put("cadetblue", new RGB(95, 158, 160));
		cssColorMap.put("chartreuse", new RGB(127, 255, 0));
		cssColorMap.put("chocolate", new RGB(210, 105, 30));
		cssColorMap.put("coral", new RGB(255, 127, 80));
		cssColorMap.put("cornflowerblue", new RGB(100, 149, 237));
		cssColorMap.put("cornsilk", new RGB(255, 248, 220));
		cssColorMap.put("crimson", new RGB(220, 20, 60));
		cssColorMap.put("cyan", new RGB(0, 255, 255));
		cssColorMap.put("darkblue", new RGB(0, 0, 139));
		cssColorMap.put("darkcyan", new RGB(0, 139, 139));
		cssColorMap.put("darkgoldenrod", new RGB(184, 134, 11));
		cssColorMap.put("darkgray", new RGB(169, 169, 169));
		cssColorMap.put("darkgreen", new RGB(0, 100, 0));
		cssColorMap.put("darkgrey", new RGB(169, 169, 169));
		cssColorMap.put("darkkhaki", new RGB(189, 183, 107));
		cssColorMap.put("darkmagenta", new RGB(139, 0, 139));
		cssColorMap.put("darkolivegreen", new RGB(85, 107, 47));
		cssColorMap.put("darkorange", new RGB(255, 140, 0));
		cssColorMap.put("darkorchid", new RGB(153, 50, 204));
		cssColorMap.put("darkred", new RGB(139, 0, 0));
		cssColorMap.put("darksalmon", new RGB(233, 150, 122));
		cssColorMap.put("darkseagreen", new RGB(143, 188, 143));
		cssColorMap.put("darkslateblue", new RGB(72, 61, 139));
		cssColorMap.put("darkslategray", new RGB(47, 79, 79));
		cssColorMap.put("darkslategrey", new RGB(47, 79, 79));
		cssColorMap.put("darkturquoise", new RGB(0, 206, 209));
		cssColorMap.put("darkviolet", new RGB(148, 0, 211));
		cssColorMap.put("deeppink", new RGB(255, 20, 147));
		cssColorMap.put("deepskyblue", new RGB(0, 191, 255));
		cssColorMap.put("dimgray", new RGB(105, 105, 105));
		cssColorMap.put("dimgrey", new RGB(105, 105, 105));
		cssColorMap.put("dodgerblue", new RGB(30, 144, 255));
		cssColorMap.put("firebrick", new RGB(178, 34, 34));
		cssColorMap.put("floralwhite", new RGB(255, 250, 240));
		cssColorMap.put("forestgreen", new RGB(34, 139, 34));
		cssColorMap.put("fuchsia", new RGB(255, 0, 255));
		cssColorMap.put("gainsboro", new RGB(220, 220, 220));
		cssColorMap.put("ghostwhite", new RGB(248, 248, 255));
		cssColorMap.put("gold", new RGB(255, 215, 0));
		cssColorMap.put("goldenrod", new RGB(218, 165, 32));
		cssColorMap.put("gray", new RGB(128, 128, 128));
		cssColorMap.put("green", new RGB(0, 128, 0));
		cssColorMap.put("greenyellow", new RGB(173, 255, 47));
		cssColorMap.put("grey", new RGB(128, 128, 128));
		cssColorMap.put("honeydew", new RGB(240, 255, 240));
		cssColorMap.put("hotpink", new RGB(255, 105, 180));
		cssColorMap.put("indianred", new RGB(205, 92, 92));
		cssColorMap.put("indigo", new RGB(75, 0, 130));
		cssColorMap.put("ivory", new RGB(255, 255, 240));
		cssColorMap.put("khaki", new RGB(240, 230, 140));
		cssColorMap.put("lavender", new RGB(230, 230, 250));
		cssColorMap.put("lavenderblush", new RGB(255, 240, 245));
		cssColorMap.put("lawngreen", new RGB(124, 252, 0));
		cssColorMap.put("lemonchiffon", new RGB(255, 250, 205));
		cssColorMap.put("lightblue", new RGB(173, 216, 230));
		cssColorMap.put("lightcoral", new RGB(240, 128, 128));
		cssColorMap.put("lightcyan", new RGB(224, 255, 255));
		cssColorMap.put("lightgoldenrodyellow", new RGB(250, 250, 210));
		cssColorMap.put("lightgray", new RGB(211, 211, 211));
		cssColorMap.put("lightgreen", new RGB(144, 238, 144));
		cssColorMap.put("lightgrey", new RGB(211, 211, 211));
		cssColorMap.put("lightpink", new RGB(255, 182, 193));
		cssColorMap.put("lightsalmon", new RGB(255, 160, 122));
		cssColorMap.put("lightseagreen", new RGB(32, 178, 170));
		cssColorMap.put("lightskyblue", new RGB(135, 206, 250));
		cssColorMap.put("lightslategray", new RGB(119, 136, 153));
		cssColorMap.put("lightslategrey", new RGB(119, 136, 153));
		cssColorMap.put("lightsteelblue", new RGB(176, 196, 222));
		cssColorMap.put("lightyellow", new RGB(255, 255, 224));
		cssColorMap.put("lime", new RGB(0, 255, 0));
		cssColorMap.put("limegreen", new RGB(50, 205, 50));
		cssColorMap.put("linen", new RGB(250, 240, 230));
		cssColorMap.put("magenta", new RGB(255, 0, 255));
		cssColorMap.put("maroon", new RGB(128, 0, 0));
		cssColorMap.put("mediumaquamarine", new RGB(102, 205, 170));
		cssColorMap.put("mediumblue", new RGB(0, 0, 205));
		cssColorMap.put("mediumorchid", new RGB(186, 85, 211));
		cssColorMap.put("mediumpurple", new RGB(147, 112, 219));
		cssColorMap.put("mediumseagreen", new RGB(60, 179, 113));
		cssColorMap.put("mediumslateblue", new RGB(123, 104, 238));
		cssColorMap.put("mediumspringgreen", new RGB(0, 250, 154));
		cssColorMap.put("mediumturquoise", new RGB(72, 209, 204));
		cssColorMap.put("mediumvioletred", new RGB(199, 21, 133));
		cssColorMap.put("midnightblue", new RGB(25, 25, 112));
		cssColorMap.put("mintcream", new RGB(245, 255, 250));
		cssColorMap.put("mistyrose", new RGB(255, 228, 225));
		cssColorMap.put("moccasin", new RGB(255, 228, 181));
		cssColorMap.put("navajowhite", new RGB(255, 222, 173));
		cssColorMap.put("navy", new RGB(0, 0, 128));
		cssColorMap.put("oldlace", new RGB(253, 245, 230));
		cssColorMap.put("olive", new RGB(128, 128, 0));
		cssColorMap.put("olivedrab", new RGB(107, 142, 35));
		cssColorMap.put("orange", new RGB(255, 165, 0));
		cssColorMap.put("orangered", new RGB(255, 69, 0));
		cssColorMap.put("orchid", new RGB(218, 112, 214));
		cssColorMap.put("palegoldenrod", new RGB(238, 232, 170));
		cssColorMap.put("palegreen", new RGB(152, 251, 152));
		cssColorMap.put("paleturquoise", new RGB(175, 238, 238));
		cssColorMap.put("palevioletred", new RGB(219, 112, 147));
		cssColorMap.put("papayawhip", new RGB(255, 239, 213));
		cssColorMap.put("peachpuff", new RGB(255, 218, 185));
		cssColorMap.put("peru", new RGB(205, 133, 63));
		cssColorMap.put("pink", new RGB(255, 192, 203));
		cssColorMap.put("plum", new RGB(221, 160, 221));
		cssColorMap.put("powderblue", new RGB(176, 224, 230));
		cssColorMap.put("purple", new RGB(128, 0, 128));
		cssColorMap.put("red", new RGB(255, 0, 0));
		cssColorMap.put("rosybrown", new RGB(188, 143, 143));
		cssColorMap.put("royalblue", new RGB(65, 105, 225));
		cssColorMap.put("saddlebrown", new RGB(139, 69, 19));
		cssColorMap.put("salmon", new RGB(250, 128, 114));
		cssColorMap.put("sandybrown", new RGB(244, 164, 96));
		cssColorMap.put("seagreen", new RGB(46, 139, 87));
		cssColorMap.put("seashell", new RGB(255, 245, 238));
		cssColorMap.put("sienna", new RGB(160, 82, 45));
		cssColorMap.put("silver", new RGB(192, 192, 192));
		cssColorMap.put("skyblue", new RGB(135, 206, 235));
		cssColorMap.put("slateblue", new RGB(106, 90, 205));
		cssColorMap.put("slategray", new RGB(112, 128, 144));
		cssColorMap.put("slategrey", new RGB(112, 128, 144));
		cssColorMap.put("snow", new RGB(255, 250, 250));
		cssColorMap.put("springgreen", new RGB(0, 255, 127));
		cssColorMap.put("steelblue", new RGB(70, 130, 180));
		cssColorMap.put("tan", new RGB(210, 180, 140));
		cssColorMap.put("teal", new RGB(0, 128, 128));
		cssColorMap.put("thistle", new RGB(216, 191, 216));
		cssColorMap.put("tomato", new RGB(255, 99, 71));
		cssColorMap.put("turquoise", new RGB(64, 224, 208));
		cssColorMap.put("violet", new RGB(238, 130, 238));
		cssColorMap.put("wheat", new RGB(245, 222, 179));
		cssColorMap.put("white", new RGB(255, 255, 255));
		cssColorMap.put("whitesmoke", new RGB(245, 245, 245));
		cssColorMap.put("yellow", new RGB(255, 255, 0));
		cssColorMap.put("yellowgreen", new RGB(154, 205, 50));
	}

	/**
	 * The icon supplies only the square's shape; the fill colour is applied separately in
	 * getColorImageDescriptor.
	 */
	private static final String ICON_ID = "materialdesign:checkbox-blank";
	/**
	 * This one shared size object is passed to every swatch definition. Because the field is not
	 * final, reassigning it affects only swatches built afterwards, not images already stored in
	 * the registry.
	 */
	private static XY DEFAULT_SIZE = new XY(12, 12);;
	
	/**
	 * Returns the swatch for a colour name, building and registering it on the first request. For
	 * "coral" the key is "color:coral". A null name yields the key "color:null" and, through
	 * getColor, a white swatch.
	 */
	public static Image getImage(final String colorName) {
		final String colorId = "color:" + colorName;
		Image image = CodeUI.getDefault().getImage(colorId);
		// The put below happens only when no image is found under the key yet. JFace's
		// ImageRegistry.put throws IllegalArgumentException for a key that is already registered,
		// so this check keeps repeat calls from failing.
		if (image == null) {
			final ImageRegistry registry = CodeUI.getDefault()
					.getImageRegistry();
			// Stores a descriptor rather than a finished image; the registry creates the actual
			// Image from it when the key is next read. The SWT Color is allocated on the default
			// display with the RGB that getColor resolves.
			registry.put(
					colorId,
					getColorImageDescriptor(ICON_ID, new Color(Display
							.getDefault(), getColor(colorName))));
			// Reads the key again so the caller receives the image produced from the descriptor
			// just stored, instead of the null from the first lookup.
			image = CodeUI.getDefault().getImage(colorId);
		}
		return image;
	}

	/**
	 * Builds an icon definition entirely through setters: the icon shape found by id, the fill
	 * colour and the shared size. It then wraps the definition in a descriptor that the registry
	 * can turn into an image.
	 */
	private static ImageDescriptor getColorImageDescriptor(String id, Color color) {
		// Starts from an empty JSON object, so nothing comes from JSON; every setting used here is
		// applied by the three calls that follow.
		StandardIconDefinition standardIconDefinition = new StandardIconDefinition(new JSONObject());
		standardIconDefinition.getIcon().setIcon(WebIcon.lookupByID(id, false));
		standardIconDefinition.getIcon().setSWTColor(color);
		standardIconDefinition.setSize(DEFAULT_SIZE);
		return new IconImageDescriptor(standardIconDefinition);
	}
	
	/**
	 * Resolves a keyword to RGB and never returns null for a name that is absent. A null name also
	 * misses, because HashMap.get accepts null and returns null, and it ends in the white
	 * fallback.
	 */
	private static RGB getColor(String name) {
		RGB color = cssColorMap.get(name);
		if (color != null) {
			return color;
		} else {
			// An unknown keyword such as "notacolor" still gets a white (255, 255, 255) swatch
			// instead of an error, so every name shown can carry an image.
			return cssColorMap.get("white");
		}
	}
}
