/*
 * Holds a cable's geometry as lists of 3D points, with optional path ids and path details. The
 * one-argument constructor leaves the path ids null, and the path details stay null until
 * withPathDetails is called.
 */
package com.dalvevan.vfd;

import java.util.List;

import javax.vecmath.Point3d;

public class CableGeometry {
    /**
     * Each inner list holds the points of one segment.
     */
    private List<List<Point3d>> allSegments;
    private List<Long> pathIds;
    private List<PathDetail> pathDetails;

    public CableGeometry(List<List<Point3d>> allSegments) {
        this.allSegments = allSegments;
    }

    public CableGeometry(List<List<Point3d>> allSegments, List<Long> pathIds) {
        this.allSegments = allSegments;
        this.pathIds = pathIds;
    }

    public List<List<Point3d>> getAllSegments() {
        return allSegments;
    }

    public List<Long> getPathIds() {
        return pathIds;
    }

    public List<PathDetail> getPathDetails() {
        return pathDetails;
    }

    /**
     * Sets the details on this same instance and returns it, so the call can follow a constructor
     * directly.
     */
    public CableGeometry withPathDetails(List<PathDetail> pathDetails) {
        this.pathDetails = pathDetails;
        return this;
    }

    /**
     * Additional information about the path associated with a segment.
     */
    public static class PathDetail {
        private int enter;
        private int exit;
        /**
         * Boxed, so a detail may carry no path id.
         */
        private Long pathId;

        public PathDetail(int enter, int exit, Long pathId) {
            super();
            this.enter = enter;
            this.exit = exit;
            this.pathId = pathId;
        }

        public int getEnter() {
            return enter;
        }

        public void setEnter(int enter) {
            this.enter = enter;
        }

        public int getExit() {
            return exit;
        }

        public void setExit(int exit) {
            this.exit = exit;
        }

        public Long getPathId() {
            return pathId;
        }

        public void setPathId(Long pathId) {
            this.pathId = pathId;
        }
    }
}
