/*
 * Keeps a sliding window of (x, y) samples in two parallel arrays, up to maxPoints (32 by
 * default). When the window is full, add() drops the oldest sample by shifting. With
 * forceIncreasingX set, add() keeps x from going down. The readers accept negative indices counted
 * from the end. The speed methods return the slope dy/dx, either across the whole window or over
 * its last stretch of x.
 */
package com.selverel.math;

import android.util.Log;

import org.acra.ACRA;

public class Graph {
	private static final String TAG = "Graph";
	int maxPoints;
	double x_array[];
	double y_array[];
	int totalPoints;
	public double EPSILON = .001;
	public boolean forceIncreasingX = false;
	
	public Graph() {
		this(32);
	}
	
	public Graph(int max_points) {
		maxPoints = max_points;
		totalPoints = 0;
		x_array = new double[maxPoints];
		y_array = new double[maxPoints];
	}
	
	public int getRecordedPoints() {
		return totalPoints;
	}
	
	/**
	 * With forceIncreasingX, a repeated x is averaged into the last y: a last y of 4 and a new y
	 * of 6 give 5, and the count stays the same. A smaller x is reported silently and replaced by
	 * the last x plus EPSILON, so 2.0 then 1.5 stores 2.001.
	 */
	public void add(double x, double y) {
		if (totalPoints == maxPoints)
			downShift();
		
		if (this.forceIncreasingX && totalPoints > 0) {
			if (x_array[totalPoints-1] == x) {
				y_array[totalPoints-1] = (y_array[totalPoints-1] + y)*.5;
				return;
			}
			else if (x_array[totalPoints-1] > x) {
                double previous = x_array[totalPoints-1];
                double e = previous - x;

                ACRA.getErrorReporter().putCustomData("graph", "graph errored: previous larger than next" + previous + ">" + x + " e=" + e);

                // Throwing and then catching gives the silent report an exception with a stack
                // trace, and add() goes on.
                try {
                    throw new RuntimeException("you are puting smaller x than before " + previous + " > " + x + " e = " + e);
                }
                catch (RuntimeException err) {
                    ACRA.getErrorReporter().handleSilentException(err);
                    x = x_array[totalPoints-1] + EPSILON;
                }
			}
		}
		
		x_array[totalPoints] = x;
		y_array[totalPoints] = y;
		totalPoints++;
	}

    void dump() {
    }
	
	/**
	 * Weights the sample and its neighbours 0.25, 0.5, 0.25, while the first and last samples are
	 * returned as stored; for example, x values 1, 2, 4 at index 1 give 2.25.
	 */
	public double getSmoothedX(int index) {
		if (index < 0)
			index += totalPoints;
		if (index == 0 || index == totalPoints-1)
			return x_array[index];

		return (x_array[index]*.5 + .25*x_array[index-1] + .25*x_array[index+1]);
	}
	public double getSmoothedY(int index) {
		if (index < 0)
			index += totalPoints;
		if (index == 0 || index == totalPoints-1)
			return y_array[index];

		return (y_array[index]*.5 + .25*y_array[index-1] + .25*y_array[index+1]);
	}
	
	public double getX(int index) {
		if (index < 0)
			index += totalPoints;
		return x_array[index];
	}
	
	public double getY(int index) {
		if (index < 0)
			index += totalPoints;
		return y_array[index];
	}
	
	public double getAverageSpeedAllTime() {
		double speed = 0;
		if (totalPoints <= 1)
			return speed;
		
		double avg_rise = 0;
		double avg_run = 0;
		double start_x = x_array[0];
		double start_y = y_array[0];
		
		double end_x = x_array[totalPoints-1];
		double end_y = y_array[totalPoints-1];
		avg_rise = (end_y-start_y);
		avg_run = (end_x-start_x);
		speed = avg_rise/avg_run;
		
		return speed;
	}
	
	/**
	 * Slope from the point at x = last x minus since to the last sample, with the start y
	 * interpolated. Example: x 0..3 and y 0, 10, 20, 30 with since 1.5 put the start x 1.5 between
	 * indices 1 and 2, so the start y is 15 and the slope is 15/1.5 = 10.
	 */
	public double getAverageSpeed(double since) {
		double speed = 0;
		if (totalPoints <= 1)
			return speed;
		
		double avg_rise = 0;
		double avg_run = 0;
		double start_x = x_array[totalPoints-1]-since;
		double start_y;
		
		int end_i = -1;
		if (totalPoints > 1) {
			for (int i = 0; i < totalPoints; i++) {
				if (x_array[i] > start_x) {
					end_i = i;
					break;
				}
			}
			
			if (end_i < 0) {
				Log.d(TAG, "There is no end " + end_i);
				return 0;
			}
			
			// The window reaches back before the first sample, so the first sample becomes the
			// start.
			if (end_i == 0) {
				start_x = x_array[0];
				start_y = y_array[0];
			}
			else {
				int start_i = end_i-1;
				double t = (start_x-x_array[start_i])/(x_array[end_i]-x_array[start_i]);
				start_y = y_array[start_i]*(1-t) + y_array[end_i]*(t);
			}
			
			double end_x = x_array[totalPoints-1];
			double end_y = y_array[totalPoints-1];
			
			avg_rise = (end_y-start_y);
			avg_run = (end_x-start_x);
			
			speed = avg_rise/avg_run;
			
			// A run below 0.00001 returns 0 instead of a slope.
			if (avg_run < .00001) {
				Log.d(TAG, "end-start_x is small " + speed);
				return 0;
			}
			
			Log.d(TAG, "total average speed = " + getAverageSpeedAllTime());
		}
		else {
			Log.d(TAG, "speed=0 there are " + totalPoints);
			return 0;
		}
		return speed;
	}
	
	/**
	 * Drops the oldest sample; the cost grows with the count.
	 */
	void downShift() {
		for (int i = 0; i < totalPoints-1; i++) {
			x_array[i] = x_array[i+1];
			y_array[i] = y_array[i+1];
		}
		totalPoints--;
	}
	
	public void clear() {
		totalPoints = 0;
	}
}
