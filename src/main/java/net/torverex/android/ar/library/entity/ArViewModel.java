/*
 * Carries one AR marker's data, for a zone or a hotel, as public fields with only some setters and
 * getters; both routes write the same fields.
 */
package net.torverex.android.ar.library.entity;

/**
 * AR标识对应的数据
 */
public class ArViewModel {
	public int id;
	public String sName;
	public String sAbName;
	public String sAddress;
	public String sImage;
	public double latitude;
	public double longitude;
	/**
	 * List price and current price are separate. The tests set them equal, and the list shows
	 * iPrice in hundredths (1250 shows as ¥12).
	 */
	public int iListPrice;
	public int iPrice;
	/**
	 * Boxed and preset to 0, so comparing by distance never unboxes null unless setDistance(null)
	 * is called.
	 */
	public Integer distance = 0;
	/**
	 * The tests count 0 as a zone and 1 as a hotel.
	 */
	public int dataType;
	public int startRting;
	public int uContentID;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getsName() {
		return sName;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}

	public void setsAbName(String sAbName) {
		this.sAbName = sAbName;
	}

	public String getsAddress() {
		return sAddress;
	}

	public void setsAddress(String sAddress) {
		this.sAddress = sAddress;
	}

	public void setsImage(String sImage) {
		this.sImage = sImage;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setiListPrice(int iListPrice) {
		this.iListPrice = iListPrice;
	}

	public int getiPrice() {
		return iPrice;
	}

	public void setiPrice(int iPrice) {
		this.iPrice = iPrice;
	}

	public Integer getDistance() {
		return distance;
	}

	public void setDistance(Integer distance) {
		this.distance = distance;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getStartRting() {
		return startRting;
	}

	public void setStartRting(int startRting) {
		this.startRting = startRting;
	}

	public void setuContentID(int uContentID) {
		this.uContentID = uContentID;
	}
}
