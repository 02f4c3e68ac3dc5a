// Stand-in for the Drive Android API (not served): the listed children of a folder.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata> {
    private final List<Metadata> items;
    private boolean released;

    MetadataBuffer(List<Metadata> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return released ? 0 : items.size();
    }

    public Metadata get(int index) {
        return items.get(index);
    }

    public void release() {
        released = true;
    }

    @Override
    public Iterator<Metadata> iterator() {
        return items.iterator();
    }
}
