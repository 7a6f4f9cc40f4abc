package com.prilenia.glasses.model;

import com.prilenia.glasses.interfaces.ContactItemInterface;

/**
 * A city of the city list: nickName is the Chinese name that is shown and returned, fullName its
 * pinyin, which the list is indexed by and searched with.
 */
public class CityModel implements ContactItemInterface {

	private String nickName;
	private String fullName;

	public CityModel(String nickName, String fullName) {
		this.nickName = nickName;
		this.fullName = fullName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getFullName() {
		return fullName;
	}

	@Override
	public String getItemForIndex() {
		return fullName;
	}

	@Override
	public String getDisplayInfo() {
		return nickName;
	}
}
