// Stand-in for the minimatch glob library for Java (served by no registry): turns a caller's path object into its '/'-separated form.
package minimatch;

public interface PathAdapter<T> {

	String toPath(T path);
}
