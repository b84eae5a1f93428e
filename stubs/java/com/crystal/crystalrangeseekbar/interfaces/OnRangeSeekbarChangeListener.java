// Stand-in for CrystalRangeSeekbar (not served here): told while the selected range changes.
package com.crystal.crystalrangeseekbar.interfaces;

/** The selected range as it changes. */
public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
