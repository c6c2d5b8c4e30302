// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a script tag of an HTML file whose text goes to the server.
package tern.server.protocol.html;

public class ScriptTagRegion {
	private final int start;
	private final int end;

	public ScriptTagRegion(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
