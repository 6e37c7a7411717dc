/*
 * A mutable holder of three strings with no checks, so unset fields stay null. FirstVideoFragment
 * fills one from each JSON video object, and its adapter reads the title, thumbnail and url back
 * when binding and tapping a row.
 */
package com.ralnoren.video.status.b;

/**
 * One video: its title, its url and its thumbnail. InterAds reuses it for promoted apps.
 */
public class VideoInfo {
    String title;
    String url;
    String thumbnail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
