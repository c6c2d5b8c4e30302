// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a file as a request to the server sends it.
package tern.server.protocol;

import com.eclipsesource.json.JsonObject;

import tern.server.protocol.html.ScriptTagRegion;

public class TernFile extends JsonObject {
	private static final long serialVersionUID = 1L;

	private final ScriptTagRegion[] tags;

	public TernFile(String name, String text, ScriptTagRegion[] tags) {
		add("type", "full");
		add("name", name);
		add("text", text);
		this.tags = tags;
	}

	/** A part of the file ("type": "part") that starts at offset, or the whole file when offset is null. */
	public TernFile(String name, String text, ScriptTagRegion[] tags, Integer offset) {
		this(name, text, tags);
		if (offset != null) {
			set("type", "part");
			add("offset", offset.intValue());
		}
	}

	public String getName() {
		return getString("name", null);
	}

	public String getText() {
		return getString("text", null);
	}

	public ScriptTagRegion[] getTags() {
		return tags;
	}
}
