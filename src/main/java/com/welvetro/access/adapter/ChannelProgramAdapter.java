/*
 * Binds one channel row of a TV program guide: each item is a program card whose width follows its
 * duration in minutes and whose view id encodes its row and column. Those ids drive D-pad focus
 * between rows; when the target card is not laid out, focus jumps to a neighbouring row grid and
 * the time bar and all rows are scrolled back. Focus, key and click handlers call back into the
 * hosting SubscriptionActivity to update the info window, move focus to a player, open popups or
 * tune the channel. They also write shared state held as fields and statics on ChannelAdapter, so
 * the order of these writes matters to the code that reads them. The constructor must run before
 * binding because it stamps the row index into the shared channel model.
 */
package com.welvetro.access.adapter;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.activities.SubscriptionActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.comman.DoubleClick;
import com.welvetro.access.comman.DoubleClickListener;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.epg.ChannelDataModel;
import com.welvetro.access.model.epg.ChannelEvent;
import com.welvetro.access.model.epg.StreamDataModel;
import com.welvetro.access.model.style.StyleProgramguide;
import com.welvetro.access.preference.AppPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class ChannelProgramAdapter extends RecyclerView.Adapter {

  // Number of minutes in a hour
  public static final int MINUTES_IN_HOUR = 60;
  /**
   * Generated once when the class loads, so every row's ids share one base that avoids ids
   * assigned to layout resources; getDynamicId offsets from it.
   */
  public static final int mInitialDynamicViewId = View.generateViewId();
  /**
   * Events shown in this row, in display order; the list is kept by reference, so addItems changes
   * the caller's list too.
   */
  private final List<ChannelEvent> mItem;
  /**
   * The hosting activity, used for inflation, view lookup by id, styling, dialogs and playback
   * calls.
   */
  private final SubscriptionActivity context;
  /**
   * Horizontal grid holding this row; its tag must be an Integer row position, read by the key
   * listener.
   */
  private final RecyclerView mParentGridView;
  /**
   * Adapter for the vertical list of channel rows; its item count bounds up/down navigation and
   * its fields hold shared scroll and selection state.
   */
  private final ChannelAdapter channelAdapter;
  private final ChannelDataModel mDataItem;
  /**
   * Row index of this channel in the guide, copied into every bound event and used in its dynamic
   * id.
   */
  private int channelIndex = 0;
  /**
   * Optional; when null, edge-row key presses skip the carousel refresh and still return false.
   */
  private ChannelListener channelListener = null;

  public ChannelProgramAdapter(
      SubscriptionActivity ctx,
      ChannelDataModel item,
      List<ChannelEvent> channelEvents,
      RecyclerView parentGridView,
      ChannelAdapter adapter,
      int index) {
    context = ctx;
    mDataItem = item;
    mParentGridView = parentGridView;
    mItem = channelEvents;
    channelAdapter = adapter;
    channelIndex = index;
    // Writes the row index into the shared model so the key listener can find neighbouring row
    // grids by id, e.g. channelPosition 3 looks up ids 80000 and 40000.
    mDataItem.channelPosition = channelIndex;
  }

  /**
   * Calculate the reducing factor to scale the width of the card based on the duration of the
   * program. We are scaling down the width of the program based on 60 minutes(1 hour) duration. So
   * the reducing factor is the duration of the program in minutes divided by 60.
   */

  private static float getReducingFactor(float programDuration) {
    // For example, a 90-minute program gives 1.5 and a 30-minute program gives 0.5; the factor
    // multiplies the base card width in onBindViewHolder.
    return programDuration / MINUTES_IN_HOUR;
  }

  /**
   * Uses a GregorianCalendar so that a negative day count moves backwards and month or year
   * boundaries roll over correctly.
   */
  public static Date addDays(Date date, int days) {
    GregorianCalendar cal = new GregorianCalendar();
    cal.setTime(date);
    cal.add(Calendar.DATE, days);
    return cal.getTime();
  }

  /**
   * Ids are the base plus row * 10000 plus column, e.g. row 2, column 3 gives base + 20003, so a
   * card's id can be computed for any row without holding a reference to it.
   */
  public static int getDynamicId(int row, int position) {
    return mInitialDynamicViewId + (row * 10000) + position;
  }

  /**
   * Drops the current last event before appending the new ones, e.g. 5 events plus 3 new gives 7;
   * an empty list makes remove(-1) throw IndexOutOfBoundsException.
   */
  public void addItems(ArrayList<ChannelEvent> list) {
    mItem.remove(mItem.size() - 1);
    mItem.addAll(list);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    View v =
        LayoutInflater.from(context).inflate(R.layout.tv_guide_program_item, viewGroup, false);
    return new ViewHolder(v);
  }

  public ChannelEvent getItem(int index) {
    return mItem.get(index);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

    if (mItem.isEmpty() || mItem == null) {
      return;
    }
    // Each bind stamps the event with its current row and column, so the tag and id always match
    // the position it is drawn at.
    final ViewHolder viewHolders = (ViewHolder) viewHolder;
    final ChannelEvent programEvent = mItem.get(position);

    programEvent.programIndex = position;
    programEvent.channelIndex = channelIndex;

    viewHolders.itemView.setTag(programEvent);
    // The id set here is the one getDynamicId recomputes elsewhere, e.g. for the next card after
    // an ended event or for the first card of a neighbouring row.
    viewHolders.itemView.setId(getDynamicId(programEvent.channelIndex, programEvent.programIndex));
    final int upIdex = programEvent.channelIndex - 1;
    final int downIdex = programEvent.channelIndex + 1;

    // Up and down targets are the first card of the adjacent rows, and are only set when that row
    // exists, so the first and last rows keep default focus search.
    if (upIdex >= 0 && upIdex < channelAdapter.getItemCount())
      viewHolders.itemView.setNextFocusUpId(getDynamicId(upIdex, 0));

    if (downIdex >= 0 && downIdex < channelAdapter.getItemCount())
      viewHolders.itemView.setNextFocusDownId(getDynamicId(downIdex, 0));

    viewHolders.itemView.setOnKeyListener(
        new View.OnKeyListener() {
          @Override
          public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events are handled; key-up and repeats fall through to return false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
              // Start Timer
              context.startWatchHandler();
              // The grid's tag must hold this row's Integer position; a missing or non-Integer tag
              // throws here, outside any try block.
              int position = (Integer) mParentGridView.getTag();
              // Index of the last row, or 0 when no channel adapter is set, in which case only row
              // 0 counts as both first and last.
              int itemCount = channelAdapter != null ? channelAdapter.getItemCount() - 1 : 0;

              if (channelAdapter != null && channelAdapter.isScrolling()) {
              }

              // Pressing down on the last row or up on the first row asks the listener to refresh
              // the carousel and returns false, so the key event keeps propagating.
              boolean isLastRow = position >= itemCount;
              boolean isFirstRow = position == 0;
              if (isLastRow && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (channelListener != null) {
                  channelListener.refreshCarousal(keyCode);
                }
                return false;
              } else if (isFirstRow && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (channelListener != null) {
                  channelListener.refreshCarousal(keyCode);
                }
                return false;
              } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                // Tries the id set in onBindViewHolder first; findViewById returns null when that
                // row's first card is not currently laid out.
                int downFocusId = v.getNextFocusDownId();
                View view = context.findViewById(downFocusId);
                if (view != null) {
                  view.requestFocus();
                  return true;
                } else {
                  // Fallback: looks up the next row's grid by id 20000 times (channelPosition +
                  // 1); only a RecyclerView result is used, otherwise the key is not consumed.
                  int idRequired = 20000 * (mDataItem.channelPosition + 1);
                  View childViewHolderRequired = context.findViewById(idRequired);
                  if (childViewHolderRequired != null
                      && childViewHolderRequired instanceof RecyclerView) {

                    try {
                      RecyclerView ll = (RecyclerView) childViewHolderRequired;
                      // Marks the move as vertical, then scrolls the time bar back by its stored
                      // offset and every row grid to its first item, so all rows line up before
                      // focus enters the target grid.
                      ChannelAdapter.isKEYUPDOWN = true;
                      if (ChannelAdapter.scroll_timebaroffset > 0)
                        ChannelAdapter.timeView.scrollBy(-ChannelAdapter.scroll_timebaroffset, 0);

                      for (RecyclerView rowGrid : ChannelAdapter.mHorizontalGridList)
                        rowGrid.scrollToPosition(0);

                      ll.requestFocus();
                      return true;

                    } catch (Exception e) {
                      Logger.e(e);
                    }
                  }
                }
              } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                // Mirrors the down branch with the previous row: the next-focus-up card first,
                // then the grid with id 20000 times (channelPosition - 1).
                int upFocusId = v.getNextFocusUpId();
                View view = context.findViewById(upFocusId);
                if (view != null) {
                  view.requestFocus();
                  return true;
                } else {
                  int idRequired = 20000 * (mDataItem.channelPosition - 1);
                  View childViewHolderRequired = context.findViewById(idRequired);
                  if (childViewHolderRequired != null
                      && childViewHolderRequired instanceof RecyclerView) {

                    try {
                      RecyclerView ll = (RecyclerView) childViewHolderRequired;
                      ChannelAdapter.isKEYUPDOWN = true;
                      if (ChannelAdapter.scroll_timebaroffset > 0)
                        ChannelAdapter.timeView.scrollBy(-ChannelAdapter.scroll_timebaroffset, 0);

                      for (RecyclerView rowGrid : ChannelAdapter.mHorizontalGridList)
                        rowGrid.scrollToPosition(0);

                      ll.requestFocus();
                      return true;

                    } catch (Exception e) {
                      Logger.e(e);
                    }
                  }
                }

              } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                  || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Clears the vertical-move flag so shared code sees a horizontal move.
                ChannelAdapter.isKEYUPDOWN = false;
                try {
                  // Program times are parsed in the pattern MM/dd/yyyy HH:mm:ss; a parse failure
                  // throws, is logged by the catch below, and the key falls through unconsumed.
                  SimpleDateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                  Date d_endDate = srcDf.parse(programEvent.getProgramend());
                  Date d_startDate = srcDf.parse(programEvent.getProgramstart());
                  Calendar cal = Calendar.getInstance();
                  Date now_date = cal.getTime();
                  boolean boo_value = MasterActivity.isNowInBetween(d_startDate, d_endDate);
                  // Left on a program that is airing now sends focus to the active player instead
                  // of the previous card; right, or left on any other program, returns false for
                  // default handling.
                  if (boo_value && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    int activeIndex = AppPreferences.loadPlayer(context);
                    // Both players are made focusable first, because requestFocus has no effect on
                    // a view that is not focusable.
                    context.mPlayerView1.setFocusable(true);
                    context.mPlayerView1.setFocusableInTouchMode(true);
                    context.mPlayerView2.setFocusable(true);
                    context.mPlayerView2.setFocusableInTouchMode(true);
                    // The stored player preference picks the target: 1 means the first player, any
                    // other value the second.
                    if (activeIndex == 1) {
                      context.mPlayerView1.requestFocus();
                    } else {
                      context.mPlayerView2.requestFocus();
                    }
                    return true;
                  }
                } catch (Exception e) {
                  Logger.e(e);
                }
              }

              // Center is reached only when no earlier branch returned, and its result decides
              // whether the key is consumed.
              if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                return context.handleOKForChannelSearch();
              }
            }

            return false;
          }
        });

    // Every bind resets the idle background, so a recycled card never keeps the focused look.
    viewHolders.itemView.setBackgroundResource(R.drawable.epg_background_active);

    viewHolders.itemView.setOnFocusChangeListener(
        new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {

              // The focused background is set before the ended-event check, so it applies even
              // when focus is passed on at once.
              viewHolders.itemView.setBackgroundResource(R.drawable.epg_background_focus);

              if (mDataItem != null && programEvent != null) {

                // Records this row as the selected grid; focusing the first card of the row also
                // resets the shared horizontal scroll offset to 0.
                channelAdapter.selectedView = mParentGridView;
                if (programEvent.programIndex == 0) channelAdapter.scroll_offset = 0;
                try {

                  SimpleDateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                  Date d_endDate = srcDf.parse(programEvent.getProgramend());
                  Calendar cal = Calendar.getInstance();
                  Date now_date = cal.getTime();
                  // A card whose program has already ended does not keep focus: it hands focus to
                  // the next card in the same row and returns early, so the info window is not
                  // updated for ended events.
                  if (now_date.after(d_endDate)) {
                    // Ended event: move focus on to the next event of the row
                    int focusIdRequired =
                        getDynamicId(programEvent.channelIndex, programEvent.programIndex + 1);
                    View focusRequiredView = context.findViewById(focusIdRequired);
                    if (focusRequiredView != null) {
                      // Before moving focus on, the channel, event and current time are stored as
                      // a Crashlytics custom field through the activity.
                      final String msg =
                          "Channel Info = "
                              + mDataItem
                              + " Event Data="
                              + String.valueOf(programEvent)
                              + " Current Time="
                              + srcDf.format(new Date());
                      context.setCustomeFieldCrashlytics(
                          FirebaseCrashlytics.getInstance(), "Focus", msg, context);
                      focusRequiredView.requestFocus();
                    }

                    // Returns even when the next card is not found, so focus stays on the ended
                    // card with no info window update.
                    return;
                  }
                } catch (Exception e) {
                  Logger.e(e);
                }

                // Reached for current and future events, or when parsing failed and was logged;
                // the info window and current index are updated after the player highlight.
                context.highlightSelectedPlayer();

                context.updateInfoWindow(mDataItem, programEvent);
                // Passes the bind-time position; it matches programIndex because both are set from
                // the same bind.
                context.setCurrentEventIndex(position, channelIndex);

              } else {
                Logger.e(
                    new Exception(
                        "mDataItem=" + mDataItem + " programEvent=" + String.valueOf(programEvent)));
              }

            } else viewHolders.itemView.setBackgroundResource(R.drawable.epg_background_active);
          }
        });

    // The program guide style is applied only when the style model, its globals and its guide
    // section are all present; otherwise the layout's default text look stays.
    if (SplashActivity.mStyleModel != null
        && SplashActivity.mStyleModel.getGlobals() != null
        && SplashActivity.mStyleModel.getProgramguide() != null) {

      StyleProgramguide styleProgramguide = SplashActivity.mStyleModel.getProgramguide();

      context.getCustomFont(viewHolders.txtProgramName, styleProgramguide.getEventFontFamily());
      context.getCustomFontSize(viewHolders.txtProgramName, styleProgramguide.getEventFontSizeSmall());
      context.getCustomFontColor(viewHolders.txtProgramName, styleProgramguide.getEventTextColor());

    }

    // Duration is taken as whole minutes, e.g. 45 minutes gives a factor of 0.75.
    float programDuration = getReducingFactor(programEvent.getDuration().intValue());
    // Card width is the base width dimension times the factor; if small_event_width resolves to
    // 200 px, a 45-minute program gets 150 px.
    int width =
        Math.round(
            context.getResources().getDimension(R.dimen.small_event_width) * programDuration);

    // Height stays fixed at the small event height so that cards in a row line up; only the width
    // varies.
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(
            width, (int) context.getResources().getDimension(R.dimen.small_event_height));
    layoutParams.gravity = Gravity.LEFT;

    viewHolders.itemView.setLayoutParams(layoutParams);
    viewHolders.txtProgramName.setText(programEvent.getTitle());

    // App channel: long press shows a dialog with app logo, title, ok and cancel button
    // - when ok call app launch
    if (YFActivity.mAppChannelID.contains(String.valueOf(mDataItem.getEpg_map_id()))) {

      viewHolders.itemView.setOnLongClickListener(
          new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {

              final Dialog dialog = new Dialog(context, R.style.DialogTheme);
              dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
              dialog.setContentView(R.layout.dialog_app_channel);
              dialog
                  .getWindow()
                  .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.parseColor("#00000000")));
              // Not cancelable, so Back does not close it; only the two buttons dismiss it.
              dialog.setCancelable(false);
              dialog.show();

              LinearLayout dialogBG = dialog.findViewById(R.id.dialogBG);
              ImageView channelIcon = dialog.findViewById(R.id.channelIcon);
              TextView channelInfo = dialog.findViewById(R.id.channelInfo);
              TextView channelNote = dialog.findViewById(R.id.channelNote);
              Button buttonNo = dialog.findViewById(R.id.buttonNo);
              Button buttonYes = dialog.findViewById(R.id.buttonYes);

              context.setBodyBackgroundStyle(dialogBG);
              context.setNormalButtonStyle(buttonNo);
              // Each button switches between the normal and focus styles as D-pad focus moves
              // between them.
              buttonNo.setOnFocusChangeListener(
                  new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                      if (hasFocus) {
                        context.setFocusButtonStyle(buttonNo);

                      } else {
                        context.setNormalButtonStyle(buttonNo);
                      }
                    }
                  });

              context.setNormalButtonStyle(buttonYes);
              buttonYes.setOnFocusChangeListener(
                  new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                      if (hasFocus) {
                        context.setFocusButtonStyle(buttonYes);
                      } else {
                        context.setNormalButtonStyle(buttonYes);
                      }
                    }
                  });

              channelInfo.setTypeface(context.getFont());
              channelNote.setTypeface(context.getFontBold());
              buttonNo.setTypeface(context.getFont());
              buttonYes.setTypeface(context.getFont());

              // Looks up the app for this channel by its EPG map id; a null result leaves the icon
              // and description unset and makes the yes button report an error.
              final ApplicationAppModel appModelList =
                  ApplicationAppModel.getAppItem(String.valueOf(mDataItem.getEpg_map_id()));

              if (appModelList != null) {

                RequestOptions requestOptions =
                        new RequestOptions()
                                .placeholder(R.drawable.ic_action_bird)
                                .error(R.drawable.ic_action_bird)
                                .diskCacheStrategy(DiskCacheStrategy.ALL);

                // Absolute http or https app-button paths are used as given; any other value is
                // treated as a path and prefixed with a fixed media host.
                boolean isURL =
                    appModelList.getAppButton().startsWith("http://")
                        || appModelList.getAppButton().startsWith("https://");
                String imageURL = "";

                if (isURL) {
                  imageURL = appModelList.getAppButton();
                } else {
                  imageURL = "https://control.media-portal.example" + appModelList.getAppButton();
                }

                // The image is loaded only while the activity is running; the placeholder and
                // error drawable share one icon and the disk cache keeps both source and resized
                // images.
                if (context.isActivityRunning) {
                  ImageLoader.loadImage(
                          context,
                          imageURL,
                          GenericTransitionOptions.with(R.anim.fade_in),
                          requestOptions,
                          channelIcon);
                }

                context.stringDecode(channelInfo, appModelList.getAppDescription());
              }

              buttonNo.setOnClickListener(
                  new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                      dialog.dismiss();
                    }
                  });

              buttonYes.setOnClickListener(
                  new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                      dialog.dismiss();
                      // The app-pause flag is set before the deep link opens the app, so the
                      // application can tell this pause apart from other pauses.
                      if (appModelList != null) {
                        MyApplication.mAppPause = true;
                        context.deepLinkingWinAppModel(appModelList, null, true);
                      } else {
                        // When no app matches, the user sees the channel name and number, and the
                        // exception is recorded with the channel id and model for reporting.
                        if (appModelList == null) {
                          context.showMessageToUser(
                              String.format(
                                  Locale.ENGLISH,
                                  context.getString(R.string.application_not_found_for_epg),
                                  mDataItem.getChannelName(),
                                  "" + mDataItem.getChannelNumber()));
                        }

                        ExceptionHandler.recordException(
                            new Exception(
                                "ChannelProgramAdapter - "
                                    + mDataItem.getChannelId()
                                    + " Channel Name:"
                                    + mDataItem.getChannelName()
                                    + " "
                                    + mDataItem));
                      }
                    }
                  });
              // Returning true consumes the long press, so the single-click handler does not also
              // fire.
              return true;
            }
          });
    }

    // DoubleClick splits taps into single and double clicks; single shows information, double
    // tunes the channel.
    viewHolders.itemView.setOnClickListener(
        new DoubleClick(
            new DoubleClickListener() {

              @Override
              public void onSingleClick(View view, int position) {

                try {
                  SimpleDateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                  Date d_startDate = srcDf.parse(programEvent.getProgramstart());
                  Date d_endDate = srcDf.parse(programEvent.getProgramend());
                  Calendar cal = Calendar.getInstance();
                  Date now_date = cal.getTime();
                  // An event with an empty id has no schedule to check and is handled as the
                  // program airing now.
                  if (programEvent.getId().isEmpty()) {
                    /*Dummy ProgramEvent without id is handled as the current program*/
                    handleCurrentProgram(programEvent);
                  } else {
                    // Airing now opens the player popup; otherwise a program whose end is still
                    // ahead is upcoming and shows its details; a program that has ended shows a
                    // message and is logged.
                    boolean boo_value = MasterActivity.isNowInBetween(d_startDate, d_endDate);
                    if (boo_value) {
                      handleCurrentProgram(programEvent);
                    } else if (now_date.before(d_endDate)) {
                      handleUpcomingProgram(d_startDate, d_endDate, programEvent);
                    } else if (now_date.after(d_endDate)) {
                      context.showMessageToUser(R.string.selected_event_ended);
                      Logger.e(new Exception("Your selected program has already ended. mDataItem=" + mDataItem + " programEvent=" + String.valueOf(programEvent)));
                    }
                  }

                } catch (Exception e) {
                  Logger.e(e);
                }
              }

              @Override
              public void onDoubleClick(View view, int positionv) {

                try {
                  SimpleDateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                  Date d_startDate = srcDf.parse(programEvent.getProgramstart());
                  Date d_endDate = srcDf.parse(programEvent.getProgramend());
                  Calendar cal = Calendar.getInstance();
                  Date now_date = cal.getTime();
                  // Empty-id events and airing events tune the channel: stream data for the
                  // channel id gives the edge cache URL, which is passed with the active player
                  // index, then the guide goes to full screen.
                  if (programEvent.getId().isEmpty()) {
                    /*Dummy ProgramEvent without id is played like the current program*/
                    StreamDataModel streamDataModel = context.getStreamData(mDataItem.getChannelId());
                    context.updateChannels(
                            String.valueOf(mDataItem.getChannelId()),
                            context.getEdgeCacheUrl(streamDataModel),
                            String.valueOf(AppPreferences.loadPlayer(context)),
                            mDataItem.getChannelName(),
                            String.valueOf(mDataItem.getChannelNumber()));

                    context.moveToFullScreenEPG(programEvent, mDataItem);
                    return;
                  }
                  boolean boo_value = MasterActivity.isNowInBetween(d_startDate, d_endDate);
                  if (boo_value) {
                    StreamDataModel streamDataModel = context.getStreamData(mDataItem.getChannelId());
                    context.updateChannels(
                            String.valueOf(mDataItem.getChannelId()),
                            context.getEdgeCacheUrl(streamDataModel),
                            String.valueOf(AppPreferences.loadPlayer(context)),
                            mDataItem.getChannelName(),
                            String.valueOf(mDataItem.getChannelNumber()));
                    context.moveToFullScreenEPG(programEvent, mDataItem);

                  } else if (now_date.before(d_endDate)) {
                    SimpleDateFormat srcDf1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

                    final Dialog dialog = new Dialog(context, R.style.DialogTheme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_comman);
                    dialog
                        .getWindow()
                        .setBackgroundDrawable(
                            new ColorDrawable(android.graphics.Color.parseColor("#00000000")));
                    dialog.show();

                    CardView cardView = dialog.findViewById(R.id.cardView);
                    TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
                    TextView dialogInfo = dialog.findViewById(R.id.dialogInfo);

                    Button dialogClose = dialog.findViewById(R.id.dialogClose);

                    context.setGuideFocusStyle(cardView);
                    context.setNormalButtonStyle(dialogClose);
                    dialogClose.setOnFocusChangeListener(
                        new View.OnFocusChangeListener() {
                          @Override
                          public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                              context.setFocusButtonStyle(dialogClose);
                            } else {
                              context.setNormalButtonStyle(dialogClose);
                            }
                          }
                        });

                    // Times are shown on a 12-hour clock with AM/PM, e.g. 18:30 becomes 06:30 PM.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
                    String programDuration =
                        dateFormat.format(srcDf1.parse(programEvent.getProgramstart()))
                            + " - "
                            + dateFormat.format(srcDf1.parse(programEvent.getProgramend()));
                    dialogTitle.setText(R.string.upcoming_program);
                    dialogInfo.setText(
                        programEvent.getTitle()
                            + "\n"
                            + programDuration
                            + "\n"
                            + programEvent.getDescription());
                    dialogClose.setOnClickListener(
                        new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                            dialog.dismiss();
                          }
                        });
                  } else if (now_date.after(d_endDate)) {

                    // An ended program is only reported to the user and logged; nothing plays.
                    context.showMessageToUser(R.string.selected_event_ended);
                    Logger.e(
                        new Exception(
                            "Your selected program has already ended. mDataItem="
                                + mDataItem
                                + " programEvent="
                                + String.valueOf(programEvent)));

                  }

                } catch (Exception e) {
                  Logger.e(e);
                }
              }
            }));
  }

  /**
   * Opens the activity's popup for the airing program in the player slot held in preferences.
   */
  private void handleCurrentProgram(ChannelEvent programEvent) {

    int player = AppPreferences.loadPlayer(context);
    context.showPopupWindow(player, programEvent, mDataItem, context);
  }

  /**
   * Shows a dismissable dialog with the title, the start-end time range and the description of a
   * future program; the dates passed in are already parsed, so nothing here can fail on parsing.
   */
  private void handleUpcomingProgram(Date d_startDate, Date d_endDate, ChannelEvent programEvent) {
    SimpleDateFormat srcDf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    final Dialog dialog = new Dialog(context, R.style.DialogTheme);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_comman);
    dialog
        .getWindow()
        .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.parseColor("#00000000")));
    dialog.show();

    CardView cardView = dialog.findViewById(R.id.cardView);
    TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
    TextView dialogInfo = dialog.findViewById(R.id.dialogInfo);
    Button dialogClose = dialog.findViewById(R.id.dialogClose);

    context.setGuideFocusStyle(cardView);
    context.setNormalButtonStyle(dialogClose);
    dialogClose.setOnFocusChangeListener(
        new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
              context.setFocusButtonStyle(dialogClose);
            } else {
              context.setNormalButtonStyle(dialogClose);
            }
          }
        });

    SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
    // Joins the formatted start and end, e.g. 06:30 PM - 07:15 PM, shown on the line under the
    // title.
    String programDuration =
        dateFormat.format(d_startDate) + " - " + dateFormat.format(d_endDate);
    dialogTitle.setText(R.string.upcoming_program);
    dialogInfo.setText(
        programEvent.getTitle()
            + "\n"
            + programDuration
            + "\n"
            + programEvent.getDescription());
    dialogClose.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });
  }

  @Override
  public int getItemCount() {
    return mItem.size();
  }

  @Override
  public long getItemId(int i) {
    // Ids equal positions, so they follow position rather than the event shown there.
    return i;
  }

  @Override
  public int getItemViewType(int i) {
    // A distinct view type per position means RecyclerView never binds a holder made for one
    // position at another position.
    return i;
  }

  /**
   * Only refreshCarousal is called from this adapter, and only on edge-row up or down presses.
   */
  public void setChannelListener(ChannelListener listener) {
    channelListener = listener;
  }

  public interface ChannelListener {
    /**
     * Receives the key code, so the listener can tell whether the guide was left past the bottom
     * or the top.
     */
    public void refreshCarousal(int kEY);

    public void expandPlayer();

    public void channelSelected(ChannelDataModel channel);

    public void channelFocused(ChannelDataModel channel);
  }

  /**
   * Holds the card's container and title views; the card itself is the focus target for the D-pad.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {
    protected LinearLayout programContainer;
    protected TextView txtProgramName;

    public ViewHolder(View itemView) {
      super(itemView);
      programContainer = itemView.findViewById(R.id.programContainer);
      txtProgramName = itemView.findViewById(R.id.txtProgramName);

      // Focusable in both modes so D-pad navigation and requestFocus calls can land on the card.
      itemView.setFocusable(true);
      itemView.setFocusableInTouchMode(true);
    }
  }
}
