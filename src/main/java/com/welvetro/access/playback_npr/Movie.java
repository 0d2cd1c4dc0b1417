/*
 * Serializable value object for one entry in the playback up-next list. It carries display and
 * stream text fields plus two flags used while the user reorders the list: whether its card acts
 * on key events, and whether it is the card being moved.
 */
package com.welvetro.access.playback_npr;

import java.io.Serializable;

public class Movie implements Serializable {

    public boolean isKeyEventEnabled = false;
    /**
     * Text fields default to the empty string rather than null.
     */
    public String id = "";
    public String title = "";
    public String description = "";
    public String backgroundImgUrl = "";
    public String cardImgUrl = "";
    public String videoUrl = "";
    public String tagLine = "";
    public String releaseDate = "";
    public String genres = "";
    /**
     * Read and written only through the accessor pair below, unlike the public fields.
     */
    private boolean isSwapRequest = false;

    @Override
    public String toString() {
        return "Movie{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", backgroundImgUrl='" + backgroundImgUrl + '\'' +
                ", cardImgUrl='" + cardImgUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", tagLine='" + tagLine + '\'' +
                ", genres='" + genres + '\'' +
                ", releaseDate='" + releaseDate + '\'' +
                ", isSwapRequest=\"" + isSwapRequest +
                '}';
    }

    public boolean isSwapRequest() {
        return isSwapRequest;
    }

    public void setSwapRequest(boolean swapRequest) {
        isSwapRequest = swapRequest;
    }
}
