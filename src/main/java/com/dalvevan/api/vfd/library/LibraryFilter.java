package com.dalvevan.api.vfd.library;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The library's default filter: an ordered list of filter items, stored in the core library as
 * the "default-filter" document.
 */
public class LibraryFilter implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private List<FilterItem> list = new ArrayList<>();

    public LibraryFilter() {
    }

    public List<FilterItem> getList() {
        return list;
    }

    public void add(FilterItem item) {
        list.add(item);
    }

    /**
     * A deep copy: the items are cloned too, so changing an item of the copy leaves this filter
     * as it was.
     */
    @Override
    public LibraryFilter clone() throws CloneNotSupportedException {
        LibraryFilter copy = (LibraryFilter) super.clone();
        copy.list = new ArrayList<>(list.size());
        for (FilterItem item : list) {
            copy.list.add(item.clone());
        }
        return copy;
    }

    @Override
    public String toString() {
        return "LibraryFilter" + list;
    }
}
