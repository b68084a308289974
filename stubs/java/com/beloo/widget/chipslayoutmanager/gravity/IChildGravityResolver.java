// Stand-in for ChipsLayoutManager's IChildGravityResolver (com.beloo.widget, not served): see ChipsLayoutManager.
package com.beloo.widget.chipslayoutmanager.gravity;

/** The gravity (android.view.Gravity flags) of the chip at an adapter position within its row. */
public interface IChildGravityResolver {
    int getItemGravity(int position);
}
