/*
 * Converts between plain Java values and Gson JSON trees, and parses several JSON documents into
 * model objects: launch configurations, validator lists, package dependencies, hidden launch
 * configs, filter files, extension and pack manifests, and setting descriptions. GSON carries
 * custom deserializers and backs the generic conversions. PRETTY_GSON has no adapters and is used
 * for lenient reading and for indented output. toJsonElement and fromJsonElement form a pair that
 * dispatches on the runtime value or the target type. The tree-based parsers read required members
 * directly, so a missing one fails with an exception, while the file readers catch failures, log a
 * warning and return a fallback.
 */
package com.privavik.eclipse.code.core.engine;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.model.DisabledEclipseTechnology;
import com.privavik.eclipse.code.core.engine.model.IApiBase;
import com.privavik.eclipse.code.core.engine.model.LaunchConfigurations;
import com.privavik.eclipse.code.core.engine.model.OptionalMarkdownString;
import com.privavik.eclipse.code.core.engine.model.SettingDefaultValue;
import com.privavik.eclipse.code.core.engine.model.StringOrTwoInts;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.core.extensions.AvailableExtension;
import com.privavik.eclipse.code.core.extensions.AvailableMetadata;
import com.privavik.eclipse.code.core.extensions.AvailablePack;
import com.privavik.eclipse.code.core.extensions.Setting;
import com.privavik.eclipse.code.core.extensions.SettingsGroup;
import com.privavik.eclipse.code.core.languages.EclipseValidator;
import com.privavik.eclipse.code.core.languages.EclipseValidator.ValidatorDefault;
import com.privavik.eclipse.code.core.languages.EclipseValidator.ValidatorType;
import com.privavik.eclipse.code.core.preferences.FilterObject;
import com.privavik.eclipse.code.core.preferences.FilterScope;
import com.privavik.eclipse.code.core.preferences.FilterSettingsCommands;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonStreamParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import org.eclipse.core.runtime.IStatus;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Holds only static members, so both Gson instances are shared by every caller; Gson instances are
 * thread-safe once built.
 */
public final class JsonUtil {

	/**
	 * Has no registered adapters, so OptionalMarkdownString or StringOrTwoInts read through it use
	 * Gson's default reflection instead of the deserializers registered on GSON.
	 */
	private static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().create();

