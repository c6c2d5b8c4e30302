package org.eclipse.nebula.animation.movement;

/**
 * <p>A nice way of starting a movement quick as if a elastic band, and then slows down and stops in a relaxed
 * manner.</p>
 */
public class ElasticOut extends AbstractMovement 
{

	/**
	 * Null means derive on first getValue; derived values are stored here, so later calls keep
	 * them even if range or duration change.
	 */
	Double amplitude = null;
	Double period = null;
	
	/**
	 * <p>Constructor which takes in the amplitude and the period of the elastic oscillation.</p>
	 * 
	 * @param amplitude The amplitude to start off the animation.
	 * @param period The period of the elastic.
	 */
	public ElasticOut(double amplitude, double period) 
	{

		this.amplitude = amplitude;
		this.period = period;

	}
	
	/**
	 * <p>Constructor which derives the amplitude from the range of the movement and the period
	 * from the duration of the <code>Animation</code>.</p>
	 */
	public ElasticOut() {}
	
	@Override
	public double getValue(double currentTime) 
	{

		double change = max - min;
		
	    // Returns before the division, so period and amplitude stay unset at time 0.
	    if(currentTime == 0.0) 
	    {
	    
	    	return min;
	    
	    }
	    
	    currentTime = currentTime / duration;
	    
	    if (currentTime == 1)
	    {
	    	
	    	return min + change;
	    
	    }

	    if (period == null)
	    {
	    	
	    	// Default period is 0.3 of duration, e.g. 300 for a duration of 1000.
	    	period = new Double(duration * 0.3);
	    
	    }

	    double s;
	    // An amplitude below the range is replaced by the range, and the phase shift becomes a
	    // quarter period.
	    if (amplitude == null || amplitude < Math.abs(change))
	    {
	    	
	        amplitude = new Double(change);
	        s = period / 4;
	    
	    }
	    else
	    {
	    	
	        s = period / (2 * Math.PI) * Math.asin(change / amplitude);
	    	
	    }

		// Oscillation decays by 2^(-10t): about 0.001 of amplitude at t = 1.
		return amplitude*Math.pow(2,-10*currentTime) * Math.sin((currentTime*duration-s)*(2*Math.PI)/period )+ change + min;

	}
	
}
