/*
 * Renders the header of each Leanback ListRow as a title, a separator and a group of six
 * radio-button tabs, styled by a numeric mode and by the optional style model held in
 * SplashActivity. Clicking one of the first five tabs stores that tab's tag as the selected index
 * in static state and reports the row, header and index to the owning activity. The sixth tab
 * instead opens the video of the item currently selected in YFActivity through the activity. The
 * static isLoadDefault and mSelectedIndex are shared by every instance: once a tab has been
 * clicked, only the selected tab stays focusable when a header is bound or focus leaves the tabs,
 * and all tabs become focusable again when one of them gains focus. onCreateViewHolder must run
 * before onBindViewHolder, because bind registers the focus listener that creation builds.
 */
package com.welvetro.access.presenter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleCastMoreInfo;
import com.welvetro.access.model.style.StyleMovieMoreInfo;
import com.welvetro.access.model.style.StyleTutorials;
import com.welvetro.access.model.yondoo.YondooResultModel;

import java.util.Locale;

public class CustomRowHeaderPresenter extends RowHeaderPresenter {

    private static final String TAG = CustomRowHeaderPresenter.class.getSimpleName();
    /**
     * Static and public, so its value is shared across instances; it starts true and a tab click
     * sets it false, after which the focusability rules below apply.
     */
    public static boolean isLoadDefault = true;
    private final MasterActivity mCtx;
    /**
     * Picks the styling branch in onBindViewHolder: 0 shows the tab group, 1 and 98 show only the
     * title and separator, 2 and 3 use black titles styled from movie or cast more-info, 4 hides
     * the whole container, and 99 uses tutorial divider styling.
     */
    private final int mMode;
    /**
     * The constructor's context, cast to the listener; a context that doesn't implement
     * OnHeaderRowListener fails construction with a ClassCastException that names this presenter.
     */
    private final OnHeaderRowListener mCallback;
    private final boolean resetFocus = false;
    // Position of selected rdio button
    private static int mSelectedIndex = 0;
    /**
     * Alpha of an unselected header, read in onCreateViewHolder; onSelectLevelChanged interpolates
     * from this value up to 1.
     */
    private float mUnselectedAlpha;
    private boolean setFocus = false;
    private final Handler handler = new Handler();
    private static boolean isUpKeyPressed = false;

    /**
     * Callback the hosting MasterActivity must implement; it receives the header's name and id,
     * the clicked tab index and the row.
     */
    public interface OnHeaderRowListener {
        void onItemClick(String rowTitle, long id, int index, Row row);
    }

    public CustomRowHeaderPresenter(MasterActivity ctx, int mode) {
        mCtx = ctx;
        mMode = mode;
        try {
            mCallback = (OnHeaderRowListener) ctx;
        } catch (ClassCastException e) {
            throw new ClassCastException(this + " must implement OnBrowseRowListener: " + e);
        }
    }

    /**
     * Each onCreateViewHolder call replaces this field, and bind and unbind add or remove whatever
     * instance it holds at that moment.
     */
    ViewTreeObserver.OnGlobalFocusChangeListener globalFocusChangeListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // getFraction with base and pbase of 1 returns the fraction unscaled, e.g. a 50% resource
        // gives 0.5.
        mUnselectedAlpha = parent.getResources().getFraction(R.fraction.lb_browse_header_unselect_alpha, 1, 1);
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and dimmed to the unselected alpha until onSelectLevelChanged
        // raises it.
        final View view = inflater.inflate(R.layout.row_header_item, null);
        view.setAlpha(mUnselectedAlpha);

