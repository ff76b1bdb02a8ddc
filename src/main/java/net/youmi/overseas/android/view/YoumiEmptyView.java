/*
 * An empty-list placeholder that inflates its own layout into itself, with setters for the status
 * text and image. Each constructor stores the context and then calls initView, so both views are
 * bound before any setter runs.
 */
package net.youmi.overseas.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.youmi.overseas.android.R;

public class YoumiEmptyView extends LinearLayout {

	public TextView statusLabel;
	public ImageView imgView;
	public Context context;

	public YoumiEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public YoumiEmptyView(Context context) {
		super(context);
		this.context = context;
		initView();
	}


	public YoumiEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}


	/**
	 * Inflating with attach set to true makes the layout's children part of this view, which
	 * findViewById below depends on; the method is final because the constructors call it.
	 */
	public final void initView() {
		LayoutInflater.from(context).inflate(R.layout.view_youmi_empty, this, true);
		statusLabel = findViewById(R.id.tv_list_status);
		imgView = findViewById(R.id.iv_list_status);
	}

	public void setListStatusContent(String content) {
		statusLabel.setText(content);
	}

	public void setListStatusImg(int imgResId) {
		imgView.setImageResource(imgResId);
	}
}
