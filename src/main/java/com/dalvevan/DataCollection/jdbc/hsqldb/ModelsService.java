package com.dalvevan.DataCollection.jdbc.hsqldb;

import com.dalvevan.DataCollection.Models.ConnectionGroup;
import com.dalvevan.DataCollection.Models.ItemTreeNode;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Reads discovered devices and connections from the DRM repository, an HSQLDB database with four
 * tables:
 * <ul>
 * <li>ITEM_NODE (OBJ_ID, PARENT_ID, ROOT_ID, NODE_TYPE, POSITION): the nodes of the item trees. A
 * device is a root (PARENT_ID null, ROOT_ID its own OBJ_ID); every node names its tree's root in
 * ROOT_ID and its place among its siblings in POSITION.</li>
 * <li>ITEM_PROPERTY (OBJ_ID, NAME, VAL): the properties of the nodes.</li>
 * <li>CONNECTION_GROUP (CG_ID, CONNECTION_ID): the ends of the discovered connections; the two
 * ends of one connection share the CONNECTION_ID.</li>
 * <li>CONNECTION_GROUP_PROPERTY (CG_ID, NAME, VAL): the properties of the ends, e.g. ROOT_ID (the
 * device) and LIFID (the logical interface's OBJ_ID).</li>
 * </ul>
 * The service owns the connection it is given and closes it in close().
 */
public class ModelsService
{
    private static final Logger log = Logger.getLogger(ModelsService.class);

    private static final String[][] TABLES = {
        { "ITEM_NODE", "CREATE TABLE ITEM_NODE (OBJ_ID INTEGER PRIMARY KEY, PARENT_ID INTEGER, "
                + "ROOT_ID INTEGER NOT NULL, NODE_TYPE VARCHAR(64) NOT NULL, POSITION INTEGER DEFAULT 0 NOT NULL)" },
        { "ITEM_PROPERTY", "CREATE TABLE ITEM_PROPERTY (OBJ_ID INTEGER NOT NULL, NAME VARCHAR(128) NOT NULL, "
                + "VAL VARCHAR(4096), PRIMARY KEY (OBJ_ID, NAME))" },
        { "CONNECTION_GROUP", "CREATE TABLE CONNECTION_GROUP (CG_ID INTEGER PRIMARY KEY, "
                + "CONNECTION_ID INTEGER NOT NULL)" },
        { "CONNECTION_GROUP_PROPERTY", "CREATE TABLE CONNECTION_GROUP_PROPERTY (CG_ID INTEGER NOT NULL, "
                + "NAME VARCHAR(128) NOT NULL, VAL VARCHAR(4096), PRIMARY KEY (CG_ID, NAME))" } };

    private final Connection connection;

    /**
     * @param connection an open connection to the repository.
     */
    public ModelsService(Connection connection)
    {
        this.connection = connection;
    }

    /**
     * Creates the repository tables that do not exist yet, so an empty database reads as empty.
     */
    public void Initialize() throws SQLException
    {
        DatabaseMetaData meta = connection.getMetaData();
        for (String[] table : TABLES)
        {
            ResultSet rs = meta.getTables(null, null, table[0], new String[] { "TABLE" });
            boolean exists;
            try
            {
                exists = rs.next();
            }
            finally
            {
                rs.close();
            }
            if (!exists)
            {
                log.info("Initialize: creating table " + table[0]);
                Statement st = connection.createStatement();
                try
                {
                    st.execute(table[1]);
                }
                finally
                {
                    st.close();
                }
            }
        }
    }

    /**
     * Closes the connection; a failure is only logged.
     */
    public void close()
    {
        try
        {
            connection.close();
        }
        catch (SQLException e)
        {
            log.warn("close: " + e.getMessage());
        }
    }

    /**
     * @return the ids of all devices (the roots of the item trees), in id order.
     */
    public List<Integer> fromDatabase()
    {
        return queryIds("SELECT OBJ_ID FROM ITEM_NODE WHERE PARENT_ID IS NULL ORDER BY OBJ_ID");
    }

    /**
     * Reads the whole item tree of a device.
     *
     * @param deviceId the id of the device (a root).
     * @return the root node with its subtree, or null when there is no such node.
     */
    public ItemTreeNode fromDatabase(int deviceId)
    {
        try
        {
            Map<Integer, ItemTreeNode> nodes = new HashMap<Integer, ItemTreeNode>();
            List<int[]> links = new ArrayList<int[]>();
            PreparedStatement ps = connection.prepareStatement(
                    "SELECT OBJ_ID, PARENT_ID, NODE_TYPE FROM ITEM_NODE WHERE ROOT_ID = ? OR OBJ_ID = ? "
                            + "ORDER BY POSITION, OBJ_ID");
            try
            {
                ps.setInt(1, deviceId);
                ps.setInt(2, deviceId);
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                {
                    int id = rs.getInt(1);
                    int parentId = rs.getInt(2);
                    boolean hasParent = !rs.wasNull();
                    nodes.put(id, new ItemTreeNode(id, rs.getString(3)));
                    if (hasParent && id != deviceId)
                        links.add(new int[] { id, parentId });
                }
            }
            finally
            {
                ps.close();
            }
            ItemTreeNode root = nodes.get(deviceId);
            if (root == null)
                return null;
            readProperties("SELECT OBJ_ID, NAME, VAL FROM ITEM_PROPERTY WHERE OBJ_ID IN "
                    + "(SELECT OBJ_ID FROM ITEM_NODE WHERE ROOT_ID = ? OR OBJ_ID = ?)", deviceId, nodes);
            for (int[] link : links)
            {
                ItemTreeNode parent = nodes.get(link[1]);
                if (parent != null)
                    parent.addChild(nodes.get(link[0]));
                else
                    log.warn("fromDatabase: node " + link[0] + " has unknown parent " + link[1]);
            }
            return root;
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("Cannot read device " + deviceId + " from the repository", e);
        }
    }

    /**
     * Reads the item tree of the device that holds an item.
     *
     * @param itemId the id of the device or of any node of its tree.
     * @return the device's root node with its subtree, or null when there is no such node.
     */
    public ItemTreeNode fromDatabaseDev(Integer itemId) throws SQLException
    {
        Integer rootId = null;
        PreparedStatement ps = connection.prepareStatement("SELECT ROOT_ID FROM ITEM_NODE WHERE OBJ_ID = ?");
        try
        {
            ps.setInt(1, itemId);
            ResultSet rs = ps.executeQuery();
            if (rs.next())
                rootId = rs.getInt(1);
        }
        finally
        {
            ps.close();
        }
        return rootId == null ? null : fromDatabase(rootId);
    }

    /**
     * @return the ids of all connection ends (groups), in id order.
     */
    public List<Integer> fromDatabaseConnectionGroups()
    {
        return queryIds("SELECT CG_ID FROM CONNECTION_GROUP ORDER BY CG_ID");
    }

    /**
     * Reads the ends of the connection that a group belongs to: the group itself and the groups
     * sharing its connection id, in id order, each with its properties.
     *
     * @param groupId the id of one end.
     * @return the ends; empty when the group is unknown.
     */
    public List<ConnectionGroup> fromDatabaseMatchingConnections(Integer groupId)
    {
        try
        {
            List<ConnectionGroup> groups = new ArrayList<ConnectionGroup>();
            Map<Integer, ItemTreeNode> byId = new HashMap<Integer, ItemTreeNode>();
            String matching = "SELECT CG_ID FROM CONNECTION_GROUP WHERE CONNECTION_ID = "
                    + "(SELECT CONNECTION_ID FROM CONNECTION_GROUP WHERE CG_ID = ?)";
            PreparedStatement ps = connection.prepareStatement(matching + " ORDER BY CG_ID");
            try
            {
                ps.setInt(1, groupId);
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                {
                    ConnectionGroup group = new ConnectionGroup(rs.getInt(1));
                    groups.add(group);
                    byId.put(group.getIndex(), group);
                }
            }
            finally
            {
                ps.close();
            }
            if (!groups.isEmpty())
                readProperties("SELECT CG_ID, NAME, VAL FROM CONNECTION_GROUP_PROPERTY WHERE CG_ID IN ("
                        + matching + ")", groupId, byId);
            return groups;
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("Cannot read connection group " + groupId + " from the repository", e);
        }
    }

    /**
     * Runs a query with the id bound to every parameter and sets the (id, name, value) rows as
     * properties of the nodes found in the map.
     */
    private void readProperties(String sql, int id, Map<Integer, ? extends ItemTreeNode> nodes) throws SQLException
    {
        PreparedStatement ps = connection.prepareStatement(sql);
        try
        {
            int n = ps.getParameterMetaData().getParameterCount();
            for (int i = 1; i <= n; i++)
                ps.setInt(i, id);
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                ItemTreeNode node = nodes.get(rs.getInt(1));
                if (node != null)
                    node.setProperty(rs.getString(2), rs.getString(3));
            }
        }
        finally
        {
            ps.close();
        }
    }

    private List<Integer> queryIds(String sql)
    {
        try
        {
            List<Integer> ids = new ArrayList<Integer>();
            Statement st = connection.createStatement();
            try
            {
                ResultSet rs = st.executeQuery(sql);
                while (rs.next())
                    ids.add(rs.getInt(1));
            }
            finally
            {
                st.close();
            }
            return ids;
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("Cannot read the repository: " + sql, e);
        }
    }
}
