package com.dalvevan.vfd;

import com.google.inject.Inject;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.EquipmentPath;
import com.dalvevan.vfd.entity.equipment.Path;
import com.dalvevan.vfd.entity.equipment.PolygonPath;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.equipment.RacewayPath;
import com.dalvevan.vfd.entity.equipment.VerticalRaceway;
import com.dalvevan.vfd.entity.facility.IRaceway;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.CableModel;
import com.dalvevan.vfd.entity.model.RacewayModel;
import com.dalvevan.vfd.entity.model.VerticalRacewayModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

/**
 * This class analyzes the density of cables in a raceway.
 */
@Stateless
public class RacewayAnalysis implements RacewayAnalysisLocal {

    /**
     * Chord tolerance for approximating a raceway centerline.
     */
    private static final double RACEWAY_CHORD_TOL = 0.02;

    /**
     * Shared by every method here. Callers of RacewayAnalysisLocal get no direct use of it.
     */
    private static final Logger log = Logger.getLogger(RacewayAnalysis.class);

    @EJB
    @Inject
    private CableRouterLocal cableRouter;

    /**
     * Represents the metrics on the cables inside a raceway.
     */
    public interface RacewayAnalysisResults {

        /**
         * Render results in HTML
         */
        String getHtml();

    }

    /**
     * Capture a raceway analysis within a horizontal raceway. Information includes
     * instantaneous metrics at a point in the raceway and the maximum values of those metrics
     * over the entirety of the raceway length.
     */
    public static class HorRacewayAnalysisResults implements RacewayAnalysisResults {

        /**
         * At-point fields are filled by the PROBE event. Maximum fields are filled by ENTER events
         * over the whole raceway. Capacities come from the raceway model.
         */
        private int numberOfCablesAtPoint;
        private double weightDensityOfCablesAtPoint;
        private double areaOfCablesAtPoint;

        private double weightDensityCapacity;
        private double areaCapacity;

        private double maximumWeightDensityOfCables;
        private double maximumAreaOfCables;
        private int maximumNumberOfCables;

        private int totalNumberOfCables;

        private Point3d positionOfMaximumUtilization;

        public void setTotalNumberOfCables(int totalNumberOfCables) {
            this.totalNumberOfCables = totalNumberOfCables;
        }

        public Point3d getPositionOfMaximumUtilization() {
            return positionOfMaximumUtilization;
        }

        public void setPositionOfMaximumUtilization(Point3d positionOfMaximumUtilization) {
            this.positionOfMaximumUtilization = positionOfMaximumUtilization;
        }

        public int getTotalNumberOfCables() {
            return totalNumberOfCables;
        }

        public int getNumberOfCablesAtPoint() {
            return numberOfCablesAtPoint;
        }

        public void setNumberOfCablesAtPoint(int numberOfCablesAtPoint) {
            this.numberOfCablesAtPoint = numberOfCablesAtPoint;
        }

        public double getWeightDensityOfCablesAtPoint() {
            return weightDensityOfCablesAtPoint;
        }

        public void setWeightDensityOfCablesAtPoint(double weightDensityOfCablesAtPoint) {
            this.weightDensityOfCablesAtPoint = weightDensityOfCablesAtPoint;
        }

        public double getAreaOfCablesAtPoint() {
            return areaOfCablesAtPoint;
        }

        public void setAreaOfCablesAtPoint(double areaOfCablesAtPoint) {
            this.areaOfCablesAtPoint = areaOfCablesAtPoint;
        }

        public double getWeightDensityCapacity() {
            return weightDensityCapacity;
        }

        public void setWeightDensityCapacity(double weightDensityCapacity) {
            this.weightDensityCapacity = weightDensityCapacity;
        }

        public double getAreaCapacity() {
            return areaCapacity;
        }

        public void setAreaCapacity(double areaCapacity) {
            this.areaCapacity = areaCapacity;
        }

        public double getMaximumWeightDensityOfCables() {
            return maximumWeightDensityOfCables;
        }

