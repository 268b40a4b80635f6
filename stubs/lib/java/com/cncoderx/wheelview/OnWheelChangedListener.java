/*
 * Stand-in for the change listener of the outside wheel-picker library in package
 * com.cncoderx.wheelview (no registry here serves it). Written from this app's callers.
 */
package com.cncoderx.wheelview;

public interface OnWheelChangedListener {
    /**
     * Called whenever the wheel's current index changes, by dragging or by setCurrentIndex.
     */
    void onChanged(WheelView view, int oldIndex, int newIndex);
}
