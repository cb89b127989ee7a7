/*
 * Callbacks from SelectableAdapter when select mode or the selection changes.
 */
package com.zalterix.list.select;

public interface SelectableListener {
    void onSelectModeChanged(boolean inSelect);

    void onSelectionChanged(Object item, boolean add);
}
