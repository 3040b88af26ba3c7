package com.lorvania.android.model;

import java.util.List;

/**
 * The live videos shown as one sliding row at the top of the videos list.
 */
public class VideoHighlight {

    private List<Video> videoList;

    public VideoHighlight(List<Video> videoList) {
        this.videoList = videoList;
    }

    public List<Video> getVideoList() {
        return videoList;
    }
}
