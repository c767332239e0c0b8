package com.belmelia.mplayer.neon.noad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup by its anchor that lists the action items' titles in the order added. A tap hands the
 * item's position and action id to the listener and closes the popup.
 */
public class QuickAction {
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final ViewGroup tracks;
	private final PopupWindow window;
	private OnActionItemClickListener listener;

	/** The orientation is not used: the items are always listed vertically (popup_vertical). */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		View root = LayoutInflater.from(context).inflate(R.layout.popup_vertical, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public void addActionItem(final ActionItem item) {
		final int pos = tracks.getChildCount();
		View v = LayoutInflater.from(context).inflate(R.layout.action_item_vertical, tracks, false);
		((TextView) v.findViewById(R.id.tv_title)).setText(item.title);
		ImageView icon = (ImageView) v.findViewById(R.id.iv_icon);
		if (item.icon != null)
			icon.setImageDrawable(item.icon);
		else
			icon.setVisibility(View.GONE);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null)
					listener.onItemClick(QuickAction.this, pos, item.actionId);
				window.dismiss();
			}
		});
		tracks.addView(v);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}
}
