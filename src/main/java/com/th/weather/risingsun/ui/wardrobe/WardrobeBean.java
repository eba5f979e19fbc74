/*
 * Carries a code, title, subtitle, level and status plus an optional list of child entries of the
 * same type, so entries can nest to any depth. It travels between Android components as a
 * Parcelable: the Parcel constructor reads the fields back in exactly the order writeToParcel
 * writes them, and CREATOR rebuilds each child list through the same constructor. An entry counts
 * as invalid only when its status is -1.
 */
package com.th.weather.risingsun.ui.wardrobe;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import lib.common.core.core.core.model.BaseModel;

public class WardrobeBean extends BaseModel implements Parcelable {
    public int level;
    public int status;
    public int code;
    public String subtitle;
    public String title;
    public ArrayList<WardrobeBean> items;

    /**
     * Leaves level at 0 and items null until setItems is called.
     */
    public WardrobeBean(int code, String title, String subtitle, int status) {
        this.code = code;
        this.title = title;
        this.subtitle = subtitle;
        this.status = status;
    }

    public WardrobeBean(int code, String title, String subtitle, int level, int status) {
        this.code = code;
        this.title = title;
        this.subtitle = subtitle;
        this.level = level;
        this.status = status;
    }

    public ArrayList<WardrobeBean> getItems() {
        return items;
    }

    public int getStatus() {
        return status;
    }

    public int getLevel() {
        return level;
    }

    public int getCode() {
        return code;
    }

    public void setItems(ArrayList<WardrobeBean> items) {
        this.items = items;
    }

    @Override
    public boolean isInvalid() {
        // Only -1 marks the entry invalid; any other status, including 0, counts as valid.
        return status == -1;
    }

    /**
     * Reads level, status, code, subtitle, title, items in the same order writeToParcel writes
     * them; reordering either side shifts every later field.
     */
    public WardrobeBean(Parcel in) {
        level = in.readInt();
        status = in.readInt();
        code = in.readInt();
        subtitle = in.readString();
        title = in.readString();
        // Uses this class's own CREATOR, so each child is rebuilt by this same constructor,
        // recursively down the tree.
        items = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeInt(status);
        dest.writeInt(code);
        dest.writeString(subtitle);
        dest.writeString(title);
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WardrobeBean> CREATOR = new Creator<WardrobeBean>() {
        @Override
        public WardrobeBean createFromParcel(Parcel source) {
            return new WardrobeBean(source);
        }

        @Override
        public WardrobeBean[] newArray(int size) {
            return new WardrobeBean[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

}
