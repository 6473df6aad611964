/*
 * Wraps a Zone for the Info hierarchy and passes 0 to the Info constructor. toString prints the
 * inherited type and, when a zone is set, the zone's own text directly after it.
 */
package net.torverex.android.ar.entity;

import java.util.List;

import net.torverex.android.ar.library.entity.ArViewModel;
import net.torverex.android.ar.library.entity.Zone;

/**
 * 景点信息vo
 */
public class ZoneInfo extends Info {
    /**
     * 地区
     */
    public Zone zone = null;

    public ZoneInfo() {
        super(0);
    }

    @Override
    public String toString() {
        return zone == null ? String.valueOf(type) : type + zone.toString();
    }

    /**
     * 转换成net.torverex.android.ar.library.entity.ArViewModel格式的model，目前总是返回null
     *
     * @return ArViewModel的列表
     */
    public List<ArViewModel> transferToArViewModels() {
        return null;
    }
}
