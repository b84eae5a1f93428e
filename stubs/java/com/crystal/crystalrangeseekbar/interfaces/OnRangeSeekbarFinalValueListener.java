// Stand-in for CrystalRangeSeekbar (not served here): told of the range when a thumb is released.
package com.crystal.crystalrangeseekbar.interfaces;

/** The selected range when a thumb is let go. */
public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
