/*
 * A base value object that holds only a public type code, fixed at construction.
 */
package net.torverex.android.ar.entity;

/**
 * 信息vo的基类, type: 0 景点, 1 酒店
 */
public class Info {
    public int type;

    public Info(int type) {
        this.type = type;
    }
}
