/*
 * Filters the transitions returned by a wrapped connection finder down to those whose link is a
 * Circuit with an accepted circuit type name, an accepted channel name and, when a path channel
 * type is set, free capacity for that channel. expandState asks the target first, then runs
 * circuitTypeMatches, channelTypeMatches and circuitCanCarryChannel in that order on each
 * transition. A transition is dropped at the first check it fails. Both name lists are turned into
 * arrays once in the constructor, and an empty array makes that check accept everything. Only the
 * capacity check calls circuitLogicService, and it runs last, for circuits that already passed the
 * name checks.
 */
package com.dalvevan.traceserver.vnd;

import com.dalvevan.traceserver.IConnectionFinder;
import com.dalvevan.vnd.circuit.CircuitLogicLocal;
import com.dalvevan.vnd.circuit.dto.ChannelizationDto;
import com.dalvevan.vnd.entity.network.Channel;
import com.dalvevan.vnd.entity.network.Circuit;
import com.dalvevan.vnd.entity.network.Link;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class ExternalCircuitConnectionFinderDecorator implements IConnectionFinder<TraceState, TraceTransition> {
    private final IConnectionFinder<TraceState, TraceTransition> target;
    private static final Logger log = Logger.getLogger(ExternalCircuitConnectionFinderDecorator.class);

    /**
     * Accepted circuit type names; never null after construction, and empty means any type passes.
     */
    private String[] possibleCircuitTypes;
    /**
     * Accepted channel names, matched against circuit.getChannel().getName(); empty means any
     * channel passes.
     */
    private String[] possibleChannels;
    /**
     * Channel type the path needs; null skips the capacity check entirely.
     */
    private Channel pathChannelType;
    /**
     * Number of channels passed to the channel assignment query along with pathChannelType.
     */
    private int pathNumChannels;
    private CircuitLogicLocal circuitLogicService;

    public ExternalCircuitConnectionFinderDecorator(Channel pathChannelType, int pathNumChannels, List<String> possibleCircuitTypes, List<String> possibleChannels, IConnectionFinder<TraceState, TraceTransition> target, CircuitLogicLocal circuitLogicService) {
        this.pathChannelType = pathChannelType;
        this.pathNumChannels = pathNumChannels;
        this.circuitLogicService = circuitLogicService;
        // Null and empty lists both become an empty array, so the match methods can test the
        // length instead of testing for null; toArray fills the array presized to the list's size.
        if (possibleCircuitTypes != null && possibleCircuitTypes.size() > 0) {
            this.possibleCircuitTypes = new String[possibleCircuitTypes.size()];
            this.possibleCircuitTypes = possibleCircuitTypes.toArray(this.possibleCircuitTypes);
        } else {
            this.possibleCircuitTypes = new String[0];
        }

        if (possibleChannels != null && possibleChannels.size() > 0) {
            this.possibleChannels = new String[possibleChannels.size()];
            this.possibleChannels = possibleChannels.toArray(this.possibleChannels);
        } else {
            this.possibleChannels = new String[0];
        }
        this.target = target;
    }

    @Override
    public Set<TraceTransition> expandState(TraceState state) {
        Set<TraceTransition> filteredTransitions = new HashSet<>();
        // Keep only circuits of an allowed type and channel that can carry the required channel
        for (TraceTransition transition : target.expandState(state)) {
            TraceAction action = transition.getAction();
            Link link = action.getLink();
            // Links that are not circuits are never kept, even when no type or channel lists were
            // given.
            if (link instanceof Circuit) {

                Circuit circuit = (Circuit) link;
                String circuitTypeName = null;
                // A circuit without a type yields a null name, which matches only when
                // possibleCircuitTypes is empty.
                if (null != circuit.getCircuitType()) {
                    circuitTypeName = circuit.getCircuitTypeName();
                }
                // If the found circuit's type matches our path's allowed circuit types
                if (circuitTypeMatches(circuitTypeName)) {
                    String channelTypeName = null;
                    if (null != circuit.getChannel()) {
                        channelTypeName = circuit.getChannel().getName();
                    }
                    if (channelTypeMatches(channelTypeName)) {
                        // The null test short-circuits before circuitCanCarryChannel, so no
                        // service call is made when no channel type is set.
                        if (null == pathChannelType || circuitCanCarryChannel(circuit)) {
                            log.debug("expandState: The returned circuit " + circuit + " satisfies all criteria. Adding to filteredSet.");
                            // A backing circuit of the correct type was found!
                            filteredTransitions.add(transition);
                        } else {
                            log.debug("expandState: The returned circuit " + circuit + " cannot carry the channel " + pathChannelType.getName());
                        }
                    } else {
                        log.debug("expandState: The returned circuit " + circuit + " channelType " + channelTypeName + " does not match possibleCircuitTypes " + Arrays.toString(possibleChannels));
                    }
                } else {
                    log.debug("expandState: The returned circuit " + circuit + " circuitType " + circuitTypeName + " does not match possibleCircuitTypes " + Arrays.toString(possibleCircuitTypes));
                }
            } else {
                // A non-circuit link was found for this logical link
                log.debug("expandState: The returned link " + link + " is not a circuit.");
            }
        }
        return filteredTransitions;
    }

    /**
     * Returns true for an empty list; otherwise the name must equal one entry exactly, case
     * included. Calling equals on the list entry keeps a null name from throwing: for example,
     * null against ["T1"] gives false.
     */
    private boolean circuitTypeMatches(String circuitTypeName) {
        boolean circuitTypeMatches = false;
        if (possibleCircuitTypes.length == 0) {
            // No circuit types specified so all are accepted
            return true;
        }

        for (String expectedCircuitType : possibleCircuitTypes) {
            if (expectedCircuitType.equals(circuitTypeName)) {
                circuitTypeMatches = true;
                break;
            }
        }
        return circuitTypeMatches;
    }

    /**
     * Same rule as circuitTypeMatches, applied to possibleChannels and the circuit's channel name.
     */
    private boolean channelTypeMatches(String channelTypeName) {
        boolean channelTypeMatches = false;
        if (possibleChannels.length == 0) {
            return true;
        }

        for (String expectedChannelType : possibleChannels) {
            if (expectedChannelType.equals(channelTypeName)) {
                channelTypeMatches = true;
                break;
            }
        }
        return channelTypeMatches;
    }

    /**
     * Asks circuitLogicService for the circuit's channel structures for pathNumChannels channels
     * of pathChannelType. Returns true at the first structure with a positive available slot
     * count, and false for an empty list or when no structure has free slots.
     */
    private boolean circuitCanCarryChannel(Circuit circuit) {
        if (null == pathChannelType) {
            // If there is no channel specified this circuit can carry it...
            return true;
        }

        // This circuit can carry the path overlay if there is at least
        // one structure on it that has availability
        List<ChannelizationDto> circuitChannelStructure = circuitLogicService.getChannelAssignmentCircuitStructure(
                circuit.getId(), pathChannelType.getId(), pathNumChannels, null);
        for (ChannelizationDto dto : circuitChannelStructure) {
            if (dto.getAvailableSlotsValue() > 0) {
                // A structure was found with at least one slot available.
                return true;
            }
        }
        return false;
    }
}
