package com.privavik.eclipse.struts.editor.modeler.model;

import java.util.ArrayList;
import java.util.List;

import org.easystruts.struts.config.ForwardConfig;

/**
 * A connection of the Struts flow diagram. Types: 0 a plain diagram link, 1 a forward (an action's local
 * forward, a forward action's forward, a global forward's path), 2 an action's input page. Made, it is
 * attached to its source's outputs and its target's inputs.
 */
public class StrutsTransition extends StrutsFlowElement {

	public static final String BENDPOINT = "bendpoint"; //$NON-NLS-1$

	private final StrutsActivity source;
	private final StrutsActivity target;
	private final ForwardConfig forwardConfig;
	private final int type;
	private final List bendpoints = new ArrayList();
	private boolean touched;

	public StrutsTransition(StrutsActivity source, StrutsActivity target, ForwardConfig forwardConfig, int type) {
		this.source = source;
		this.target = target;
		this.forwardConfig = forwardConfig;
		this.type = type;
		source.addOutput(this);
		target.addInput(this);
	}

	public StrutsActivity getSource() {
		return source;
	}

	public StrutsActivity getTarget() {
		return target;
	}

	public ForwardConfig getForwardConfig() {
		return forwardConfig;
	}

	public int getType() {
		return type;
	}

	/** The forward's name for a local forward, else "". */
	public String getLabel() {
		return forwardConfig != null && forwardConfig.getName() != null && source.getNodeType() == 4 ? forwardConfig.getName() : ""; //$NON-NLS-1$
	}

	public List getBendpoints() {
		return bendpoints;
	}

	public void insertBendpoint(int index, StrutsBendpoint point) {
		bendpoints.add(index, point);
		firePropertyChange(BENDPOINT, null, null);
	}

	public void setBendpoint(int index, StrutsBendpoint point) {
		bendpoints.set(index, point);
		firePropertyChange(BENDPOINT, null, null);
	}

	public void removeBendpoint(int index) {
		bendpoints.remove(index);
		firePropertyChange(BENDPOINT, null, null);
	}

	/** Whether the user has routed this connection by hand (moved its bendpoints). */
	public boolean getTouched() {
		return touched;
	}

	public void setTouched(boolean touched) {
		this.touched = touched;
	}

	/** Drops the hand routing: the connection goes straight again. */
	public void resetRouting() {
		bendpoints.clear();
		touched = false;
		firePropertyChange(BENDPOINT, null, null);
	}
}
