/*
 * Shows a one-button notification popup built from a JSON string passed in the "DATA" extra.
 * onCreate styles the logo and background and binds the views in Init. setData then fills in the
 * title and body and uses the "type" field to decide which views are visible. The OK button either
 * closes the popup or, for a logout notice, closes the task's activities and opens login. A back
 * press takes the same path as OK.
 */
package com.welvetro.access.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.comman.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogActivity extends MasterActivity {
  private Bundle bundle;
  private String jsonResponse;
  private ImageView dialogImage;
  private TextView dialogTitle, dialogMessage;
  private Button dialogOK;
  /**
   * The three content fields start as empty strings and optString gives "" for missing keys, so
   * the OK listener can test them even when no data or bad JSON arrived.
   */
  private String contentType = "";
  private String contentTitle = "";
  private String contentMessage = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_notification);
    bundle = getIntent().getExtras();
    if (bundle != null) {
      jsonResponse = bundle.getString("DATA");
    }
    try {
      ImageView actionLogo = findViewById(R.id.logo);
      setLogoInPopup(actionLogo);
    } catch (Exception e) {
      Logger.e(e);
    }

    try {
      View popupBackground = findViewById(R.id.popupBackground);
      setPopupBackground(popupBackground);
    } catch (Exception e) {
      Logger.e(e);
    }
    // Init must run before setData, because setData writes into the bound views and attaches the
    // click listener to dialogOK.
    Init();
    setData();
  }

  private void setData() {

    if (jsonResponse != null) {

      try {
        JSONObject jsonObject = new JSONObject(jsonResponse);
        contentType = jsonObject.optString("type");
        contentTitle = jsonObject.optString("title");
        contentMessage = jsonObject.optString("body");
        dialogTitle.setText(contentTitle);
        dialogMessage.setText(contentMessage);

        // "1" and "textonly" both show title and body. The image types are matched by substring:
        // "imageonly" hides the body and "imageandtext" keeps it, and both load "imageurl" into
        // dialogImage.
        if (contentType.equalsIgnoreCase("1")) {
          dialogTitle.setVisibility(View.VISIBLE);
          dialogMessage.setVisibility(View.VISIBLE);
        } else if (contentType.equalsIgnoreCase("textonly")) {
          dialogTitle.setVisibility(View.VISIBLE);
          dialogMessage.setVisibility(View.VISIBLE);
        } else if (contentType.contains("imageonly")) {
          String contentImage = jsonObject.optString("imageurl");
          ImageLoader.loadImage(this, contentImage, null, null, dialogImage);
          dialogMessage.setVisibility(View.GONE);
          dialogImage.setVisibility(View.VISIBLE);
        } else if (contentType.contains("imageandtext")) {
          String contentImage = jsonObject.optString("imageurl");
          ImageLoader.loadImage(this, contentImage, null, null, dialogImage);
          dialogMessage.setVisibility(View.VISIBLE);
          dialogImage.setVisibility(View.VISIBLE);
        } else {
          // Any other type keeps the layout's default visibility. A logout notice is the
          // exception: it is recognised by its exact body text or a "Logout_User" title, and only
          // its message is shown.
          if (contentMessage.equals("You have been logged out by another device on your account.") || contentTitle.equalsIgnoreCase("Logout_User")) {
            dialogTitle.setVisibility(View.GONE);
            dialogImage.setVisibility(View.GONE);
          }
        }

      } catch (JSONException e) {
        Logger.e(e);
      }
    }

    dialogOK.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Here logout is matched by substring rather than exact text, so extra text or a trailing
        // period around the phrase still counts. finishAffinity closes the activities beneath this
        // one before login opens.
        if (contentMessage.contains("You have been logged out by another device on your account") || (contentTitle.equalsIgnoreCase("Logout_User"))) {
          finishAffinity();
          moveToLogin(R.string.logout_from_another_device);
        } else {
          finish();
        }
      }
    });
  }


  private void Init() {
    dialogTitle = findViewById(R.id.dialogTitle);
    dialogMessage = findViewById(R.id.dialogMessage);
    dialogImage = findViewById(R.id.dialogImage);
    dialogOK = findViewById(R.id.dialogOK);
    // The button starts in the normal style, and the focus listener switches it between the focus
    // and normal styles as it gains or loses focus.
    setNormalButtonStyle(dialogOK);
    dialogOK.setOnFocusChangeListener((view, b) -> {
      if (b) {
        setFocusButtonStyle((Button) view);
      } else {
        setNormalButtonStyle((Button) view);
      }
    });
  }

  /**
   * Back performs the OK click, so it closes the popup or logs out exactly as OK would.
   */
  @Override
  public void handleOnBackPressed() {
    dialogOK.performClick();
  }
}
