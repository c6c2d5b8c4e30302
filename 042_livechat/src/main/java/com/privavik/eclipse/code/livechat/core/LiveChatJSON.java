package com.privavik.eclipse.code.livechat.core;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes the live chat's JSON (server replies, events and the stored threads) with one
 * Gson instance.
 */
public class LiveChatJSON {

	private static final Gson GSON = new Gson();

	private LiveChatJSON() {
	}

	/**
	 * Null for null or blank text.
	 */
	public static <T> T fromJSON(String json, Class<T> type) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		return GSON.fromJson(json, type);
	}

	public static <T> T fromJSON(JsonElement json, Class<T> type) {
		return GSON.fromJson(json, type);
	}

	public static JsonObject objectFromText(String json) {
		return JsonParser.parseString(json).getAsJsonObject();
	}

	/**
	 * Writes the object as JSON, replacing the file; a failure is logged.
	 */
	public static void writeJsonToFile(File file, Object object) {
		try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			GSON.toJson(object, out);
		} catch (Exception e) {
			LiveChatCorePlugin.log("Unable to write " + file, e);
		}
	}

	/**
	 * The file's JSON object, or null when it can't be read or holds no object (logged).
	 */
	public static JsonObject readJsonFromFile(File file) {
		try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			JsonElement element = JsonParser.parseReader(in);
			return element.isJsonObject() ? element.getAsJsonObject() : null;
		} catch (Exception e) {
			LiveChatCorePlugin.log("Unable to read " + file, e);
			return null;
		}
	}
}
