/*
 * A thin layer over PreviewCardView that the screens drive. They size it with
 * setMainContainerDimensions, give it a URL through the inherited setVideoUrl, then call
 * startVideo and stopVideo, which pass straight to the parent's setLoading and setFinished. The
 * image, the player, the URL and the listener all live in the parent.
 */
package com.welvetro.access.videocard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The big preview card of the home, detail, market place and tutorial screens: a still image that
 * gives way to a muted trailer. Image, player, video URL and listener all come from
 * PreviewCardView; this class adds the sizing and the start/stop names the screens use.
 */
public class VideoCardView extends PreviewCardView {

    public VideoCardView(@NonNull Context context) {
        super(context);
    }

    public VideoCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageView getMainImageView() {
        return getImageView();
    }

    /**
     * Gives the card a fixed size in pixels; the image and the video fill it. Callers may set it
     * before the card has been laid out, so missing layout params are created here.
     */
    public void setMainContainerDimensions(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        // The params are written back even when they were changed in place, because
        // setLayoutParams is what requests a new layout; changing width and height alone would not
        // resize the card.
        setLayoutParams(params);
    }

    /**
     * Plays the URL given last to setVideoUrl over the image, after the short start delay of
     * PreviewCardView.
     */
    public void startVideo() {
        setLoading();
    }

    /**
     * Stops the trailer and shows the image again; the video listener is not told of an end.
     */
    public void stopVideo() {
        setFinished();
    }
}
