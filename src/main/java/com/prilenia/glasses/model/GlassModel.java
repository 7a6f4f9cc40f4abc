package com.prilenia.glasses.model;

import java.util.List;

public class GlassModel {

	private String glassId;
	private String glassName;
	private String trade;
	private String strade;
	private String model;
	private String photo1;
	private String photo2;
	private String function;
	private String material;
	private String frame;
	private String shape;
	private String description;
	private List<ShopModel> shopList;

	public String getGlassId() {
		return glassId;
	}

	public void setGlassId(String glassId) {
		this.glassId = glassId;
	}

	public String getGlassName() {
		return glassName;
	}

	public void setGlassName(String glassName) {
		this.glassName = glassName;
	}

	public String getTrade() {
		return trade;
	}

	public void setTrade(String trade) {
		this.trade = trade;
	}

	public void setStrade(String strade) {
		this.strade = strade;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getPhoto1() {
		return photo1;
	}

	public void setPhoto1(String photo1) {
		this.photo1 = photo1;
	}

	public String getPhoto2() {
		return photo2;
	}

	public void setPhoto2(String photo2) {
		this.photo2 = photo2;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getMaterial() {
		return material;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	public String getFrame() {
		return frame;
	}

	public void setFrame(String frame) {
		this.frame = frame;
	}

	public String getShape() {
		return shape;
	}

	public void setShape(String shape) {
		this.shape = shape;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<ShopModel> getShopList() {
		return shopList;
	}

	public void setShopList(List<ShopModel> shopList) {
		this.shopList = shopList;
	}
}
