/*
 * Maps elapsed time to an interpolated value; each method takes current time, start value, total
 * change and duration.
 */
package com.tencent.qpik.view.flexibleimageview;

public interface Easing
{
	double easeOut(double timeCurrent, double valueStart, double valueChange, double duration);
	double easeIn(double timeCurrent, double valueStart, double valueChange, double duration);
	double easeInOut(double timeCurrent, double valueStart, double valueChange, double duration);
}