        public void setMaximumWeightDensityOfCables(double maximumWeightDensityOfCables) {
            this.maximumWeightDensityOfCables = maximumWeightDensityOfCables;
        }

        public double getMaximumAreaOfCables() {
            return maximumAreaOfCables;
        }

        public void setMaximumAreaOfCables(double maximumAreaOfCables) {
            this.maximumAreaOfCables = maximumAreaOfCables;
        }

        public int getMaximumNumberOfCables() {
            return maximumNumberOfCables;
        }

        public void setMaximumNumberOfCables(int maximumNumberOfCables) {
            this.maximumNumberOfCables = maximumNumberOfCables;
        }

        /**
         * Utilizations are raw fractions, not percents. A zero capacity yields Infinity or NaN,
         * and toString prints those as they are.
         */
        public double getWeightUtilizationAtPoint() {
            return weightDensityOfCablesAtPoint / weightDensityCapacity;
        }

        public double getAreaUtilizationAtPoint() {
            return areaOfCablesAtPoint / areaCapacity;
        }

        public double getMaximumWeightUtilization() {
            return maximumWeightDensityOfCables / weightDensityCapacity;
        }

        public double getMaximumAreaUtilization() {
            return maximumAreaOfCables / areaCapacity;
        }


        @Override
        public String toString() {
            return "{" +
                    "areaCapacity:" + areaCapacity +
                    ", areaOfCablesAtPoint:" + areaOfCablesAtPoint +
                    ", areaUtilizationAtPoint:" + getAreaUtilizationAtPoint() +
                    ", weightUtilizationAtPoint:" + getWeightUtilizationAtPoint() +
                    ", maximumAreaOfCables:" + maximumAreaOfCables +
                    ", maximumNumberOfCables:" + maximumNumberOfCables +
                    ", maximumWeightDensityOfCables:" + maximumWeightDensityOfCables +
                    ", maximumWeightUtilization:" + getMaximumWeightUtilization() +
                    ", maximumAreaUtilization:" + getMaximumAreaUtilization() +
                    ", numberOfCablesAtPoint:" + numberOfCablesAtPoint +
                    ", weightDensityCapacity:" + weightDensityCapacity +
                    ", weightDensityOfCablesAtPoint:" + weightDensityOfCablesAtPoint +
                    "}";
        }

        /**
         * Labels and values are inserted without escaping, so the single-column form can carry
         * markup such as a horizontal rule.
         */
        private void appendRow(StringBuilder buf, String datum1, String datum2) {
            buf.append("<div class='tr'>");
            buf.append(String.format("<div class='td70'>%s </div>", datum1));
            buf.append(String.format("<div class='td30'>%s </div>", datum2));
            buf.append("<div class='clear'></div></div>");
        }

        /**
         * Expects a value already scaled to percent: 45.67 renders as "45.7%".
         */
        private void appendRow(StringBuilder buf, String datum1, double value) {
            appendRow(buf, datum1, String.format("%.1f%%", value));
        }

        private void appendRow(StringBuilder buf, String datum) {
            buf.append("<div class='tr'>");
            buf.append(String.format("<div class='td100'>%s </div>", datum));
            buf.append("<div class='clear'></div></div>");
        }

        @Override
        public String getHtml() {
            StringBuilder buf = new StringBuilder();
            // A utilization row is left out when its capacity is 0.001 or less, since the ratio
            // would be huge, infinite or NaN.
            if (weightDensityCapacity > 0.001) {
                appendRow(buf, "Utilized (weight)", 100.0 * getWeightUtilizationAtPoint());
            }
            if (areaCapacity > 0.001) {
                appendRow(buf, "Utilized (area)", 100.0 * getAreaUtilizationAtPoint());
            }
            appendRow(buf, "# of Cables:", String.valueOf(numberOfCablesAtPoint));
            appendRow(buf, "<hr/>");
            if (weightDensityCapacity > 0.001) {
                appendRow(buf, "Max Utilized (weight)", 100.0 * getMaximumWeightUtilization());
            }
            if (areaCapacity > 0.001) {
                appendRow(buf, "Max Utilized (area)", 100.0 * getMaximumAreaUtilization());
            }
            appendRow(buf, "Max # of Cables", String.valueOf(maximumNumberOfCables));
            return buf.toString();
        }
    }

