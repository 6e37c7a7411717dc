/*
 * Sets category to Shiva in the constructor, before onCreateView sends the request.
 */
package com.ralnoren.video.status.c;

/**
 * The Shiva tab: the video list of FirstVideoFragment for its own category.
 */
public class SecondVideoFragment extends FirstVideoFragment {
    public SecondVideoFragment() {
        category = "Shiva";
    }
}
