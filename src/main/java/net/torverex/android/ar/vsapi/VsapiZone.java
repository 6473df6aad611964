/*
 * One place from a zone list reply, held in public fields; only rank and rankUsers have getters.
 * The reader stores coordinates in degrees, so 432540000 in the reply becomes 120.15.
 */
package net.torverex.android.ar.vsapi;

/**
 * zonelist返回的一个地点
 */
public class VsapiZone {
	public int id;
	public String name;
	public String abName;
	public String address;
	public String image;
	public double latitude;
	public double longitude;
	public int listPrice;
	public int price;
	public int rank;
	public int rankUsers;
	public int contentID;
	public double distance;

	public int getRank() {
		return rank;
	}

	public int getRankUsers() {
		return rankUsers;
	}
}
