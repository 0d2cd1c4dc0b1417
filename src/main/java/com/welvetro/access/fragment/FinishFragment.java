/*
 * Shows an exit confirmation as a Leanback guided step with two actions, Exit and Cancel. When
 * SplashActivity.mStyleModel has an exit section, the fragment takes the action grid colour,
 * action text colour and font, guidance title styling, confirmation message and logo from it;
 * otherwise it uses resource defaults. The logo comes from MyApplication.finishDrawable when set,
 * or is downloaded through drawableFromUrl. Exit sends the user to the home screen and ends the
 * app process; Cancel only finishes the host activity.
 */
package com.welvetro.access.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.comman.BackgroundServices;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleExit;
import com.welvetro.access.preference.AppPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class FinishFragment extends GuidedStepSupportFragment {

    /**
     * Action ids fed to GuidedAction.Builder and matched again in onGuidedActionClicked after the
     * long id is cast to int.
     */
    private static final int ACTION_EXIT = 1;
    private static final int ACTION_CANCEL = 2;
    private GuidanceStylist.Guidance guidance;

    private static void addAction(List<GuidedAction> actions, long id, String title, String desc) {
        actions.add(new GuidedAction.Builder().id(id).title(title).description(desc).build());
    }

    /**
     * Opens a blocking HTTP connection to the URL and decodes the response. A URL ending in ".svg"
     * (case-sensitive) is rendered to an ARGB_8888 bitmap of the picture's own width and height;
     * anything else goes to BitmapFactory. Network and SVG errors propagate to the caller.
     */
    public static Drawable drawableFromUrl(String url) throws IOException, SVGParseException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.connect();
        InputStream input = connection.getInputStream();
        Logger.e("drawableFromUrl > " + url);
        if (url.endsWith(".svg")) {
            SVG svg = SVG.getFromInputStream(input);
            Picture picture = svg.renderToPicture();
            Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawPicture(picture);
            Logger.e("drawableFromUrl > SVG to Bitmap done ");
            return new BitmapDrawable(bitmap);
        } else {
            Bitmap x = BitmapFactory.decodeStream(input);
            return new BitmapDrawable(x);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The accent colour is applied first, so the grid keeps it when there is no exit style or
        // the style lookup throws.
        getGuidedActionsStylist().getActionsGridView().setBackgroundColor(getActivity().getResources().getColor(R.color.colorAccent, getActivity().getTheme()));

        try {
            if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getExit() != null) {
                StyleExit m = SplashActivity.mStyleModel.getExit();
                if (m != null) {
                    // The style's background string and a literal default go through
                    // MasterActivity.checkValueIsNull, then Color.parseColor.
                    getGuidedActionsStylist().getActionsGridView().setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(m.getBackgroundColor(), "#ec7a08")));
                } else
                    getGuidedActionsStylist().getActionsGridView().setBackgroundColor(getActivity().getResources().getColor(R.color.colorAccent, getActivity().getTheme()));
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        // Swaps in the R.layout.info_login_guidance layout for the guidance panel.
        GuidanceStylist stylist = new GuidanceStylist() {
            @Override
            public int onProvideLayoutId() {
                return R.layout.info_login_guidance;
            }
        };
        return stylist;
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        GuidedActionsStylist gas = new GuidedActionsStylist() {
            @Override
            public void onBindViewHolder(GuidedActionsStylist.ViewHolder vh, GuidedAction action) {
                super.onBindViewHolder(vh, action);
                try {
                    if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getExit() != null) {
                        StyleExit m = SplashActivity.mStyleModel.getExit();
                        if (m != null) {
                            ((MasterActivity) getActivity()).getCustomFontColor(vh.getTitleView(), m.getTextColor());
                            ((MasterActivity) getActivity()).getCustomFontColor(vh.getDescriptionView(), m.getTextColor());

                            ((MasterActivity) getActivity()).getCustomFont(vh.getTitleView(), m.getFontFamily());
                            ((MasterActivity) getActivity()).getCustomFont(vh.getDescriptionView(), m.getFontFamily());

                            ((MasterActivity) getActivity()).getCustomFontColor(getGuidanceStylist().getTitleView(), m.getConfirmFontColor());
                            ((MasterActivity) getActivity()).getCustomFont(getGuidanceStylist().getTitleView(), m.getConfirmFontFamily());
                            ((MasterActivity) getActivity()).getCustomFontSize(getGuidanceStylist().getTitleView(), m.getConfirmFontSize());
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e);
                    ExceptionHandler.recordException(e);
                }
            }
        };
        return gas;
    }

    @Override
    public View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A semi-opaque black resource colour is the default. The body style from the globals
        // replaces it when present, and any exception while reading it keeps the default.
        container.setBackgroundColor(getActivity().getResources().getColor(R.color.colorBlack_90, getActivity().getTheme()));
        try {
            if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getGlobals().getBody() != null) {
                StyleBody m = SplashActivity.mStyleModel.getGlobals().getBody();
                if (m != null) {
                    container.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(m.getBackgroundColor(), "#CC000000")));
                } else
                    container.setBackgroundColor(getActivity().getResources().getColor(R.color.colorBlack_90, getActivity().getTheme()));
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        // The container colour is set before the default background view is built.
        return super.onCreateBackgroundView(inflater, container, savedInstanceState);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // With an exit style, the confirmation message is the title. Any failure while getting the
        // logo falls back to the launcher icon, and the method returns from inside this branch.
        try {
            if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getExit() != null) {
                StyleExit m = SplashActivity.mStyleModel.getExit();
                if (m != null) {
                    try {
                        Logger.e("finishDrawable > " + MyApplication.finishDrawable);
                        if (MyApplication.finishDrawable != null)
                            guidance = new GuidanceStylist.Guidance(m.getConfirmMessage(), "", "", MyApplication.finishDrawable);
                        else
                            guidance = new GuidanceStylist.Guidance(m.getConfirmMessage(), "", "", drawableFromUrl(m.getLogoImage()));
                    } catch (Exception e) {
                        Logger.e(e);
                        guidance = new GuidanceStylist.Guidance(m.getConfirmMessage(), "", "", getActivity().getResources().getDrawable(R.mipmap.ic_launcher));
                    }
                    return guidance;
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        // Used when there is no style model, no exit section, or an exception outside the inner
        // logo handling.
        String title = getResources().getString(R.string.guidance_finish);
        Drawable img = getResources().getDrawable(R.drawable.ic_action_logox);
        return new GuidanceStylist.Guidance(title, "", "", img);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        addAction(actions, ACTION_EXIT, "Exit", "Exit from the app");
        addAction(actions, ACTION_CANCEL, "Cancel", "Back to home");
    }


    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        switch ((int) action.getId()) {
            case ACTION_EXIT:
                // Resets the saved "FILTER_PREF" value to 0 before leaving.
                AppPreferences.saveFilter(getActivity(), "FILTER_PREF", 0);

                // Launches the home screen, kept out of recents and without animation, so the user
                // lands there as the task is torn down.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(startMain);
                // Order matters: home is started first, then the background service is stopped,
                // every activity in this task affinity is finished, and finally the process is
                // terminated.
                BackgroundServices.stopService();
                getActivity().finishAffinity();
                System.exit(0);
                break;

            case ACTION_CANCEL:
                // Cancel closes only the hosting activity and leaves the rest of the app running.
                getActivity().finishAfterTransition();
                break;
        }
    }
}
