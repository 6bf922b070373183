/*
 * Carries the settings for opening one window (name, address, reload flag, animation and progress
 * style) between components as a Parcelable. writeToParcel and CREATOR must stay in step: they
 * write and read the same five fields in the same order.
 */
package com.pelronor.hybird.md.engine.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 打开window的参数
 */
public class WindowParam implements Parcelable {

    public static final Creator<WindowParam> CREATOR = new Creator<WindowParam>() {

        @Override
        public WindowParam createFromParcel(Parcel in) {

            WindowParam param = new WindowParam();
            // The fields are read in exactly the order writeToParcel wrote them. Reordering either
            // side would hand a value to the wrong field.
            param.name = in.readString();
            param.realUrl = in.readString();
            // The flag is read back from the int written for it: any value other than 0 is true.
            param.reload = in.readInt() != 0;
            param.animation = in.readString();
            // progress is written with Java serialization, so MDProgress must stay Serializable. A
            // null progress comes back as null.
            param.progress = (MDProgress) in.readSerializable();
            return param;
        }

        @Override
        public WindowParam[] newArray(int size) {

            return new WindowParam[size];
        }
    };

    // window的名字，也是fragment的tag
    public String name;
    // 加载的地址
    public String realUrl;
    // 已打开时是否重新加载
    public boolean reload;
    // 窗口切换动画："slide"、"fade"，其余不做动画
    public String animation;
    // 加载进度样式
    public MDProgress progress;

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(name);
        dest.writeString(realUrl);
        // A Parcel has no plain boolean writer here, so the flag is stored as 1 or 0.
        dest.writeInt(reload ? 1 : 0);
        dest.writeString(animation);
        dest.writeSerializable(progress);
    }
}
