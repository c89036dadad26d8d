/*
 * Cubic easing: each method returns start + end × f(time/duration), where f runs from 0 to 1, so
 * end is the total change added to start rather than a target value.
 */
package se.talviren.utils.imagezoom.easing;

public class Cubic implements Easing
{
	@Override
	public double easeOut (double time, double start, double end, double duration)
	{
		return end * ((time = time / duration - 1) * time * time + 1) + start;
	}

	@Override
	public double easeIn (double time, double start, double end, double duration)
	{
		return end * (time /= duration) * time * time + start;
	}

	@Override
	public double easeInOut (double time, double start, double end, double duration)
	{
		if ((time /= duration / 2) < 1) return end / 2 * time * time * time + start;
		return end / 2 * ((time -= 2) * time * time + 2) + start;
	}
}
