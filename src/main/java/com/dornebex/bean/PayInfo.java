/*
 * Collects an order as named string fields for the platform. Each setter stores one key, and only
 * the fields actually set are sent.
 */
package com.dornebex.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An order the game asks the SDK to pay.
 */
public class PayInfo {

    /**
     * Insertion order is kept, so toMap lists fields in the order the game first set them. Setting
     * a field again overwrites its value without moving it.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();

    public void setUid(String value) {
        fields.put("uid", value);
    }

    public void setRole_id(String value) {
        fields.put("role_id", value);
    }

    public void setRole_name(String value) {
        fields.put("role_name", value);
    }

    public void setRole_level(String value) {
        fields.put("role_level", value);
    }

    public void setServer_id(String value) {
        fields.put("server_id", value);
    }

    public void setServer_name(String value) {
        fields.put("server_name", value);
    }

    public void setGame_no(String value) {
        fields.put("game_no", value);
    }

    public void setPay_money(String value) {
        fields.put("pay_money", value);
    }

    public void setOrder_desc(String value) {
        fields.put("order_desc", value);
    }

    public void setOrder_name(String value) {
        fields.put("order_name", value);
    }

    public void setProduct_name(String value) {
        fields.put("product_name", value);
    }

    public void setProduct_id(String value) {
        fields.put("product_id", value);
    }

    public void setExt(String value) {
        fields.put("ext", value);
    }

    /** The fields set, by name, as the platform receives them. */
    public Map<String, String> toMap() {
        // Returns a copy, so the caller may change it without touching this order, and later
        // setters do not reach a map already returned.
        return new LinkedHashMap<>(fields);
    }
}
