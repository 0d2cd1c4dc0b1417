/*
 * Runs the banner home screen. applyStyle reads the home entry of the style's hospitality
 * navigation and applies its images, banner text, audio list and timers. One main-thread handler
 * drives three pieces of state: looping background audio through a MediaPlayer, an inactivity
 * timer that shows the screensaver, and a runnable that steps through APIClient.mImageList. Every
 * key passes dispatchKeyEvent, which restarts the inactivity timer and swallows the key that wakes
 * the screensaver. The style comes either at once from SplashActivity.mStyleModel or later through
 * APIClient.getStyle. Audio and timers stay idle until applyStyle has set the list, volume and
 * timeouts.
 */
package com.welvetro.access.activities;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.adapter.AudioListAdapter;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.hospitality.FreeAccessActivity;
import com.welvetro.access.hospitality.fragment.MenuFragment;
import com.welvetro.access.listener.MenuListener;
import com.welvetro.access.model.AudioListItem;
import com.welvetro.access.model.Franchise;
import com.welvetro.access.model.HeaderItem;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleHeader;
import com.welvetro.access.model.style.navigation.StyleHospitalityNavigation;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.preference.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Home of the banner skins (hospitality and residential). It shows the hospitality navigation
 * (MenuFragment) over the home entry's background, logos and banner text, plays the background
 * audio the guest picks from the style's audio list, and after the style's inactivity timeout
 * shows the screensaver images. Picking a navigation entry opens FreeAccessActivity on it.
 */
public class HomeActivity extends MasterActivity implements MenuListener {

    /**
     * Navigation id of the home entry itself; FreeAccessActivity returns here for it.
     */
    private static final String HOME_ID = "0";
    /**
     * Time each screensaver image stays up when the style gives no usable image_timer.
     */
    private static final long DEFAULT_IMAGE_TIMER_MS = 10 * 1000L;

    /**
     * Every timer of this screen is posted here, so onDestroy can drop them all with one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AudioListItem> audioList = new ArrayList<>();
    private MenuFragment menuFragment;
    private ImageView homeBackground, homeLogo, homePoweredByLogo, homeScreensaver;
    private TextView homeBannerText;
    private RecyclerView homeAudioList;
    private AudioListAdapter audioListAdapter;
    private MediaPlayer mediaPlayer;
    /**
     * May hold the style's audio URI while selectedAudioPosition stays -1, when that URI is not
     * one of the list rows.
     */
    private String selectedAudioUrl = null;
    private int selectedAudioPosition = -1;
    /**
     * Set from the style before playAudio reads it; each new MediaPlayer starts at this volume.
     */
    private float audioVolume = 1f;
    /**
     * 0 means no screensaver; restartInactivityTimer posts nothing then.
     */
    private long inactivityTimeoutMs = 0;
    private long imageTimerMs = DEFAULT_IMAGE_TIMER_MS;
    /**
     * Index into APIClient.mImageList; showScreensaver resets it to 0 at every start.
     */
    private int screensaverIndex = 0;
    /**
     * MenuFragment replays a click on its selected row when it is built; only a row picked after
     * the user has pressed a key leads on.
     */
    private boolean userInteracted = false;

    /**
     * Kept as one instance so removeCallbacks can find the posted runnable again.
     */
    private final Runnable showScreensaverRunnable = this::showScreensaver;
    private final Runnable nextScreensaverImageRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the slideshow chain once the screensaver is hidden or the image list is empty,
            // so a post that was already queued does nothing.
            if (homeScreensaver == null || homeScreensaver.getVisibility() != View.VISIBLE || APIClient.mImageList.isEmpty()) {
                return;
            }
            // Wraps around: with three images the index runs 0, 1, 2, 0.
            screensaverIndex = (screensaverIndex + 1) % APIClient.mImageList.size();
            loadScreensaverImage();
            handler.postDelayed(this, imageTimerMs);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The menu marks the row named by SELECTED_ID; here that is the home entry.
        if (!getIntent().hasExtra("SELECTED_ID")) {
            // Done before super.onCreate so fragments created from here on, restored ones
            // included, already read the extra.
            setIntent(new Intent(getIntent()).putExtra("SELECTED_ID", HOME_ID));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Records the hospitality skin layout under DevSkinType on every creation of this screen.
        AppPreferences.savePrefs(this, "DevSkinType", Franchise.HOSPITALITY.skinLayout);
        // Init must come first: applyStyle writes into the views and the adapter Init creates.
        Init();
        setStyle();
    }

