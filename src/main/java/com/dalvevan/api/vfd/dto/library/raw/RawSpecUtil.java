package com.dalvevan.api.vfd.dto.library.raw;

import com.dalvevan.api.vfd.dto.library.CableConnectorAsgDto;
import com.dalvevan.api.vfd.dto.library.CableConnectorDto;
import com.dalvevan.api.vfd.dto.library.JunctionConnectorDto;
import com.dalvevan.api.vfd.dto.library.JunctionDto;
import com.dalvevan.api.vfd.dto.library.PortConnectorAsgDto;
import com.dalvevan.api.vfd.dto.library.PortConnectorDto;
import com.dalvevan.api.vfd.dto.library.PortDto;
import com.dalvevan.api.vfd.dto.library.SlotDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Helpers shared by the raw spec DTOs: the subtype string of a spec, subtype tests, and the
 * expansion of repeated slots, ports and junctions into one DTO each.
 */
public final class RawSpecUtil {

    private RawSpecUtil() {
    }

    /**
     * Joins the subtypes in order with "/", so ["Optical", "DWDM"] gives "Optical/DWDM". Null or
     * empty subtypes give "".
     */
    public static String getTypeString(Collection<String> types) {
        if (types == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String t : types) {
            if (t == null || t.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(t);
        }
        return sb.toString();
    }

    /**
     * True when one of the subtypes contains the given word, case ignored, with words split at
     * anything that is not a letter or digit. "Fiber Bundle", "fiber_bundle" and "Bundle" all
     * contain the word "bundle"; "Bundled" does not.
     */
    public static boolean hasSubtype(Collection<String> types, String word) {
        if (types == null) {
            return false;
        }
        String w = word.toLowerCase(Locale.ROOT);
        for (String t : types) {
            if (t == null) {
                continue;
            }
            for (String part : t.toLowerCase(Locale.ROOT).split("[^a-z0-9]+")) {
                if (part.equals(w)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The label of the i-th element of a run that starts at number: the i-th label when there is
     * one, else the element's own number.
     */
    static String labelAt(List<String> labels, int i, int number) {
        if (labels != null && i < labels.size() && labels.get(i) != null) {
            return labels.get(i);
        }
        return String.valueOf(number);
    }

    /**
     * One SlotDto for each slot of each run, numbered consecutively from the run's number. A run
     * of 3 from slot 4 labelled ["A", "B"] gives slots 4 "A", 5 "B" and 6 "6". Null gives an empty
     * list.
     */
    public static List<SlotDto> cookSlots(List<RawSlotDto> rawSlots) {
        List<SlotDto> slots = new ArrayList<>();
        if (rawSlots == null) {
            return slots;
        }
        List<RawSlotDto> sorted = new ArrayList<>(rawSlots);
        Collections.sort(sorted);
        for (RawSlotDto raw : sorted) {
            int repeat = Math.max(1, raw.getRepeat());
            for (int i = 0; i < repeat; i++) {
                int number = raw.getNumber() + i;
                slots.add(new SlotDto(raw.getType(), number, raw.getBusType(),
                        labelAt(raw.getLabels(), i, number), raw.getWidth(), raw.getHeight(), raw.getFace()));
            }
        }
        return slots;
    }

    /**
     * One PortDto for each port of each run, numbered and labelled as for slots. Every port gets
     * its own copies of the run's connectors, assigned at the same indexes.
     */
    public static List<PortDto> cookPorts(List<RawPortDto> rawPorts) {
        List<PortDto> ports = new ArrayList<>();
        if (rawPorts == null) {
            return ports;
        }
        List<RawPortDto> sorted = new ArrayList<>(rawPorts);
        Collections.sort(sorted);
        for (RawPortDto raw : sorted) {
            int repeat = Math.max(1, raw.getRepeat());
            Set<String> types = copyOf(raw.getTypes());
            Set<String> capabilities = copyOf(raw.getCapabilities());
            for (int i = 0; i < repeat; i++) {
                int number = raw.getNumber() + i;
                PortDto port = new PortDto(number, labelAt(raw.getLabels(), i, number), copyOf(types), copyOf(capabilities),
                        raw.isOptical(), raw.getOpticalInputSensivity(), raw.getOpticalOutputPower());
                if (raw.getPortConnectorAsgDtos() != null) {
                    for (PortConnectorAsgDto asg : raw.getPortConnectorAsgDtos()) {
                        PortConnectorDto c = asg.getConnector();
                        PortConnectorDto connector = new PortConnectorDto(c.getType(), c.getLabel(), c.getGender(),
                                c.getFace(), new ArrayList<PortConnectorAsgDto>());
                        PortConnectorAsgDto copy = new PortConnectorAsgDto(asg.getIndex(), port, connector);
                        connector.getPortConnectorAsg().add(copy);
                        port.getPortConnectorAsgDtos().add(copy);
                    }
                }
                ports.add(port);
            }
        }
        return ports;
    }

    /**
     * One JunctionDto for each junction of each block, rows from the block's row and columns from
     * its column. Labels are taken row by row: a 2 x 3 block uses labels 0-2 for its first row and
     * 3-5 for its second; a missing label gives "row/column". Each junction gets its own copies of
     * the block's front and back connectors.
     */
    public static List<JunctionDto> cookJunctions(List<RawJunctionDto> rawJunctions) {
        List<JunctionDto> junctions = new ArrayList<>();
        if (rawJunctions == null) {
            return junctions;
        }
        List<RawJunctionDto> sorted = new ArrayList<>(rawJunctions);
        Collections.sort(sorted);
        for (RawJunctionDto raw : sorted) {
            int rows = Math.max(1, raw.getRowRepeat());
            int cols = Math.max(1, raw.getColRepeat());
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    // The library counts rows and columns from 1, the models from 0.
                    int row = raw.getRow() + r - 1;
                    int col = raw.getCol() + c - 1;
                    int i = r * cols + c;
                    List<String> labels = raw.getLabels();
                    String label = (labels != null && i < labels.size() && labels.get(i) != null)
                            ? labels.get(i) : (row + 1) + "/" + (col + 1);
                    junctions.add(new JunctionDto(row, col, label, copy(raw.getFrontConnector()),
                            copy(raw.getBackConnector())));
                }
            }
        }
        return junctions;
    }

    private static Set<String> copyOf(Set<String> values) {
        return values == null ? new HashSet<String>() : new HashSet<>(values);
    }

    private static JunctionConnectorDto copy(JunctionConnectorDto c) {
        if (c == null) {
            return null;
        }
        return new JunctionConnectorDto(c.getType(), c.getLabel(), c.getGender(), c.getFace());
    }

    /**
     * Copies the cable's connector assignments, each with its own connector, keeping the indexes.
     * Null gives an empty list.
     */
    public static List<CableConnectorAsgDto> copyCableConnectors(List<CableConnectorAsgDto> asgs) {
        List<CableConnectorAsgDto> copies = new ArrayList<>();
        if (asgs == null) {
            return copies;
        }
        for (CableConnectorAsgDto asg : asgs) {
            CableConnectorDto c = asg.getConnector();
            CableConnectorDto connector = new CableConnectorDto(c.getType(), c.getLabel(), c.getGender(),
                    new ArrayList<CableConnectorAsgDto>());
            CableConnectorAsgDto copy = new CableConnectorAsgDto(asg.getIndex(), null, connector);
            connector.getCableConnectorAsgDto().add(copy);
            copies.add(copy);
        }
        return copies;
    }
}
