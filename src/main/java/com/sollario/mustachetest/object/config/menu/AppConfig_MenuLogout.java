/*
 * Carries a tab position and an item position within that tab, and passes them through an Android
 * Parcel as two ints in a fixed order.
 */
package com.sollario.mustachetest.object.config.menu;

import android.os.Parcel;
import android.os.Parcelable;

public class AppConfig_MenuLogout implements Parcelable {
    /**
     * Both positions start at -9 and keep that value when the no-argument constructor is used.
     */
    public int tabPosition = -9;
    public int tabItemPosition = -9;

    public AppConfig_MenuLogout() {
    }

    public AppConfig_MenuLogout(int tabPosition, int tabItemPosition) {
        this.tabPosition = tabPosition;
        this.tabItemPosition = tabItemPosition;
    }

    /**
     * Reads in the same order writeToParcel writes: the tab position, then the item position.
     */
    protected AppConfig_MenuLogout(Parcel in) {
        tabPosition = in.readInt();
        tabItemPosition = in.readInt();
    }

    public static final Creator<AppConfig_MenuLogout> CREATOR = new Creator<AppConfig_MenuLogout>() {
        @Override
        public AppConfig_MenuLogout createFromParcel(Parcel in) {
            return new AppConfig_MenuLogout(in);
        }

        @Override
        public AppConfig_MenuLogout[] newArray(int size) {
            return new AppConfig_MenuLogout[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(tabPosition);
        parcel.writeInt(tabItemPosition);
    }
}
