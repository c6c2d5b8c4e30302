package org.eclipse.nebula.animation.movement;

/**
 * <p>Bouncing ease-out movement: the value bounces a few times with decreasing
 * height before settling at the maximum.</p>
 */
public class BounceOut extends AbstractMovement {

	/* (non-Javadoc)
	 * @see org.eclipse.nebula.animation.movement.AbstractMovement#getValue(double)
	 */
	@Override
	public double getValue(double currentTime) {

		double mx=max - min;
	    // Time normalised to 0..1; four arcs meet at 1/2.75, 2/2.75 and 2.5/2.75.
	    currentTime = currentTime/duration;

	    // Exact equality only; a later time falls through to the last arc.
	    if(currentTime == 1)
	    	return max;
	    else if((currentTime) < (1.0d/2.75d))
	    	return mx*(7.5625d*currentTime*currentTime) + min;
	    else if((currentTime) < (2.0d/2.75d)) {
	        currentTime -= 1.5d/2.75d;
	        return mx*(7.5625d*currentTime*currentTime + .75d) + min;
	    }
	    else if((currentTime) < (2.5d/2.75d)) {
	    	currentTime -= 2.25d/2.75d;
	        return mx*(7.5625d*currentTime*currentTime + .9375d) + min;
	    }
	    else {
	        currentTime -= 2.625d/2.75d;
	        return mx*(7.5625d*currentTime*currentTime + .984375d) + min;
	    }

	}
	
}
