package com.privavik.eclipse.code.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.code.ui.welcome.editors.CodeMixWelcomeEditor;
import com.privavik.eclipse.code.ui.welcome.view.CodeMixWelcomeView;
import com.privavik.eclipse.intro.popups.content.IPopupContent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.IHandler;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The host reaches the welcome's jobs only through 051_welcome/plugin.xml: a wrong class, or an
 * id other than the one the code opens or shows, leaves a job unreachable without a compile error.
 */
public class PluginRegistrationTest {

	private static final Map<String, Class<?>> TYPES = Map.of("startup", IStartup.class, "view", IViewPart.class,
			"editor", IEditorPart.class, "handler", IHandler.class, "infopopup", IPopupContent.class);

	private static final List<Element> elements = new ArrayList<>();

	@BeforeClass
	public static void readPluginXml() throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("051_welcome/plugin.xml")).getDocumentElement();
		NodeList list = root.getElementsByTagName("*");
		for (int i = 0; i < list.getLength(); i++) {
			elements.add((Element) list.item(i));
		}
	}

	private static Set<String> attributes(String element, String attribute) {
		Set<String> values = new HashSet<>();
		for (Element e : elements) {
			if (e.getTagName().equals(element)) {
				values.add(e.getAttribute(attribute));
			}
		}
		return values;
	}

	@Test
	public void everyRegisteredClassIsOfItsKind() throws Exception {
		int checked = 0;
		for (Element e : elements) {
			Class<?> type = TYPES.get(e.getTagName());
			if (type != null) {
				Class<?> registered = Class.forName(e.getAttribute("class"), false, getClass().getClassLoader());
				assertTrue(registered + " is no " + type.getSimpleName(), type.isAssignableFrom(registered));
				checked++;
			}
		}
		assertEquals(1 + 1 + 1 + 4 + 11, checked);
	}

	@Test
	public void theViewAndEditorHaveTheIdsTheCodeOpens() {
		assertEquals(Set.of(CodeMixWelcomeView.VIEW_ID), attributes("view", "id"));
		assertEquals(Set.of(CodeMixWelcomeEditor.ID), attributes("editor", "id"));
	}

	@Test
	public void everyCommandHasAHandlerAndAMenuEntry() {
		Set<String> commands = attributes("command", "id");
		commands.remove("");
		assertEquals(4, commands.size());
		assertEquals(commands, attributes("handler", "commandId"));
		Set<String> inMenu = attributes("command", "commandId");
		inMenu.remove("");
		assertEquals(commands, inMenu);
	}

	/** Every popup id that the welcome code shows through PopupService, of a welcome class, is registered. */
	@Test
	public void everyPopupTheWelcomeShowsIsRegistered() throws IOException {
		Pattern shown = Pattern.compile("showPopup\\(\\s*\"([^\"]+)\"\\s*,\\s*\"codemix.statusbar\"");
		Set<String> ids = new HashSet<>();
		try (Stream<Path> files = Files.walk(Path.of("051_welcome/src/main/java"))) {
			for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				Matcher m = shown.matcher(Files.readString(file));
				while (m.find()) {
					ids.add(m.group(1));
				}
			}
		}
		ids.remove("popup.keybindings"); // 049's KeyBindingsContent
		Set<String> registered = attributes("infopopup", "id");
		assertTrue(ids.size() >= 6);
		assertTrue("not registered: " + ids, registered.containsAll(ids));
	}

	/**
	 * WelcomePopupContent tells day 1 from day 2 by "Day 1" in the title (its picture and its
	 * dismissal metric), and runs the command its parameters name.
	 */
	@Test
	public void theDayPopupsAreToldApartByTheirTitlesAndRunADeclaredCommand() {
		Map<String, Map<String, String>> parameters = new HashMap<>();
		for (Element e : elements) {
			if (e.getTagName().equals("parameter")) {
				String popup = ((Element) e.getParentNode()).getAttribute("id");
				parameters.computeIfAbsent(popup, k -> new HashMap<>()).put(e.getAttribute("name"), e.getAttribute("value"));
			}
		}
		assertTrue(parameters.get("codemix.welcome.day1").get("title").contains("Day 1"));
		assertTrue(!parameters.get("codemix.welcome.day2").get("title").contains("Day 1"));
		Set<String> commands = attributes("command", "id");
		assertTrue(commands.contains(parameters.get("codemix.welcome.day1").get("commandId")));
		assertTrue(commands.contains(parameters.get("codemix.welcome.day2").get("commandId")));
	}

	/** A card picture missing from the bundle stops the whole cover flow ("Unable to load"). */
	@Test
	public void everyCardPictureOfTheViewIsInTheBundle() throws IOException {
		String flow = Files.readString(Path.of("051_welcome/src/main/java/com/privavik/eclipse/code/ui/welcome/flow/FlowOverviewContent.java"));
		Matcher m = Pattern.compile("\"([A-Za-z0-9]+-coverflow\\.png)\"").matcher(flow);
		int cards = 0;
		while (m.find()) {
			assertTrue(m.group(1), new File("051_welcome/flow/" + m.group(1)).isFile());
			cards++;
		}
		assertEquals(15, cards);
	}

	/** The start-up takes "current" as the installed release; Updates History lists "log". */
	@Test
	public void theReleaseFileHoldsTheCurrentReleaseAndItsLog() throws Exception {
		JSONObject releases = (JSONObject) new JSONParser()
				.parse(Files.readString(Path.of("051_welcome/CODEMIX-RELEASES.json")));
		JSONObject newest = (JSONObject) ((JSONArray) releases.get("log")).get(0);
		assertEquals(releases.get("current"), newest.get("version"));
		JSONObject change = (JSONObject) ((JSONArray) newest.get("changes")).get(0);
		assertTrue(change.get("title") instanceof String && change.get("description") instanceof String);
	}
}
