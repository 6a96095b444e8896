/*
 * Holds one video entry keyed by videoId, with image, head, type, title, vid and duration kept as
 * strings.
 */
package com.free.vpn.core.dao.model;

public class VideoInfo {

    /**
     * Nullable key; getVideoId returns it unchanged, null included.
     */
    private Long videoId;
    private String videoImg;
    private String videoHead;
    private String videoType;
    private String videoTitle;
    private String videoVid;
    /**
     * Duration is kept as text and no parsing or format check happens here.
     */
    private String videoDuration;

    public VideoInfo() {
    }

    /**
     * Only the key is set; every string field stays null.
     */
    public VideoInfo(Long videoId) {
        this.videoId = videoId;
    }

    /**
     * Arguments follow field order; every field is passed through unchanged, with no defaults.
     */
    public VideoInfo(Long videoId, String videoImg, String videoHead, String videoType, String videoTitle, String videoVid, String videoDuration) {
        this.videoId = videoId;
        this.videoImg = videoImg;
        this.videoHead = videoHead;
        this.videoType = videoType;
        this.videoTitle = videoTitle;
        this.videoVid = videoVid;
        this.videoDuration = videoDuration;
    }

    /**
     * Unlike the other entities, no getter here maps null to a default value.
     */
    public Long getVideoId() {
        return videoId;
    }

    public void setVideoId(Long videoId) {
        this.videoId = videoId;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public String getVideoHead() {
        return videoHead;
    }

    public void setVideoHead(String videoHead) {
        this.videoHead = videoHead;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoVid() {
        return videoVid;
    }

    public void setVideoVid(String videoVid) {
        this.videoVid = videoVid;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

}
