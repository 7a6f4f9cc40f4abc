package com.prilenia.glasses.model;

import java.util.List;

public class ShopModel {

	private String shopid;
	private String name;
	private String km;
	private String address;
	private String phone;
	private String pic;
	private boolean isCoupon;
	private boolean isOptometry;
	private boolean isClean;
	private boolean isTry;
	private boolean isGlasses;
	private int optometryMoney;
	private double lat;
	private double lng;
	private String description;
	private int commentCount;
	private String url;
	private String price;
	private String province;
	private String city;
	private List<GlassModel> glassList;

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKm() {
		return km;
	}

	public void setKm(String km) {
		this.km = km;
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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public boolean getIsCoupon() {
		return isCoupon;
	}

	public void setIsCoupon(boolean isCoupon) {
		this.isCoupon = isCoupon;
	}

	public boolean getIsOptometry() {
		return isOptometry;
	}

	public void setIsOptometry(boolean isOptometry) {
		this.isOptometry = isOptometry;
	}

	public boolean getIsClean() {
		return isClean;
	}

	public void setIsClean(boolean isClean) {
		this.isClean = isClean;
	}

	public boolean getIsTry() {
		return isTry;
	}

	public void setIsTry(boolean isTry) {
		this.isTry = isTry;
	}

	public boolean getIsGlasses() {
		return isGlasses;
	}

	public void setIsGlasses(boolean isGlasses) {
		this.isGlasses = isGlasses;
	}

	public int getOptometryMoney() {
		return optometryMoney;
	}

	public void setOptometryMoney(int optometryMoney) {
		this.optometryMoney = optometryMoney;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public List<GlassModel> getGlassList() {
		return glassList;
	}

	public void setGlassList(List<GlassModel> glassList) {
		this.glassList = glassList;
	}
}
