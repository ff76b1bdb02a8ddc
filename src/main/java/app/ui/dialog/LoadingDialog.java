/*
 * Shows a loading layout in a dialog styled with the module's dialog theme. The content view is
 * set in the constructor, so it is ready before show is called.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import net.youmi.overseas.android.R;

/**
 * 描述: loading框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.Youmi_DialogTheme);
        setContentView(R.layout.dialog_youmi_loading);
    }
}
