package com.manager.electrombilemanager.view.imageshowpicker;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.View;

import java.io.Serializable;

/**
 * Serializable, so any state an implementation holds must serialize too. A bare null argument is
 * ambiguous between the two displayImage overloads.
 */
public interface ImageLoaderInterface<T extends View> extends Serializable {

    /**
     * 通过url加载
     *
     * @param context
     * @param path
     * @param imageView
     */
    void displayImage(Context context, String path, T imageView);


    /**
     * 通过id加载
     *
     * @param context
     * @param resId
     * @param imageView
     */
    void displayImage(Context context, @DrawableRes Integer resId, T imageView);


    /**
     * 返回的view，对单独ImageView时候需要，复写下面方法~
     *
     * @param context
     * @return
     */
    T createImageView(Context context);
}