    /**
     * Capture a raceway analysis within a vertical raceway. Information includes
     * metrics at a point in the raceway and the counts of cables entering and leaving there.
     */
    public static class VerticalRacewayAnalysisResults implements RacewayAnalysisResults {
        /**
         * The passing count excludes cables entering at the probe. The entering and leaving counts
         * cover only events at the probe's position.
         */
        private int numberOfCablesPassingAtPoint;
        private double areaOfCablesAtPoint;

        private double areaCapacity;

        private int numberCableEntering;
        private int numberCableLeaving;

        public int getNumberOfCablesPassingAtPoint() {
            return numberOfCablesPassingAtPoint;
        }

        public void setNumberOfCablesPassingAtPoint(int numberOfCablesPassingAtPoint) {
            this.numberOfCablesPassingAtPoint = numberOfCablesPassingAtPoint;
        }

        public double getAreaOfCablesAtPoint() {
            return areaOfCablesAtPoint;
        }

        public void setAreaOfCablesAtPoint(double areaOfCablesAtPoint) {
            this.areaOfCablesAtPoint = areaOfCablesAtPoint;
        }

        public int getNumberCableEntering() {
            return numberCableEntering;
        }

        public void setNumberCableEntering(int numberCableEntering) {
            this.numberCableEntering = numberCableEntering;
        }

        public int getNumberCableLeaving() {
            return numberCableLeaving;
        }

        public void setNumberCableLeaving(int numberCableLeaving) {
            this.numberCableLeaving = numberCableLeaving;
        }

        public double getAreaUtilizationAtPoint() {
            return areaOfCablesAtPoint / areaCapacity;
        }

        @Override
        public String toString() {
            return "{" +
                    "areaCapacity:" + areaCapacity +
                    ", areaOfCablesAtPoint:" + areaOfCablesAtPoint +
                    ", areaUtilizationAtPoint:" + getAreaUtilizationAtPoint() +
                    ", numberCableEntering:" + numberCableEntering +
                    ", numberCableLeaving:" + numberCableLeaving +
                    ", numberOfCablesPassingAtPoint:" + numberOfCablesPassingAtPoint +
                    "}";
        }

        private void appendRow(StringBuilder buf, String datum1, String datum2) {
            buf.append("<div class='tr'>");
            buf.append(String.format("<div class='td70'>%s </div>", datum1));
            buf.append(String.format("<div class='td30'>%s </div>", datum2));
            buf.append("<div class='clear'></div></div>");
        }

        private void appendRow(StringBuilder buf, String datum1, double value) {
            appendRow(buf, datum1, String.format("%.1f%%", value));
        }

        private void appendRow(StringBuilder buf, String datum) {
            buf.append("<div class='tr'>");
            buf.append(String.format("<div class='td100'>%s </div>", datum));
            buf.append("<div class='clear'></div></div>");
        }

        @Override
        public String getHtml() {
            StringBuilder buf = new StringBuilder();
            if (areaCapacity > 0.001) {
                appendRow(buf, "Max area utilized", 100.0 * getAreaUtilizationAtPoint());
            }
            appendRow(buf, "# of Cables passing:", String.valueOf(numberOfCablesPassingAtPoint));
            // Entering and leaving cables are shown as one combined count.
            appendRow(buf, "# of Cables ent/leave:", String.valueOf(numberCableEntering + numberCableLeaving));
            return buf.toString();
        }
    }

    /**
     * Event along a raceway where something (generally a cable, or the point along the
     * raceway where we arrive to gather information) enters or leaves the volume space of
     * a raceway.
     * <p/>
     * Its compareTo is useful for generating proper order in events for a raceway and sweeping
     * through them in order for computing metrics.
     */
    static class CableEvent implements Comparable<CableEvent> {
        /**
         * Event types. The priority orders events at the same position: exits first,
         * then entries, then probes, so that cables entering at a point are counted
         * before probing.
         */
        enum EventType {
            /**
             * The vertical sweep's probe formulas rely on exits and entries at the probe position
             * already being applied when the probe is reached.
             */
            ENTER(1), EXIT(0), PROBE(2); // count cable areas before probing for utilization
            private int pri;

