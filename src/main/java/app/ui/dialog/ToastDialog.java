/*
 * Shows a short message in a dialog with the module's dialog theme. The layout is inflated in the
 * constructor, and callers put the text to show in the public tips view.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.youmi.overseas.android.R;

/**
 * 描述: 提示dialog
 */
public class ToastDialog extends Dialog {

    public TextView tipsView;

    public ToastDialog(@NonNull Context context) {
        super(context, R.style.Youmi_DialogTheme);
        initViews();
    }

    public final void initViews() {
        setContentView(R.layout.dialog_toast);
        tipsView = findViewById(R.id.txt_tips);
    }
}
