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
import java.util.regex.Pattern;

/**
 * A query on a table database: conditions on columns, all of which a record must meet.
 */
public class TDBQRY
{
    /** String operators. */
    private static final int QCSTREQ = 0;
    private static final int QCSTRINC = 1;
    private static final int QCSTRBW = 2;
    private static final int QCSTREW = 3;
    private static final int QCSTRAND = 4;
    private static final int QCSTROR = 5;
    private static final int QCSTROREQ = 6;
    private static final int QCSTRRX = 7;
    /** Number operators. */
    private static final int QCNUMEQ = 8;
    private static final int QCNUMGT = 9;
    private static final int QCNUMGE = 10;
    private static final int QCNUMLT = 11;
    private static final int QCNUMLE = 12;
    private static final int QCNUMBT = 13;
    private static final int QCNUMOREQ = 14;
    /** Flag: negate the condition. */
    private static final int QCNEGATE = 1 << 24;
    /** Flag: do not use an index (no effect here). */
    private static final int QCNOIDX = 1 << 25;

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
     * @param name the column; "" means the primary key.
     * @param op the operator: 0 string equal, 1 includes, 2 begins with, 3 ends with, 4 includes
     *        all tokens, 5 includes one token, 6 equals one token, 7 regular expression, 8 number
     *        equal, 9 greater, 10 greater or equal, 11 less, 12 less or equal, 13 between two
     *        numbers, 14 equals one number; OR 1<<24 to negate.
     * @param expr the operand; tokens are separated by spaces or commas.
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
            if (record != null && matches(pkey, record))
                result.add(pkey.getBytes(StandardCharsets.UTF_8));
        }
        return result;
    }

    private boolean matches(String pkey, Map<String, String> record)
    {
        for (Object[] cond : conditions)
        {
            String name = (String) cond[0];
            int op = (Integer) cond[1];
            String expr = (String) cond[2];
            String value = name.isEmpty() ? pkey : record.get(name);
            boolean negate = (op & QCNEGATE) != 0;
            boolean hit = value != null && test(value, op & ~(QCNEGATE | QCNOIDX), expr);
            if (hit == negate)
                return false;
        }
        return true;
    }

    private static boolean test(String value, int op, String expr)
    {
        switch (op)
        {
            case QCSTREQ:
                return value.equals(expr);
            case QCSTRINC:
                return value.contains(expr);
            case QCSTRBW:
                return value.startsWith(expr);
            case QCSTREW:
                return value.endsWith(expr);
            case QCSTRAND:
                for (String token : tokens(expr))
                    if (!tokens(value).contains(token))
                        return false;
                return true;
            case QCSTROR:
                for (String token : tokens(expr))
                    if (tokens(value).contains(token))
                        return true;
                return false;
            case QCSTROREQ:
                return tokens(expr).contains(value);
            case QCSTRRX:
                return Pattern.compile(expr).matcher(value).find();
            case QCNUMEQ:
            case QCNUMGT:
            case QCNUMGE:
            case QCNUMLT:
            case QCNUMLE:
            case QCNUMBT:
            case QCNUMOREQ:
                return testNumber(number(value), op, expr);
            default:
                return false;
        }
    }

    private static boolean testNumber(double v, int op, String expr)
    {
        switch (op)
        {
            case QCNUMEQ:
                return v == number(expr);
            case QCNUMGT:
                return v > number(expr);
            case QCNUMGE:
                return v >= number(expr);
            case QCNUMLT:
                return v < number(expr);
            case QCNUMLE:
                return v <= number(expr);
            case QCNUMBT:
            {
                List<String> bounds = tokens(expr);
                if (bounds.size() < 2)
                    return false;
                double a = number(bounds.get(0));
                double b = number(bounds.get(1));
                return v >= Math.min(a, b) && v <= Math.max(a, b);
            }
            default:
                for (String token : tokens(expr))
                    if (v == number(token))
                        return true;
                return false;
        }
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

    private static List<String> tokens(String s)
    {
        List<String> list = new ArrayList<String>();
        for (String token : s.split("[ ,]+"))
            if (!token.isEmpty())
                list.add(token);
        return list;
    }
}
