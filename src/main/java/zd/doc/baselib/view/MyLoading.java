/*
 * Builds the app's loading dialog from its dialog style and loading layout; callers show and
 * dismiss it themselves.
 */
package zd.doc.baselib.view;

import android.app.Dialog;
import android.content.Context;

import com.manager.electrombilemanager.R;

public class MyLoading {

    public static Dialog createLoadingDialog(Context context) {
        Dialog loadingDialog = new Dialog(context, R.style.dialog);
        loadingDialog.setContentView(R.layout.dialog_loading);
        // Outside taps no longer close it, but the back key still can.
        loadingDialog.setCanceledOnTouchOutside(false);
        return loadingDialog;
    }
}
