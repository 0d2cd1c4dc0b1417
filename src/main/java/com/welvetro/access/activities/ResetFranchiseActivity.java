/*
 * Fetches a list of franchise locations from the support API on a background thread, shows them in
 * a focusable grid, and provisions the device with the id the user picks. resetFranchise runs from
 * onCreate, hides the layout behind a progress view, and posts the parsed ResetFranchiseModel back
 * to the main looper for setViewForLocationSelection. Picking an item calls setProvisioningWithId,
 * which saves the returned provisioning data and runs the style request. Once the style request
 * succeeds, it stores default preferences, starts the next screen and finishes this one. The back
 * key must be pressed twice within two seconds to close the screen.
 */
package com.welvetro.access.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.adapter.ResetFranchiseListAdapter;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.model.provisioning.ProvisioningModel;
import com.welvetro.access.model.provisioning.ResetFranchiseModel;
import com.welvetro.access.model.style.StyleExit;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.network.APIInterface;
import com.welvetro.access.preference.AppPreferences;

import java.io.Reader;
import java.io.StringReader;
import java.util.concurrent.Executors;

import retrofit2.Call;

public class ResetFranchiseActivity extends MasterActivity {

  private TextView txtVersion;
  private TextView txtMessage;
  private VerticalGridView locationSelectionList;
  private ImageView imgLogo;
  /**
   * Set by the first back press and cleared 2000 ms later by backKeyHandler; a second press while
   * it is still true closes the screen.
   */
  boolean isBackKeyPressed = false;
  /**
   * Replaced on every back press after its pending reset is removed, so only the latest two-second
   * window counts.
   */
  private Handler backKeyHandler = new Handler();


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reset_franchise);

    txtVersion = findViewById(R.id.txtVersion);
    txtMessage = findViewById(R.id.txtMessage);
    locationSelectionList = findViewById(R.id.vgLocationSelection);
    imgLogo = findViewById(R.id.imgLogo);

    txtVersion.setTypeface(getFont());
    txtVersion.setText("Version. 1.8.81-debug");

    // Starts before the logo is loaded, but the network work runs on its own executor, so onCreate
    // does not wait for the response.
    resetFranchise();


    try {
      // The logo comes from the style model held statically by SplashActivity. If that model or
      // its exit section is absent, the image view keeps its inflated content, and any failure
      // while loading is only logged.
      if (SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getExit() != null) {
        StyleExit styleExit = SplashActivity.mStyleModel.getExit();
        RequestOptions requestOption = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        ImageLoader.loadImage(activity, styleExit.getLogoImage(), GenericTransitionOptions.with(R.anim.fade_in), requestOption, imgLogo);
      }
    } catch (Exception e) {
      Logger.e(e);
    }
  }


  @Override
  public void handleOnBackPressed() {
    // Reached from onKeyDown on the second back press inside the window; it only closes this
    // screen.
    try {
        finish();
    } catch (Exception e) {
      Logger.e(e);
    }
  }

  private void setViewForLocationSelection(ResetFranchiseModel resetFranchiseModel) {
    // Runs on the main thread through the handler in resetFranchise. Progress is hidden and the
    // layout shown even when the model is null or has no id list, and in that case the message and
    // grid stay empty.
    findViewById(R.id.progress).setVisibility(View.GONE);
    findViewById(R.id.layout).setVisibility(View.VISIBLE);
    if (resetFranchiseModel != null) {
      try {
        if (resetFranchiseModel.getInitId() != null) {
          txtMessage.setText(resetFranchiseModel.getMessage());

          // Making the grid focusable lets remote D-pad navigation reach its items.
          locationSelectionList.setFocusable(true);
          locationSelectionList.setFocusableInTouchMode(true);
          ResetFranchiseListAdapter locationAdapter = new ResetFranchiseListAdapter(this, resetFranchiseModel.getInitId());
          locationAdapter.setOnItemClickListener(new ResetFranchiseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
              // The listener closes over the same model, so position indexes the list the adapter
              // was built from; the chosen entry's id starts provisioning.
              setProvisioningWithId(resetFranchiseModel.getInitId().get(position).getId());
            }
          });
          locationSelectionList.setAdapter(locationAdapter);
        }
      } catch (Exception e) {
        Logger.e(e);
      }
    }
  }

  public void resetFranchise(){

    // Hides the layout behind the progress view, then builds and sends the franchise list request
    // on a new single-thread executor. The device id is passed twice, the device name is stripped
    // to letters, digits and spaces, and the saved init id is sent last.
    findViewById(R.id.layout).setVisibility(View.INVISIBLE);
    findViewById(R.id.progress).setVisibility(View.VISIBLE);
    // Created on the main thread so the callbacks can post UI work back to it.
    final Handler handler = new Handler(Looper.getMainLooper());
    Executors.newSingleThreadExecutor().execute(() -> {
      APIInterface apiInterface = APIClient.getQuickHttpClient(MyApplication.API_SUPPORT_DOMAIN).create(APIInterface.class);
      Call<String> call = apiInterface.getFranchiseList(deviceInfoHelper.getDeviceID(),
          deviceInfoHelper.getDeviceID(),
          "1",
          "1",
          "1.8.81-debug",
          deviceInfoHelper.getDeviceName().replaceAll("[^a-zA-Z0-9 ]", ""),
          deviceInfoHelper.getScreenSize(this),
          deviceInfoHelper.getFirmware(),
          deviceInfoHelper.getMacAddr() + "",
          deviceInfoHelper.getLocale(),
          "Android", getDeviceType(),
          "251",
          AppPreferences.getInitId(activity)
      );
      APIClient.callAPI(null, call, new APIClient.APICallback() {
        @Override
        public void onSuccess(String response) {
          try {
            Gson gson = new Gson();
            Reader reader = new StringReader(response);
            final ResetFranchiseModel resetFranchiseModel = gson.fromJson(reader, ResetFranchiseModel.class);
            // The model is parsed off the main thread, and only the view update is posted to the
            // main looper.
            handler.post(() -> setViewForLocationSelection(resetFranchiseModel));
          } catch (Exception e) {
            // A parse error is logged, recorded with the raw response for diagnosis, and then
            // passed to handleAPIFailure.
            Logger.e(e);
            ExceptionHandler.recordException(new Exception(e + " Response:\n" + response));
            handleAPIFailure();
          }
        }

        @Override
        public void onFailure(String msg, int code, String url) {
          // A failed request shows the server's message to the user on the main thread.
          handler.post(() -> showMessageToUser(msg));
        }
      });
    });
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Double-press exit: the first back press arms the flag and schedules its reset after 2000 ms,
    // and a second press before then closes the screen. For example, presses at 0 ms and 1500 ms
    // exit, while presses at 0 ms and 2500 ms only re-arm. Back never reaches super.onKeyDown;
    // other keys do.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      backKeyHandler.removeCallbacksAndMessages(null);
      backKeyHandler = new Handler();
      if (isBackKeyPressed) {
        handleOnBackPressed();
      } else {
        isBackKeyPressed = true;
        backKeyHandler.postDelayed(() -> isBackKeyPressed = false, 2000);
      }
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }


  public void setProvisioningWithId(String initId){

    // Shows progress over the grid and requests provisioning for the given id on a background
    // executor.
    findViewById(R.id.progress).setVisibility(View.VISIBLE);
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    Executors.newSingleThreadExecutor().execute(() -> {
      APIInterface apiInterface = APIClient.getQuickHttpClient(MyApplication.API_SUPPORT_DOMAIN).create(APIInterface.class);
      Call<String> call = apiInterface.getProvisionWithId(
          deviceInfoHelper.getDeviceID(),
          "1",
          "1",
          "1.8.81-debug",
          deviceInfoHelper.getDeviceName().replaceAll("[^a-zA-Z0-9 ]", ""),
          deviceInfoHelper.getScreenSize(this),
          deviceInfoHelper.getFirmware(),
          deviceInfoHelper.getMacAddr() + "",
          deviceInfoHelper.getLocale(),
          "Android",
          initId,
          "com.catalinabb.streamtv",
          getExtraParameters()
      );
      APIClient.callAPI(null, call, new APIClient.APICallback() {
        @Override
        public void onSuccess(String response) {
          try {
            Gson gson = new Gson();
            Reader reader = new StringReader(response);
            ProvisioningModel provisioningModel = gson.fromJson(reader, ProvisioningModel.class);
            // The provisioning data is saved before the style request runs, so that request and
            // the next screen see the new provisioning.
            AppPreferences.saveProvision(getApplicationContext(), provisioningModel);
            callStyleAPI(new APIClient.StyleCallback() {
              @Override
              public void onSuccess() {
                // These steps run only after the style request succeeds, and they are posted so
                // that they run on the main thread, whichever thread delivers the callback. They
                // reset the filter and last-visible preferences, set the user id, and replace this
                // screen with the intent from checkFranchiseSetIntent.
                mainHandler.post(() -> {
                  AppPreferences.saveFilter(activity, "FILTER_PREF", 1);
                  AppPreferences.savePrefs(activity, "KeyLastVisible", 0);
                  Intent i = MyApplication.checkFranchiseSetIntent(activity);
                  activity.setUserId();
                  startActivity(i);
                  finish();
                });
              }

              @Override
              public void onRetry(int type) {}
            });
          } catch (Exception e) {
            // Parse or save errors are logged, recorded with the raw response, and reported
            // through handleAPIFailure on the main thread.
            Logger.e(e);
            ExceptionHandler.recordException(new Exception(e + " Response:\n" + response));
            mainHandler.post(() -> handleAPIFailure());
          }
        }

        @Override
        public void onFailure(String msg, int code, String url) {
          mainHandler.post(() -> showMessageToUser(msg));
        }
      });
    });
  }


}
