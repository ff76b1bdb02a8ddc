/*
 * Shows the network-error layout in a themed dialog. It exposes the tips text view so callers can
 * change the message after construction.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.youmi.overseas.android.R;

/**
 * 描述: 没网错误框
 */
public class NetErrorDialog extends Dialog {

    public Context context;
    public TextView tipsView;

    public NetErrorDialog(@NonNull Context context) {
        super(context, R.style.Youmi_DialogTheme);
        this.context = context;
        setContentView(R.layout.dialog_youmi_net_err);
        // Must run after setContentView, since findViewById looks up views in the layout set
        // there.
        initViews();
    }

    public final void initViews() {
        tipsView = findViewById(R.id.txt_tips);
    }
}
