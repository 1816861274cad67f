/*
 * Wraps a given iterator and hands each hasNext and next call straight to it, exposing only those
 * two operations.
 */
package dratalix.phoenix6_00_1096.sql.lib;

import java.util.Iterator;

/**
 * Iterates the objects of a schema.
 */
public class ObjectIterator {

    private final Iterator<?> iterator;

    public ObjectIterator(Iterator<?> iterator) {
        this.iterator = iterator;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public Object next() {
        return iterator.next();
    }
}
