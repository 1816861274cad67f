package dratalix.phoenix6_00_1096.api.zephyr;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;

/**
 * The template keys of a URI without templates: always empty, and adding to it throws.
 */
public class EmptyKeySet<T> extends AbstractSet<T> {
    @Override
    public Iterator<T> iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public int size() {
        return 0;
    }
}
