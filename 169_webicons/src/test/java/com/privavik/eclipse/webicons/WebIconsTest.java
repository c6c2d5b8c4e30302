package com.privavik.eclipse.webicons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.webicons.internal.WebIconsActivator;
import com.privavik.eclipse.webicons.styled.IStyledBlock;
import com.privavik.eclipse.webicons.styled.JSONStyledBlock;
import com.privavik.eclipse.webicons.styled.StyledContent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class WebIconsTest {

	/**
	 * Starts the activator on a bundle that serves this part's folder, as the bundle jar holds it,
	 * so WebFont reads fonts/ through the plug-in's own bundle.
	 */
	@BeforeClass
	public static void startBundle() throws Exception {
		File part = new File("169_webicons");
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
					case "getSymbolicName":
						return "com.privavik.eclipse.webicons";
					default:
						return null;
					}
				});
		WebIconsActivator activator = new WebIconsActivator();
		Field field = Plugin.class.getDeclaredField("bundle");
		field.setAccessible(true);
		field.set(activator, bundle);
		activator.start((BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> "getBundle".equals(method.getName()) ? bundle : null));
	}

	private static final IconColorSet COLORS = new PrimaryIconColorSet();

	private static int alpha(ImageData data, int x, int y) {
		return data.getAlpha(x, y);
	}

	@Test
	public void styledBlockBulletIsReadAndDrawn() throws Exception {
		JSONArray array = (JSONArray) new JSONParser().parse("[{\"title\":\"Tip\",\"message\":\"Hello\","
				+ "\"bullet\":{\"icon\":\"fontawesome:circle\",\"color\":\"red\",\"size\":\"16x16\"}}]");
		IStyledBlock[] blocks = JSONStyledBlock.createBlocks(array);
		IconDefinition bullet = blocks[0].getBulletIcon();
		assertTrue(bullet instanceof StandardIconDefinition);
		assertTrue(bullet.isAvailable());
		assertEquals('\uf111', bullet.getIcon().getIcon().character());

		bullet.setColorSet(COLORS);
		ImageData data = new IconImageDescriptor(bullet).getImageData(100);
		assertEquals(16, data.width);
		assertEquals(255, alpha(data, 8, 8));
		assertEquals(new RGB(215, 0, 0), data.palette.getRGB(data.getPixel(8, 8)));
		assertEquals(0, alpha(data, 0, 0));
		assertEquals(32, bullet.createImageData(200).width);
	}

	@Test
	public void closingTheShellReleasesTheTitleFont() {
		Shell shell = new Shell(Display.getDefault());
		Font font = new Font(shell.getDisplay(), "Sans", 12, SWT.BOLD);
		new StyledContent(shell).setTitleFont(font);
		shell.dispose();
		assertTrue(font.isDisposed());
	}

	@Test
	public void invalidDefinitionsAreRejected() {
		try {
			IconDefinition.fromJSONMap(Collections.singletonMap("type", "bogus"));
			fail();
		} catch (InvalidIconDefinition e) {
			assertEquals("unknown type: bogus", e.getMessage());
		}
		try {
			IconDefinition.fromJSONMap(Collections.singletonMap("type", 3));
			fail();
		} catch (InvalidIconDefinition e) {
			assertTrue(e.getCause() instanceof ClassCastException);
		}
	}

	@Test
	public void unknownIconsFallBackToMissing() {
		assertEquals("ionicons:ios-help-empty", WebIcon.MISSING.id());
		assertEquals(WebIcon.MISSING, WebIcon.lookupByID("fontawesome:no-such-icon", true));
		assertNull(WebIcon.lookupByID("nofont:circle", false));
		assertEquals(WebIcon.MISSING, WebIcon.lookupByID("circle", true));
	}

	/**
	 * A full-size square shifted left touches the image's first row and column; padding keeps the
	 * padded sides empty, and topbottom pads neither left nor right.
	 */
	@Test
	public void paddingKeepsPaddedSidesEmpty() throws Exception {
		assertTrue(inked(draw(null, null), 0, true));
		assertTrue(inked(draw(null, null), 0, false));

		ImageData all = draw(IconPadding.small, IconPaddingMode.allsides);
		assertTrue(!inked(all, 1, true) && !inked(all, 1, false) && !inked(all, 14, true));
		assertTrue(inked(all, 2, false));

		ImageData topBottom = draw(IconPadding.small, IconPaddingMode.topbottom);
		assertTrue(!inked(topBottom, 1, true) && !inked(topBottom, 14, true));
		assertTrue(inked(topBottom, 0, false));
	}

	private static ImageData draw(IconPadding padding, IconPaddingMode mode) throws InvalidIconDefinition {
		Map<String, Object> map = new HashMap<>();
		map.put("icon", "fontawesome:square");
		map.put("size", "16x16");
		map.put("shift", "left");
		IconDefinition def = IconDefinition.fromJSONMap(map);
		def.setPadding(padding);
		def.setPaddingMode(mode);
		def.setColorSet(COLORS);
		return def.createImageData(100);
	}

	/** Whether any pixel of the line (a row when row is true, else a column) has ink. */
	private static boolean inked(ImageData data, int line, boolean row) {
		for (int i = 0; i < 16; i++) {
			int x = row ? i : line, y = row ? line : i;
			if (alpha(data, x, y) > 0)
				return true;
		}
		return false;
	}
}
