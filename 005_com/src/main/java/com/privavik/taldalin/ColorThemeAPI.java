package com.privavik.taldalin;

import com.privavik.taldalin.mapper.GenericMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The editor color themes known by name: the platform's own colors, the dark editor theme that
 * the dark workbench colors default to, and the themes the user imports. A theme is applied by
 * mapping its entries onto the preferences of the editor plug-ins (calculateTheme).
 */
public class ColorThemeAPI {

	public static final String ECLIPSE_COLORS = "Eclipse Colors";

	/** Where downloadAndImport fetches a theme: this setting plus "{id}.xml". */
	public static final String THEMES_URL_PROPERTY = "com.privavik.taldalin.themes.url";

	private static final String EDITORS = "org.eclipse.ui.editors";
	private static final String JDT = "org.eclipse.jdt.ui";

	private static ColorThemeAPI instance;

	private static ColorThemeAPI noMappersInstance;

	private final Map<String, ColorTheme> themes = new LinkedHashMap<>();

	private final List<GenericMapper> mappers = new ArrayList<>();

	private ColorThemeAPI(boolean withMappers) {
		add(new ColorTheme("0", ECLIPSE_COLORS, new LinkedHashMap<>()));
		add(darkestDark());
		if (withMappers) {
			mappers.add(editorsMapper());
			mappers.add(mapper(JDT, "java_default", "foreground", "java_keyword", "keyword", "java_keyword_return",
					"keyword", "java_string", "string", "java_single_line_comment", "singleLineComment",
					"java_multi_line_comment", "multiLineComment", "java_doc_default", "javadoc", "java_operator",
					"operator", "java_bracket", "bracket", "semanticHighlighting.number.color", "number",
					"semanticHighlighting.class.color", "class", "semanticHighlighting.field.color", "field",
					"semanticHighlighting.staticFinalField.color", "staticFinalField",
					"semanticHighlighting.staticMethodInvocation.color", "staticMethod",
					"semanticHighlighting.methodDeclarationName.color", "methodDeclaration",
					"semanticHighlighting.localVariable.color", "localVariable"));
		}
	}

	private static ColorTheme darkestDark() {
		Map<String, ColorThemeSetting> e = new LinkedHashMap<>();
		String[] pairs = { "background", "32,36,37", "foreground", "#d0d0d0", "selectionBackground", "#264f78",
				"selectionForeground", "#ffffff", "currentLine", "#2b3032", "lineNumber", "#6d7478", "keyword",
				"#cc7832 bold", "string", "#a5c25c", "singleLineComment", "#7f8c8d italic", "multiLineComment",
				"#7f8c8d italic", "javadoc", "#6a8759 italic", "operator", "#e8e2b7", "bracket", "#e8e2b7",
				"number", "#6897bb", "class", "#1cc3e8", "field", "#9876aa", "staticFinalField", "#9876aa italic",
				"staticMethod", "#d0d0d0 italic", "methodDeclaration", "#ffc66d", "localVariable", "#d0d0d0",
				"occurrenceIndication", "#3b4a57", "writeOccurrenceIndication", "#4e3b57", "searchResultIndication",
				"#3c5a3c", "filteredSearchResultIndication", "#3c5a3c" };
		for (int i = 0; i < pairs.length; i += 2) {
			e.put(pairs[i], new ColorThemeSetting(pairs[i + 1]));
		}
		return new ColorTheme("1", "Darkest Dark", e);
	}

	/** The text editor colors, with the system-default switches turned off for the colors set. */
	private static GenericMapper editorsMapper() {
		GenericMapper editors = new GenericMapper() {
			@Override
			protected ColorThemeMapping createMapping(String pluginKey, String themeKey) {
				if (!pluginKey.startsWith("AbstractTextEditor.Color.")) {
					return super.createMapping(pluginKey, themeKey);
				}
				return new ColorThemeMapping(pluginKey, themeKey) {
					@Override
					public void putPreferences(IECTPluginPreferencesStore store, String plugin, ColorThemeSetting s) {
						super.putPreferences(store, plugin, s);
						store.savePreference(plugin, pluginKey + ".SystemDefault", "false");
					}
				};
			}
		};
		editors.setPluginId(EDITORS);
		String[] pairs = { "AbstractTextEditor.Color.Foreground", "foreground", "AbstractTextEditor.Color.Background",
				"background", "AbstractTextEditor.Color.SelectionForeground", "selectionForeground",
				"AbstractTextEditor.Color.SelectionBackground", "selectionBackground", "currentLineColor",
				"currentLine", "lineNumberColor", "lineNumber", "occurrenceIndicationColor", "occurrenceIndication",
				"writeOccurrenceIndicationColor", "writeOccurrenceIndication", "searchResultIndicationColor",
				"searchResultIndication", "filteredSearchResultIndicationColor", "filteredSearchResultIndication" };
		for (int i = 0; i < pairs.length; i += 2) {
			editors.addMapping(pairs[i], pairs[i + 1]);
		}
		return editors;
	}

