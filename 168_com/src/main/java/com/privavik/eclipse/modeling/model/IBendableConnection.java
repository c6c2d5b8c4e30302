package com.privavik.eclipse.modeling.model;

import java.util.List;

/**
 * A modeling diagram's connection whose route the user bends: the bendpoint edit policies add, move
 * and remove its bendpoints.
 */
public interface IBendableConnection {

	List getBendpoints();

	void setBendpoint(int index, ModelerBendpoint point);

	void insertBendpoint(int index, ModelerBendpoint point);

	void removeBendpoint(int index);
}