            EventType(int priority) {
                this.pri = priority;
            }

            public int priority() {
                return pri;
            }
        }

        /**
         * The cable entering/leaving at this event, or null if it's a probe event inserted
         * artificially
         */
        Cable cable;

        /**
         * The type of event: enter/leave/probe see {@link CableEvent.EventType}
         */
        EventType type;

        /**
         * The position along this event's raceway where this event occurs
         */
        double u;

        public CableEvent(Cable cable, double u, EventType type) {
            super();
            this.type = type;
            this.u = u;
            this.cable = cable;
        }

        @Override
        public int compareTo(CableEvent o) {
            // Positions within 1e-6 are treated as equal and fall through to the type priority.
            // Events of the same type at the same position compare as 0 and keep their list order,
            // because Collections.sort is stable.
            if (u < o.u - 1.0e-6) {
                return -1;
            }
            if (u > o.u + 1.0e-6) {
                return 1;
            }
            if (this.type.priority() < o.type.priority()) {
                return -1;
            }
            if (this.type.priority() > o.type.priority()) {
                return 1;
            }
            return 0;
        }

        @Override
        public String toString() {
            return "CableEvent [cable=" + cable + ", type=" + type + ", u=" + u + "]";
        }
    }

    /**
     * Return the analysis results for the input raceway at the point of interest.
     *
     * @param raceway         to analyze
     * @param pointOfInterest the point at which to evaluate information
     * @return results object with the information appropriate to the raceway and point of interest
     */
    @Override
    public RacewayAnalysisResults getResults(IRaceway raceway, Point3d pointOfInterest) {
        // Every u in this class is a parameter along this polyline. A point off the centerline is
        // mapped to its closest parameter.
        List<Point3d> racewayPoly = this.cableRouter.approximateRacewayCenterline(raceway, RACEWAY_CHORD_TOL);
        double uOfInterest = this.cableRouter.closestPointParameter(racewayPoly, pointOfInterest);
        Set<Cable> cables = findCablesInRaceway(raceway);

        List<CableEvent> events = new ArrayList<CableEvent>();
        for (Cable cable : cables) {
            events.addAll(getEventsForCable(raceway, racewayPoly, cable));
        }
        // The probe has no cable. The sort places it among the cable events by position and
        // priority.
        CableEvent eventOfInterest = new CableEvent(null, uOfInterest, CableEvent.EventType.PROBE);
        events.add(eventOfInterest);
        Collections.sort(events);
        // Any IRaceway that is not a Raceway is cast to VerticalRaceway, so another implementation
        // throws ClassCastException.
        if (raceway instanceof Raceway) {
            return sweepThroughEvents((Raceway) raceway, racewayPoly, events);
        } else {
            return sweepThroughEvents((VerticalRaceway) raceway, racewayPoly, events, eventOfInterest);
        }
    }

