// Stand-in for the yFiles graph layout library (served by no registry): data a graph hands to its layouters, by key.
package y.base;

public interface DataProvider {

	Object get(Object key);

	boolean getBool(Object key);
}
