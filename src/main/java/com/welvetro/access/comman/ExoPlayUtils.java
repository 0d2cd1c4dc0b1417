/*
 * Builds and tears down ExoPlayer instances, together with the media items and media sources they
 * play. The constructor fills process-wide static singletons: an HTTP data source factory picked
 * by platform and device, a download cache in app storage with its database, and a read-only cache
 * data source that wraps them. Later calls read these singletons directly, so an instance must be
 * constructed before createMediaSource or buildExoplayer is used. A URL becomes a MediaItem
 * through createMediaItem, and createMediaSource picks a source for it by inferred content type.
 * buildExoplayer makes a player with tuned track selection, buffering and renderers, and
 * releasePlayer takes it down.
 */
package com.welvetro.access.comman;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.ext.SdkExtensions;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Util;
import androidx.media3.database.DatabaseProvider;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpEngineDataSource;
import androidx.media3.datasource.UdpDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.datasource.cronet.CronetDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.KeyRequestInfo;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.extractor.ts.MyTsExtractor;
import androidx.media3.ui.PlayerView;

import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.preference.AppPreferences;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.chromium.net.CronetEngine;

public class ExoPlayUtils {
    /**
     * Static singletons shared by every instance, each created at most once per process by the
     * synchronized getters below.
     */
    private static DatabaseProvider databaseProvider;
    private static Cache downloadCache;
    private static File downloadDirectory;
    /**
     * Used by the instance methods for strings, system services and building factories.
     */
    public Context context;
    /**
     * The read-only cache wrapper over the HTTP stack. It is set by getDataSourceFactory and read
     * directly by createMediaSourceFactory and createMediaSource, so it stays null until an
     * instance has been constructed.
     */
    private static DataSource.Factory dataSourceFactory;
    private static DataSource.Factory httpDataSourceFactory;
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";

    public ExoPlayUtils(Context context) {
        this.context = context;
        // Fills the static data source chain now, so the instance methods that read
        // dataSourceFactory directly find it non-null.
        getDataSourceFactory(context);

    }