    /**
     * Iterate over the sorted list of events to get the performance characteristics
     * of the cables in a vertical raceway at a point.
     *
     * @param vRaceway        Raceway to analyze
     * @param racewayPoly     Chord of points approximating this raceway
     * @param events          List of events in the raceway that are ordered by position along centerline
     * @param eventOfInterest The event we are interested in
     * @return results of the metrics found within this raceway
     */
    VerticalRacewayAnalysisResults sweepThroughEvents(VerticalRaceway vRaceway, List<Point3d> racewayPoly,
                                                      List<CableEvent> events, CableEvent eventOfInterest) {
        log.debug("sweepThroughEvents");
        VerticalRacewayAnalysisResults results = new VerticalRacewayAnalysisResults();
        VerticalRacewayModel model = (VerticalRacewayModel) vRaceway.getModel();

        // Capacity is the model's cross section. It is compared with the sum of squared cable
        // diameters.
        results.areaCapacity = model.getWidth() * model.getDepth();

        double areaofCablePassing = 0.0;
        double areaOfCableEntering = 0.0;
        double areaOfCableExting = 0.0;
        int numCables = 0;

        // find the cables entering/exiting at the point of interest
        for (int i = 0; i < events.size(); i++) {
            CableEvent cableEvent = events.get(i);
            // CableEvent does not override equals, so this compares identity and skips only the
            // probe itself. Matching uses 1e-12, tighter than the sort's 1e-6. Events sorted as
            // level with the probe but more than 1e-12 away are not counted as entering or
            // leaving.
            if (Math.abs(cableEvent.u - eventOfInterest.u) < 1.0e-12 && !cableEvent.equals(eventOfInterest)) {
                if (cableEvent.type.equals(CableEvent.EventType.ENTER)) {
                    areaOfCableEntering += effectiveAreaOfCable(cableEvent.cable);
                    results.numberCableEntering++;
                }
                if (cableEvent.type.equals(CableEvent.EventType.EXIT)) {
                    areaOfCableExting += effectiveAreaOfCable(cableEvent.cable);
                    results.numberCableLeaving++;
                }
            }
        }

        // add cable areas that are passing along
        for (CableEvent event : events) {
            log.debug("sweepThroughEvents: " + event);

            switch (event.type) {
                case ENTER:
                    numCables++;
                    areaofCablePassing += effectiveAreaOfCable(event.cable);
                    break;
                case EXIT:
                    numCables--;
                    areaofCablePassing -= effectiveAreaOfCable(event.cable);
                    break;
                case PROBE:
                    // By now exits and entries at the probe position have been applied. Example: 3
                    // cables run through, 1 enters and 1 exits here. numCables is 4, passing is 4
                    // - 1 = 3, and the area adds the exiting cable back so both ends count.
                    results.areaOfCablesAtPoint = areaofCablePassing + areaOfCableExting;
                    results.numberOfCablesPassingAtPoint = numCables - results.numberCableEntering;
                    break;
            }
        }

        return results;
    }

