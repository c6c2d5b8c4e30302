/*
 * Supplies the display-coordinate rectangle a closing popup shrinks toward.
 */
package com.privavik.eclipse.intro.popups.animation;

import org.eclipse.swt.graphics.Rectangle;

public interface IAnimationTargetProvider {
    Rectangle getTargetAreaInDisplayCoords();
}
