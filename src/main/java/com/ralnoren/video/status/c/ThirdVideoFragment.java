/*
 * Sets category to Krishna in the constructor, before onCreateView sends the request.
 */
package com.ralnoren.video.status.c;

/**
 * The Krishna tab: the video list of FirstVideoFragment for its own category.
 */
public class ThirdVideoFragment extends FirstVideoFragment {
    public ThirdVideoFragment() {
        category = "Krishna";
    }
}
