// Stand-in for the yFiles graph layout library (served by no registry): an edge label's layout, placed by a label model.
package y.layout;

import y.geom.YRectangle;

public class EdgeLabelLayoutImpl implements EdgeLabelLayout {

	private SliderEdgeLabelModel model;

	private Object parameter;

	public void setEdgeLabelModel(SliderEdgeLabelModel model) {
		this.model = model;
	}

	public SliderEdgeLabelModel getEdgeLabelModel() {
		return model;
	}

	public void setModelParameter(Object parameter) {
		this.parameter = parameter;
	}

	public Object getModelParameter() {
		return parameter;
	}

	private YRectangle box;

	/** The label's box (its size is what the layout keeps free for it). */
	public void setBox(YRectangle box) {
		this.box = box;
	}

	public YRectangle getBox() {
		return box;
	}
}
