/*
 * Builds short one-line text summaries of raw library spec DTOs for display. summarize checks the
 * runtime type of the DTO in a fixed order and hands it to the matching summarize_* method. Each
 * of those joins a few fields into a comma-separated string, using shared static helpers for
 * pluralised counts, metre-to-inch and rack-unit conversion, slash-joined subtypes and connector
 * type-gender labels. All methods are static and keep no state, so they can be called in any
 * order. A DTO of no recognised kind gives the empty string.
 */
package com.dalvevan.vfd.library;

import com.dalvevan.api.vfd.dto.library.CableConnectorAsgDto;
import com.dalvevan.api.vfd.dto.library.ConnectorDto;
import com.dalvevan.api.vfd.dto.library.raw.RawAntennaSpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawCableSpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawCardSpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawChassisSpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawFrameSpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawJunctionArraySpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawJunctionDto;
import com.dalvevan.api.vfd.dto.library.raw.RawPortDto;
import com.dalvevan.api.vfd.dto.library.raw.RawRacewaySpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawRackSpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawSlotDto;
import com.dalvevan.api.vfd.dto.library.raw.RawSpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawSpecUtil;
import com.dalvevan.api.vfd.dto.library.raw.RawStackSpecDto;
import com.dalvevan.api.vfd.dto.library.raw.RawVerticalRacewaySpecDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Summarizer {

    /**
     * Adds an "s" to the term for every count except exactly 1, so 1 gives "1 slot" while 0 and 2
     * give "0 slots" and "2 slots".
     */
    private static String count_to_s(int num, String term) {
        return String.format("%d %s", num, num == 1 ? term
                : (term + "s"));
    }

    /**
     * Counts ports by summing each entry's repeat value rather than counting entries, so two
     * entries with repeat 4 and 8 give "12 ports"; a null list counts as zero.
     */
    private static String count_ports_to_s(List<RawPortDto> col, String term) {
        int c = 0;
        if (col != null) {
            for (RawPortDto dto : col)
                c += dto.getRepeat();
        }
        return count_to_s(c, term);
    }

    /**
     * Uses the same summing of repeat values as count_ports_to_s, applied to slots.
     */
    private static String count_slots_to_s(List<RawSlotDto> col, String term) {
        int c = 0;
        if (col != null) {
            for (RawSlotDto dto : col)
                c += dto.getRepeat();
        }
        return count_to_s(c, term);
    }

    private static double inches(double meters) {
        return meters * 39.370079; // inches in meter
    }

    /**
     * Truncates the height in inches divided by 1.75 to a whole number of units. The 0.0001 added
     * first keeps a height that converts to, say, 41.99999 from dropping to 41. Example: 1.8669 m
     * is about 73.5 in, which is 42 units.
     */
    private static int rackunits(double meters) {
        return (int)(inches(meters)/1.75+0.0001); // Rack Units (U) of 1.75in
    }

    /**
     * Joins the types with "/" in the collection's iteration order, so ["copper","fiber"] gives
     * "copper/fiber"; an empty collection gives "".
     */
    private static String subtypes_to_s(Collection<String> types) {
        String s = "";
        for (String t : types) {
            if (s.isEmpty())
                s = t;
            else
                s += "/" + t;
        }
        return s;
    }

    private static String connector_to_s(ConnectorDto c) {
        return String.format("%s-%s", c.getType(), c.getGender());
    }

    /**
     * Sorts the connector labels before joining them with " to ", so the result does not depend on
     * the order of the assignments: SC-male and LC-female give "LC-female to SC-male".
     */
    private static String connectors_to_s(Collection<CableConnectorAsgDto>col) {
        List<String> list = new ArrayList<String>(col.size());
        for (CableConnectorAsgDto asg : col) {
            list.add(connector_to_s(asg.getConnector()));
        }
        Collections.sort(list);
        String s = "";
        for (String t : list) {
            if (s.isEmpty())
                s = t;
            else
                s += " to " + t;
        }
        return s;
    }

    /**
     * Gives "f X, b Y" when the junctions' front connectors are all of one type X and their back
     * connectors all of one type Y. A second type on either side, or no connector on a side,
     * gives "various".
     */
    private static String junction_array_connectors_to_s(RawJunctionArraySpecDto dto) {
        String front, back;
        front = back = null;
        for (RawJunctionDto j : dto.getRawJunctions()) {
            if (j.getFrontConnector() != null) {
                if (front != null && !front.equals(connector_to_s(j.getFrontConnector()))) // must have one or zero different front types
                    return "various";
                front = connector_to_s(j.getFrontConnector());
            }
            if (j.getBackConnector() != null) {
                if (back != null && !back.equals(connector_to_s(j.getBackConnector()))) // must have one or zero different back types
                    return "various";
                back = connector_to_s(j.getBackConnector());
            }
        }
        // An empty junction list also leaves both sides null, so it too gives "various".
        if (front != null && back != null)
            return String.format("f %s, b %s", front, back);
        else
            return "various";
    }

    public static String summarize_chassis(RawChassisSpecDto dto) {
        return String.format("%s, %s, %s", count_slots_to_s(dto.getRawSlots(), "slot"), count_ports_to_s(dto.getRawPorts(), "port"),
                subtypes_to_s(dto.getTypes()));
    }

    public static String summarize_card(RawCardSpecDto dto) {
        return String.format("%s, %s", count_ports_to_s(dto.getRawPorts(), "port"), subtypes_to_s(dto.getTypes()));
    }

    public static String summarize_rack(RawRackSpecDto dto) {
        // Width and depth are converted from metres and shown in inches with one decimal; the
        // height is shown in whole rack units.
        return String.format("w %.1fin, d %.1fin, %d u's", inches(dto.getWidth()), inches(dto.getDepth()), rackunits(dto.getHeight()));
    }

    public static String summarize_stack(RawStackSpecDto dto) {
        return RawSpecUtil.getTypeString(dto.getTypes());
    }

    public static String summarize_frame(RawFrameSpecDto dto) {
        return String.format("w %.1fin, d %.1fin, mntPos/col %d, cols %d ", inches(dto.getWidth()), inches(dto.getDepth()), dto.getMountPositionsPerColumn(), dto.getColumn());
    }

    public static String summarize_raceway(RawRacewaySpecDto rawRacewaySpecDto) {
    	return String.format("w %.1fin, d %.1fin", inches(rawRacewaySpecDto.getWidth()), inches(rawRacewaySpecDto.getDepth()));
	}

    public static String summarize_verticalRaceway(RawVerticalRacewaySpecDto dto) {
		return String.format("w %.1fin, d %.1fin", inches(dto.getWidth()), inches(dto.getDepth()));
	}

    /**
     * Fibre bundles are described by strand count and every other cable by its sorted end
     * connectors; both kinds add the subtypes.
     */
    public static String summarize_cable(RawCableSpecDto dto) {
        if (dto.isFiberBundle()) {
            return String.format("%s, %s", count_to_s(dto.getNumberOfFiberStrands(), "strand"), subtypes_to_s(dto.getTypes()));
        } else {
            return String.format("%s, %s", connectors_to_s(dto.getCableConnectorAsgDtos()), subtypes_to_s(dto.getTypes()));
        }
    }

    /**
     * Wallplates and patch panels get the same summary: row and column counts plus the front and
     * back connector types, e.g. "1 row, 24 cols, f X, b Y".
     */
    public static String summarize_wallplate(RawJunctionArraySpecDto dto) {
        return String.format("%s, %s, %s", count_to_s(dto.getRows(), "row"), count_to_s(dto.getCols(), "col"),
                junction_array_connectors_to_s(dto));
    }

    public static String summarize_patch_panel(RawJunctionArraySpecDto dto) {
        return String.format("%s, %s, %s", count_to_s(dto.getRows(), "row"), count_to_s(dto.getCols(), "col"),
                junction_array_connectors_to_s(dto));
    }

    public static String summarize_adapter(RawJunctionArraySpecDto dto) {
        return junction_array_connectors_to_s(dto);
    }

    /**
     * Frequencies are divided by one million with integer division, so 698500000 gives 698 and
     * fractions of a MHz are dropped; the beam width is rounded to the nearest whole degree.
     */
    public static String summarize_antenna(RawAntennaSpecDto dto) {
        return String.format("%d-%dMHz, %ddeg, %s",
                dto.getMinFrequency()/1000000L, dto.getMaxFrequency()/1000000L,
                Math.round(dto.getBeamWidth()), subtypes_to_s(dto.getTypes()));
    }

    /**
     * The checks run in this order and the first match wins, so if one spec class extends another,
     * the earlier check decides which summary is used.
     */
    public static String summarize(RawSpecDto dto) {
        if (dto instanceof RawChassisSpecDto)
            return summarize_chassis((RawChassisSpecDto) dto);
        if (dto instanceof RawCardSpecDto)
            return summarize_card((RawCardSpecDto) dto);
        if (dto instanceof RawRackSpecDto)
            return summarize_rack((RawRackSpecDto) dto);
        if (dto instanceof RawStackSpecDto)
            return summarize_stack((RawStackSpecDto) dto);
        if (dto instanceof RawFrameSpecDto)
            return summarize_frame((RawFrameSpecDto) dto);
        if (dto instanceof RawRacewaySpecDto)
			return summarize_raceway((RawRacewaySpecDto)dto);
        if (dto instanceof RawVerticalRacewaySpecDto)
            return summarize_verticalRaceway((RawVerticalRacewaySpecDto)dto);
        if (dto instanceof RawCableSpecDto)
            return summarize_cable((RawCableSpecDto) dto);
        if (dto instanceof RawJunctionArraySpecDto) {
            // The library reference type is compared ignoring case; a junction array of any other
            // type falls through to the later checks and, failing those, gives "".
            String t = ((RawJunctionArraySpecDto) dto).getLibraryReferenceType();
            if (t.equalsIgnoreCase("patch_panel"))
                return summarize_patch_panel((RawJunctionArraySpecDto) dto);
            if (t.equalsIgnoreCase("wallplate"))
                return summarize_wallplate((RawJunctionArraySpecDto) dto);
            if (t.equalsIgnoreCase("adapter"))
                return summarize_adapter((RawJunctionArraySpecDto) dto);
        }
        if (dto instanceof RawAntennaSpecDto) {
            return summarize_antenna((RawAntennaSpecDto) dto);
        }
        return "";
    }
}
