package com.dalvevan.api.vnd;

import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;
import com.dalvevan.api.vnd.dto.network.DetachedLink;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The path trace API: finds paths through the network from start elements to an end goal, and
 * the values it takes and returns.
 */
public interface TraceApi {

    /**
     * Finds up to maxSolutions paths, each costing at most maxCost, from each start element to the
     * end goal over links meeting the criteria.
     */
    List<TracePath> trace(Set<DetachedCloudElement> start, EndGoal end, TraceCriteria criteria, int maxSolutions,
            double maxCost);

    /**
     * The direction in which a path crosses a link: from its first tie to its last, or back.
     */
    enum TraceDirectionEnum {
        A_TO_Z,
        Z_TO_A
    }

    /**
     * A link crossed by a path, with the direction of the crossing.
     */
    class DirectedLink implements Serializable {

        private static final long serialVersionUID = 1L;

        private DetachedLink link;
        private TraceDirectionEnum traceDirection;

        public DetachedLink getLink() {
            return link;
        }

        public void setLink(DetachedLink link) {
            this.link = link;
        }

        public TraceDirectionEnum getTraceDirection() {
            return traceDirection;
        }

        public void setTraceDirection(TraceDirectionEnum traceDirection) {
            this.traceDirection = traceDirection;
        }
    }

    /**
     * A path found by a trace: the links it crosses, in order, and its cost.
     */
    class TracePath implements Serializable {

        private static final long serialVersionUID = 1L;

        private List<DirectedLink> directedLinks = new ArrayList<DirectedLink>();
        private double cost;

        public List<DirectedLink> getDirectedLinks() {
            return directedLinks;
        }

        public void setDirectedLinks(List<DirectedLink> directedLinks) {
            this.directedLinks = directedLinks;
        }

        public double getCost() {
            return cost;
        }

        public void setCost(double cost) {
            this.cost = cost;
        }
    }

    /**
     * Where a trace is to end.
     */
    interface EndGoal extends Serializable {
    }

    /**
     * A trace ending at one cloud element.
     */
    class SingleEndGoal implements EndGoal {

        private static final long serialVersionUID = 1L;

        private final DetachedCloudElement cloudElement;

        public SingleEndGoal(DetachedCloudElement cloudElement) {
            this.cloudElement = cloudElement;
        }

        public DetachedCloudElement getCloudElement() {
            return cloudElement;
        }
    }

    /**
     * What the links of a traced path must carry: a protocol and a bandwidth.
     */
    class TraceCriteria implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String protocol;
        private final long bandwidth;

        public TraceCriteria(String protocol, long bandwidth) {
            this.protocol = protocol;
            this.bandwidth = bandwidth;
        }

        public String getProtocol() {
            return protocol;
        }

        public long getBandwidth() {
            return bandwidth;
        }
    }
}
