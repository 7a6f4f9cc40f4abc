package com.prilenia.glasses.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The indexed city list. Outside search mode the fast scroll follows the adapter's index letters;
 * in search mode the list holds only the matches, so the index is put away.
 */
public class ContactListViewImpl extends ListView {

	// No initializers: AbsListView may call setFastScrollEnabled while it is being built.
	private boolean fastScrollWanted;
	private boolean inSearchMode;

	public ContactListViewImpl(Context context) {
		super(context);
	}

	public ContactListViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		fastScrollWanted = enabled;
		super.setFastScrollEnabled(enabled && !inSearchMode);
	}

	public void setInSearchMode(boolean inSearchMode) {
		this.inSearchMode = inSearchMode;
		super.setFastScrollEnabled(fastScrollWanted && !inSearchMode);
	}

}