    private void Init() {
        menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
        homeBackground = findViewById(R.id.homeBackground);
        homeLogo = findViewById(R.id.homeLogo);
        homePoweredByLogo = findViewById(R.id.homePoweredByLogo);
        homeBannerText = findViewById(R.id.homeBannerText);
        homeScreensaver = findViewById(R.id.homeScreensaver);
        // Hidden at start so the first key press is not taken as a wake-up.
        homeScreensaver.setVisibility(View.GONE);

        homeAudioList = findViewById(R.id.homeAudioList);
        homeAudioList.setLayoutManager(new LinearLayoutManager(this));
        audioListAdapter = new AudioListAdapter(this, audioList);
        // The adapter checks a row on the first click and clears it on a second one.
        audioListAdapter.setOnItemClickListener((v, position) -> {
            // A second click on the playing row turns audio off and forgets the pick, so onResume
            // does not start it again.
            if (position == selectedAudioPosition) {
                selectedAudioPosition = -1;
                selectedAudioUrl = null;
                stopAudio();
            } else {
                selectedAudioPosition = position;
                // getValue is the audio URL; getKey is the name that background_audio_default is
                // matched against.
                selectedAudioUrl = audioList.get(position).getValue();
                playAudio(selectedAudioUrl);
            }
        });
        homeAudioList.setAdapter(audioListAdapter);

        // The menu is this screen's navigation, so it starts open with the focus on it.
        findViewById(R.id.menu_fragment).post(() -> {
            if (menuFragment == null) {
                menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
            }
            if (menuFragment != null) {
                menuFragment.resetFocus();
            }
        });
    }

