package com.privavik.eclipse.modeling.model;

import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;

/**
 * A modeling diagram's connection whose route the user bends: the bendpoint edit policies add, move
 * and remove its bendpoints.
 */
public interface IBendableConnection {

	List getBendpoints();

	void setBendpoint(int index, ModelerBendpoint point);

	void insertBendpoint(int index, ModelerBendpoint point);

	void removeBendpoint(int index);

	/** A bendpoint the user put at a point of the diagram. */
	void setBendpoint(int index, AbsoluteBendpoint point);

	void insertBendpoint(int index, AbsoluteBendpoint point);

	/** Whether the route is the user's own. */
	boolean getTouched();

	/** Marks the route as the user's own (kept with the diagram). */
	void setTouched(boolean value);
}
