package com.prilenia.glasses.model;

public class CommentModel {

	private String id;
	private String shopId;
	private String bookingId;
	private String phone;
	private String score;
	private String content;
	private String time;

	public void setId(String id) {
		this.id = id;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public void setBookingId(String bookingId) {
		this.bookingId = bookingId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
