package com.privavik.eclipse.code.webicons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.code.webicons.OverlayedIconDefinition.OverlayPosition;
import com.privavik.eclipse.code.webicons.internal.WebIconsActivator;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.json.simple.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class CodeWebIconsTest {

	/**
	 * Starts the activator on a bundle that serves this part's folder, as the bundle jar holds it,
	 * so WebFont reads fonts/ through the plug-in's own bundle.
	 */
	@BeforeClass
	public static void startBundle() throws Exception {
		File part = new File("052_webicons");
		Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getEntryPaths":
						Vector<String> paths = new Vector<>();
						for (String name : new File(part, (String) args[0]).list())
							paths.add(args[0] + "/" + name);
						return paths.elements();
					case "getEntry":
						File file = new File(part, (String) args[0]);
						return file.exists() ? file.toURI().toURL() : null;
					default:
						return null;
					}
				});
		BundleContext context = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> "getBundle".equals(method.getName()) ? bundle : null);
		new WebIconsActivator().start(context);
	}

	@Test
	public void overlayedDefinitionIsReadFromJSON() throws Exception {
		Map<String, Object> map = new HashMap<>();
		map.put("type", "overlayed");
		map.put("icon", "materialdesign:message-text");
		map.put("overlayicon", "fontawesome:circle");
		map.put("overlayscale", "small");
		map.put("position", "top_left");
		IconDefinition def = IconDefinition.fromJSONMap(map);
		assertTrue(def instanceof OverlayedIconDefinition);
		OverlayedIconDefinition overlayed = (OverlayedIconDefinition) def;
		assertTrue(overlayed.isAvailable());
		assertEquals('\uf369', overlayed.getIcon().getIcon().character());
		assertEquals('\uf111', overlayed.getOverlay().getIcon().character());
		assertEquals(IconScale.large, overlayed.getIcon().getScale());
		assertEquals(IconScale.small, overlayed.getOverlay().getScale());
		assertEquals(OverlayPosition.top_left, overlayed.getPosition());

		try {
			IconDefinition.fromJSONMap(Collections.singletonMap("type", "bogus"));
			fail();
		} catch (InvalidIconDefinition e) {
			assertEquals("unknown type: bogus", e.getMessage());
		}
	}

	/**
	 * A color swatch (an SWT color) is drawn in exactly that color; padding on top and bottom
	 * keeps those rows empty.
	 */
	@Test
	public void swatchIsDrawnInItsColor() {
		ImageData data = WebIcon.lookupByID("fontawesome:square", false)
				.createImageDescriptor(new Color(10, 120, 200), 16, 16).getImageData(100);
		assertEquals(16, data.width);
		assertEquals(255, data.getAlpha(8, 8));
		assertEquals(new RGB(10, 120, 200), data.palette.getRGB(data.getPixel(8, 8)));
		assertTrue(data.getAlpha(8, 0) > 0);

		StandardIconDefinition def = new StandardIconDefinition(new JSONObject());
		def.getIcon().setIcon(WebIcon.lookupByID("fontawesome:square", false));
		def.getIcon().setSWTColor(new Color(10, 120, 200));
		def.setSize(new XY(16, 16));
		def.setPadding(IconPadding.small);
		def.setPaddingMode(IconPaddingMode.topbottom);
		ImageData padded = new IconImageDescriptor(def).getImageData(200);
		assertEquals(32, padded.height);
		for (int x = 0; x < 32; x++) {
			assertEquals(0, padded.getAlpha(x, 3));
			assertEquals(0, padded.getAlpha(x, 28));
		}
		assertTrue(padded.getAlpha(16, 4) > 0);
	}
}
