// Stand-in for the yFiles graph layout library (served by no registry): an edge label's layout, placed by a label model.
package y.layout;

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
}
