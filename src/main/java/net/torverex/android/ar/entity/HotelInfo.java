/*
 * Holds one hotel record as public mutable fields. Numeric fields default to 0, except minPrice,
 * type, distance and weight, which start at -1, and string fields start as null. toString flattens
 * every field into one tab-separated name=value line.
 */
package net.torverex.android.ar.entity;

/**
 * 酒店信息vo
 */
public class HotelInfo extends Info {
    /**
     * 最低价
     */
    public int minPrice = -1;

    /**
     * 配图
     */
    public String picture = null;
    /**
     * 统计评级
     */
    public int level = 0;
    /**
     * 地址
     */
    public String address = null;
    /**
     * 城市
     */
    public String city = null;
    /**
     * 评分
     */
    public int commentScores = 0;
    /**
     * 创建时间
     */
    public String createTime = null;
    /**
     * 行政区
     */
    public String district = null;
    /**
     * eCiteId
     */
    public int eCiteId = 0;
    /**
     * eLongId
     */
    public int eLongId = 0;
    /**
     * geoTableId
     */
    public int geoTableId = 0;
    /**
     * googleLat
     */
    public double googleLat = 0;
    /**
     * googleLng
     */
    public double googleLng = 0;
    /**
     * locationLat
     */
    public double locationLat = 0;
    /**
     * locationLng
     */
    public double locationLng = 0;
    /**
     * 修改时间
     */
    public String modifyTime = null;
    /**
     * 省
     */
    public String province = null;
    /**
     * 名称
     */
    public String title = null;
    /**
     * ZhuNaId
     */
    public int zhuNaId = 0;
    /**
     * uid
     */
    public int uId = 0;

    /**
     * HotelType
     */
    public int type = -1;

    /**
     * 距离
     */
    public long distance = -1;

    /**
     * 权重
     */
    public int weight = -1;

    /**
     * Calls the Info constructor with 1, where ZoneInfo passes 0 to the same constructor.
     */
    public HotelInfo() {
        super(1);
    }

    @Override
    public String toString() {
        // 2 << 11 is 4096, so the buffer starts with room for 4096 characters and grows only if
        // the fields' text is longer than that.
        StringBuffer sb = new StringBuffer(2 << 11);

        // This is HotelInfo's own type field, declared above. It hides the type member inherited
        // from Info, which is the one ZoneInfo.toString reads.
        sb.append("type=").append(type).append("\t");
        sb.append("minPrice=").append(minPrice).append("\t");
        // A null string such as an unset picture is appended as the text null rather than failing.
        sb.append("picture=").append(picture).append("\t");
        sb.append("level=").append(level).append("\t");
        sb.append("address=").append(address).append("\t");
        sb.append("city=").append(city).append("\t");
        sb.append("commentScores=").append(commentScores).append("\t");
        sb.append("createTime=").append(createTime).append("\t");
        sb.append("district=").append(district).append("\t");
        sb.append("eCiteId=").append(eCiteId).append("\t");
        sb.append("eLongId=").append(eLongId).append("\t");
        sb.append("geoTableId=").append(geoTableId).append("\t");
        // Doubles print in Java's default form, so an unset coordinate shows as 0.0.
        sb.append("googleLat=").append(googleLat).append("\t");
        sb.append("googleLng=").append(googleLng).append("\t");
        sb.append("locationLat=").append(locationLat).append("\t");
        sb.append("locationLng=").append(locationLng).append("\t");
        sb.append("modifyTime=").append(modifyTime).append("\t");
        sb.append("province=").append(province).append("\t");
        sb.append("title=").append(title).append("\t");
        sb.append("zhuNaId=").append(zhuNaId).append("\t");
        sb.append("uId=").append(uId).append("\t");
        sb.append("type=").append(type).append("\t");
        sb.append("distance=").append(distance).append("\t");
        // Every pair, the last one included, ends with a tab, so the result always has a trailing
        // tab.
        sb.append("weight=").append(weight).append("\t");

        return sb.toString();
    }

}
