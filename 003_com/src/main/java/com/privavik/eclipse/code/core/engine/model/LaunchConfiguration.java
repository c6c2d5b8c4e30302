/*
 * Typed view over one launch configuration held as a Gson JsonObject: each getter reads a named
 * property and each setter writes it back, so the JSON is the only store of field values. Missing
 * keys map to null, 0, false or an empty array, depending on the getter. Besides the JSON, the
 * class keeps two bits of local state, the name seen before the first rename and a copy flag, and
 * neither of them affects toString, hashCode or equals. Equality and hashing are both derived from
 * the rendered JSON text.
 */
package com.privavik.eclipse.code.core.engine.model;

import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

public class LaunchConfiguration {
	
	/**
	 * Backing store shared with anyone who calls getJonElement or passes the object in; no copy is
	 * ever made.
	 */
	private JsonObject jsonObject;
	
	/**
	 * Name as it was before the first setName; null means no rename has been recorded.
	 */
	private String originalName;
	
	/**
	 * Becomes true only in resetOriginalName and is never cleared.
	 */
	private boolean copy;
	
	/**
	 * Each map entry becomes a property, and a null map throws.
	 */
	public LaunchConfiguration(Map<String, ?> fields) {
		// Each value is converted with Gson, so a number such as 9229 under port becomes a JSON
		// number that getPort reads back as 9229, and nested maps or lists become JSON objects or
		// arrays.
		jsonObject = new JsonObject();
		for ( String key : fields.keySet() ) {
			jsonObject.add(key, new Gson().toJsonTree(fields.get(key)));
		}
	}
	
	/**
	 * Wraps the given object directly, so edits made through this class change the caller's JSON
	 * too.
	 */
	public LaunchConfiguration(JsonObject object) {
		this.jsonObject = object;
	}

	public String getName() {
		return jsonObject.get("name") == null ? null : jsonObject.get("name").getAsString(); //$NON-NLS-1$//$NON-NLS-2$
	}
	
	public void setName(String name) {
		// Only the first rename captures the old name: loaded as A, then setName B and setName C
		// gives getOriginalName A and getName C; if there was no name at first, the capture stores
		// null and the next rename records B.
		if ( originalName == null ) {
			originalName = getName();
		}
		jsonObject.addProperty("name", name); //$NON-NLS-1$
		
	}
	
	public String getOriginalName() {
		if ( originalName != null ) {
			return originalName;		
		}
		// With no recorded rename, the current name counts as the original.
		return getName();
	}
	
	public String getType() {
		return jsonObject.get("type") == null ? null : jsonObject.get("type").getAsString(); //$NON-NLS-1$//$NON-NLS-2$
	}
	
	public void setType(String type) {
		jsonObject.addProperty("type", type); //$NON-NLS-1$
	}
	
	public String getRequest() {
		return jsonObject.get("request") == null ? null : jsonObject.get("request").getAsString(); //$NON-NLS-1$//$NON-NLS-2$
	}
	
	public void setRequest(String request) {
		jsonObject.addProperty("request", request); //$NON-NLS-1$
	}
	
	public String getProgram() {
		return jsonObject.get("program") == null ? null : jsonObject.get("program").getAsString(); //$NON-NLS-1$//$NON-NLS-2$
	}
	
	public void setProgram(String program) {
		jsonObject.addProperty("program", program); //$NON-NLS-1$
	}
	
	public String getCwd() {
		return jsonObject.get("cwd") == null ? null : jsonObject.get("cwd").getAsString(); //$NON-NLS-1$//$NON-NLS-2$
	}
	
	public void setCwd(String cwd) {
		jsonObject.addProperty("cwd", cwd); //$NON-NLS-1$
	}
	
	public int getPort() {
		// A missing port reads as 0, which cannot be told apart from an explicit 0.
		return jsonObject.get("port") == null ? 0 : jsonObject.get("port").getAsInt(); //$NON-NLS-1$//$NON-NLS-2$
	}
	
	public void setPort(int port) {
		jsonObject.addProperty("port", port); //$NON-NLS-1$
	}
	