    /**
     * Iterate over the sorted list of events to get the performance characteristics
     * of the cables in a raceway at a point.
     *
     * @param raceway     Raceway to analyze
     * @param racewayPoly Chord of points approximating this raceway
     * @param events      List of events in the raceway that are ordered by position along centerline
     * @return results of the metrics found within this raceway
     */
    RacewayAnalysisResults sweepThroughEvents(Raceway raceway, List<Point3d> racewayPoly, List<CableEvent> events) {
        log.debug("sweepThroughEvents");
        HorRacewayAnalysisResults results = new HorRacewayAnalysisResults();
        RacewayModel model = (RacewayModel) raceway.getModel();

        results.areaCapacity = model.getWidth() * model.getDepth();
        results.weightDensityCapacity = model.getWeightCapacity();

        double area = 0;
        double weightDensity = 0;
        int numCables = 0;
        // Starts below any ratio, so the first entry becomes the candidate unless its ratio is
        // NaN.
        double maximumUtilization = -1;
        CableEvent maximumEntryEvent = null;
        for (CableEvent event : events) {
            log.debug("sweepThroughEvents: " + event);

            switch (event.type) {
                // Peaks are checked only on ENTER, since the totals rise only there.
                case ENTER:
                    numCables++;
                    area += effectiveAreaOfCable(event.cable);
                    weightDensity += weightDensityOfCable(event.cable);
                    results.maximumNumberOfCables = Math.max(results.maximumNumberOfCables, numCables);
                    results.maximumAreaOfCables = Math.max(results.maximumAreaOfCables, area);
                    results.maximumWeightDensityOfCables = Math.max(results.maximumWeightDensityOfCables, weightDensity);
                    // Area and weight ratios compete on one scale and both use running maxima. The
                    // candidate moves only when a new peak is reached, and with strict > the
                    // earliest entry at that peak wins. Example: area 0.6 then weight 0.8 leaves
                    // 0.8 from weight.
                    if (results.getMaximumAreaUtilization() > maximumUtilization) {
                        maximumUtilization = results.getMaximumAreaUtilization();
                        maximumEntryEvent = event;
                    }
                    if (results.getMaximumWeightUtilization() > maximumUtilization) {
                        maximumUtilization = results.getMaximumWeightUtilization();
                        maximumEntryEvent = event;
                    }
                    // Counts entries, so a cable passing through this raceway twice counts twice.
                    results.totalNumberOfCables++;
                    break;
                case EXIT:
                    numCables--;
                    area -= effectiveAreaOfCable(event.cable);
                    weightDensity -= weightDensityOfCable(event.cable);
                    break;
                case PROBE:
                    results.areaOfCablesAtPoint = area;
                    results.weightDensityOfCablesAtPoint = weightDensity;
                    results.numberOfCablesAtPoint = numCables;
                    break;
            }
        }

        // the position of maximum utilization is midway between the maximum entry and the next exit
        if (maximumEntryEvent != null) {
            // The next EXIT may belong to any cable. If no EXIT follows, the position stays null.
            for (int i = events.indexOf(maximumEntryEvent) + 1; i < events.size(); i++) {
                CableEvent maximumExitEvent = events.get(i);
                if (maximumExitEvent.type.equals(CableEvent.EventType.EXIT)) {
                    log.debug("sweepThroughEvents: max entry event " + maximumEntryEvent);
                    log.debug("sweepThroughEvents: max exit  event " + maximumExitEvent);
                    // Example: entry at u = 2.0 and exit at u = 3.0 give u = 2.5.
                    double u = (maximumEntryEvent.u + maximumExitEvent.u) / 2.0;
                    results.setPositionOfMaximumUtilization(this.cableRouter.getPoint(racewayPoly, u));
                    return results;
                }
            }
        }
        return results;
    }

    /**
     * Get the density of the cable from its model
     *
     * @param cable to get the density
     * @return density of the cable model
     */
    double weightDensityOfCable(Cable cable) {
        // Density is summed per cable, regardless of how much of the cable lies in the raceway.
        CableModel cableModel = (CableModel) cable.getModel();
        return cableModel.getDensity();
    }

    /**
     * Calculate the effective area of the cable, the square of its diameter
     *
     * @param cable to get the area
     * @return effective area
     */
    double effectiveAreaOfCable(Cable cable) {
        CableModel cableModel = (CableModel) cable.getModel();
        // This is the cable's square bounding box, not its circular area: diameter 0.5 gives 0.25,
        // not about 0.196.
        return Math.pow(cableModel.getDiameter(), 2);
    }

    /**
     * Get events that take place in this raceway for this cable.
     *
     * @param raceway     in the event
     * @param racewayPoly Chord approximation of raceway's centerline
     * @param cable       to evaluate
     * @return List of cable events, specifically the enter and exit events of the cable
     * with respect to the raceway. The list would be empty if there were no events.
     */
    List<CableEvent> getEventsForCable(IRaceway raceway, List<Point3d> racewayPoly,
                                       Cable cable) {
        List<CableEvent> events = new ArrayList<CableEvent>();
        ArrayList<Path> paths = new ArrayList<Path>(cable.getOrderedCablePaths());

        // Starts at 1 and stops before the last path, because entry and exit need the paths on
        // both sides. The first and last paths are never matched as this raceway.
        for (int i = 1; i < paths.size() - 1; i++) {
            Path path = paths.get(i);

            // if this is the raceway we are looking for, find out where the cable enters and exits
            if (path instanceof RacewayPath) {
                VfdItem pathRaceway = ((RacewayPath) path).getRaceway();
                // A raceway path refers to a horizontal or a vertical raceway. The vertical one is
                // used when the horizontal is null.
                if (pathRaceway == null) {
                    pathRaceway = ((RacewayPath) path).getVerticalRaceway();
                }
                if (pathRaceway.equals(raceway)) {
                    // get the last point before the raceway from the previous path
                    Point3d lastPoint = getLastPoint(paths, i);

                    // lastPoint is null when the previous path is of an unexpected class.
                    double[] params = this.cableRouter.entryAndExitParameters(paths.get(i - 1), raceway, paths.get(i + 1),
                            RACEWAY_CHORD_TOL, lastPoint);

                    // Parameters follow the cable's direction of travel. Ordering them keeps ENTER
                    // at or before EXIT along the centerline.
                    if (params[0] > params[1]) {
                        // flip so the larger one follows the small
                        double tmp = params[0];
                        params[0] = params[1];
                        params[1] = tmp;
                    }
                    // One pair per matching path, so a cable that passes through twice yields two
                    // pairs.
                    events.add(new CableEvent(cable, params[0], CableEvent.EventType.ENTER));
                    events.add(new CableEvent(cable, params[1], CableEvent.EventType.EXIT));
                }
            }
        }

        return events;
    }

