package com.prilenia.glasses.interfaces;

/**
 * An entry of the indexed contact/city list.
 */
public interface ContactItemInterface {

	/**
	 * The key the list is indexed and sorted by (its first letter is the index letter).
	 */
	public String getItemForIndex();

	/**
	 * The text shown in the list.
	 */
	public String getDisplayInfo();
}
