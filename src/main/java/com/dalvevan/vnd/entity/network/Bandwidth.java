package com.dalvevan.vnd.entity.network;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.dto.network.DetachedBandwidth;

/**
 * A bandwidth value in bits per second, kept as a selectable choice. The static helpers convert
 * between bit rates and their display text, e.g. 1500000 and "1.5 Mbps".
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "Bandwidth.getAll", query = "SELECT b FROM Bandwidth b ORDER BY b.bandwidth")
})
public class Bandwidth implements DetachedBandwidth {

    private static final long serialVersionUID = 1L;

    /** Unit prefixes by power of 1000, from bits per second upwards. */
    private static final String[] PREFIXES = {"", "k", "M", "G", "T", "P"};

    /** A number, optional spaces, an optional unit prefix and an optional "bps", "b/s" or "bit/s". */
    private static final Pattern BANDWIDTH_PATTERN =
            Pattern.compile("\\s*(\\d+(?:\\.\\d*)?|\\.\\d+)\\s*([kKmMgGtTpP]?)\\s*(?:bps|b/s|bit/s|bits/s)?\\s*",
                    Pattern.CASE_INSENSITIVE);

    @Id
    @GeneratedValue
    private Long id;

    private long bandwidth;

    @Override
    public Long getId() {
        return id;
    }

    public long getBandwidth() {
        return bandwidth;
    }

    /**
     * Formats a bit rate with the largest unit that keeps the value at or above 1, dropping
     * trailing zeros: 10000000000 gives "10 Gbps", 1544000 gives "1.544 Mbps", 0 gives "0 bps".
     */
    public static String asString(long bandwidth) {
        int prefix = 0;
        BigDecimal value = BigDecimal.valueOf(bandwidth);
        BigDecimal thousand = BigDecimal.valueOf(1000);
        while (prefix < PREFIXES.length - 1 && value.abs().compareTo(thousand) >= 0) {
            value = value.divide(thousand);
            prefix++;
        }
        String number = value.stripTrailingZeros().toPlainString();
        return number + " " + PREFIXES[prefix] + "bps";
    }

    /**
     * Parses a bit rate written as a number with an optional unit prefix (k, M, G, T, P, powers of
     * 1000, case-insensitive) and an optional "bps": "100M", "1.5 Mbps" and "64kbps" give
     * 100000000, 1500000 and 64000. Null or blank text gives null; other text that does not
     * match throws NumberFormatException.
     */
    public static Long parseBandwidth(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        Matcher m = BANDWIDTH_PATTERN.matcher(text);
        if (!m.matches()) {
            throw new NumberFormatException("Invalid bandwidth: " + text);
        }
        BigDecimal value = new BigDecimal(m.group(1));
        String unit = m.group(2).toLowerCase();
        int prefix = unit.isEmpty() ? 0 : "kmgtp".indexOf(unit.charAt(0)) + 1;
        value = value.multiply(BigDecimal.valueOf(1000).pow(prefix));
        return value.setScale(0, RoundingMode.HALF_UP).longValueExact();
    }
}
