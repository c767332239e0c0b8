package com.belmelia.mplayer.neon.noad;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction menu: the id handed back on a tap, its title and an optional icon.
 */
public class ActionItem {
	int actionId;
	String title;
	Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}
