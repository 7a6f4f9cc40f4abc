package com.prilenia.glasses.model;

public class PrescriptionModel {

	private int id;
	private String phone;
	private int time;
	private String leftMyopiaDegree;
	private String rightMyopiaDegree;
	private String leftAstigmiaDegree;
	private String rightAstigmiaDegree;
	private String leftAstigmiaDirection;
	private String rightAstigmiaDirection;
	private String pupillaryDistance;
	private String pupillaryDistanceNear;
	private float leftNv;
	private float rightNv;
	private float leftCorrect;
	private float rightCorrect;
	private String description;
	private String place;
	private String optometrist;
	private int optometryTime;
	private String thumb;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getLeftMyopiaDegree() {
		return leftMyopiaDegree;
	}

	public void setLeftMyopiaDegree(String leftMyopiaDegree) {
		this.leftMyopiaDegree = leftMyopiaDegree;
	}

	public String getRightMyopiaDegree() {
		return rightMyopiaDegree;
	}

	public void setRightMyopiaDegree(String rightMyopiaDegree) {
		this.rightMyopiaDegree = rightMyopiaDegree;
	}

	public String getLeftAstigmiaDegree() {
		return leftAstigmiaDegree;
	}

	public void setLeftAstigmiaDegree(String leftAstigmiaDegree) {
		this.leftAstigmiaDegree = leftAstigmiaDegree;
	}

	public String getRightAstigmiaDegree() {
		return rightAstigmiaDegree;
	}

	public void setRightAstigmiaDegree(String rightAstigmiaDegree) {
		this.rightAstigmiaDegree = rightAstigmiaDegree;
	}

	public String getLeftAstigmiaDirection() {
		return leftAstigmiaDirection;
	}

	public void setLeftAstigmiaDirection(String leftAstigmiaDirection) {
		this.leftAstigmiaDirection = leftAstigmiaDirection;
	}

	public String getRightAstigmiaDirection() {
		return rightAstigmiaDirection;
	}

	public void setRightAstigmiaDirection(String rightAstigmiaDirection) {
		this.rightAstigmiaDirection = rightAstigmiaDirection;
	}

	public String getPupillaryDistance() {
		return pupillaryDistance;
	}

	public void setPupillaryDistance(String pupillaryDistance) {
		this.pupillaryDistance = pupillaryDistance;
	}

	public String getPupillaryDistanceNear() {
		return pupillaryDistanceNear;
	}

	public void setPupillaryDistanceNear(String pupillaryDistanceNear) {
		this.pupillaryDistanceNear = pupillaryDistanceNear;
	}

	public float getLeftNv() {
		return leftNv;
	}

	public void setLeftNv(float leftNv) {
		this.leftNv = leftNv;
	}

	public float getRightNv() {
		return rightNv;
	}

	public void setRightNv(float rightNv) {
		this.rightNv = rightNv;
	}

	public float getLeftCorrect() {
		return leftCorrect;
	}

	public void setLeftCorrect(float leftCorrect) {
		this.leftCorrect = leftCorrect;
	}

	public float getRightCorrect() {
		return rightCorrect;
	}

	public void setRightCorrect(float rightCorrect) {
		this.rightCorrect = rightCorrect;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getOptometrist() {
		return optometrist;
	}

	public void setOptometrist(String optometrist) {
		this.optometrist = optometrist;
	}

	public int getOptometryTime() {
		return optometryTime;
	}

	public void setOptometryTime(int optometryTime) {
		this.optometryTime = optometryTime;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
