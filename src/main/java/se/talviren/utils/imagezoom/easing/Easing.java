/*
 * Contract for easing curves that map elapsed time within a duration to an interpolated value, in
 * three shapes.
 */
package se.talviren.utils.imagezoom.easing;

public interface Easing
{
	public double easeOut (double time, double start, double end, double duration);
	
	public double easeIn (double time, double start, double end, double duration);
	
	public double easeInOut (double time, double start, double end, double duration);
}
