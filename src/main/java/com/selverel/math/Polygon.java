package com.selverel.math;

import android.graphics.RectF;

/**
 * 
 * A polygon class for quick computation of various polygon/point, polygon/rectangle, points transform relations.
 * 
 */
public class Polygon {

    /**
     * Kept equal to polyX.length by set.
     */
    private int polySides;
    double[] polyX;
    double[] polyY;

    public Polygon( double[] px, double[] py ) {
        set(px, py);
    }

    public Polygon() {
    }

    /**
     * All coordinates start at 0 and are filled with set(x, y, i).
     */
    public Polygon( int sides ) {
        this.polySides = sides;
        this.polyX = new double[sides];
        this.polyY = new double[sides];
    }

    public Polygon( Vector2D[] points ) {
        set( points );
    }

    /**
     * Existing arrays are reused when lengths match, so earlier coordinates are overwritten in
     * place.
     */
    public void set( Vector2D[] points ) {
        double[] x;
        double[] y;
        if ( polyX == null || polyX.length != points.length ) {
            x = new double[points.length];
            y = new double[points.length];
        } else {
            x = polyX;
            y = polyY;
        }

        for ( int i=0; i< points.length; i++ ) {
            x[i] = points[i].x;
            y[i] = points[i].y;
        }
        set( x, y, false );
    }

    /**
     * Copies the inputs, so the caller may change its arrays afterwards.
     */
    public void set( double[] px, double[] py ) {
        if ( px.length != py.length )
            throw new RuntimeException( "y points must be same amount as x points" );
        set( px, py, true );
    }

    private void set( double[] px, double[] py, boolean copy ) {
        if ( copy ) {
            polyX = new double[px.length];
            polyY = new double[py.length];
            for ( int i=0; i < polyX.length; i++ ) {
                polyX[i] = px[i];
                polyY[i] = py[i];
            }
        } else {
            polyX = px;
            polyY = py;
        }
        polySides = polyX.length;
    }
    
    public void set( double x, double y, int i ) {
        polyX[i] = x;
        polyY[i] = y;
    }

    public double getX( int i ) {
        return polyX[i];
    }

    public double getY( int i ) {
        return polyY[i];
    }

    public int getSides() {
        return polySides;
    }

    /**
     * Use pointAverage to get center of the poly
     * 
     * @param rect receives the rectangle which encloses the polygon points
     */
    public void computeBounds( RectF rect ) {
        // Needs at least one point; an empty polygon fails on index 0.
        double maxX, maxY, minX, minY;
        maxX = minX = polyX[0];
        maxY = minY = polyY[0];
        for (int i=0; i< polySides; i++) {
            if (maxX < polyX[i])
                maxX = polyX[i];
            if (minX > polyX[i])
                minX = polyX[i];
            if (maxY < polyY[i])
                maxY = polyY[i];
            if (minY > polyY[i])
                minY = polyY[i];
        }
        rect.set( (float)minX, (float)minY, (float)maxX, (float)maxY );
    }

    /**
     * Compute average of all of the points
     * 
     * @param average
     */
    public void pointAverage( Vectord2D average ) {
        average.zero();
        for (int i=0; i < polySides; i++) {
            average.add(polyX[i], polyY[i]);
        }
        average.divide(polySides);
    }

    //  Returns true if the point x,y is inside the polygon, or false if it
    //  is not.  If the point is exactly on the edge of the polygon, the
    //  function may return either.
    //
    //  Note that division by zero is avoided because the division is protected
    //  by the "if" clause which surrounds it.
    public boolean contains( double x, double y ) {
        boolean oddTransitions = false; 
        // j trails i, starting at the last vertex, so every edge, including the closing one, is
        // tested once.
        for( int i = 0, j = polySides -1; i < polySides; j = i++ ) {
            // The half-open test (below y on one end, at or above on the other) counts a vertex
            // lying on the ray only once.
            if ((polyY[i] < y && polyY[j] >= y)  ||  (polyY[j] < y && polyY[i] >= y)) {
                // Counts edges crossing the horizontal line left of the point. An odd count means
                // inside.
                if (polyX[i] + (y - polyY[i]) / (polyY[j] - polyY[i]) * (polyX[j] - polyX[i]) < x) {
                    oddTransitions = oddTransitions ? false : true;
                } 
            }
        }
        return oddTransitions;
    }

    /**
     * Tests only the given polygon's vertices. A polygon with no points returns true.
     */
    public boolean isFullyContained(Polygon polygon) {
        for (int i = 0; i < polygon.polyY.length; i++) {
           if (contains(polygon.polyX[i], polygon.polyY[i]) == false)
               return false;
        }

        return true;
    }
}
