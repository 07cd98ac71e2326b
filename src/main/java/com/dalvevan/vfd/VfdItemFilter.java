/*
 * Defines a yes/no test on VfdItem objects, plus a ready-made filter that accepts an item when it
 * is an instance of a given class or a subclass of it.
 */
package com.dalvevan.vfd;

import com.dalvevan.vfd.entity.facility.VfdItem;

public interface VfdItemFilter {

    public boolean accept(VfdItem vfdItem);

    public static class ByClass implements VfdItemFilter {

        private Class<? extends VfdItem> clazz;

        public ByClass(Class<? extends VfdItem> clazz) {
            this.clazz = clazz;
        }

        @Override
        public boolean accept(VfdItem vfdItem) {
            // A null item is rejected because isInstance returns false for null.
            return clazz.isInstance(vfdItem);
        }

    }

}