	public String getConsole() {
		return jsonObject.get("console") == null ? null : jsonObject.get("console").getAsString(); //$NON-NLS-1$//$NON-NLS-2$
	}
	
	public void setConsole(String console) {
		jsonObject.addProperty("console", console); //$NON-NLS-1$
	}
	
	public String getMode() {
		return jsonObject.get("mode") == null ? null : jsonObject.get("mode").getAsString(); //$NON-NLS-1$//$NON-NLS-2$
	}
	
	public void setMode(String console) {
		jsonObject.addProperty("mode", console); //$NON-NLS-1$
	}
	
	public void setRuntimeExecutable(String file) {
		jsonObject.addProperty("runtimeExecutable", file); //$NON-NLS-1$
	}
	
	public String getRuntimeExecutable() {
		return jsonObject.get("runtimeExecutable") == null ? null : jsonObject.get("runtimeExecutable").getAsString(); //$NON-NLS-1$//$NON-NLS-2$
	}
	
	public String getWebRoot() {
		return jsonObject.get("webRoot") == null ? null : jsonObject.get("webRoot").getAsString(); //$NON-NLS-1$//$NON-NLS-2$
	}
	public void setWebRoot(String webRoot) {
		jsonObject.addProperty("webRoot", webRoot); //$NON-NLS-1$
	}
	
	public String getUrl() {
		JsonElement jsonElement = jsonObject.get("url"); //$NON-NLS-1$
		// An explicit JSON null is treated like a missing key, so both give null.
		return jsonElement == null || jsonElement.isJsonNull() ? null : jsonElement.getAsString();
	}
	
	public void setUrl(String url) {
		jsonObject.addProperty("url", url); //$NON-NLS-1$
	}
	
	public String getFile() {
		JsonElement jsonElement = jsonObject.get("file"); //$NON-NLS-1$
		return jsonElement == null || jsonElement.isJsonNull() ? null : jsonElement.getAsString();
	}
	
	public void setFile(String file) {
		jsonObject.addProperty("file", file); //$NON-NLS-1$
	}
	
	public String[] getOutFiles() {
		// A missing key gives an empty array here, while getArgs gives null, so only args readers
		// need a null check.
		if ( jsonObject.get("outFiles") == null ) { //$NON-NLS-1$
			return new String[0];
		}
		JsonArray target = jsonObject.get("outFiles").getAsJsonArray(); //$NON-NLS-1$
		// Each element is read with getAsString, so a number entry such as 1 comes back as the
		// text 1.
		return IntStream.range(0, target.size())
				.mapToObj(i -> target.get(i).getAsString()).toArray(String[]::new);
	}
	
	public void setOutFiles(String[] outFiles) {
		// Null removes the key, so getOutFiles then returns an empty array; an empty array stores
		// [] instead.
		if ( outFiles == null ) { 
			jsonObject.remove("outFiles"); //$NON-NLS-1$
			return;
		}
		JsonArray target = new JsonArray();
		for ( String next : outFiles) { 
			target.add(next);
		}
		jsonObject.add("outFiles", target); //$NON-NLS-1$
	}
	
	public void setArgs(String[] args) {
		// Null removes the key, so getArgs returns null, while an empty array is stored as [] and
		// reads back with length zero.
		if ( args == null ) { 
			jsonObject.remove("args"); //$NON-NLS-1$
			return;
		}
		JsonArray target = new JsonArray();
		for ( String next : args) { 
			target.add(next);
		}
		jsonObject.add("args", target); //$NON-NLS-1$
	}
	
	public String[] getArgs() {
		if ( jsonObject.get("args") == null ) { //$NON-NLS-1$
			return null;
		}
		JsonArray target = jsonObject.get("args").getAsJsonArray(); //$NON-NLS-1$
		return IntStream.range(0, target.size())
				.mapToObj(i -> target.get(i).getAsString()).toArray(String[]::new);
	}
	
	public void setSourceMap(boolean sourceMap) {
		// Stored under the plural key sourceMaps as a JSON boolean; isSourceMap reads a missing
		// key as false.
		jsonObject.addProperty("sourceMaps", sourceMap); //$NON-NLS-1$
	}
	
