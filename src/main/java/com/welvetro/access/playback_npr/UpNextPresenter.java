/*
 * Presents the up-next cards and lets the user reorder them with the remote when the glue marks
 * the list as a favorites list. A long press opens a small dimmed popup below the card, marks it
 * as the card being moved and wobbles its poster. A second later the card starts handling keys,
 * and keys on the popup's text view are forwarded to it. Left and right move the card within row 1
 * of PlaybackVideoFragment.upNextRowList, center calls the glue's reOrder, and up, down or 30
 * seconds without a key end the move. Each state change refreshes the whole row so every card's
 * selector is rebound.
 */
package com.welvetro.access.playback_npr;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.StateSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.fragment.PlaybackVideoFragment;

public class UpNextPresenter extends Presenter {
    /**
     * Wobble animation loaded once and shared; it runs on the poster of the card being moved.
     */
    private final Animation animation;
    private final MasterActivity masterActivity;
    private final AwesomeTransportControlGlue awesomeTransportControlGlue;
    /**
     * Keeps the pivot at the card's bottom edge after each layout, so scale animations grow upward
     * from the bottom.
     */
    private final View.OnLayoutChangeListener sLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> v.setPivotY(v.getMeasuredHeight());
    private PopupWindow popupWindow;
    /**
     * True while a move is in progress; binding then hides the selector frame on the moving card
     * only.
     */
    private boolean isDefaultSwap = false;
    /**
     * Fires after 30 seconds without key input: dismissing the popup runs its dismiss listener,
     * which resets the move, and the row refresh rebinds every card.
     */
    private final Runnable wiggleAnimationCallback = () -> {
        if (popupWindow.isShowing()) popupWindow.dismiss();
        ListRow listRow = (ListRow) PlaybackVideoFragment.upNextRowList.get(1);
        ArrayObjectAdapter listRowAdapter = (ArrayObjectAdapter) listRow.getAdapter();
        if (listRowAdapter.size() > 0) listRowAdapter.notifyArrayItemRangeChanged(0, listRowAdapter.size());
    };
    /**
     * Null when no timeout is pending.
     */
    private Handler wiggleAnimationHandler = null;

