/*
 * Holds one folder row for the file browser list: an icon, a display name, a full path and a
 * selected flag, all settable. Rows are ordered by their full path so the list can be sorted with
 * Collections.sort.
 */
package com.tencent.qpik.settings;

import android.graphics.drawable.Drawable;

public class SingleGraphicStyleListBox implements
        Comparable<SingleGraphicStyleListBox> {

    private String mFileName = null;

    private String mFilePath = null;

    private Drawable mIcon = null;

    private boolean mselected = false;

    public SingleGraphicStyleListBox(Drawable aIcon, String aFileName,
                                     String aFilePath, boolean aSelected) {
        this.mIcon = aIcon;
        this.mFileName = aFileName;
        this.mFilePath = aFilePath;
        this.mselected = aSelected;
    }

    public String getFileName() {
        return this.mFileName;
    }

    public void setFileName(String aFileName) {
        this.mFileName = aFileName;
    }

    public String getFilePath() {
        return this.mFilePath;
    }

    public void setFilePath(String aFilePath) {
        this.mFilePath = aFilePath;
    }

    public Drawable getIcon() {
        return this.mIcon;
    }

    public void setIcon(Drawable aIcon) {
        this.mIcon = aIcon;
    }

    public boolean getSelected() {
        return this.mselected;
    }

    public void setSelected(boolean aSelected) {
        this.mselected = aSelected;
    }

    @Override
    public int compareTo(SingleGraphicStyleListBox aFileName) {
        if (this.mFilePath != null) {
            return this.mFilePath.compareTo(aFileName.getFilePath());
        } else {
            throw new IllegalArgumentException();
        }
    }

}
