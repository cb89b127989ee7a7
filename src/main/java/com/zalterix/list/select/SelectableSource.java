package com.zalterix.list.select;

public interface SelectableSource {
    boolean isSelectable(int position, Object item);

    // false refuses adding (add true) or removing the item
    boolean canSelect(int position, Object item, boolean add);
}