        // Runs on every focus change in the window. When focus moves from a radio button to a view
        // that isn't one, after a tab has been clicked, it posts setFocus on this header's view,
        // so a D-pad move back into the group can only land on the selected tab.
        globalFocusChangeListener = (oldFocus, newFocus) -> {
            if (!(newFocus instanceof RadioButton) && !(newFocus instanceof RadioButton)) {
                if (oldFocus instanceof RadioButton) {
                    try {
                        if (!isLoadDefault) {
                            setFocus = true;
                            newFocus.post(() -> setFocus(view));
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }
        };
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, final Object item) {

        final View rootView = holder.view;

        // The item must be a ListRow; any other Row type throws ClassCastException here.
        final HeaderItem headerItem = ((ListRow) item).getHeaderItem();
        final Row row = (ListRow) item;
        TextView headerTitle = rootView.findViewById(R.id.header_label);
        ImageView separator = rootView.findViewById(R.id.separator);
        RadioGroup actionGroup = rootView.findViewById(R.id.actionGroup);
        final RadioButton actionSelector1 = rootView.findViewById(R.id.rdoAll);
        final RadioButton actionSelector2 = rootView.findViewById(R.id.rdoAction);
        final RadioButton actionSelector3 = rootView.findViewById(R.id.rdoComedy);
        final RadioButton actionSelector4 = rootView.findViewById(R.id.rdoDrama);
        final RadioButton actionSelector5 = rootView.findViewById(R.id.rdoFamily);
        final RadioButton actionSelector6 = rootView.findViewById(R.id.rdoService);

        // After a tab click, rebinding leaves only the tab at mSelectedIndex focusable, e.g. an
        // index of 2 leaves only rdoComedy focusable.
        if (!isLoadDefault) {
            actionSelector1.setFocusable(mSelectedIndex == 0);
            actionSelector2.setFocusable(mSelectedIndex == 1);
            actionSelector3.setFocusable(mSelectedIndex == 2);
            actionSelector4.setFocusable(mSelectedIndex == 3);
            actionSelector5.setFocusable(mSelectedIndex == 4);
            actionSelector6.setFocusable(mSelectedIndex == 5);
        }

        if (mMode == 0) {
            headerTitle.setTextColor(Color.WHITE);
            separator.setVisibility(View.VISIBLE);
            actionGroup.setVisibility(View.VISIBLE);
        } else if (mMode == 1 || mMode == 98) {
            headerTitle.setTextColor(Color.WHITE);
            separator.setVisibility(View.VISIBLE);
            actionGroup.setVisibility(View.GONE);
        } else if (mMode == 2) {
            if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getMovieMoreInfo() != null) {
                StyleMovieMoreInfo mStyleMovieMoreInfo = SplashActivity.mStyleModel.getMovieMoreInfo();
                if (mStyleMovieMoreInfo != null) {
                    mCtx.getCustomFont(headerTitle, mStyleMovieMoreInfo.getBottomHeadingsFontFamily());
                    mCtx.getCustomFontSize(headerTitle, mStyleMovieMoreInfo.getBottomHeadingsFontSize());
                }
            }
            // setPadding takes pixels, so this is a fixed 43-pixel left inset whatever the screen
            // density.
            headerTitle.setPadding(43, 0, 0, 0);
            headerTitle.setTextColor(Color.BLACK);
            separator.setVisibility(View.GONE);
            actionGroup.setVisibility(View.GONE);
        } else if (mMode == 3) {
            if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getCastMoreInfo() != null) {
                StyleCastMoreInfo mStyleCastmoreInfo = SplashActivity.mStyleModel.getCastMoreInfo();
                if (mStyleCastmoreInfo != null) {
                    mCtx.getCustomFont(headerTitle, mStyleCastmoreInfo.getBottomHeadingsFontFamily());
                    mCtx.getCustomFontSize(headerTitle, mStyleCastmoreInfo.getBottomHeadingsFontSize());
                }
            }
            headerTitle.setPadding(43, 0, 0, 0);
            headerTitle.setTextColor(Color.BLACK);
            separator.setVisibility(View.GONE);
            actionGroup.setVisibility(View.GONE);
        } else if (mMode == 4) {
            // Hides the container of the header contents; the steps below still run on the hidden
            // views.
            rootView.findViewById(R.id.rootContainer).setVisibility(View.GONE);
        } else if (mMode == 99) {
            headerTitle.setTextColor(Color.WHITE);
            separator.setVisibility(View.VISIBLE);
            actionGroup.setVisibility(View.GONE);
            if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getTutorials() != null) {
                StyleTutorials tutorialModel = SplashActivity.mStyleModel.getTutorials();
                // In mode 99 the title text is set here, from the divider message when it is
                // non-empty and otherwise from the header name; the setText further down skips
                // mode 99, so this text stays. The first call sets the name before the styling
                // calls, so a failure inside the try still leaves a title.
                mCtx.stringDecode(headerTitle, headerItem.getName());
                try {
                    mCtx.getCustomFont(headerTitle, tutorialModel.getDividerFontFamily());
                    mCtx.getCustomFontSize(headerTitle, tutorialModel.getDividerFontSize());
                    mCtx.getCustomFontColor(headerTitle, tutorialModel.getDividerFontColor());
                    if (tutorialModel.getDividerTextMessage() != null && tutorialModel.getDividerTextMessage().length() > 0) {
                        mCtx.stringDecode(headerTitle, tutorialModel.getDividerTextMessage());
                    } else {
                        mCtx.stringDecode(headerTitle, headerItem.getName());
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }

        // The global body font is applied after the mode-specific styling, so it replaces the font
        // chosen in modes 2, 3 and 99.
        if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getGlobals() != null && SplashActivity.mStyleModel.getGlobals().getBody() != null) {
            StyleBody mBody = SplashActivity.mStyleModel.getGlobals().getBody();
            mCtx.getCustomFont(headerTitle, mBody.getFontFamily());
            mCtx.getCustomFont(actionSelector1, mBody.getFontFamily());
            mCtx.getCustomFont(actionSelector2, mBody.getFontFamily());
            mCtx.getCustomFont(actionSelector3, mBody.getFontFamily());
            mCtx.getCustomFont(actionSelector4, mBody.getFontFamily());
            mCtx.getCustomFont(actionSelector5, mBody.getFontFamily());
            mCtx.getCustomFont(actionSelector6, mBody.getFontFamily());
        }

        // Set on click for tab selectors
        for (final RadioButton rdoBtn : new RadioButton[]{actionSelector1, actionSelector2, actionSelector3, actionSelector4, actionSelector5}) {
            // Only the first five tabs get these listeners; the sixth gets its own below. The
            // button's tag holds its index as text, so a missing or non-numeric tag throws when
            // parsed.
            rdoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isLoadDefault = false;
                    mSelectedIndex = Integer.parseInt(view.getTag().toString());
                    mCallback.onItemClick(headerItem.getName(), headerItem.getId(), mSelectedIndex, row);
                }
            });

            rdoBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // The reset is posted, so all six tabs become focusable again once the current
                    // focus change has finished, letting the D-pad move between them.
                    if (b && !isLoadDefault)
                        view.post(() -> resetFocus(rootView));
                }
            });
        }

        // Removing before adding keeps a rebind of the same view from registering the listener
        // twice.
        rootView.getViewTreeObserver().removeOnGlobalFocusChangeListener(globalFocusChangeListener);
        rootView.getViewTreeObserver().addOnGlobalFocusChangeListener(globalFocusChangeListener);

        // click listener on to load provider url to watch in detail page
        actionSelector6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service tab resets the selection to the first tab. It acts only when the
                // item last selected in YFActivity is a YondooResultModel.
                mSelectedIndex = 0;
                isLoadDefault = false;
                Object object = YFActivity.selectedObj;
                if (object != null) {
                    if (object instanceof YondooResultModel) {
                        try {
                            MyApplication.mAppPause = true;
                            YondooResultModel mModel = (YondooResultModel) object;
                            String serviceTitle = mModel.getServiceTitle();
                            // Strips the prefix, e.g. "Featured On: X" becomes "X"; the result is
                            // used only in the not-found message.
                            if (serviceTitle.contains("Featured On")) {
                                serviceTitle = serviceTitle.replace("Featured On: ", "");
                            }
                            String packageName = mModel.getGooglePackage();
                            // On Amazon devices the Amazon package replaces the Google one for the
                            // app lookup.
                            if (MasterActivity.checkAmazonDevice(mCtx)) {
                                packageName = mModel.getAmazonPackage();
                            }
                            ApplicationAppModel appmodel = mCtx.fetchAppModelFromPackageName(packageName);
                            String provider_url = mModel.getVideo();

                            // A non-empty video URL is passed with the looked-up app model to
                            // deepLinkingWinAppModel; an empty URL shows the blank-URL message
                            // instead.
                            if (mModel != null && provider_url.length() > 0) {
                                MyApplication.mAppPause = true;
                                mCtx.deepLinkingWinAppModel(appmodel, provider_url, false);
                            } else {
                                if (mModel == null) {
                                    mCtx.showMessageToUser(String.format(Locale.ENGLISH, mCtx.getString(R.string.provider_not_found), serviceTitle));
                                } else if (provider_url.length() == 0) {
                                    mCtx.showMessageToUser(R.string.deep_linking_blank_url);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in the lookup or launch clears the pause flag set
                            // above and is only logged.
                            MyApplication.mAppPause = false;
                            Logger.e(e);
                        }
                    }
                }
            }
        });

        // Same rule as the other tabs: gaining focus after a tab click makes all six tabs
        // focusable again.
        actionSelector6.setOnFocusChangeListener((view, focused) -> {
            try {
                if (focused) {
                    if (!isLoadDefault) {
                        view.post(() -> resetFocus(rootView));
                    }
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        });

        // In mode 99 the title was already set above. The sixth tab's label comes from the
        // header's description.
        if (headerItem != null) {
            if (mMode != 99) {
                headerTitle.setText(headerItem.getName());
            }
            actionSelector6.setText(headerItem.getDescription());
        } else {
            headerTitle.setVisibility(View.GONE);
        }

        if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getGlobals() != null) {
            StyleBody mBodyModel = SplashActivity.mStyleModel.getGlobals().getBody();
            if (mBodyModel != null) {
                String mHighlightColor = MasterActivity.checkValueIsNull(mBodyModel.getFocusColor(), "#ffffff");
                String mActiveColor = MasterActivity.checkValueIsNull(mBodyModel.getTextColor(), "#eeeeee");

                // ColorStateList uses the first state set that matches, so a selected, pressed,
                // checked or focused tab gets the highlight colour, and the empty set at the end
                // matches every other state, giving the active colour.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_checked},
                        new int[]{android.R.attr.state_focused},
                        new int[]{}
                };

                int[] colors = new int[]{
                        Color.parseColor(mHighlightColor),
                        Color.parseColor(mHighlightColor),
                        Color.parseColor(mHighlightColor),
                        Color.parseColor(mHighlightColor),
                        Color.parseColor(mActiveColor),
                };

                ColorStateList myList = new ColorStateList(states, colors);

                actionSelector1.setTextColor(myList);
                actionSelector2.setTextColor(myList);
                actionSelector3.setTextColor(myList);
                actionSelector4.setTextColor(myList);
                actionSelector5.setTextColor(myList);
                actionSelector6.setTextColor(myList);

                // Changing drawable colors programmatically
                Drawable wrappedDrawable = DrawableCompat.wrap(actionSelector1.getBackground()).mutate();
                // The mutate() above gives this background its own state, so the tint does not
                // spread to other views that share the same drawable resource; every tab
                // background gets the highlight colour.
                DrawableCompat.setTint(wrappedDrawable, Color.parseColor(mHighlightColor));

                Drawable wrappedDrawable2 = DrawableCompat.wrap(actionSelector2.getBackground()).mutate();
                DrawableCompat.setTint(wrappedDrawable2, Color.parseColor(mHighlightColor));

                Drawable wrappedDrawable3 = DrawableCompat.wrap(actionSelector3.getBackground()).mutate();
                DrawableCompat.setTint(wrappedDrawable3, Color.parseColor(mHighlightColor));

                Drawable wrappedDrawable4 = DrawableCompat.wrap(actionSelector4.getBackground()).mutate();
                DrawableCompat.setTint(wrappedDrawable4, Color.parseColor(mHighlightColor));

                Drawable wrappedDrawable5 = DrawableCompat.wrap(actionSelector5.getBackground()).mutate();
                DrawableCompat.setTint(wrappedDrawable5, Color.parseColor(mHighlightColor));

                Drawable wrappedDrawable6 = DrawableCompat.wrap(actionSelector6.getBackground()).mutate();
                DrawableCompat.setTint(wrappedDrawable6, Color.parseColor(mHighlightColor));
            }
        }
    }

    /**
     * Leaves only the tab at mSelectedIndex focusable, e.g. index 0 keeps only rdoAll focusable,
     * and an index outside 0 to 5 leaves none focusable. Exceptions, such as a view without these
     * ids, are logged.
     */
    private void setFocus(View rootView) {
        try {
            if (!isLoadDefault) {
                rootView.findViewById(R.id.rdoAll).setFocusable(mSelectedIndex == 0);
                rootView.findViewById(R.id.rdoAction).setFocusable(mSelectedIndex == 1);
                rootView.findViewById(R.id.rdoComedy).setFocusable(mSelectedIndex == 2);
                rootView.findViewById(R.id.rdoDrama).setFocusable(mSelectedIndex == 3);
                rootView.findViewById(R.id.rdoFamily).setFocusable(mSelectedIndex == 4);
                rootView.findViewById(R.id.rdoService).setFocusable(mSelectedIndex == 5);

            }
        } catch (Exception e) {
            Logger.e(e);
        }

    }

    /**
     * Makes all six tabs focusable again, undoing setFocus.
     */
    private void resetFocus(View rootView) {
        rootView.findViewById(R.id.rdoAll).setFocusable(true);
        rootView.findViewById(R.id.rdoAction).setFocusable(true);
        rootView.findViewById(R.id.rdoComedy).setFocusable(true);
        rootView.findViewById(R.id.rdoDrama).setFocusable(true);
        rootView.findViewById(R.id.rdoFamily).setFocusable(true);
        rootView.findViewById(R.id.rdoService).setFocusable(true);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
        // Detaches the shared focus listener when the row's view is unbound.
        holder.view.getViewTreeObserver().removeOnGlobalFocusChangeListener(globalFocusChangeListener);
    }

    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            view.setOnKeyListener(null);
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                isLoadDefault = false;
                isUpKeyPressed = true;
            }
            return false;
        }
    };

    @Override
    protected void onSelectLevelChanged(RowHeaderPresenter.ViewHolder holder) {
        // Level 0 gives the unselected alpha and level 1 gives full opacity, e.g. an unselected
        // alpha of 0.5 at level 0.5 gives 0.5 + 0.5 × 0.5 = 0.75.
        holder.view.setAlpha(mUnselectedAlpha + holder.getSelectLevel() * (1.0f - mUnselectedAlpha));
    }
}
