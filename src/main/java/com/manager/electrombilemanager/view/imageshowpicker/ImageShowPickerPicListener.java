/*
 * Two callbacks reporting delete and picture clicks by a single position.
 */
package com.manager.electrombilemanager.view.imageshowpicker;

public interface ImageShowPickerPicListener {
    void onDelClickListener(int position);
    void onPicClickListener(int position);
}