    /**
     * Serves only what the cache already holds. With a null write sink, nothing fetched from
     * upstream is written back. FLAG_IGNORE_CACHE_ON_ERROR makes a failed cache read fall through
     * to upstream for the rest of that request.
     */
    private static CacheDataSource.Factory buildReadOnlyCacheDataSource(DataSource.Factory upstreamFactory, Cache cache) {
        return new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    /**
     * Creates one SimpleCache under the download directory's downloads folder, with no eviction,
     * so stored content is never evicted by this cache. It is synchronized and kept static because
     * SimpleCache allows only one instance per folder.
     */
    private static synchronized Cache getDownloadCache(Context context) {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(context), DOWNLOAD_CONTENT_DIRECTORY);
            downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider(context));
        }
        return downloadCache;
    }

    /**
     * Created once and reused as the database behind the cache index.
     */
    private static synchronized DatabaseProvider getDatabaseProvider(Context context) {
        if (databaseProvider == null) {
            databaseProvider = new StandaloneDatabaseProvider(context);
        }
        return databaseProvider;
    }

    /**
     * Returns renderers with decoder fallback on, extension renderers enabled and MediaCodec
     * asynchronous queueing turned off. The codec selector then follows the decoder choice
     * reported by MasterActivity; if neither flag is set, the factory's default selector stays.
     */
    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionRenderer) {
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                .setEnableDecoderFallback(true)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                .forceDisableMediaCodecAsynchronousQueueing();

        // The stored decoder preference is only logged here, and an empty value is shown as System
        // Default.
        String decoder = AppPreferences.getPrefs(MyApplication.getInstance().getApplicationContext(), "MediaDecoder");
        Logger.releaseLog("Selected Decoder=" + (decoder.isEmpty() ? "System Default" : decoder));

        // Software is checked first, so if both flags are true the software-preferring selector
        // wins.
        if (MasterActivity.isSoftwareDecoder()) {
            renderersFactory.setMediaCodecSelector(MediaCodecSelector.PREFER_SOFTWARE);
        } else if (MasterActivity.isHardwareDecoder()) {
            renderersFactory.setMediaCodecSelector(MediaCodecSelector.DEFAULT);
        }
        return renderersFactory;
    }

    /**
     * Prefers app-specific external storage and falls back to the internal files directory when
     * getExternalFilesDir returns null. The choice is cached, so later calls keep the first result
     * even if external storage becomes available.
     */
    private static synchronized File getDownloadDirectory(Context context) {
        if (downloadDirectory == null) {
            downloadDirectory = context.getExternalFilesDir(/* path= */ null);
            if (downloadDirectory == null) {
                downloadDirectory = context.getFilesDir();
            }
        }
        return downloadDirectory;
    }

    private static final String AMAZON_FEATURE_FIRE_TV = "amazon.hardware.fire_tv";
    private static final String AMAZON_MANUFACTURER = "Amazon";

    /**
     * The checks run in order and stop at the first hit. First, the model must equal one of the
     * two codes exactly, since matches needs a full-string match. Next, the manufacturer must
     * equal the constant, ignoring case. Last, the package manager must report the system feature.
     */
    private static boolean checkAmazonDevice(Context context) {
        boolean isAmazon;
        final String AMAZON_MODEL = Build.MODEL;
        if (AMAZON_MODEL.matches("AFTN")) { // want specific answer that the device is an Amazon device
            isAmazon = true;
        } else if (AMAZON_MODEL.matches("AFTR")) {
            isAmazon = true;
        }
        // if AFTN or AFTR do not match
        // check for manufacturer
        else if (Build.MANUFACTURER.equalsIgnoreCase(AMAZON_MANUFACTURER)) {
            isAmazon = true;
        }
        // if manufacturer does not return Amazon in string, check the system feature for the "amazon.hardware.fire_tv"
        else {
            isAmazon = context.getPackageManager().hasSystemFeature(AMAZON_FEATURE_FIRE_TV);
        }

        return isAmazon;
    }

    /**
     * Picks one HTTP stack per process and caches it. The platform HttpEngine is used on API 30+
     * when the S extension level is 7 or higher. Otherwise DefaultHttpDataSource is used on
     * devices the device check accepts, then Cronet, then DefaultHttpDataSource again if Cronet
     * cannot be built. Every variant gets the same user agent, a 45 s connect timeout and a 30 s
     * read timeout.
     */
    public static synchronized DataSource.Factory getHttpDataSourceFactory(Context context) {
        if (httpDataSourceFactory != null) {
            return httpDataSourceFactory;
        }

        // Switches to the application context so the cached factory and engines do not hold on to
        // an Activity.
        context = context.getApplicationContext();
        // SdkExtensions.getExtensionVersion exists only from API 30, which is why the R check must
        // come first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S) >= 7) {
            android.net.http.HttpEngine httpEngine = new android.net.http.HttpEngine.Builder(context).build();
            httpDataSourceFactory =
                    new HttpEngineDataSource.Factory(httpEngine, Executors.newSingleThreadExecutor())
                            .setUserAgent(MasterActivity.getUserAgent())
                            .setConnectionTimeoutMs(45 * 1000)
                            .setReadTimeoutMs(30 * 1000);

            return httpDataSourceFactory;
        }

        if (checkAmazonDevice(context)) {
            // DefaultHttpDataSource uses HttpURLConnection, which reads cookies through the
            // process-wide CookieHandler. Installing a manager that accepts cookies from the
            // origin server lets cookies set by one request be sent on later requests to that
            // server. This replaces the default handler for the whole process.
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            CookieHandler.setDefault(cookieManager);
            httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                    .setUserAgent(MasterActivity.getUserAgent())
                    .setConnectTimeoutMs(45 * 1000)
                    .setReadTimeoutMs(30 * 1000);
            return httpDataSourceFactory;
        }

        // If building the Cronet engine throws, the exception is logged and control falls through
        // to the DefaultHttpDataSource fallback below.
        try {
            CronetEngine cronetEngine = new CronetEngine.Builder(context)
                    .setUserAgent(MasterActivity.getUserAgent())
                    .enableHttp2(true)
                    .enableBrotli(true)
                    .enableQuic(true)
                    .build();
            if (cronetEngine != null) {
                httpDataSourceFactory =
                        new CronetDataSource.Factory(cronetEngine, Executors.newSingleThreadExecutor())
                                .setUserAgent(MasterActivity.getUserAgent())
                                .setConnectionTimeoutMs(45 * 1000)
                                .setReadTimeoutMs(30 * 1000);
                return httpDataSourceFactory;
            }
        } catch (Exception e) {
            Logger.e("Exception -> CronetEngine facing issues " + e);
        }

        // The same cookie setup as the device branch above, used as the last fallback.
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        CookieHandler.setDefault(cookieManager);
        httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(MasterActivity.getUserAgent())
                .setConnectTimeoutMs(45 * 1000)
                .setReadTimeoutMs(30 * 1000);
        return httpDataSourceFactory;
    }

    /**
     * Leaves the builder unchanged when drmScheme is null or Util.getDrmUuid does not recognise
     * it. Otherwise it attaches a multi-session DRM configuration that uses licenseUrl. Because
     * the default license URI is not forced, a license URL found in the media can take its place,
     * and clear audio and video tracks get no forced DRM session.
     */
    private static MediaItem.Builder populateDrmPropertiesFromIntent(
            MediaItem.Builder builder, String licenseUrl, String drmScheme) {
        if (drmScheme == null) {
            return builder;
        }

        UUID drmSchemeUuid = Util.getDrmUuid(drmScheme);
        if (drmSchemeUuid != null) {
            builder.setDrmConfiguration(
                    new MediaItem.DrmConfiguration.Builder(drmSchemeUuid)
                            .setLicenseUri(licenseUrl)
                            .setMultiSession(true)
                            .setForceDefaultLicenseUri(false)
                            .setForceSessionsForAudioAndVideoTracks(false)
                            .build());
        }
        return builder;
    }

    /**
     * Returns false only when player is null, after logging and recording it. Otherwise each
     * teardown step runs in its own try, so a throw in one step does not skip the rest, and true
     * is returned even if some step failed. Playback is stopped, the surface detached and the view
     * unbound before the items are cleared and the player released.
     */
    public static boolean releasePlayer(ExoPlayer player, PlayerView playerView) {
        if (player == null) {
            Logger.e("releasePlayer() player is null ->" + playerView);
            ExceptionHandler.recordException(new Exception("releasePlayer() player is null ->" + playerView));
            return false;
        }
        try {
            player.setPlayWhenReady(false);
            player.pause();
            player.stop();
        } catch (Exception e) {
            Logger.e(e);
        }
        try {
            player.clearVideoSurface();
            player.setVideoSurface(null);
        } catch (Exception e) {
            Logger.e(e);
        }
        if (playerView != null) {
            try {
                // The cast selects the setPlayer overload and unbinds the view, so it stops
                // referencing the player that is about to be released.
                playerView.setPlayer((ExoPlayer) null);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        try {
            player.clearMediaItems();
        } catch (Exception e) {
            Logger.e(e);
        }
        try {
            player.release();
        } catch (Exception e) {
            Logger.e(e);
        }
        return true;
    }

    /**
     * Shared by the DASH, HLS and progressive sources. Each retry waits a fixed 3 s, and at least
     * 5 retries are allowed per loadable. Because the delay is never C.TIME_UNSET, errors the
     * default policy would treat as fatal are retried too. For example, 5 failed retries add up to
     * at least 15 s of waiting before the error surfaces.
     */
    LoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy() {
        @Override
        public long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
            return 3000;
        }

        @Override
        public int getMinimumLoadableRetryCount(int dataType) {
            return 5;
        }
    };

    /**
     * Built once per process. DefaultDataSource reads file, asset and content URIs locally and
     * sends http(s) through the cached HTTP factory, and the result is wrapped in the read-only
     * download cache. The context argument is used only on the first call.
     */
    public synchronized DataSource.Factory getDataSourceFactory(Context context) {
        if (dataSourceFactory == null) {
            context = context.getApplicationContext();
            DefaultDataSource.Factory upstreamFactory = new DefaultDataSource.Factory(context, getHttpDataSourceFactory(context));
            dataSourceFactory = buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache(context));
        }
        return dataSourceFactory;
    }

    /**
     * Becomes the player's default source factory. DRM license requests use the shared HTTP
     * factory, while media reads use the static dataSourceFactory, which the constructor must
     * already have set.
     */
    private MediaSource.Factory createMediaSourceFactory() {
        DefaultDrmSessionManagerProvider drmSessionManagerProvider =
                new DefaultDrmSessionManagerProvider();
        drmSessionManagerProvider.setDrmHttpDataSourceFactory(getHttpDataSourceFactory(context));
        return new DefaultMediaSourceFactory(context)
                .setDataSourceFactory(dataSourceFactory)
                .setDrmSessionManagerProvider(drmSessionManagerProvider);
    }

    /**
     * Throws AssertionError when the item has no local configuration, meaning it was built without
     * a URI. When the pro-idiom flag is on and the URI text contains udp anywhere, the stream is
     * read directly over UDP with the custom extractors, after the stored key is handed to
     * MyTsExtractor. All other items go to a DASH, HLS or progressive source over the cached data
     * source chain.
     */
    public BaseMediaSource createMediaSource(MediaItem mediaItem) {
        if (mediaItem.localConfiguration == null) {
            throw new AssertionError();
        }

        int type = Util.inferContentType(mediaItem.localConfiguration.uri);
        Logger.e("createMediaSource()->" + mediaItem.localConfiguration.uri + " contentType=" + type + " proIdiom=" + MyApplication.isProIdiomEnabled());
        if (MyApplication.isProIdiomEnabled() && mediaItem.localConfiguration.uri.toString().contains("udp")) {
            MyTsExtractor.setPIMKEY(AppPreferences.getProidiumKey(context));
            // The first argument is the maximum packet size in bytes (8000), the second the socket
            // timeout in milliseconds (65536). Each call to the factory makes a new source.
            DataSource.Factory udpDataSourceFactory = () -> new UdpDataSource(8000, 65536);
            ProgressiveMediaSource.Factory podcastMediaSource = new ProgressiveMediaSource.Factory(udpDataSourceFactory, new MyExtractorsFactory());
            return podcastMediaSource.createMediaSource(mediaItem);
        } else {
            // The type is inferred from the URI alone, such as its extension, not from the MIME
            // type set on the item.
            switch (type) {
                case C.TYPE_DASH:
                    return new DashMediaSource.Factory(dataSourceFactory)
                            .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                            .experimentalParseSubtitlesDuringExtraction(false)
                            .createMediaSource(mediaItem);
                case C.TYPE_HLS:
                    return new HlsMediaSource.Factory(dataSourceFactory)
                            .setAllowChunklessPreparation(false)
                            .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                            .createMediaSource(mediaItem);
                // Every type other than DASH and HLS, RTSP and SmoothStreaming included, gets a
                // progressive source over the same cached chain.
                case C.TYPE_OTHER:
                case C.TYPE_RTSP:
                default:
                    Logger.e("createMediaSourceFactory() contentType = " + type + "");
                    return new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                            .createMediaSource(mediaItem);

            }
        }
    }

    /**
     * Maps the inferred content type to a MIME type for the item. Anything that is not SS, DASH or
     * HLS, RTSP included, is labelled video/mp4.
     */
    private String getMimeType(String url) {
        String mimeType;
        int contentType = Util.inferContentType(Uri.parse(url));
        switch (contentType) {
            case C.TYPE_SS:
                mimeType = "application/vnd.ms-sstr+xml";
                break;
            case C.TYPE_DASH:
                mimeType = "application/dash+xml";
                break;
            case C.TYPE_HLS:
                mimeType = "application/x-mpegURL";
                break;
            case C.TYPE_OTHER:
            default:
                mimeType = "video/mp4";
        }
        Logger.e("getMimeType=>" + mimeType);
        return mimeType;
    }

    /**
     * Each case starts from the library defaults. Case 6 caps video at 960x540, so a 1280x720
     * track is excluded while a 960x540 track still qualifies. Case 4 forces the lowest bitrate,
     * and case 1 disables text tracks and ignores forced-subtitle flags. Cases 5 and 2 rebuild the
     * defaults, with 5 stating explicitly that audio is enabled. Cases 0 and 3 and any unknown
     * value keep the defaults built on the first line.
     */
    public TrackSelectionParameters getTrackSelectionParameter(int playerType) {
        TrackSelectionParameters trackSelectionParameter = TrackSelectionParameters.DEFAULT.buildUpon().build();
        switch (playerType) {
            case 6:  //force 540p
                trackSelectionParameter = TrackSelectionParameters.DEFAULT
                        .buildUpon()
                        .setMaxVideoSize(960, 540)
                        .build();
                break;
            case 5:
                trackSelectionParameter = TrackSelectionParameters.DEFAULT
                        .buildUpon()
                        .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false)
                        .build();
                break;
            case 3:
                break;
            case 4: //low quality video
                trackSelectionParameter = TrackSelectionParameters.DEFAULT
                        .buildUpon()
                        .setForceLowestBitrate(true)
                        .build();
                break;
            case 1://disableText
                trackSelectionParameter = TrackSelectionParameters.DEFAULT
                        .buildUpon()
                        .setIgnoredTextSelectionFlags(C.SELECTION_FLAG_FORCED)
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                        .setSelectUndeterminedTextLanguage(true)
                        .build();
                break;
            case 2://enableText
                trackSelectionParameter = TrackSelectionParameters.DEFAULT
                        .buildUpon()
                        .build();
                break;
            case 0:
        }
        return trackSelectionParameter;
    }

    /**
     * Builds an item that starts at 0 and plays to the end of the source, with a MIME type guessed
     * from the URL and an optional DRM setup.
     */
    public MediaItem createMediaItem(String url, String title, String licenseUrl, String drmScheme) {
        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder().setUri(url)
                .setMimeType(getMimeType(url))
                .setMediaMetadata(new MediaMetadata.Builder()
                        .setTitle(title)
                        .build())
                .setClippingConfiguration(new MediaItem.ClippingConfiguration.Builder()
                        .setStartPositionMs(0)
                        .setEndPositionMs(C.TIME_END_OF_SOURCE)
                        .build())
                .setImageDurationMs(C.TIME_UNSET);
        MediaItem mediaItem = populateDrmPropertiesFromIntent(mediaItemBuilder, licenseUrl, drmScheme).build();

        // Throws RuntimeException when the app's network security config forbids cleartext traffic
        // for this URI, so no player ever receives such an item.
        if (!Util.checkCleartextTrafficPermitted(mediaItem)) {
            Logger.e(context.getString(R.string.error_cleartext_not_permitted));
            throw new RuntimeException(context.getString(R.string.error_cleartext_not_permitted));
        }
        // localConfiguration is non-null here because setUri was called on the builder. An
        // unsupported DRM scheme is only logged, and the item is still returned.
        MediaItem.DrmConfiguration drmConfiguration = mediaItem.localConfiguration.drmConfiguration;
        if (drmConfiguration != null && !FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.scheme)) {
            Logger.e(context.getString(R.string.error_drm_unsupported_scheme));
        }
        return mediaItem;
    }

    private void setRenderersFactory(
            ExoPlayer.Builder playerBuilder, boolean preferExtensionDecoders) {
        RenderersFactory renderersFactory = buildRenderersFactory(context, preferExtensionDecoders);
        playerBuilder.setRenderersFactory(renderersFactory);
    }

    /**
     * Tracks are chosen preferring English caption text and also accepting text tracks whose
     * language is undetermined. Video adaptation is kept to tracks that can switch without a
     * decoder reset. Buffering keeps a minimum and maximum of 50 s, needs 1 s of media to start
     * and 2 s to resume after a rebuffer.
     */
    public ExoPlayer buildExoplayer(Player.Listener listener) {

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        DefaultTrackSelector.Parameters trackSelectorParameters = trackSelector.buildUponParameters()
                .setAllowVideoNonSeamlessAdaptiveness(false)
                .setPreferredTextLanguage("eng")
                .setSelectUndeterminedTextLanguage(true)
                .setPreferredTextRoleFlags(C.ROLE_FLAG_CAPTION)
                .build();

        trackSelector.setParameters(trackSelectorParameters);

        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(50000,50000, 1000, 2000)
                .build();

        // The factory from createMediaSourceFactory turns items set directly on the player into
        // sources. The release timeout bounds how long release waits for the playback thread.
        ExoPlayer.Builder playerBuilder =
                new ExoPlayer.Builder(context, createMediaSourceFactory())
                        .setLoadControl(loadControl)
                        .setHandleAudioBecomingNoisy(true)
                        .setTrackSelector(trackSelector)
                        .setReleaseTimeoutMs(Constants.PLAYER_RELEASE_TIMEOUT);
        // Renderers come from buildRenderersFactory, so the decoder choice read there applies to
        // every player built here.
        setRenderersFactory(playerBuilder, false);

        ExoPlayer exoPlayer = playerBuilder.build();
        // DRM events are only logged, and each override calls the interface's default method
        // first.
        exoPlayer.getAnalyticsCollector().addListener(new AnalyticsListener() {
            @Override
            public void onDrmKeysRemoved(EventTime eventTime) {
                AnalyticsListener.super.onDrmKeysRemoved(eventTime);
                Logger.e("onDrmKeysLoaded: DRM keys successfully removed");
            }

            @Override
            public void onDrmKeysLoaded(EventTime eventTime, KeyRequestInfo keyRequestInfo) {
                AnalyticsListener.super.onDrmKeysLoaded(eventTime, keyRequestInfo);
                Logger.e("onDrmKeysLoaded: DRM keys successfully loaded");
            }

            @Override
            public void onDrmSessionManagerError(EventTime eventTime, Exception error) {
                AnalyticsListener.super.onDrmSessionManagerError(eventTime, error);
                Logger.e("onDrmSessionManagerError: " + error.getCause() + " | " + error.getMessage());
            }
        });


        // When a listener is passed, it is added in place of PlayerEventListener, so the built-in
        // live-window recovery is only present when listener is null.
        if (listener != null)
            exoPlayer.addListener(listener);
        else
            exoPlayer.addListener(new PlayerEventListener(exoPlayer));

        // Each player built here gets a fresh session id from AudioManager.
        exoPlayer.setAudioSessionId(generateAudioSessionId());

        return exoPlayer;
    }

    public int generateAudioSessionId() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.generateAudioSessionId();
    }

    /**
     * Logs the current URI and the first format's sample MIME type for each track group. Any
     * exception, such as a null current item, is caught and printed.
     */
    public void showTrackDetails(ExoPlayer mPlayer) {
        try {
            Logger.e("Current Media Item =>" + mPlayer.getCurrentMediaItem().localConfiguration.uri);
            for (Tracks.Group group : mPlayer.getCurrentTracks().getGroups()) {
                Logger.e("Current Track: " + group.getType() + " | " + group.getMediaTrackGroup().getFormat(0).sampleMimeType);
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    /**
     * Default listener added when buildExoplayer gets none. It recovers from falling behind a live
     * window by jumping to the default position and preparing again. Other errors and unsupported
     * track types are only logged.
     */
    private class PlayerEventListener implements Player.Listener {
        ExoPlayer player;

        public PlayerEventListener(ExoPlayer player) {
            this.player = player;
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                // Re-initialize player at the current live window default position.
                player.seekToDefaultPosition();
                player.prepare();

            } else {
                Logger.e(error.getErrorCodeName() + " " + error.getMessage() + " cause=" + error.getCause());
                Logger.e(error);
            }
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            // With allowExceedsCapabilities set to true, this only logs when no track of the type
            // can be played at all, even ignoring the device's stated limits.
            if (tracks.containsType(C.TRACK_TYPE_VIDEO) && !tracks.isTypeSupported(C.TRACK_TYPE_VIDEO, true)) {
                Logger.e(context.getString(R.string.error_unsupported_video));
            }
            if (tracks.containsType(C.TRACK_TYPE_AUDIO) && !tracks.isTypeSupported(C.TRACK_TYPE_AUDIO, true)) {
                Logger.e(context.getString(R.string.error_unsupported_audio));
            }
        }
    }
}
