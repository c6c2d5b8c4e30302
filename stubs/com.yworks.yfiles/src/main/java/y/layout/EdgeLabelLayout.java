// Stand-in for the yFiles graph layout library (served by no registry): the layout of one edge label.
package y.layout;

public interface EdgeLabelLayout {

	/** Where the label sits along its edge, in the terms of its label model. */
	Object getModelParameter();
}
