package com.prilenia.glasses.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The comment input. It holds the text as typed, emoji included; the screens turn it into
 * backslash-u escapes (\\uXXXX) (DecriptUtil.string2Unicode) before it is sent, and EmojiTextView shows it
 * again.
 */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context) {
		super(context);
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
