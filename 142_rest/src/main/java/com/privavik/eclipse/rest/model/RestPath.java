package com.privavik.eclipse.rest.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Every operation returns a new path and leaves this one's segments unchanged.
 */
public class RestPath {
    private List<String> segments = new ArrayList<String>();

    public final static String PATH_SEPARATOR = "/";

    public static RestPath EMPTY = new RestPath("");

    /**
     * Create path from string. The string is split on '/', except inside
     * '{...}' templates, where '/' is kept as part of the segment. Empty
     * segments are skipped.
     * 
     * @param path
     *            to convert
     */
    public RestPath(String path) {
        // Null yields an empty path, the same as "" or "/".
        if (path == null)
            return;
        StringBuilder sb = new StringBuilder();
        // True while inside braces, where '/' stays in the segment; "/a/{b/c}/d" gives [a, {b/c},
        // d].
        boolean skip = false;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (skip && c == '}') {
                sb.append(c);
                skip = false;
            } else if (!skip && c == '{') {
                sb.append(c);
                skip = true;
            } else if (!skip && c == '/') {
                // A slash with nothing buffered is dropped, so "//a/" gives just [a].
                if (sb.length() > 0) {
                    segments.add(sb.toString());
                    sb.delete(0, sb.length());
                    continue;
                }
            } else {
                sb.append(c);
            }
        }
        // add the last segment if not empty
        if (sb.length() > 0) {
            segments.add(sb.toString());
        }
    }

    public RestPath(List<String> newSegments) {
        // The given list is kept as is, not copied.
        segments = newSegments;
    }

    public static RestPath fromString(String path) {
        return new RestPath(path);
    }

    public RestPath append(String path) {
        List<String> result = new ArrayList<String>();
        result.addAll(segments);
        result.addAll((new RestPath(path)).segments);
        return new RestPath(result);
    }

    public RestPath append(RestPath path) {
        List<String> result = new ArrayList<String>();
        result.addAll(segments);
        result.addAll(path.segments);
        return new RestPath(result);
    }

    public int segmentCount() {
        return segments.size();
    }

    /**
     * How many segments this path does have matching the passed one
     * 
     * @param anotherPath
     *            path to compare
     * @return number of matching segments
     */
    public int matchingFirstSegments(RestPath anotherPath) {
        // Compares only up to the shorter path; [a,b,c] against [a,b,d,e] gives 2.
        int count = Math.min(segments.size(), anotherPath.segments.size());
        for (int i = 0; i < count; ++i) {
            if (!segments.get(i).equals(anotherPath.segments.get(i)))
                return i;
        }

        return count;
    }

    /**
     * Returns a path string representation of this path.
     * 
     * @return The path string, or "/" if the path is empty.
     */
    @Override
    public String toString() {
        // Always starts with '/' and never ends with one: [a,b] gives "/a/b", and an empty path
        // gives "/".
        return new StringBuilder(PATH_SEPARATOR).append(StringUtils.join(segments.iterator(), PATH_SEPARATOR)).toString();
    }

    public String lastSegment() {
        return segments.isEmpty() ? "" : segments.get(segments.size() - 1);
    }

    /**
     * Returns the path formed by removing the last <code>count</code> number
     * of segments.
     * 
     * @param count
     *            the number of segments to remove.
     * @return a new path
     */
    public RestPath removeLastSegments(int count) {
        List<String> result = new ArrayList<String>();
        // A count at or above segmentCount yields an empty path.
        for (int i = 0; i < segments.size() - count; i++) {
            result.add(segments.get(i));
        }
        return new RestPath(result);
    }

    /**
     * Returns this path relative to the given base path, using ".." segments
     * for the base segments that are not in common.
     * 
     * @param base
     *            the base path
     * @return the relative path, or {@link #EMPTY} if both paths are equal
     */
    public RestPath makeRelativeTo(RestPath base) {

        int commonLength = matchingFirstSegments(base);

        final int differenceLength = base.segmentCount() - commonLength;
        // For this /a/b/c and base /a/d, common is 1 and difference is 1, so the length is 1+3-1 =
        // 3 and the result is ../b/c.
        final int newSegmentLength = differenceLength + segmentCount() - commonLength;
        if (newSegmentLength == 0)
            return EMPTY;
        List<String> newSegments = new ArrayList<String>(newSegmentLength);
        // add parent references for the base segments not in common
        for (int i = 0; i < differenceLength; i++)
            newSegments.add(".."); //$NON-NLS-1$
        // append the segments of this path not in common with the base
        for (int i = commonLength; i < segmentCount(); i++) {
            newSegments.add(segments.get(i));
        }

        return new RestPath(newSegments);
    }

    public RestPath subPath(int startIndex, int endIndex) {
        // Copied so the result does not share this path's list; out-of-range indices throw
        // IndexOutOfBoundsException.
        List<String> result = new ArrayList<String>(segments.subList(startIndex, endIndex));
        return new RestPath(result);
    }
}
