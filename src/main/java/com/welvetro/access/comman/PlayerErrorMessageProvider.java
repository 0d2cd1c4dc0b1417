/*
 * Turns a PlaybackException into the pair a PlayerView shows: the error code and a localized
 * string chosen by grouping codes. getErrorMessage logs the error, then messageFor maps the code
 * to a string resource. Codes it does not list fall back to a range test for DRM and then to a
 * generic message.
 */
package com.welvetro.access.comman;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.media3.common.ErrorMessageProvider;
import androidx.media3.common.PlaybackException;

import com.welvetro.access.R;

/**
 * Text that a PlayerView shows for a playback error, chosen by the error's group (network, live
 * window, stream format, decoder, DRM). The error itself is reported by the screen's own player
 * listener; here it is only logged under the screen's tag.
 */
public class PlayerErrorMessageProvider implements ErrorMessageProvider<PlaybackException> {

    /**
     * Used only to turn the chosen resource id into text.
     */
    private final Context context;
    private final String screenTag;

    public PlayerErrorMessageProvider(Context context, String screenTag) {
        this.context = context;
        this.screenTag = screenTag;
    }

    @NonNull
    @Override
    public Pair<Integer, String> getErrorMessage(@NonNull PlaybackException error) {
        // Logged on every call, with the code's name so the log reads without looking up the
        // number.
        Logger.e(screenTag + " player error " + error.getErrorCodeName() + ": " + error.getMessage());
        // The pair's first element is the raw code and the second the resolved text.
        return Pair.create(error.errorCode, context.getString(messageFor(error.errorCode)));
    }

    /**
     * Always returns a string resource id: unlisted codes fall through to the range test and then
     * to error_generic.
     */
    private static int messageFor(int errorCode) {
        switch (errorCode) {
            case PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW:
                return R.string.error_behind_live_window;
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT:
            case PlaybackException.ERROR_CODE_TIMEOUT:
                return R.string.error_network;
            case PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS:
            case PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND:
                return R.string.error_stream_unavailable;
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED:
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED:
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED:
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED:
                return R.string.error_stream_format;
            case PlaybackException.ERROR_CODE_DECODER_INIT_FAILED:
            case PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED:
            case PlaybackException.ERROR_CODE_DECODING_FAILED:
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES:
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED:
            case PlaybackException.ERROR_CODE_DECODING_RESOURCES_RECLAIMED:
                return R.string.error_decoder;
            default:
                // All DRM codes lie in 6000-6999.
                if (errorCode >= 6000 && errorCode < 7000) {
                    // For example, 6002 lies in the range and gets error_drm.
                    return R.string.error_drm;
                }
                // Any code listed nowhere above and outside 6000-6999 ends here, for example 7000.
                return R.string.error_generic;
        }
    }
}
