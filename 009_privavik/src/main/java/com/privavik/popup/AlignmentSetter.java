/*
 * Single callback that passes an int alignment value to a component.
 */
package com.privavik.popup;

public interface AlignmentSetter {

	void setAlignment(int alignment);
	
}
