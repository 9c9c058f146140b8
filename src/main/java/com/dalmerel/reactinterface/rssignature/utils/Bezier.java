package com.dalmerel.reactinterface.rssignature.utils;

public class Bezier {
    /**
     * Start, end, control 1, control 2.
     */
    public TimedPoint startPoint, endPoint, control1, control2;

    // Constructor
    public Bezier(final TimedPoint pStartPoint,
                  final TimedPoint pControlPoint1, final TimedPoint pControlPoint2,
                  final TimedPoint pEndPoint) {
        this.startPoint = pStartPoint;
        this.control1 = pControlPoint1;
        this.control2 = pControlPoint2;
        this.endPoint = pEndPoint;
    }

    /**
     * Method to get length of bezier curve.
     */
    public float length() {

        // Ten steps sample eleven points, t = 0.0, 0.1, ... 1.0, so the length is the sum of ten
        // straight chords.
        int steps = 10;
        float length = 0;
        double cX = 0;
        double cY = 0;
        double px = 0.0;
        double py = 0.0;
        double xDiff = 0;
        double yDiff = 0;

        //calculate the curve length using a simple summation of piecewise lengths.
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;
            cX = point(t, startPoint.x, control1.x, control2.x, endPoint.x);
            cY = point(t, startPoint.y, control1.y, control2.y, endPoint.y);

            //if not the first point in the line, then examine the seg length.
            if (i > 0) {
                xDiff = cX - px;
                yDiff = cY - py;
                length += Math.sqrt(xDiff * xDiff + yDiff * yDiff);
            }

            //record last pos
            px = cX;
            py = cY;
        }

        return length;
    }

    /**
     * bezier curve formula exploded out.  note that a, b, c, d are your start, control1, control 2, end point x/y coordinates respectively
     * and that t is your step (0 to 1) through the interpolation
     * (from 0 being first point to 1 being end point).
     */
    public double point(final float t, final float a, final float b, final float c, final float d) {
        double mt = 1.0 - t;
        // At t = 0 this gives a and at t = 1 it gives d; at t = 0.5 it gives (a + 3b + 3c + d) /
        // 8.
        return a * mt * mt * mt + b * 3.0 * mt * mt * t
                + c * 3.0 * mt * t * t + d * t * t * t;
    }
}
