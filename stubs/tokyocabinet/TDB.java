/*
 * Stand-in for tokyocabinet.TDB, the table database of the Tokyo Cabinet Java binding (a native
 * library not served by Maven). Only the members the project calls are here. Records live in
 * memory while the database is open; open loads them from the file and close writes them back.
 */
package tokyocabinet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table database: records of string columns, each under a unique primary key.
 */
public class TDB
{
    /** Open mode: writer. */
    private static final int OWRITER = 1 << 1;
    /** Open mode: create the file when missing. */
    private static final int OCREAT = 1 << 2;
    /** Open mode: write the file on every update. */
    private static final int OTSYNC = 1 << 6;

    /** First bytes of the database file. */
    private static final String MAGIC = "TDBSTUB1";

    private final Map<String, Map<String, String>> records = new LinkedHashMap<String, Map<String, String>>();
    private File file;
    private int mode;
    private long lastUid;
    private String errmsg = "success";

    /**
     * Opens the database file.
     *
     * @param path the file.
     * @param omode OR of the open modes: reader 1, writer 2, create 4, sync 64.
     * @return true on success; otherwise errmsg tells why.
     */
    public synchronized boolean open(String path, int omode)
    {
        if (file != null)
            return fail("threading error: already opened");
        File f = new File(path);
        records.clear();
        lastUid = 0;
        try
        {
            boolean writer = (omode & OWRITER) != 0;
            if (f.exists())
            {
                load(f);
            }
            else if (writer && (omode & OCREAT) != 0)
            {
                save(f);
            }
            else
            {
                return fail("file not found: " + path);
            }
        }
        catch (IOException e)
        {
            records.clear();
            return fail("file error: " + path + ": " + e.getMessage());
        }
        file = f;
        mode = omode;
        errmsg = "success";
        return true;
    }

    /**
     * Closes the database, writing it to its file when opened as writer.
     *
     * @return true on success.
     */
    public synchronized boolean close()
    {
        if (file == null)
            return fail("invalid operation: not opened");
        boolean ok = true;
        if ((mode & OWRITER) != 0)
            ok = write();
        file = null;
        records.clear();
        return ok;
    }

    /**
     * Stores a record, replacing any record under the same key.
     *
     * @param pkey the primary key.
     * @param cols column names to values; each value is stored as a string.
     * @return true on success.
     */
    public synchronized boolean put(String pkey, Map cols)
    {
        if (!writable())
            return false;
        Map<String, String> record = new LinkedHashMap<String, String>();
        for (Object o : cols.entrySet())
        {
            Map.Entry e = (Map.Entry) o;
            if (e.getKey() != null && e.getValue() != null)
                record.put(e.getKey().toString(), e.getValue().toString());
        }
        records.put(pkey, record);
        bumpUid(pkey);
        return sync();
    }

    /**
     * Removes a record.
     *
     * @return true when a record was removed.
     */
    public synchronized boolean out(String pkey)
    {
        if (!writable())
            return false;
        if (records.remove(pkey) == null)
            return fail("no record found");
        return sync();
    }

    /**
     * @return a copy of the record's columns, or null when there is no record under the key.
     */
    public synchronized Map get(String pkey)
    {
        if (file == null)
        {
            fail("invalid operation: not opened");
            return null;
        }
        Map<String, String> record = records.get(pkey);
        if (record == null)
        {
            fail("no record found");
            return null;
        }
        return new LinkedHashMap<String, String>(record);
    }

    /**
     * @return a new unique id, greater than every number used as a key so far, or -1 on error.
     */
    public synchronized long genuid()
    {
        if (!writable())
            return -1;
        return ++lastUid;
    }

    /**
     * Declares an index on a column. Searches here scan the records, so there is nothing to build.
     *
     * @param name the column.
     * @param type the index type (0 lexical, 1 decimal, ...).
     * @return true on success.
     */
    public synchronized boolean setindex(String name, int type)
    {
        return writable();
    }

    /**
     * Rewrites the database file.
     *
     * @return true on success.
     */
    public synchronized boolean optimize()
    {
        if (!writable())
            return false;
        return write();
    }

    /**
     * @return the message of the last error.
     */
    public synchronized String errmsg()
    {
        return errmsg;
    }

    /**
     * @return the keys of all records, for queries.
     */
    synchronized List<String> keys()
    {
        return new ArrayList<String>(records.keySet());
    }

    /**
     * @return the record itself, for queries, or null.
     */
    synchronized Map<String, String> record(String pkey)
    {
        return records.get(pkey);
    }

    private boolean writable()
    {
        if (file == null || (mode & OWRITER) == 0)
            return fail("invalid operation: not opened as writer");
        return true;
    }

    private boolean sync()
    {
        return (mode & OTSYNC) == 0 || write();
    }

    private boolean write()
    {
        try
        {
            save(file);
            return true;
        }
        catch (IOException e)
        {
            return fail("write error: " + file + ": " + e.getMessage());
        }
    }

    private void bumpUid(String pkey)
    {
        try
        {
            long n = Long.parseLong(pkey);
            if (n > lastUid)
                lastUid = n;
        }
        catch (NumberFormatException e)
        {
            // not a numeric key
        }
    }

    private boolean fail(String message)
    {
        errmsg = message;
        return false;
    }

    private void load(File f) throws IOException
    {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
        try
        {
            if (f.length() == 0)
                return;
            if (!MAGIC.equals(readString(in)))
                throw new IOException("not a database file");
            lastUid = in.readLong();
            int n = in.readInt();
            for (int i = 0; i < n; i++)
            {
                String pkey = readString(in);
                int ncols = in.readInt();
                Map<String, String> record = new LinkedHashMap<String, String>();
                for (int j = 0; j < ncols; j++)
                {
                    String name = readString(in);
                    record.put(name, readString(in));
                }
                records.put(pkey, record);
            }
        }
        finally
        {
            in.close();
        }
    }

    private void save(File f) throws IOException
    {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
        try
        {
            writeString(out, MAGIC);
            out.writeLong(lastUid);
            out.writeInt(records.size());
            for (Map.Entry<String, Map<String, String>> r : records.entrySet())
            {
                writeString(out, r.getKey());
                out.writeInt(r.getValue().size());
                for (Map.Entry<String, String> c : r.getValue().entrySet())
                {
                    writeString(out, c.getKey());
                    writeString(out, c.getValue());
                }
            }
        }
        finally
        {
            out.close();
        }
    }

    private static String readString(DataInputStream in) throws IOException
    {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void writeString(DataOutputStream out, String s) throws IOException
    {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }
}
