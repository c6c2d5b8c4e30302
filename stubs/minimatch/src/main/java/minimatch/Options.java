// Stand-in for the minimatch glob library for Java (served by no registry): the matching options; dot lets wildcards match
// names that start with a dot.
package minimatch;

public class Options {

	private boolean dot;

	public Options setDot(boolean dot) {
		this.dot = dot;
		return this;
	}

	public boolean isDot() {
		return dot;
	}
}
