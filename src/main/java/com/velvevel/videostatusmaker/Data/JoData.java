/*
 * Serializable record that gathers one item's text fields, int size and duration values, long
 * counters, a saved flag and two lists, one of ImageData and one of StaticData. Each field has a
 * bare getter and setter with no validation, copying or defaults beyond Java's own, so callers
 * fill the object field by field and read it back the same way. Both list element types are
 * Serializable too, so default serialization writes the nested lists along with the object.
 */
package com.velvevel.videostatusmaker.Data;

import java.io.Serializable;
import java.util.ArrayList;

public class JoData implements Serializable {

    private String Description;
    private String EffectCommand;
    private String EffectDate;
    /**
     * Duration, height and width are ints and read as 0 until set.
     */
    private int EffectDuration;
    private int EffectHeight;
    private String EffectId;
    private String EffectName;
    private String EffectOutput;
    private String EffectThumb;
    /**
     * These counters are long rather than int, so values above 2147483647 fit without overflow.
     */
    private long EffectUsed;
    private long EffectView;
    private int EffectWidth;
    private String EffectZip;
    /**
     * Starts as null, not as an empty list, so readers must check for null before iterating.
     */
    private ArrayList<ImageData> ImageArray;
    /**
     * Exposed as isSavedActivity() and setSavedActivity(), so bean-style tools see a property
     * named savedActivity.
     */
    private boolean isSavedActivity;
    private ArrayList<StaticData> StaticArray;
    private String Title;

    public String getDescription() {
        return this.Description;
    }

    public String getEffectCommand() {
        return this.EffectCommand;
    }

    public String getEffectDate() {
        return this.EffectDate;
    }

    public int getEffectDuration() {
        return this.EffectDuration;
    }

    public int getEffectHeight() {
        return this.EffectHeight;
    }

    public String getEffectId() {
        return this.EffectId;
    }

    public String getEffectName() {
        return this.EffectName;
    }

    public String getEffectOutput() {
        return this.EffectOutput;
    }

    public String getEffectThumb() {
        return this.EffectThumb;
    }

    public long getEffectUsed() {
        return this.EffectUsed;
    }

    public long getEffectView() {
        return this.EffectView;
    }

    public int getEffectWidth() {
        return this.EffectWidth;
    }

    public String getEffectZip() {
        return this.EffectZip;
    }

    /**
     * Returns the stored list itself, so adding or removing items through it changes this object.
     */
    public ArrayList<ImageData> getImageArray() {
        return this.ImageArray;
    }

    public ArrayList<StaticData> getStaticArray() {
        return this.StaticArray;
    }

    public String getTitle() {
        return this.Title;
    }

    public boolean isSavedActivity() {
        return this.isSavedActivity;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public void setEffectCommand(String effectCommand) {
        this.EffectCommand = effectCommand;
    }

    public void setEffectDate(String effectDate) {
        this.EffectDate = effectDate;
    }

    public void setEffectDuration(int effectDuration) {
        this.EffectDuration = effectDuration;
    }

    public void setEffectHeight(int effectHeight) {
        this.EffectHeight = effectHeight;
    }

    public void setEffectId(String effectId) {
        this.EffectId = effectId;
    }

    public void setEffectName(String effectName) {
        this.EffectName = effectName;
    }

    public void setEffectOutput(String effectOutput) {
        this.EffectOutput = effectOutput;
    }

    public void setEffectThumb(String effectThumb) {
        this.EffectThumb = effectThumb;
    }

    public void setEffectUsed(long effectUsed) {
        this.EffectUsed = effectUsed;
    }

    public void setEffectView(long effectView) {
        this.EffectView = effectView;
    }

    public void setEffectWidth(int effectWidth) {
        this.EffectWidth = effectWidth;
    }

    public void setEffectZip(String effectZip) {
        this.EffectZip = effectZip;
    }

    /**
     * Keeps the caller's list reference, so later edits the caller makes to that list show up
     * here.
     */
    public void setImageArray(ArrayList<ImageData> imageArray) {
        this.ImageArray = imageArray;
    }

    public void setSavedActivity(boolean isSavedActivity) {
        this.isSavedActivity = isSavedActivity;
    }

    /**
     * Stores the given reference as is, and passing null clears the list.
     */
    public void setStaticArray(ArrayList<StaticData> staticArray) {
        this.StaticArray = staticArray;
    }

    public void setTitle(String title) {
        this.Title = title;
    }
}
