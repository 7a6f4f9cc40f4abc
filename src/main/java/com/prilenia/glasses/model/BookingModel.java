package com.prilenia.glasses.model;

public class BookingModel {

	private String bookingid;
	private String shopid;
	private String shopname;
	private String address;
	private String phone;
	private String time;
	private String requesttime;
	private String message;
	private boolean isCoupon;
	private String shopmsg;
	private int shopreply;
	private int commentid;
	private String comment;
	private float score;
	private boolean isOvertime;

	public String getBookingid() {
		return bookingid;
	}

	public void setBookingid(String bookingid) {
		this.bookingid = bookingid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRequesttime() {
		return requesttime;
	}

	public void setRequesttime(String requesttime) {
		this.requesttime = requesttime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean getIsCoupon() {
		return isCoupon;
	}

	public void setIsCoupon(boolean isCoupon) {
		this.isCoupon = isCoupon;
	}

	public String getShopmsg() {
		return shopmsg;
	}

	public void setShopmsg(String shopmsg) {
		this.shopmsg = shopmsg;
	}

	public void setShopreply(int shopreply) {
		this.shopreply = shopreply;
	}

	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public boolean getIsOvertime() {
		return isOvertime;
	}

	public void setIsOvertime(boolean isOvertime) {
		this.isOvertime = isOvertime;
	}
}