	public boolean isSourceMap() {
		return jsonObject.get("sourceMaps") == null ? false : jsonObject.get("sourceMaps").getAsBoolean(); //$NON-NLS-1$//$NON-NLS-2$
	}
	
	public void setEnvVars(Map<String, String> envvars) {
		// Null removes the whole env object; otherwise each entry is written as a string property,
		// replacing any earlier env.
		if ( envvars == null ) {
			jsonObject.remove("env"); //$NON-NLS-1$
			return;
		}
		JsonObject arrayVar = new JsonObject();
		for ( String nextKey : envvars.keySet() ) {
			arrayVar.addProperty(nextKey, envvars.get(nextKey));
		}
		jsonObject.add("env", arrayVar); //$NON-NLS-1$
	}
	
	public Map<String, String> getEnvVars() {
		if ( jsonObject.getAsJsonObject("env") == null ) { //$NON-NLS-1$
			return null;
		}
		// A fresh HashMap is built on each call, so changes to it are not written back; use
		// setEnvVars for that.
		Map<String, String> result = new HashMap<String, String>();
		JsonObject variables = jsonObject.getAsJsonObject("env"); //$NON-NLS-1$
		if ( !variables.isJsonNull() ) {
			Set<Map.Entry<String, JsonElement>> entrySet = variables.entrySet();
			for ( Map.Entry<String, JsonElement> next : entrySet ) {
				result.put(next.getKey(), next.getValue().getAsString());
			}
			return result;
		}
		return result;
	}
	
	/**
	 * Returns the live backing object; LaunchConfigurations.setConfigurations puts this same
	 * object into its array.
	 */
	public JsonObject getJonElement() {
		return jsonObject;
	}
	
	/**
	 * Removes the sixteen known keys only; any other properties remain, and originalName and copy
	 * are not touched.
	 */
	public void reset() {
		jsonObject.remove("type"); //$NON-NLS-1$
		jsonObject.remove("name"); //$NON-NLS-1$
		jsonObject.remove("request"); //$NON-NLS-1$
		jsonObject.remove("program"); //$NON-NLS-1$
		jsonObject.remove("cwd"); //$NON-NLS-1$
		jsonObject.remove("port"); //$NON-NLS-1$
		jsonObject.remove("outFiles"); //$NON-NLS-1$
		jsonObject.remove("console"); //$NON-NLS-1$
		jsonObject.remove("runtimeExecutable"); //$NON-NLS-1$
		jsonObject.remove("webRoot"); //$NON-NLS-1$
		jsonObject.remove("url"); //$NON-NLS-1$
		jsonObject.remove("file"); //$NON-NLS-1$
		jsonObject.remove("args"); //$NON-NLS-1$
		jsonObject.remove("env"); //$NON-NLS-1$
		jsonObject.remove("sourceMaps"); //$NON-NLS-1$
		jsonObject.remove("mode"); //$NON-NLS-1$
	}
	
	@Override
	public String toString() {
		// hashCode and equals both depend on this text, so it must stay a pure function of the
		// JSON content.
		return JsonUtil.toJson(jsonObject, true);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash of the rendered JSON, 31 + text hash, so configurations with equal JSON text hash
		// alike whatever their originalName or copy state.
		final String stringRep = toString();
		result = prime * result + ((stringRep == null) ? 0 : stringRep.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match is required, so an instance of a subclass never equals an instance of
		// this class.
		if (getClass() != obj.getClass())
			return false;
		// Only the rendered JSON text is compared; originalName and copy play no part.
		final String stringRep = this.toString();
		final String otherStringRep = obj.toString();
		if (stringRep == null) {
			if (otherStringRep != null) {
				return false;
			}
		} else if (!stringRep.equals(otherStringRep)) {
			return false;
		}
		return true;
	}

	/**
	 * Clearing the recorded name lets the next setName capture the then-current name as the new
	 * original; the copy flag stays true afterwards.
	 */
	public void resetOriginalName() {
		originalName = null;
		copy = true;
	}
	
	public boolean isCopy() {
		return copy;
	}
}
