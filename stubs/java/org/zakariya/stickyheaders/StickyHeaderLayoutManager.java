// Stand-in for org.zakariya.stickyheaders' StickyHeaderLayoutManager (not served): lays the
// SectioningAdapter's rows out as a plain vertical list; section headers scroll with their rows
// instead of sticking to the top.
package org.zakariya.stickyheaders;

import androidx.recyclerview.widget.LinearLayoutManager;

public class StickyHeaderLayoutManager extends LinearLayoutManager {
    public StickyHeaderLayoutManager() {
        // LinearLayoutManager keeps no reference to the context it is given.
        super(null);
    }
}