    /**
     * Applies the home entry of the hospitality navigation. Without a style yet, the style is
     * fetched and applied when it arrives.
     */
    private void setStyle() {
        // With no globals yet, the style is fetched. If the answer still has no globals, nothing
        // is applied and the screen keeps its layout defaults.
        if (SplashActivity.mStyleModel == null || SplashActivity.mStyleModel.getGlobals() == null) {
            APIClient.getStyle(this, new APIClient.StyleCallback() {
                @Override
                public void onSuccess() {
                    if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getGlobals() != null) {
                        applyStyle();
                    }
                }

                @Override
                public void onRetry(int retryCount) {
                }
            });
            return;
        }
        applyStyle();
    }

    private StyleHospitalityNavigation getHomeNavigation() {
        // Needs mStyleModel and its globals to be non-null, which setStyle checks before
        // applyStyle runs.
        StyleHeader header = SplashActivity.mStyleModel.getGlobals().getHeader();
        if (header == null || header.getHospitalityNavigation() == null || header.getHospitalityNavigation().isEmpty()) {
            return null;
        }
        for (StyleHospitalityNavigation navigation : header.getHospitalityNavigation()) {
            if (HOME_ID.equals(navigation.getId())) {
                return navigation;
            }
        }
        // The audio and screensaver lists are read from the first entry, so it stands for home.
        return header.getHospitalityNavigation().get(0);
    }

    private void applyStyle() {
        try {
            StyleBody body = SplashActivity.mStyleModel.getGlobals().getBody();
            if (body != null) {
                getCustomFont(homeBannerText, body.getFontFamily());
                try {
                    // An empty body colour gives the dark default; a malformed one is logged and
                    // the layout's background stays.
                    findViewById(R.id.homeContainer).setBackgroundColor(Color.parseColor(checkValueIsNull(body.getBackgroundColor(), "#002856")));
                } catch (Exception e) {
                    Logger.e(e);
                }
            }

            StyleHospitalityNavigation home = getHomeNavigation();
            // Without a navigation entry the method stops before audio and timers, so this screen
            // then plays no audio and shows no screensaver.
            if (home == null) {
                return;
            }
            ImageLoader.loadImage(this, checkStringIsNull(home.getBackgroundImg()), GenericTransitionOptions.with(R.anim.fade_in), null, homeBackground);
            ImageLoader.loadImage(this, checkStringIsNull(home.getTop_left_logo()), null, null, homeLogo);
            ImageLoader.loadImage(this, checkStringIsNull(home.getPowered_by_logo()), null, null, homePoweredByLogo);

            String bannerText = home.getHeader_text_banner();
            if (bannerText.isEmpty()) {
                homeBannerText.setVisibility(View.GONE);
            } else {
                homeBannerText.setVisibility(View.VISIBLE);
                // Decodes %xx sequences and keeps '+' as a plus before showing the text.
                stringDecode(homeBannerText, bannerText);
                try {
                    homeBannerText.setTextColor(Color.parseColor(checkValueIsNull(home.getHeader_color(), "#FFFFFF")));
                    // An empty header background keeps the layout's banner background.
                    if (!home.getHeader_background().isEmpty()) {
                        homeBannerText.setBackgroundColor(Color.parseColor(home.getHeader_background()));
                    }
                } catch (Exception e) {
                    // A malformed colour keeps the layout's colours; the rest of the style applies.
                    Logger.e(e);
                }
            }

            audioVolume = parseVolume(home.getBackgroundAudioVolume());
            // A fallback of 0 means the screensaver stays off unless the style gives a positive
            // timeout.
            inactivityTimeoutMs = parseSecondsToMillis(home.getInactivityTimeout(), 0);
            imageTimerMs = parseSecondsToMillis(home.getImage_timer(), DEFAULT_IMAGE_TIMER_MS);
            // Audio first, then the timer, so the timer uses the timeout just read.
            setAudioList(home);
            restartInactivityTimer();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Fills the audio list and starts the default audio: the list entry named by
     * background_audio_default, else background_audio_uri (unless the default says "false").
     */
    private void setAudioList(StyleHospitalityNavigation home) {
        audioList.clear();
        // A copy of the shared list, so rows clicked later are read from this screen's list.
        audioList.addAll(APIClient.mAudioList);
        homeAudioList.setVisibility(audioList.isEmpty() ? View.GONE : View.VISIBLE);

        String defaultAudio = checkStringIsNull(home.getBackground_audio_default()).trim();
        String audioUri = checkStringIsNull(home.getBackgroundAudioUri()).trim();
        // Reset so a style applied again does not keep an earlier pick.
        selectedAudioPosition = -1;
        selectedAudioUrl = null;
        for (int i = 0; i < audioList.size(); i++) {
            // Keys are compared ignoring case, e.g. a default of "Jazz" picks the row keyed
            // "jazz".
            if (!defaultAudio.isEmpty() && audioList.get(i).getKey().equalsIgnoreCase(defaultAudio)) {
                selectedAudioPosition = i;
                break;
            }
        }
        // When no key matched, the style's URI plays unless the default is "false" or "0". If the
        // URI is not a list row, it still plays with no row checked.
        if (selectedAudioPosition == -1 && !audioUri.isEmpty()
                && !defaultAudio.equalsIgnoreCase("false") && !defaultAudio.equals("0")) {
            selectedAudioUrl = audioUri;
            for (int i = 0; i < audioList.size(); i++) {
                if (audioUri.equals(audioList.get(i).getValue())) {
                    selectedAudioPosition = i;
                    break;
                }
            }
        }
        // A matched row's own URL takes the place of the URI.
        if (selectedAudioPosition != -1) {
            selectedAudioUrl = audioList.get(selectedAudioPosition).getValue();
        }
        audioListAdapter.setSelectedPosition(selectedAudioPosition);
        audioListAdapter.notifyDataSetChanged();
        // A null URL only stops any audio that is playing.
        playAudio(selectedAudioUrl);
    }

    /**
     * A volume of 0..1, or a percentage above 1; anything unreadable plays at full volume.
     */
    private static float parseVolume(String value) {
        try {
            // Characters other than digits and dots are stripped, so "75%" gives 0.75 and "0.8"
            // stays 0.8. Nothing left, as in "", makes parseFloat throw, which gives full volume.
            float volume = Float.parseFloat(checkStringIsNull(value).replaceAll("[^0-9.]", ""));
            if (volume > 1f) {
                volume = volume / 100f;
            }
            return Math.max(0f, Math.min(1f, volume));
        } catch (Exception e) {
            return 1f;
        }
    }

    /**
     * Style timers are given in seconds; an empty or unreadable value gives the fallback.
     */
    private static long parseSecondsToMillis(String value, long fallbackMs) {
        try {
            // "30s" gives 30000 ms; "0" or a negative-free "" falls back, because 0 is not above 0
            // and an empty string makes parseFloat throw.
            float seconds = Float.parseFloat(checkStringIsNull(value).replaceAll("[^0-9.]", ""));
            return seconds > 0 ? (long) (seconds * 1000) : fallbackMs;
        } catch (Exception e) {
            return fallbackMs;
        }
    }

    //region background audio

    private void playAudio(String url) {
        // Stopping first keeps at most one MediaPlayer alive.
        stopAudio();
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());
            mediaPlayer.setDataSource(url);
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(audioVolume, audioVolume);
            // prepareAsync loads the stream off the main thread, and playback starts only when
            // preparation ends.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            // Returning true marks the error as handled. selectedAudioUrl is kept, so onResume
            // tries the same URL again.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Logger.e("Home background audio failed " + url + " what=" + what + " extra=" + extra);
                stopAudio();
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.e(e);
            stopAudio();
        }
    }

    private void stopAudio() {
        if (mediaPlayer != null) {
            try {
                // reset before release ends any preparation still running; failures are only
                // logged, and the field is cleared either way.
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                Logger.e(e);
            }
            // Null means no audio; onResume uses this to decide whether to restart the pick.
            mediaPlayer = null;
        }
    }

    //endregion

    //region screensaver

    private void restartInactivityTimer() {
        handler.removeCallbacks(showScreensaverRunnable);
        // Posts only when a positive timeout and at least one image exist; otherwise the removal
        // above leaves no timer.
        if (inactivityTimeoutMs > 0 && !APIClient.mImageList.isEmpty()) {
            handler.postDelayed(showScreensaverRunnable, inactivityTimeoutMs);
        }
    }

    private void showScreensaver() {
        // Checks the list again because the timer may fire after the shared list changed or while
        // the screen closes.
        if (APIClient.mImageList.isEmpty() || isFinishing()) {
            return;
        }
        screensaverIndex = 0;
        homeScreensaver.setVisibility(View.VISIBLE);
        loadScreensaverImage();
        // Removed before posting so only one slideshow chain ever runs.
        handler.removeCallbacks(nextScreensaverImageRunnable);
        handler.postDelayed(nextScreensaverImageRunnable, imageTimerMs);
    }

    private void loadScreensaverImage() {
        ImageLoader.loadImage(this, APIClient.mImageList.get(screensaverIndex).getValue(), GenericTransitionOptions.with(R.anim.fade_in), null, homeScreensaver);
    }

    private boolean hideScreensaver() {
        // The slideshow is stopped even when the screensaver is not showing; true tells BACK that
        // it was used to hide it.
        handler.removeCallbacks(nextScreensaverImageRunnable);
        if (homeScreensaver != null && homeScreensaver.getVisibility() == View.VISIBLE) {
            homeScreensaver.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    //endregion

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key, including the one that wakes the screensaver, counts as the user's first
        // interaction and restarts the timer.
        userInteracted = true;
        restartInactivityTimer();
        // The first key only wakes the screen from the screensaver.
        if (homeScreensaver != null && homeScreensaver.getVisibility() == View.VISIBLE) {
            // Only the down event hides it, and the event is consumed so the wake key does nothing
            // else.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                hideScreensaver();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Right from the menu moves to the audio list.
     */
    @Override
    public boolean onKeyDown(int keyCode) {
        // True reports the key as handled here; false leaves it to the caller.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && homeAudioList.getVisibility() == View.VISIBLE) {
            homeAudioList.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * A picked navigation entry opens FreeAccessActivity on it; the home entry stays here.
     */
    @Override
    public void headerFocused(HeaderItem headerItem) {
        // Rows reported before any key press are the menu's own replay and are ignored.
        if (!userInteracted || headerItem == null || HOME_ID.equals(headerItem.getStrId())) {
            return;
        }
        // Audio stops before the next screen starts, so it does not play over it.
        stopAudio();
        Intent intent = new Intent(this, FreeAccessActivity.class);
        intent.putExtra("SELECTED_ID", headerItem.getStrId());
        startActivity(intent);
        // FreeAccessActivity opens a new home when it goes back, so this one closes.
        finish();
    }

    @Override
    public void handleOnBackPressed() {
        if (hideScreensaver()) {
            return;
        }
        // A scene transition, so FinishActivity's finishAfterTransition can play it in reverse.
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle();
        startActivity(new Intent(this, FinishActivity.class), bundle);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // loadPrefs of 1 is the logged-in state (clearSession stores 0); only then is the
            // guide download started.
            if (AppPreferences.loadPrefs(this) == 1) {
                loadEPG();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the pick that onPause stopped; a row cleared by a second click stays off.
        if (mediaPlayer == null && selectedAudioUrl != null) {
            playAudio(selectedAudioUrl);
        }
        restartInactivityTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAudio();
        // Leaving the screen stops the inactivity timer and hides the screensaver, and onResume
        // starts the timer fresh.
        handler.removeCallbacks(showScreensaverRunnable);
        hideScreensaver();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every runnable and message of this handler, the slideshow and
        // inactivity timer included.
        handler.removeCallbacksAndMessages(null);
        stopAudio();
        super.onDestroy();
    }
}
