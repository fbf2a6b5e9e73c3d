// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout), not served here: keeps each list item's open/closed state across recycled rows.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.Map;

public class ViewBinderHelper {
    final Map<String, Boolean> openStates = new HashMap<>();

    /** Shows the layout in the state last seen for this item id (closed if none) and records later changes under it. */
    public void bind(SwipeRevealLayout layout, String id) {
        layout.helper = this;
        layout.id = id;
        Boolean open = openStates.get(id);
        layout.setOpen(open != null && open, false);
    }
}