    /**
     * Get the last point of the path preceding the path at the given index
     *
     * @param paths List of paths to iterate over
     * @param i     iteration within the paths
     * @return point where the previous path ends, or null for an unexpected path class
     */
    Point3d getLastPoint(ArrayList<Path> paths, int i) {
        Path prevPath = paths.get(i - 1);
        if (prevPath instanceof EquipmentPath) {
            return this.cableRouter.getEquipmentPoint(((EquipmentPath) prevPath).getEquipment());
        } else if (prevPath instanceof PolygonPath) {
            List<Point3d> poly = ((PolygonPath) prevPath).getPolygon();
            // The polygon must be non-empty. Its last vertex is where the cable leaves it.
            return poly.get(poly.size() - 1);
        } else if (prevPath instanceof RacewayPath) {
            VfdItem raceway = ((RacewayPath) prevPath).getRaceway();
            if (raceway == null) {
                raceway = ((RacewayPath) prevPath).getVerticalRaceway();
            }
            // For back-to-back raceways, the end point is the previous raceway's exit parameter,
            // found from that raceway's own neighbours. paths.get(i - 2) requires that raceway
            // path not to be first in the list.
            double[] params = this.cableRouter.entryAndExitParameters(paths.get(i - 2), (IRaceway) raceway, paths.get(i), RACEWAY_CHORD_TOL, new Point3d(0, 0, 0));
            return this.cableRouter.getPoint((IRaceway) raceway, params[1], RACEWAY_CHORD_TOL);
        } else {
            log.warn("getLastPoint: unexpected Path class: " + prevPath.getClass().getSimpleName());
        }
        return null;
    }

    /**
     * Find the set of cables within this raceway.
     *
     * @param iRaceway to look in
     * @return the cables found within the raceway
     */
    @Override
    public Set<Cable> findCablesInRaceway(IRaceway iRaceway) {
        if (iRaceway instanceof Raceway) {
            return findCablesInRaceway((Raceway) iRaceway);
        } else {
            return findCablesInRaceway((VerticalRaceway) iRaceway);
        }
    }

    /**
     * Find the cables within a horizontal raceway
     *
     * @param raceway to look in
     * @return cables inside raceway
     */
    private Set<Cable> findCablesInRaceway(Raceway raceway) {
        // A set, so a cable with several paths here appears once. Its separate passes still
        // produce separate events.
        Set<Cable> cables = new HashSet<Cable>();
        for (RacewayPath path : raceway.getPaths()) {
            if (path instanceof RacewayPath) {
                cables.add(((RacewayPath) path).getCable());
            }
        }
        return cables;
    }

    /**
     * Find the cables within a vertical raceway
     *
     * @param raceway to look in
     * @return cables inside raceway
     */
    private Set<Cable> findCablesInRaceway(VerticalRaceway raceway) {
        Set<Cable> cables = new HashSet<Cable>();
        for (RacewayPath path : raceway.getPaths()) {
            if (path instanceof RacewayPath) {
                cables.add(((RacewayPath) path).getCable());
            }
        }
        return cables;
    }

}
