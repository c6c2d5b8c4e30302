/*
 * Lets a component take a Painter that draws extra decoration over it.
 */
package com.privavik.popup;

public interface Decoratable {

	void setPainter(Painter painter);
	
}
