/*
 * Subclasses supply the image path and delete-icon resource id by overriding the set methods, and
 * each getter simply calls its set counterpart again on every read.
 */
package com.manager.electrombilemanager.view.imageshowpicker;

public abstract class ImageShowPickerBean {

    /**
     * @return 返回图片路径
     */
    public abstract String setImageShowPickerUrl();

    /**
     * @return 返回删除图标资源id
     */
    public abstract int setImageShowPickerDelRes();

    public String getImageShowPickerUrl() {
        return setImageShowPickerUrl();
    }

    public int getImageShowPickerDelRes() {
        return setImageShowPickerDelRes();
    }

}
