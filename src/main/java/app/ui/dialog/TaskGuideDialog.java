/*
 * Shows a new-user guide dialog for one task, leading either to the task's detail screen or
 * closed. The constructor inflates the layout, bindTask fills the views and wires both buttons,
 * and onStart sizes the window each time the dialog starts. Both buttons dismiss the dialog and
 * store false under the new-user flag in shared preferences. The context must be a
 * YoumiBaseActivity, since onStart and the detail launch both cast it.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.imageview.ShapeableImageView;

import app.prefs.ImageLoader;
import app.prefs.PrefsHolder;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.base.YoumiBaseActivity;
import net.youmi.overseas.android.mvp.model.TaskEntity;
import net.youmi.overseas.android.ui.activity.YoumiTaskDetailActivity;

/**
 * 描述: 新人引导弹窗
 */
public class TaskGuideDialog extends Dialog {

    public Context            context;
    public ShapeableImageView logoView;
    public TextView           titleView;
    public TextView           contentView;
    public TextView           clickView;
    public ImageView closeView;

    public TaskGuideDialog(@NonNull Context context) {
        super(context, R.style.Youmi_DialogTheme);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        setContentView(R.layout.dialog_guide_task);
        logoView = findViewById(R.id.iv_dialog_task_logo);
        titleView = findViewById(R.id.tv_dialog_task_title);
        contentView = findViewById(R.id.tv_dialog_task_content);
        clickView = findViewById(R.id.tv_click_task);
        closeView = findViewById(R.id.iv_close_dialog);
    }

    /**
     * Must be called before the user taps, since the click listeners are only set here. Calling it
     * again rebinds the views and replaces both listeners.
     */
    public void bindTask(final TaskEntity taskEntity) {
        ImageLoader.loadImage(context, taskEntity.getIcon(), logoView);
        titleView.setText(taskEntity.getName());
        contentView.setText(taskEntity.getConversionFlow());

        clickView.setOnClickListener(view -> openTaskDetail(taskEntity, view));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                PrefsHolder holder = PrefsHolder.getInstance();
                // apply writes the flag asynchronously, so closing does not wait for disk.
                SharedPreferences.Editor editor = holder.preferences.edit();
                editor.putBoolean("youmi_is_new_user", false);
                editor.apply();
            }
        });
    }

    private void openTaskDetail(TaskEntity taskEntity, View view) {
        dismiss();
        PrefsHolder holder = PrefsHolder.getInstance();
        SharedPreferences.Editor editor = holder.preferences.edit();
        editor.putBoolean("youmi_is_new_user", false);
        editor.apply();
        // The new-user flag is cleared before the detail screen opens, the same as with the close
        // button.
        YoumiTaskDetailActivity.start((YoumiBaseActivity) context, taskEntity.getId());
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager windowManager = ((YoumiBaseActivity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is 85% of the display width, so 1080 px gives 918. The height is left as the theme
        // sets it.
        lp.width = (int) (display.getWidth() * 0.85);
        dialogWindow.setAttributes(lp);
    }
}