    public UpNextPresenter(MasterActivity activity, AwesomeTransportControlGlue awesomeTransportControlGlue) {
        masterActivity = activity;
        this.awesomeTransportControlGlue = awesomeTransportControlGlue;
        animation = AnimationUtils.loadAnimation(masterActivity, R.anim.wobble);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The subclass redraws the selector frame and focus animation whenever selection changes,
        // before leanback applies the new state.
        BaseCardView cardView = new BaseCardView(parent.getContext(), null, R.style.SideInfoCardStyle) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };
        cardView.addView(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upnext, null));
        // New cards start with the unselected look.
        updateCardBackgroundColor(cardView, false);
        cardView.addOnLayoutChangeListener(sLayoutChangeListener);
        cardView.setFocusable(true);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        final Movie card = (Movie) item;
        BaseCardView cardView = ((BaseCardView) viewHolder.view);
        // Pressing up from any card moves focus to the playback progress bar.
        cardView.setNextFocusUpId(R.id.playback_progress);
        if (card.cardImgUrl != null) {
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ic_action_no_poster_vertical);
            // Poster loading is skipped once the activity is finishing.
            if (!masterActivity.isFinishing())
                ImageLoader.loadImageMoviePoster(masterActivity, card.cardImgUrl, GenericTransitionOptions.with(R.anim.fade_in), requestOptions, ((ViewHolder) viewHolder).upNextPoster);
        }
        // Selector alpha example: during a move in a three-card row where the second card is being
        // moved, the second gets alpha 0 and the others 1; outside a move every card gets 1.
        if (isDefaultSwap) {
            if (card.isSwapRequest()) {
                ImageView upNextSelector = cardView.findViewById(R.id.upNextSelector);
                upNextSelector.setAlpha(0f);
            } else {
                ImageView upNextSelector1 = cardView.findViewById(R.id.upNextSelector);
                upNextSelector1.setAlpha(1f);
            }
        } else {
            ImageView upNextSelector1 = cardView.findViewById(R.id.upNextSelector);
            upNextSelector1.setAlpha(1f);
        }
        // Long-press and key listeners are set only for favorites lists, the only lists that can
        // be reordered.
        if (awesomeTransportControlGlue.isFavoriteList) {

            cardView.setOnLongClickListener(view -> {
                card.isKeyEventEnabled = false;
                showPopup(card, cardView.findViewById(R.id.upNextPoster), cardView);
                // Returning false leaves the long press unconsumed.
                return false;
            });

            cardView.setOnKeyListener((v, keyCode, event) -> {
                // Keys are ignored until showPopup's one-second delay has passed, and again after
                // a commit or dismissal.
                if(!card.isKeyEventEnabled)return false;
                if (PlaybackVideoFragment.upNextRowList.size() > 0) {
                    ListRow listRow = (ListRow) PlaybackVideoFragment.upNextRowList.get(1);
                    ArrayObjectAdapter listRowAdapter = (ArrayObjectAdapter) listRow.getAdapter();
                    // Movie does not override equals, so indexOf finds this exact object's current
                    // position in the adapter.
                    int selectedIndex = listRowAdapter.indexOf(card);
                    if (card.isSwapRequest()) {
                        // Every key event, down or up, restarts the 30-second timeout.
                        startWiggleAnimationHandler();
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                // Bounds keep the card inside the row: at index 0 left does
                                // nothing, and in a five-card row index 4 ignores right.
                                if (selectedIndex > 0) {
                                    listRowAdapter.move(selectedIndex, selectedIndex - 1);
                                }
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                if (selectedIndex < listRowAdapter.size() - 1) {
                                    listRowAdapter.move(selectedIndex, selectedIndex + 1);
                                }
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                // Down ends the move but leaves the popup open.
                                card.setSwapRequest(false);
                                cardView.findViewById(R.id.upNextPoster).clearAnimation();
                                isDefaultSwap = false;
                                if (listRowAdapter.size() > 0) listRowAdapter.notifyArrayItemRangeChanged(0, listRowAdapter.size());

                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                // Up ends the move and also closes the popup.
                                card.setSwapRequest(false);
                                cardView.findViewById(R.id.upNextPoster).clearAnimation();
                                isDefaultSwap = false;
                                if (listRowAdapter.size() > 0) listRowAdapter.notifyArrayItemRangeChanged(0, listRowAdapter.size());
                                if (popupWindow.isShowing()) popupWindow.dismiss();
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                                // Center commits: the move flag and key handling are cleared,
                                // reOrder runs after the moves were already applied to the
                                // adapter, and the row is refreshed; returning true consumes the
                                // event.
                                if (card.isSwapRequest()) {
                                    card.setSwapRequest(false);
                                    cardView.findViewById(R.id.upNextPoster).clearAnimation();
                                    isDefaultSwap = false;
                                    ListRow listRow1 = (ListRow) PlaybackVideoFragment.upNextRowList.get(1);
                                    ArrayObjectAdapter listRowAdapter1 = (ArrayObjectAdapter) listRow1.getAdapter();
                                    if (listRowAdapter1.size() > 0) {
                                        card.isKeyEventEnabled = false;
                                        awesomeTransportControlGlue.reOrder();
                                        listRowAdapter1.notifyArrayItemRangeChanged(0, listRowAdapter1.size());
                                    }
                                    if (popupWindow.isShowing()) popupWindow.dismiss();
                                    return true;
                                }
                            }
                        }
                    }
                }
                // Other keys, and any event when no move is active, fall through unconsumed.
                return false;
            });
        }
    }

    private void showPopup(Movie card, View appPoster, BaseCardView baseCardView) {
        // Keys stay off until the delayed task below re-enables them.
        card.isKeyEventEnabled = false;
        startWiggleAnimationHandler();
        View popupView = masterActivity.getLayoutInflater().inflate(R.layout.pop_layout, null);
        // A new popup is created on each long press and replaces the previous reference.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the middle text view stays visible; it is the one that later forwards keys.
        popupView.findViewById(R.id.txt1).setVisibility(View.GONE);
        popupView.findViewById(R.id.txt3).setVisibility(View.GONE);
        final TextView appMove = (TextView) popupView.findViewById(R.id.txt2);
        // However the popup closes, the move is reset: both card flags are cleared, the wobble
        // stops and the timeout is cancelled.
        popupWindow.setOnDismissListener(() -> {
            card.setSwapRequest(false);
            card.isKeyEventEnabled = false;
            appPoster.findViewById(R.id.upNextPoster).clearAnimation();
            isDefaultSwap = false;
            cancelWiggleAnimationHandler();
        });
        // A focusable popup takes key input away from the card, which is why keys are forwarded
        // back to it below.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        int[] location = new int[2];
        // The popup's top-left is the card's screen position moved down by the card height plus
        // 40px: a card at (100, 200) with height 300 puts it at (100, 540).
        baseCardView.getLocationOnScreen(location);
        // Displaying the popup at the specified location + offsets.
        popupWindow.showAtLocation(baseCardView, Gravity.NO_GRAVITY, location[0], location[1] + baseCardView.getHeight() + 40);
        // The content view's root is the popup's window view; its layout params are changed so the
        // screen behind it is dimmed by 0.3.
        View container = popupWindow.getContentView().getRootView();
        if (container != null) {
            WindowManager wm = (WindowManager) masterActivity.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
            p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.3f;
            if (wm != null) wm.updateViewLayout(container, p);
        }
        // From here binding hides this card's selector; the toggle normally turns the card's flag
        // from false to true.
        isDefaultSwap = true;
        card.setSwapRequest(!card.isSwapRequest());
        appPoster.startAnimation(animation);
        ListRow listRow = (ListRow) PlaybackVideoFragment.upNextRowList.get(1);
        ArrayObjectAdapter listRowAdapter = (ArrayObjectAdapter) listRow.getAdapter();
        // Refreshing every item rebinds each card, so the selector alphas follow the new state.
        if (listRowAdapter.size() > 0) listRowAdapter.notifyArrayItemRangeChanged(0, listRowAdapter.size());
        // After one second, key events on the popup's text view are passed to the card, whose key
        // listener does the moving, and the card starts accepting keys; returning false leaves the
        // event unconsumed for the popup.
        baseCardView.postDelayed(() -> {
            appMove.setOnKeyListener((v1, keyCode1, event) -> {
                baseCardView.dispatchKeyEvent(event);
                return false;
            });
            card.isKeyEventEnabled = true;
        }, 1000);
        awesomeTransportControlGlue.showControllerVisibility();
    }

    /**
     * Removes a pending timeout and clears the handler, so a later start creates a fresh one.
     */
    private void cancelWiggleAnimationHandler() {
        if (wiggleAnimationHandler != null) {
            wiggleAnimationHandler.removeCallbacks(wiggleAnimationCallback);
            wiggleAnimationHandler = null;
        }
    }

    /**
     * Restarts the 30-second timeout; because the cancel always nulls the handler, a new Handler
     * is created each time.
     */
    private void startWiggleAnimationHandler() {
        cancelWiggleAnimationHandler();
        if (wiggleAnimationHandler == null) {
            wiggleAnimationHandler = new Handler();
            wiggleAnimationHandler.postDelayed(wiggleAnimationCallback, 30000);
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    /**
     * Draws a 3px frame on the selector image, white when selected and transparent otherwise, in a
     * state list whose single wildcard entry applies in every view state.
     */
    private void updateCardBackgroundColor(BaseCardView view, boolean selected) {
        int color;
        if (selected) color = view.getResources().getColor(R.color.colorWhite, null);
        else color = view.getResources().getColor(R.color.colorTransparent, null);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(3, color);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(StateSet.WILD_CARD, gradientDrawable);
        ((ImageView) view.findViewById(R.id.upNextSelector)).setBackground(stateListDrawable);

        // The cast assumes the parent is the row's grid; before the card is attached the parent is
        // null and the padding step is skipped. Otherwise the grid's top padding becomes 32px for
        // a selected card and 0 otherwise, posted to run later on the grid's message queue.
        HorizontalGridView horizontalGridView = (HorizontalGridView) view.getParent();
        if (horizontalGridView != null) {
            horizontalGridView.post(() -> horizontalGridView.setPadding(horizontalGridView.getPaddingLeft(), selected ? 32 : 0, horizontalGridView.getPaddingRight(), horizontalGridView.getPaddingBottom()));
        }
        // Selected cards play the list_item animation and keep its end state; deselecting clears
        // it.
        if (selected) {
            Animation animation = AnimationUtils.loadAnimation(masterActivity, R.anim.list_item);
            view.startAnimation(animation);
            animation.setFillAfter(true);
        } else {
            view.clearAnimation();
        }
    }

    /**
     * Caches the poster image view so binding can load into it without a lookup.
     */
    public static class ViewHolder extends Presenter.ViewHolder {
        private final ImageView upNextPoster;

        public ViewHolder(View view) {
            super(view);
            upNextPoster = view.findViewById(R.id.upNextPoster);
        }
    }
}
