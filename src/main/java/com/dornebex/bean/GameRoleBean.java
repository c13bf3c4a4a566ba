/*
 * Collects a role report as named string fields for the platform. Each setter stores one key.
 */
package com.dornebex.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A game role the game reports: type 2 enters the game, type 3 is an update.
 */
public class GameRoleBean {

    /**
     * LinkedHashMap keeps keys in the order first set. Setting a field again replaces its value
     * but keeps its place, and a field never set is absent rather than null.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();

    public void setType(String value) {
        fields.put("type", value);
    }

    public void setRoleid(String value) {
        fields.put("roleid", value);
    }

    public void setRolename(String value) {
        fields.put("rolename", value);
    }

    public void setLevel(String value) {
        fields.put("level", value);
    }

    public void setServer_id(String value) {
        fields.put("server_id", value);
    }

    public void setServer_name(String value) {
        fields.put("server_name", value);
    }

    public void setHasGold(String value) {
        fields.put("hasGold", value);
    }

    public void setVip(String value) {
        fields.put("vip", value);
    }

    public void setRoleCreateTime(String value) {
        fields.put("roleCreateTime", value);
    }

    public void setSword(String value) {
        fields.put("sword", value);
    }

    public void setExt(String value) {
        fields.put("ext", value);
    }

    /** The fields set, by name, as the platform receives them. */
    public Map<String, String> toMap() {
        // Returns a copy, so setters called after toMap do not change a map already handed out.
        return new LinkedHashMap<>(fields);
    }
}
