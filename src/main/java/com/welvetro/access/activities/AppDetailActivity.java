/*
 * Shows one app's details: its poster, logo, category name and decoded description. createIntent
 * packs the app model and a row index into the intent, and onCreate runs Init, setStyle and
 * setData in that order. setData reads the app back only when the index is "0"; otherwise
 * setContent renders the default empty ApplicationAppModel. Styling reads
 * SplashActivity.mStyleModel and starts a refetch when it is absent.
 */
package com.welvetro.access.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.model.apps.ApplicationAppModel;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.videocard.VideoCardView;

public class AppDetailActivity extends MasterActivity {

    /**
     * Static handle, reassigned in Init on each creation.
     */
    public static VideoCardView detailVideoCardView;
    private RelativeLayout appDetailContainer;
    private View detail_container;
    private ImageView detailVideoShadow;
    private LinearLayout detail_info;
    private TextView app_category;
    private TextView app_desc;
    private ImageView app_logo;
    /**
     * Both stay 0 until setData sets the fixed 1066 x 580 size.
     */
    private int imageHeight = 0, imageWidth = 0;

    /**
     * Default model, used when the intent index is not "0".
     */
    private ApplicationAppModel appResult = new ApplicationAppModel();

    /**
     * Index is passed as a String, and only "0" makes setData read the APP extra back through
     * getParcelableExtra.
     */
    public static Intent createIntent(Context context, ApplicationAppModel appModel, String index) {
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra("APP",appModel);
        intent.putExtra("INDEX",index);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);
        Init();
        setStyle();
        setData();
    }

    private void setStyle() {
        // A body style applies its colour and the shadow fade, then returns early; every other
        // path ends with the colorPrimary background below. With no style model a refetch is
        // started, and its success calls setStyle again.
        if(SplashActivity.mStyleModel != null){
            if(SplashActivity.mStyleModel.getGlobals() != null){
                StyleBody body = SplashActivity.mStyleModel.getGlobals().getBody();
                if(body != null){
                    appDetailContainer.setBackgroundColor(Color.parseColor(checkValueIsNull(body.getBackgroundColor(), "#002856")));
                    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{Color.parseColor(checkValueIsNull(body.getBackgroundColor(),"#002856")),
                                    getResources().getColor(R.color.colorActionBackground,getTheme()),
                                    getResources().getColor(R.color.colorActionBackground,getTheme())});
                    gd.setGradientCenter(0.1f,0.0f);

                    // Left-to-right fade from the body colour to colorActionBackground, set as the
                    // background of detailVideoShadow.
                    GradientDrawable fromShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                            new int[]{Color.parseColor(checkValueIsNull(body.getBackgroundColor(),"#002856")),
                                    getResources().getColor(R.color.colorActionBackground,getTheme()),
                                    getResources().getColor(R.color.colorActionBackground,getTheme())});
                    fromShadow.setGradientCenter(0.15f,0.0f);
                    detailVideoShadow.setBackground(fromShadow);
                    return;
                }
            }
        }else{
            APIClient.getStyle(activity, new APIClient.StyleCallback() {
                @Override
                public void onSuccess() {
                    setStyle();
                }

                @Override
                public void onRetry(int retryCount) {

                }
            });
        }

        // Reached when the model, its globals or its body is missing, including while a refetch is
        // still pending.
        appDetailContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary, getTheme()));
    }

    private void setData() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Fixed pixel sizes shared by the card, its shadow, the details container and the info
        // width.
        imageHeight = 580;
        imageWidth = 1066;
        detailVideoCardView.setMainContainerDimensions(imageWidth, imageHeight);
        detailVideoShadow.getLayoutParams().height = imageHeight;
        detailVideoShadow.getLayoutParams().width = imageWidth;
        detail_container.getLayoutParams().height = imageHeight;
        detail_info.getLayoutParams().width = imageWidth;

        Bundle bundle = getIntent().getExtras();
        // Requires the extras and the INDEX value put in by createIntent; without them this line
        // or the next throws.
        String rowId = bundle.getString("INDEX");
        if(rowId.equalsIgnoreCase("0")){
            appResult = getIntent().getParcelableExtra("APP");
        }

        setContent();
    }

    private void Init() {
        appDetailContainer = findViewById(R.id.appDetailContainer);
        detailVideoCardView = findViewById(R.id.detailVideoCardView);
        // Runs while both sizes are still 0; setData later applies the real size.
        detailVideoCardView.setMainContainerDimensions(imageWidth, imageHeight);
        detail_container = findViewById(R.id.detail_container);
        detailVideoShadow = findViewById(R.id.detailVideoShadow);
        detail_info = findViewById(R.id.detail_info);
        app_category = findViewById(R.id.app_category);
        app_desc = findViewById(R.id.app_desc);
        app_logo = findViewById(R.id.app_logo);

        app_category.setTypeface(getInfoFontBold());
        app_desc.setTypeface(getInfoFontBold());
    }

    private void setContent() {
        // The no-poster drawable serves as both placeholder and error image, for the poster and
        // the logo alike.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ic_action_no_poster).error(R.drawable.ic_action_no_poster);
        ImageLoader.loadImagecenterCrop(this, appResult.getAppPoster(), GenericTransitionOptions.with(R.anim.fade_in), requestOptions, detailVideoCardView.getMainImageView());
        ImageLoader.loadImage(this, appResult.getAppLogo(), GenericTransitionOptions.with(R.anim.fade_in), requestOptions, app_logo);
        app_category.setText(appResult.getAppCategoryName());
        stringDecode(app_desc, appResult.getAppDescription());
    }

    @Override
    public void handleOnBackPressed() {
        finish();
        setResult(RESULT_OK);
    }
}
