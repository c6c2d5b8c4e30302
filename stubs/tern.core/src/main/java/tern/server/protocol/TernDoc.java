// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a request document: a query and the files it needs.
package tern.server.protocol;

import com.eclipsesource.json.JsonObject;

public class TernDoc extends JsonObject {
	private static final long serialVersionUID = 1L;

	public TernDoc(TernQuery query) {
		if (query != null) {
			add("query", query);
		}
	}
}
