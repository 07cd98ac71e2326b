/*
 * Stand-in for tokyocabinet.TDBQRY, the query of the Tokyo Cabinet table database (a native
 * library not served by Maven). Only the members the project calls are here; the search scans
 * the records of the open database.
 */
package tokyocabinet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A query on a table database: conditions on columns, all of which a record must meet.
 */
public class TDBQRY
{
    /** String equal. */
    private static final int QCSTREQ = 0;
    /** Number equal. */
    private static final int QCNUMEQ = 8;

    private final TDB tdb;
    private final List<Object[]> conditions = new ArrayList<Object[]>();

    /**
     * @param tdb the database to query; it must be open when search runs.
     */
    public TDBQRY(TDB tdb)
    {
        this.tdb = tdb;
    }

    /**
     * Adds a condition.
     *
     * @param name the column.
     * @param op the operator: 0 string equal, 8 number equal.
     * @param expr the operand.
     */
    public void addcond(String name, int op, String expr)
    {
        conditions.add(new Object[] { name, op, expr });
    }

    /**
     * @return the primary keys, as UTF-8 bytes, of the records meeting every condition.
     */
    public List<byte[]> search()
    {
        List<byte[]> result = new ArrayList<byte[]>();
        for (String pkey : tdb.keys())
        {
            Map<String, String> record = tdb.record(pkey);
            if (record != null && matches(record))
                result.add(pkey.getBytes(StandardCharsets.UTF_8));
        }
        return result;
    }

    private boolean matches(Map<String, String> record)
    {
        for (Object[] cond : conditions)
        {
            String value = record.get((String) cond[0]);
            if (value == null || !test(value, (Integer) cond[1], (String) cond[2]))
                return false;
        }
        return true;
    }

    private static boolean test(String value, int op, String expr)
    {
        return op == QCSTREQ ? value.equals(expr) : op == QCNUMEQ && number(value) == number(expr);
    }

    /**
     * Reads the leading number of the text, as the native library does; text without one is 0.
     */
    private static double number(String s)
    {
        String t = s.trim();
        int end = 0;
        while (end < t.length() && "+-0123456789.eE".indexOf(t.charAt(end)) >= 0)
            end++;
        while (end > 0)
        {
            try
            {
                return Double.parseDouble(t.substring(0, end));
            }
            catch (NumberFormatException e)
            {
                end--;
            }
        }
        return 0;
    }
}
