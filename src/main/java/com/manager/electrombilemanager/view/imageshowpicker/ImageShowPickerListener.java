/*
 * Callback contract for add, picture and delete clicks; the picture and delete callbacks also
 * receive a second position, positionInAdapter.
 */
package com.manager.electrombilemanager.view.imageshowpicker;

import java.util.List;

public interface ImageShowPickerListener {
    void addOnClickListener(int position);

    void picOnClickListener(List<ImageShowPickerBean> imageBeans, int position, int positionInAdapter);

    void delOnClickListener(int position, int positionInAdapter);
}
