/*
 * Abstract loader base that supplies a plain ImageView; subclasses still implement both
 * displayImage overloads.
 */
package com.manager.electrombilemanager.view.imageshowpicker;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
