package com.dalvevan.api.vnd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Supplied by a plugin: further related elements shown with an entity in the property inspector.
 */
public interface DisplayRelationProvider {

    /**
     * Returns the relations of the entity that this provider adds, or null.
     */
    List<Relation> getDisplayRelations(Keyed entity);

    /**
     * A named relation of an entity.
     */
    abstract class Relation implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String name;

        protected Relation(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * A relation to one element.
     */
    class SingleRelation extends Relation {

        private static final long serialVersionUID = 1L;

        private final Keyed item;

        public SingleRelation(String name, Keyed item) {
            super(name);
            this.item = item;
        }

        public Keyed getItem() {
            return item;
        }
    }

    /**
     * A relation to several elements.
     */
    class MultipleRelation extends Relation {

        private static final long serialVersionUID = 1L;

        private final List<Keyed> items;

        public MultipleRelation(String name, Collection<? extends Keyed> items) {
            super(name);
            this.items = new ArrayList<Keyed>(items);
        }

        public List<Keyed> getItems() {
            return items;
        }
    }
}