	/**
	 * Only deserializers are registered, so writing these two types still uses default reflection
	 * and only reading is customized.
	 */
	public static final Gson GSON = new GsonBuilder().registerTypeAdapter(OptionalMarkdownString.class, new JsonDeserializer<OptionalMarkdownString>() {
		@Override
		public OptionalMarkdownString deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// The object form must carry a value member, e.g. {"kind":"markdown","value":"**x**"}
			// yields a markdown string "**x**"; if value is absent, get returns null and the call
			// fails.
			if (jsonElement.isJsonObject()) {
				return OptionalMarkdownString.asMarkDownString(jsonElement.getAsJsonObject().get("value").getAsString());
			}
			// Every non-object element is taken as a plain string, so both "text" and 42 become
			// plain strings ("42" for the number).
			return OptionalMarkdownString.asPlainString(jsonElement.getAsString());
		}
	}).registerTypeAdapter(StringOrTwoInts.class, new JsonDeserializer<StringOrTwoInts>() {
		@Override
		public StringOrTwoInts deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// A JSON primitive (string or number) keeps its string form, e.g. 7 becomes "7"; every
			// other shape is handed over as an array, and an object here makes getAsJsonArray
			// throw.
			if (jsonElement.isJsonPrimitive()) {
				return StringOrTwoInts.asString(jsonElement.getAsString());
			}
			return StringOrTwoInts.asTwoInts(jsonElement.getAsJsonArray());
		}
	}).create();

	/**
	 * Turns a Java value into a JSON tree by checking its runtime type in a fixed order. Null
	 * becomes JsonNull, the four scalar wrappers become primitives directly, IApiBase.Top values
	 * and arrays of them, lists and maps go through GSON, and enums become their constant name.
	 * Anything else throws, including Long, Float and arrays of strings or ints.
	 */
	public static JsonElement toJsonElement(Object value) {
		JsonElement result;
		if (value == null) {
			result = JsonNull.INSTANCE;
		} else if (value instanceof String) {
			result = new JsonPrimitive((String) value);
		} else if (value instanceof Boolean) {
			result = new JsonPrimitive((Boolean) value);
		} else if (value instanceof Integer) {
			result = new JsonPrimitive((Integer) value);
		} else if (value instanceof Double) {
			result = new JsonPrimitive((Double) value);
		} else if (value instanceof IApiBase.Top) {
			result = GSON.toJsonTree(value);
		} else if (value.getClass().isArray() && IApiBase.Top.class.isAssignableFrom(value.getClass().getComponentType())) {
			result = GSON.toJsonTree(value);
		} else if (value instanceof List) {
			result = GSON.toJsonTree(value);
		} else if (value instanceof Map) {
			result = GSON.toJsonTree(value);
		} else if (value != null && value.getClass().isEnum()) {
			// The constant name is written, which is what the enum branch of fromJsonElement
			// matches against when reading it back.
			Enum<?>enumObject = (Enum<?>) value;
			result = new JsonPrimitive(enumObject.name());
		} else {
			throw new RuntimeException("Unsupported type " + value.getClass().getName());
		}
		return result;
	}

	/**
	 * Reads a JSON element as the given target type; this is the inverse of toJsonElement. Only
	 * String accepts JsonNull and returns null for it. For the boolean and number types a JsonNull
	 * makes the getAs call throw. Unknown target types end at the RuntimeException at the bottom.
	 */
	public static Object fromJsonElement(JsonElement jsonObject, Type type) {
		if (type.equals(String.class)) {
			return jsonObject instanceof JsonNull ? null : jsonObject.getAsString();
		} else if (type.equals(Boolean.class) || type.equals(boolean.class)) {
			return jsonObject.getAsBoolean();
		} else if (type.equals(Integer.class) || type.equals(int.class)) {
			return jsonObject.getAsInt();
		} else if (type.equals(Long.class) || type.equals(long.class)) {
			return jsonObject.getAsLong();
		} else if (type.equals(Double.class) || type.equals(double.class)) {
			return jsonObject.getAsDouble();
		} else if (type instanceof Class && IApiBase.Top.class.isAssignableFrom((Class<?>) type)) {
			return GSON.fromJson(jsonObject, type);
		} else if (type instanceof ParameterizedType) {
			return GSON.fromJson(jsonObject, type);
		} else if (((Class<?>) type).isArray()) {
			Class<?> componentType = ((Class<?>) type).getComponentType();
			if (IApiBase.Top.class.isAssignableFrom(componentType)) {
				return GSON.fromJson(jsonObject, type);
			} else if (int.class.isAssignableFrom(componentType)) {
				return GSON.fromJson(jsonObject, type);
			} else if (int[].class.isAssignableFrom(componentType)) {
				return GSON.fromJson(jsonObject, type);
			} else if (boolean.class.isAssignableFrom(componentType)) {
				return GSON.fromJson(jsonObject, type);
			} else if (String.class.isAssignableFrom(componentType)) {
				return GSON.fromJson(jsonObject, type);
			}
		} else if (type instanceof Class && Enum.class.isAssignableFrom((Class<?>) type)) {
			// Matching is by exact, case-sensitive constant name. When nothing matches, the method
			// returns null instead of throwing, so "red" against a constant RED gives null.
			String asString = jsonObject.getAsString();
			for (Object c : ((Class<?>) type).getEnumConstants()) {
				final Enum<?>e = (Enum<?>) c;
				if (e.name().equals(asString)) {
					return c;
				}
			}
			return null;
		} else if (type.equals(Void.class)) {
			return null;
		}
		throw new RuntimeException("Unsupported type " + type.getTypeName());
	}

	public static SupportedLanguage[] fromJsonSupportedLanguages(final String json) {
		return GSON.fromJson(json, SupportedLanguage[].class);
	}

	/**
	 * Goes through GSON, so the OptionalMarkdownString and StringOrTwoInts deserializers apply to
	 * nested fields of the requested class.
	 */
	public static <T> T fromJson(final String json, final Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	/**
	 * Parses a launch configuration document and never throws. Any failure is logged as a warning
	 * under filenameForLog, and an empty LaunchConfigurations is returned instead.
	 */
	public static LaunchConfigurations configurationsFromJson(String json, String filenameForLog) {

		if (json == null) {
			// A missing file body is treated as an empty document with version 0.2.0 and no
			// configurations, so callers get an empty model instead of a warning.
			json = "{ \"version\": \"0.2.0\", \"configurations\": [] }";
		}

		try {

			// getBytes and the InputStreamReader both use the platform default charset, so the
			// text survives the byte round trip unchanged.
			JsonReader jsonReader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(json.getBytes())));
			// Lenient mode accepts comments, unquoted names and similar relaxed syntax that
			// hand-edited configuration files may contain.
			jsonReader.setLenient(true);
			JsonElement fromJson = PRETTY_GSON.fromJson(jsonReader, JsonElement.class);

			return new LaunchConfigurations(fromJson);
		} catch (Exception e) {
			CodeCore.getDefault().log("Unable to read launch configurations from " + filenameForLog + ": " + e.getMessage(), IStatus.WARNING);
		}
		return new LaunchConfigurations();
	}

	/**
	 * Reads a UTF-8 file leniently into the given class. The stream is closed in finally even when
	 * parsing fails. A missing file, a bad syntax or a type mismatch is logged as a warning, and
	 * null is returned.
	 */
	public static <T> T readJsonFromFile(File file, Class<T> clazz) {
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				JsonReader jsonReader = new JsonReader(new InputStreamReader(in, Charset.forName("UTF-8")));
				jsonReader.setLenient(true);
				return PRETTY_GSON.fromJson(jsonReader, clazz);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			CodeCore.getDefault().log("Unable to read json file" + file.getAbsolutePath() + ": " + e.getMessage(), IStatus.WARNING);
		}
		return null;
	}

	/**
	 * Returns null when the file cannot be read or its top-level value is not an object, because
	 * the resulting exception is caught by the overload.
	 */
	public static JsonObject readJsonFromFile(File file) {
		return readJsonFromFile(file, JsonObject.class);
	}

	public static String toJson(final Object src) {
		return toJson(src, false);
	}

	/**
	 * The registered adapters only affect reading, so the two outputs differ only in whitespace
	 * and indentation.
	 */
	public static String toJson(final Object src, final boolean pretty) {
		return pretty ? PRETTY_GSON.toJson(src) : GSON.toJson(src);
	}

	/**
	 * Expects an object with a version string and a disabled-eclipse-technology array whose
	 * entries carry name, clazz, type and an optional default. A missing required member fails
	 * with a NullPointerException.
	 */
	public static DisabledEclipseTechnology getEclipseTechnologiesFromJson(String jsonString) {
		JsonParser parser = new JsonParser();
		JsonObject mainObject = parser.parse(jsonString).getAsJsonObject();
		String version = mainObject.get("version").getAsString();
		JsonArray array = mainObject.get("disabled-eclipse-technology").getAsJsonArray();
		DisabledEclipseTechnology disabledEclipseTechnology = new DisabledEclipseTechnology();
		disabledEclipseTechnology.setVersion(version);
		for (int i = 0; i < array.size(); i++) {
			JsonObject validator = array.get(i).getAsJsonObject();
			String name = validator.get("name").getAsString();
			String className = validator.get("clazz").getAsString();
			// Must be the exact name of a ValidatorType constant; otherwise valueOf throws
			// IllegalArgumentException and the whole parse is abandoned.
			String type = validator.get("type").getAsString();
			ValidatorDefault enablementDefault = ValidatorDefault.DISABLED;
			// Only the exact string "enabled" switches the default on; an absent member or a value
			// such as "Enabled" leaves the validator DISABLED.
			if (validator.has("default") && "enabled".equals(validator.get("default").getAsString())) {
				enablementDefault = ValidatorDefault.ENABLED;
			}
			disabledEclipseTechnology.addValidator(new EclipseValidator(name, className, ValidatorType.valueOf(type), enablementDefault));
		}
		return disabledEclipseTechnology;
	}

	/**
	 * Collects the keys of the dependencies and devDependencies objects into one set and ignores
	 * the version values. For example
	 * {"dependencies":{"a":"1"},"devDependencies":{"a":"2","b":"3"}} gives {a, b}. Malformed JSON
	 * yields an empty set. A wrong shape, such as a root array, is not caught and propagates.
	 */
	public static Set<String> getPackageDependenciesFromJson(String jsonString) {
		Set<String> dependencies = new HashSet<>();
		JsonParser parser = new JsonParser();
		try {
			JsonObject mainObject = parser.parse(jsonString).getAsJsonObject();
			if (mainObject.has("dependencies")) {
				JsonObject dependenciesObject = mainObject.get("dependencies").getAsJsonObject();
				Set<Entry<String, JsonElement>> entrySet = dependenciesObject.entrySet();
				for (Entry<String, JsonElement> nextDependency : entrySet) {
					dependencies.add(nextDependency.getKey());
				}
			}
			if (mainObject.has("devDependencies")) {
				JsonObject devDependenciesObject = mainObject.get("devDependencies").getAsJsonObject();
				Set<Entry<String, JsonElement>> entrySet = devDependenciesObject.entrySet();
				for (Entry<String, JsonElement> nextDependency : entrySet) {
					dependencies.add(nextDependency.getKey());
				}
			}
		} catch (JsonSyntaxException e) {
			return dependencies;
		}
		return dependencies;
	}

	/**
	 * Requires a hidden-launch-configs array of objects that each have an id. The ids are returned
	 * as a set, so repeated ids collapse into one entry.
	 */
	public static Set<String> getHiddenLCs(String jsonString) {
		Set<String> hiddenIds = new HashSet<>();
		JsonParser parser = new JsonParser();
		JsonObject mainObject = parser.parse(jsonString).getAsJsonObject();
		JsonArray array = mainObject.get("hidden-launch-configs").getAsJsonArray();
		for (int i = 0; i < array.size(); i++) {
			JsonObject lc = array.get(i).getAsJsonObject();
			String id = lc.get("id").getAsString();
			hiddenIds.add(id);
		}
		return hiddenIds;
	}

	/**
	 * Reads only the first JSON value from the reader and returns null when the stream holds none.
	 * That value must be an object with settings and commands arrays. Each entry names a
	 * FilterScope constant exactly, and its lists are stored under that scope. An empty regex,
	 * exactMatch or exceptions array is stored as null instead of an empty collection.
	 */
	public static FilterSettingsCommands fromJsonFilterFile(BufferedReader reader) {
		JsonStreamParser parser = new JsonStreamParser(reader);
		if (!parser.hasNext()) {
			return null;
		}
		// A top-level value that is not an object makes this cast throw ClassCastException.
		JsonObject mainObject = (JsonObject) parser.next();
		JsonArray jSettings = mainObject.get("settings").getAsJsonArray();
		JsonArray jCommands = mainObject.get("commands").getAsJsonArray();
		List<JsonObject> settings = IntStream.range(0, jSettings.size()).mapToObj(i -> (JsonObject) jSettings.get(i)).collect(Collectors.toList());
		List<JsonObject> commands = IntStream.range(0, jCommands.size()).mapToObj(i -> (JsonObject) jCommands.get(i)).collect(Collectors.toList());

		final FilterSettingsCommands filter = new FilterSettingsCommands();
		for (final JsonObject nextObject : commands) {
			final FilterObject nextCommands = new FilterObject();
			final FilterScope scope = FilterScope.valueOf(nextObject.get("scope").getAsString());
			JsonArray jsonArray = nextObject.get("regex").getAsJsonArray();
			nextCommands.setRegex(jsonArray.size() == 0 ? null : stringArrayFromJson(jsonArray));
			jsonArray = nextObject.get("exactMatch").getAsJsonArray();
			nextCommands.setExactMatch(jsonArray.size() == 0 ? null : new HashSet<>(Arrays.asList(stringArrayFromJson(jsonArray))));
			filter.getCommands().put(scope, nextCommands);
		}
		// Settings entries differ from commands only by the additional exceptions array, which is
		// required as well.
		for (final JsonObject nextObject : settings) {
			final FilterObject nextSettings = new FilterObject();
			final FilterScope scope = FilterScope.valueOf(nextObject.get("scope").getAsString());
			JsonArray jsonArray = nextObject.get("regex").getAsJsonArray();
			nextSettings.setRegex(jsonArray.size() == 0 ? null : stringArrayFromJson(jsonArray));
			jsonArray = nextObject.get("exactMatch").getAsJsonArray();
			nextSettings.setExactMatch(jsonArray.size() == 0 ? null : new HashSet<>(Arrays.asList(stringArrayFromJson(jsonArray))));
			jsonArray = nextObject.get("exceptions").getAsJsonArray();
			nextSettings.setExceptions(jsonArray.size() == 0 ? null : new HashSet<>(Arrays.asList(stringArrayFromJson(jsonArray))));

			filter.getSettings().put(scope, nextSettings);
		}

		return filter;
	}

	/**
	 * Returns null for an empty array, matching the null-for-empty convention of the filter
	 * setters. Every element must be a JSON primitive.
	 */
	private static String[] stringArrayFromJson(JsonArray array) {
		if (array.size() == 0) {
			return null;
		}

		String[] result = new String[array.size()];
		for (int i = 0; i < array.size(); i++) {
			result[i] = array.get(i).getAsString();
		}
		return result;
	}

	/**
	 * Builds the available extensions and packs from a manifest. Both the extensions and the packs
	 * arrays must be present. An extension whose lowercased provider.id, e.g. "Pub" and "Tool"
	 * giving "pub.tool", is a detected built-in goes into a map keyed by that id. All other
	 * extensions go into the result list in manifest order.
	 */
	public static AvailableMetadata getMetadataFromJson(String manifestJson) {
		Set<String> builtinExtensions = CodeCore.detectBuiltinExtensionNames();

		JsonParser parser = new JsonParser();
		JsonObject mainObject = parser.parse(manifestJson).getAsJsonObject();
		JsonArray extensionsArray = mainObject.getAsJsonArray("extensions");
		List<AvailableExtension> extensions = new ArrayList<>();
		Map<String, AvailableExtension> filtered = new HashMap<>();
		for (int i = 0; i < extensionsArray.size(); i++) {
			JsonObject obj = extensionsArray.get(i).getAsJsonObject();
			String id = obj.get("id").getAsString();
			String provider = obj.get("provider").getAsString();
			// Lowercasing makes the built-in check case-insensitive, because the ids from the
			// detected built-in set are compared in this lowercased form.
			String jointID = (provider + "." + id).toLowerCase();
			AvailableExtension ext = new AvailableExtension(id);
			ext.setArtifact(obj.get("artifact").getAsString());
			ext.setProvider(provider);
			if (obj.has("shortDescription"))
				ext.setShortDescription(obj.get("shortDescription").getAsString());
			ext.setName(obj.get("name").getAsString());
			ext.setAbout(obj.get("about").getAsString());
			ext.setVersion(obj.get("version").getAsString());
			if (obj.has("icon"))
				ext.setIconUrl(obj.get("icon").getAsString());
			if (obj.has("disable-once"))
				ext.setDisableOnce(obj.get("disable-once").getAsBoolean());
			// Each key of settingsOverride becomes a SettingDefaultValue that keeps the raw
			// JsonElement value. The list is created only when a first entry exists, so an empty
			// object leaves the override list null.
			if (obj.has("settingsOverride")) {
				JsonObject overrides = obj.get("settingsOverride").getAsJsonObject();
				Set<Entry<String, JsonElement>> entrySet = overrides.entrySet();
				for (Entry<String, JsonElement> next : entrySet) {
					if (ext.getSettingsOverride() == null) {
						ext.setSettingsOverride(new ArrayList<>());
					}
					SettingDefaultValue defaultValue = new SettingDefaultValue();
					defaultValue.setKey(next.getKey());
					defaultValue.setValue(next.getValue());
					ext.getSettingsOverride().add(defaultValue);
				}
			}
			// built-in extensions are kept apart and reported as excluded
			if (builtinExtensions.contains(jointID)) {
				ext.setBuiltIn(true);
				filtered.put(jointID, ext);
			} else {
				extensions.add(ext);
			}
		}
		JsonArray packsArray = mainObject.getAsJsonArray("packs");
		List<AvailablePack> packs = new ArrayList<>();
		for (int i = 0; i < packsArray.size(); i++) {
			JsonObject obj = packsArray.get(i).getAsJsonObject();
			String packID = obj.get("id").getAsString();
			AvailablePack pack = new AvailablePack(packID);
			pack.setVersion(obj.get("version").getAsString());
			if (obj.has("reporting-id")) {
				pack.setReportingID(obj.get("reporting-id").getAsString());
			}
			// The pack's extensions array is required. Entries that name a built-in, compared in
			// lowercase, are dropped, and the others keep their original case and order.
			JsonArray included = obj.getAsJsonArray("extensions");
			List<String> includedExtensions = new ArrayList<>();
			for (int j = 0; j < included.size(); j++) {
				String dependsOn = included.get(j).getAsString();
				if (!builtinExtensions.contains(dependsOn.toLowerCase())) {
					includedExtensions.add(dependsOn);
				}
			}
			// The pack's own extension is looked up among the filtered built-ins, under the fixed
			// prefix plus the lowercased pack id. It is null when no such built-in appeared in the
			// manifest.
			pack.setPackExtension(filtered.get("codemix." + packID.toLowerCase()));
			pack.setExtensions(includedExtensions.stream().toArray(String[]::new));
			// Absent suggestion arrays become empty lists, never null.
			pack.setSuggestOnEdit(toStringArray(obj, "suggest-on-edit"));
			pack.setSuggestInWorkspace(toStringArray(obj, "suggest-in-workspace"));
			pack.setSuggestPackageJson(toStringArray(obj, "suggest-package-json"));

			// The new-projects object is optional. Inside it, a missing template gives a null URL,
			// and a missing open array gives an empty list.
			JsonObject newProjects = obj.getAsJsonObject("new-projects");
			if (newProjects != null) {
				pack.setNewProjectTemplateURL(toString(newProjects, "template"));
				pack.setNewProjectOpenFiles(toStringArray(newProjects, "open"));
			}

			JsonArray gettingStarted = obj.getAsJsonArray("getting-started");
			if (gettingStarted != null) {
				for (int gs = 0; gs < gettingStarted.size(); gs++) {
					// Each getting-started entry requires id, name and url.
					JsonObject nextGettingStarted = gettingStarted.get(gs).getAsJsonObject();
					String gsId = nextGettingStarted.get("id").getAsString();
					String gsName = nextGettingStarted.get("name").getAsString();
					String url = nextGettingStarted.get("url").getAsString();
					pack.addGettingStarted(gsId, gsName, url);
				}
			}

			JsonArray settingsGroups = obj.getAsJsonArray("settings-groups");
			if (settingsGroups != null) {
				for (int tn = 0; tn < settingsGroups.size(); tn++) {
					JsonObject nextSettingsGroup = settingsGroups.get(tn).getAsJsonObject();
					// The constructor takes the name before the id, which is the reverse of the
					// order used for getting-started entries.
					SettingsGroup settingsGroup = new SettingsGroup(nextSettingsGroup.get("name").getAsString(), nextSettingsGroup.get("id").getAsString());
					JsonArray settings = nextSettingsGroup.getAsJsonArray("settings");
					for (int s = 0; s < settings.size(); s++) {
						JsonObject settingObj = settings.get(s).getAsJsonObject();
						String key = settingObj.get("key").getAsString();
						JsonElement requiredElement = settingObj.get("required");
						boolean required = false;
						if (requiredElement != null)
							required = "true".equalsIgnoreCase(requiredElement.getAsString());
						settingsGroup.addSetting(key, required);
					}
					pack.addSettingsGroup(settingsGroup);
				}
			}

			// The pack name is read only after everything else, so a pack without a name still
			// fails the whole parse at this point.
			pack.setName(obj.get("name").getAsString());
			packs.add(pack);
		}
		AvailableMetadata metadata = new AvailableMetadata();
		metadata.setAvailableExtensions(extensions);
		metadata.setAvailablePacks(packs);
		// Taken from a HashMap, so the excluded built-ins come out in no particular order. If a
		// built-in id appears twice, only the later entry is kept.
		metadata.setExcludedBuiltinExtensions(new ArrayList<>(filtered.values()));
		return metadata;
	}

	/**
	 * Maps each setting's key to a Setting filled from its optional members. A later entry with
	 * the same key replaces the earlier one. A missing settings array yields an empty map.
	 */
	public static Map<String, Setting> getSettingsFromJson(String json) {
		Map<String, Setting> settings = new HashMap<String, Setting>();
		JsonParser parser = new JsonParser();
		JsonObject mainObject = parser.parse(json).getAsJsonObject();
		JsonArray settingsArray = mainObject.getAsJsonArray("settings");
		if (settingsArray != null) {
			for (int sg = 0; sg < settingsArray.size(); sg++) {
				JsonObject nextSetting = settingsArray.get(sg).getAsJsonObject();
				String key = nextSetting.get("key").getAsString();
				Setting setting = new Setting(key);
				JsonElement hint = nextSetting.get("hint");
				if (hint != null) {
					setting.setHint(hint.getAsString());
				}
				JsonElement progDefault = nextSetting.get("programmatic-default");
				if (progDefault != null) {
					setting.setProgrammaticDefault(progDefault.getAsString());
				}
				JsonElement validationArgs = nextSetting.get("validation-args");
				if (validationArgs != null) {
					setting.setValidationArgs(validationArgs.getAsString());
				}
				// The same-as and related keys are appended in array order; each element must be a
				// JSON primitive.
				JsonArray sameAsArray = nextSetting.getAsJsonArray("same-as");
				if (sameAsArray != null) {
					for (int s = 0; s < sameAsArray.size(); s++) {
						String settingKey = sameAsArray.get(s).getAsString();
						setting.addSameAs(settingKey);
					}
				}
				JsonElement type = nextSetting.get("type");
				if (type != null) {
					setting.setType(type.getAsString());
				}
				JsonElement recommended = nextSetting.get("recommended");
				if (recommended != null) {
					setting.setRecommended(recommended.getAsString());
				}
				JsonArray related = nextSetting.getAsJsonArray("related");
				if (related != null) {
					for (int r = 0; r < related.size(); r++) {
						setting.addRelated(related.get(r).getAsString());
					}
				}
				JsonElement message = nextSetting.get("message");
				if (message != null) {
					setting.setMessage(message.getAsString());
				}

				settings.put(key, setting);
			}
			return settings;
		}
		return settings;
	}

	/**
	 * Returns the member's array as strings. An absent member gives the immutable empty list, so
	 * callers must not add to that result. A member that is present but not an array makes
	 * getAsJsonArray throw.
	 */
	private static List<String> toStringArray(JsonObject obj, String member) {
		JsonArray arr = obj.getAsJsonArray(member);
		if (arr == null) {
			return Collections.emptyList();
		}
		List<String> result = new ArrayList<>();
		for (int i = 0; i < arr.size(); i++) { // NOSONAR
			result.add(arr.get(i).getAsString());
		}
		return result;
	}

	/**
	 * An absent member gives null. A member present with the value JSON null is a JsonNull, and
	 * its getAsString throws UnsupportedOperationException.
	 */
	private static String toString(JsonObject obj, String member) {
		JsonElement element = obj.get(member);
		if (element == null)
			return null;
		return element.getAsString();
	}
}
