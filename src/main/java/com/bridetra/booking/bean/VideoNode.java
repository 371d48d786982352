package com.bridetra.booking.bean;

import java.io.Serializable;

/** A video in the played sequence: its position in the list, its URL and the node played next. */
public class VideoNode implements Serializable {
    private final int position;
    private String currVideoUrl;
    private VideoNode next;

    /**
     * Leaves the URL null, so getCurrVideoUrl returns null for this node.
     */
    public VideoNode(int position) {
        this.position = position;
    }

    public VideoNode(int position, String videoUrl) {
        this.position = position;
        this.currVideoUrl = videoUrl;
    }

    public int getPosition() {
        return position;
    }

    public String getCurrVideoUrl() {
        return currVideoUrl;
    }

    /**
     * Replaces any earlier link, and null ends the sequence here.
     */
    public void setNext(VideoNode next) {
        this.next = next;
    }
}
