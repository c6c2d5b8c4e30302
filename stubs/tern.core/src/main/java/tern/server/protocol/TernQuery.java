// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: the query of a request ({"type": ..., "end": ...}).
package tern.server.protocol;

import com.eclipsesource.json.JsonObject;

public class TernQuery extends JsonObject {
	private static final long serialVersionUID = 1L;

	public TernQuery(String type) {
		add("type", type);
	}

	public String getType() {
		return getString("type", null);
	}

	/** The file the query is about (its name in the project). */
	public void setFile(String file) {
		set("file", file);
	}

	public void setEnd(int end) {
		set("end", end);
	}
}
