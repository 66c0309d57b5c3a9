/*
 * Popup action entry with a display title and an optional type, which only the three-argument
 * constructor sets.
 */
package cn.brimetor.find.common.entity;

import android.content.Context;

public class PopActionItem {

	public CharSequence mTitle;
	public String mType;

	public PopActionItem(CharSequence title) {
		mTitle = title;
	}

	/**
	 * Reads the title as a CharSequence resource, so styled text is kept.
	 */
	public PopActionItem(Context context, int titleId) {
		mTitle = context.getResources().getText(titleId);
	}

	public PopActionItem(Context context, CharSequence title, String type) {
		mTitle = title;
		mType = type;
	}

}
