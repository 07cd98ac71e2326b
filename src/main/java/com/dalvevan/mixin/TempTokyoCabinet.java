package com.dalvevan.mixin;

import java.util.HashMap;
import java.util.Map;

/**
 * For unit-test purposes only.
 * Stand-in for the Tokyo Cabinet table database: every operation succeeds without storing anything.
 */
public class TempTokyoCabinet {

    /**
     * Shared by all instances. Incrementing before returning makes the first genuid() call return
     * 2.
     */
    private static long uuid = 1;

    public boolean open(String fileName, int idxType) {
        return true;
    }

    public boolean close() {
        return true;
    }

    public String errmsg() {
        return "";
    }

    public boolean setindex(String idxName, int idxType) {
        return true;
    }

    public Map get(String primaryKey) {
        // Returns a new empty map on every call, so nothing put earlier is ever read back.
        return new HashMap();
    }

    public boolean put(String primaryKey, Map colMap) {
        return true;
    }

    public boolean out(String primaryKey) {
        return true;
    }

    public long genuid() {
        return ++uuid;
    }
    
    public boolean optimize() {
        return true;
    }
}
