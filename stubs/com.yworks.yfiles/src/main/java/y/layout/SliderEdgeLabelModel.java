// Stand-in for the yFiles graph layout library (served by no registry): a label model that slides a label along its edge;
// the parameter is the label's position as a ratio of the edge's length (0 at the source, 1 at the target).
package y.layout;

public class SliderEdgeLabelModel {

	private final byte mode;

	public SliderEdgeLabelModel(byte mode) {
		this.mode = mode;
	}

	public byte getMode() {
		return mode;
	}

	/** The middle of the edge. */
	public Object getDefaultParameter() {
		return Double.valueOf(0.5);
	}
}
