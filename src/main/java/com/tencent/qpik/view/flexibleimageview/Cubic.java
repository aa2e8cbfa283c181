/*
 * Cubic easing curves, each mapping elapsed time to a value between the start and the start plus
 * the change.
 */
package com.tencent.qpik.view.flexibleimageview;

public class Cubic implements Easing
{
	@Override
	public double easeOut(double timeCurrent, double valueStart, double valueChange, double duration)
	{
		// With t=0.5, d=1, start 0 and change 100, t becomes −0.5 and the result is 100 × (−0.125
		// + 1) = 87.5.
		double a
			=
			valueChange * ((timeCurrent = timeCurrent / duration - 1) * timeCurrent * timeCurrent + 1)
			+
			valueStart;

		return a;
	}

	@Override
	public double easeIn(double timeCurrent, double valueStart, double valueChange, double duration)
	{
		// Same inputs give 100 × 0.125 = 12.5.
		double a = valueChange * (timeCurrent /= duration) * timeCurrent * timeCurrent + valueStart;

		return a;
	}

	@Override
	public double easeInOut(double timeCurrent, double valueStart, double valueChange, double duration)
	{
		double result;

		// Time is measured in half-durations; at t=0.5, d=1 it becomes 1, so the second branch
		// gives 50 × ((−1)³ + 2) = 50.
		if ((timeCurrent /= duration / 2) < 1)
		{
			result = valueChange / 2 * timeCurrent * timeCurrent * timeCurrent + valueStart;
		}
		else
		{
			result = valueChange / 2 * ((timeCurrent -= 2) * timeCurrent * timeCurrent + 2) + valueStart;
		}

		return result;
	}
}
