package com.dornebex.bean;

/**
 * The kind of advertisement the game asks for.
 */
public class AdTypeInfo {

    /**
     * Kept as text, exactly as the game passes it.
     */
    private String video;

    public void setVideo(String video) {
        this.video = video;
    }
}
