// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a request document: a query and the files it needs.
package tern.server.protocol;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class TernDoc extends JsonObject {
	private static final long serialVersionUID = 1L;

	public TernDoc(TernQuery query) {
		if (query != null) {
			add("query", query);
		}
		this.query = query;
	}

	private final TernQuery query;

	public TernQuery getQuery() {
		return query;
	}

	/** The files of the request ("files"), made when the first is added. */
	public JsonArray getFiles() {
		JsonValue files = get("files");
		if (files == null) {
			files = new JsonArray();
			add("files", files);
		}
		return files.asArray();
	}

	public void addFile(TernFile file) {
		getFiles().add(file);
	}

	/** Adds the text as a whole file, or as a part of it that starts at offset when one is given. */
	public void addFile(String name, String text, tern.server.protocol.html.ScriptTagRegion[] tags, Integer offset) {
		addFile(new TernFile(name, text, tags, offset));
	}
}
