// Stand-in for the yFiles graph layout library (served by no registry): an ordered list of objects (for an edge path, of y.geom.YPoint).
package y.base;

import java.util.ArrayList;
import java.util.Collection;

public class YList extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;

	public YList() {
	}

	public YList(Collection<?> c) {
		super(c);
	}
}