	private static GenericMapper mapper(String pluginId, String... pairs) {
		GenericMapper mapper = new GenericMapper();
		mapper.setPluginId(pluginId);
		for (int i = 0; i < pairs.length; i += 2) {
			mapper.addMapping(pairs[i], pairs[i + 1]);
		}
		return mapper;
	}

	private synchronized void add(ColorTheme theme) {
		themes.put(theme.getName(), theme);
	}

	public static synchronized ColorThemeAPI getInstance() {
		if (instance == null) {
			instance = new ColorThemeAPI(true);
		}
		return instance;
	}

	/**
	 * The instance used while the configuration scope is written: it applies nothing to the
	 * editors of the workspace.
	 */
	public static synchronized ColorThemeAPI getNoMappersInstance() {
		if (noMappersInstance == null) {
			noMappersInstance = new ColorThemeAPI(false);
		}
		return noMappersInstance;
	}

	/**
	 * @return the theme of that name, or null when there is none
	 */
	public synchronized ColorTheme getTheme(String name) {
		return name == null ? null : themes.get(name);
	}

	/** @return the theme of that id, or null when there is none */
	public synchronized ColorTheme getThemeFromId(int id) {
		for (ColorTheme theme : themes.values()) {
			if (String.valueOf(id).equals(theme.getId())) {
				return theme;
			}
		}
		return null;
	}

	public synchronized Set<ColorTheme> getThemes() {
		return new LinkedHashSet<>(themes.values());
	}

	/**
	 * @return the editor background of the named theme as "r,g,b", or null when the theme is
	 *         unknown or keeps the editor's own background
	 */
	public String getThemeBackground(String name) {
		ColorTheme theme = getTheme(name);
		return theme == null ? null : theme.getBackground();
	}

	public void calculateTheme(String name, IECTPluginPreferencesStore store) {
		calculateTheme(name, store, null);
	}

	/**
	 * Writes the preferences that the named theme sets for the editor plug-ins into the store.
	 * overrides ("r,g,b" by theme key) win over the theme's entries. An unknown name writes
	 * nothing.
	 */
	public void calculateTheme(String name, IECTPluginPreferencesStore store, Map<String, String> overrides) {
		ColorTheme theme = getTheme(name);
		if (theme == null) {
			return;
		}
		for (GenericMapper mapper : mappers) {
			mapper.map(theme, store, overrides);
		}
	}

	/**
	 * Reads a theme file (a colorTheme element with id and name attributes and one child element
	 * a theme key, each with a color attribute and optional bold/italic attributes) and adds it.
	 *
	 * @return the name of the theme read
	 */
	public String saveTheme(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		String name = root.getAttribute("name");
		String id = root.getAttribute("id");
		if (!"colorTheme".equals(root.getNodeName()) || name.isEmpty() || id.isEmpty()) {
			throw new IOException("not a color theme");
		}
		Integer.parseInt(id);
		Map<String, ColorThemeSetting> entries = new LinkedHashMap<>();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element && !((Element) node).getAttribute("color").isEmpty()) {
				Element entry = (Element) node;
				String value = entry.getAttribute("color") + ("true".equals(entry.getAttribute("bold")) ? " bold" : "")
						+ ("true".equals(entry.getAttribute("italic")) ? " italic" : "");
				entries.put(entry.getNodeName(), new ColorThemeSetting(value));
			}
		}
		add(new ColorTheme(id, name, entries));
		return name;
	}

	/**
	 * Fetches the theme of that id from the theme service that the THEMES_URL_PROPERTY setting
	 * names and adds it; the listener hears when the job is done.
	 */
	public void downloadAndImport(final int themeId, IJobChangeListener listener) {
		Job job = new Job("Downloading editor theme") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				String base = System.getProperty(THEMES_URL_PROPERTY);
				if (base == null) {
					return new Status(IStatus.ERROR, "com.privavik.taldalin", "No theme service is set ("
							+ THEMES_URL_PROPERTY + ")");
				}
				try (InputStream in = new URL(base + themeId + ".xml").openStream()) {
					saveTheme(in);
					return Status.OK_STATUS;
				} catch (Exception e) {
					return new Status(IStatus.ERROR, "com.privavik.taldalin", "Theme " + themeId
							+ " could not be imported", e);
				}
			}
		};
		if (listener != null) {
			job.addJobChangeListener(listener);
		}
		job.schedule();
	}
}
