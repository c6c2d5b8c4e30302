/*
 * Tests whether a point lies within a given distance of a line segment. It first rejects points
 * outside the segment's bounding box grown by that distance, then compares the squared
 * perpendicular distance to the segment's line.
 */
package com.jhlabs.app;

public class GeometryUtils {
    public static boolean pointNearLine(
            double x,
            double y,
            double x0,
            double y0,
            double x1,
            double y1,
            double distance) {
        double b;
        double distSquared;
        double dx, dy;
        double modBsubC;

        dx = x1 - x0;
        dy = y1 - y0;

        if (x0 < x1) {
            if (x + distance < x0 || x - distance > x1) {
                return false;
            }
        } else if (x + distance < x1 || x - distance > x0) {
            return false;
        }
        if (y0 < y1) {
            if (y + distance < y0 || y - distance > y1) {
                return false;
            }
        } else if (y + distance < y1 || y - distance > y0) {
            return false;
        }

        // A zero-length segment always returns false, even when the point sits on it.
        modBsubC = dx * dx + dy * dy;
        if (modBsubC == 0) {
            return false;
        }

        // Cross product divided by the segment length gives the perpendicular distance; e.g.
        // segment (0,0)-(10,0), point (5,3), distance 4: 30²/100 = 9 < 16, so true; a result
        // exactly equal to the distance gives false.
        distSquared = y - y0;
        distSquared *= x1 - x0;
        b = x - x0;
        b *= y1 - y0;
        distSquared -= b;
        distSquared = distSquared * distSquared / modBsubC;
        if (distSquared < distance * distance) {
            return true;
        }
        return false;
    }
}
