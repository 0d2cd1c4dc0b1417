/*
 * Shows a web page in a WebView below a styled header, taking the address from the URL extra of
 * the launching intent. onCreate runs Init first because it looks up every view that setData and
 * setStyle use. setData loads the page, and setStyle then applies colors, header size and logo
 * from SplashActivity.mStyleModel. When the style model or its globals are missing, setStyle
 * requests the style and runs again on success. Back navigation walks the WebView history before
 * it closes the screen.
 */
package com.welvetro.access.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.leanback.widget.HorizontalGridView;

import com.welvetro.access.R;
import com.welvetro.access.comman.ExceptionHandler;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.model.style.StyleBody;
import com.welvetro.access.model.style.StyleHeader;
import com.welvetro.access.model.style.navigation.StyleNavigation;
import com.welvetro.access.network.APIClient;
import com.welvetro.access.preference.AppPreferences;

import java.util.List;

public class WebActivity extends MasterActivity {
    private WebView webNews;
    private ProgressBar web_loading;
    private String webLink;
    private final boolean responseFailed = false;
    private RelativeLayout webContainer;
    private HorizontalGridView horizontalGridView;
    private ImageView actionLogo, menuButton;
    private View menuSelector;
    private LinearLayout topHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        generateScreenOpen("NoSubscription", getClass().getSimpleName());
        Init();
        setData();
        setStyle();
    }

    private void Init() {
        web_loading = findViewById(R.id.web_loading);
        webNews = findViewById(R.id.webNews);
        topHeader = findViewById(R.id.topHeader);
        horizontalGridView = findViewById(R.id.widget_grid_view);
        actionLogo = findViewById(R.id.actionLogo);
        menuButton = findViewById(R.id.menuButton);
        menuSelector = findViewById(R.id.menuSelector);
        webContainer = findViewById(R.id.webContainer);
    }


    /**
     * Styles the header menu, then loads a page only when a non-empty URL extra is present;
     * otherwise the WebView stays empty and no client is attached.
     */
    private void setData() {
        setHeaderMenuStyle(horizontalGridView, "3");
        setHeaderToasterStyle(menuButton, menuSelector);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            webLink = extras.getString("URL");
        }
        if (webLink != null && webLink.length() > 0) {
            // JavaScript and DOM storage are on, while file and content-provider access are off;
            // zoom works by gesture with the on-screen zoom buttons hidden.
            webNews.getSettings().setJavaScriptEnabled(true);
            webNews.getSettings().setAllowFileAccess(false);
            webNews.getSettings().setDisplayZoomControls(false);
            webNews.getSettings().setBuiltInZoomControls(true);
            webNews.setVerticalScrollBarEnabled(true);
            webNews.setHorizontalScrollBarEnabled(true);
            webNews.getSettings().setLoadWithOverviewMode(true);
            webNews.getSettings().setUseWideViewPort(true);
            webNews.getSettings().setDomStorageEnabled(true);
            webNews.getSettings().setLoadsImagesAutomatically(true);
            webNews.getSettings().setPluginState(WebSettings.PluginState.ON);
            webNews.getSettings().setAllowContentAccess(false);

            // Constructing Callback shows the loading spinner, so the spinner appears only when a
            // page load is about to start.
            webNews.setWebViewClient(new Callback());
            webNews.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    // Defers to the default handling, so alerts behave as if no override existed.
                    return super.onJsAlert(view, url, message, result);
                }
            });
            webNews.loadUrl(webLink);
        }

    }

    /**
     * Header visibility is decided in two places: it is hidden here when isHospitalityFranchise or
     * isSNavigationFranchise holds, then set again by setWebStyle from the WelveTro check when
     * both heights are configured.
     */
    private void setStyle() {
        if (MyApplication.isHospitalityFranchise(AppPreferences.loadProvision(WebActivity.this).getFranchise(), MyApplication.getSelectedSkinId(), MyApplication.getSelectedSkinLayout().trim())
                || MyApplication.isSNavigationFranchise(AppPreferences.loadProvision(WebActivity.this).getFranchise(), MyApplication.getSelectedSkinId(), MyApplication.getSelectedSkinLayout().trim())) {
            topHeader.setVisibility(View.GONE);
        }

        webContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary, getTheme()));
        topHeader.setBackgroundColor(getResources().getColor(R.color.colorActionBackground, getTheme()));

        if (SplashActivity.mStyleModel != null) {
            if (SplashActivity.mStyleModel.getGlobals() != null) {
                StyleBody styleBody = SplashActivity.mStyleModel.getGlobals().getBody();
                StyleHeader styleHeader = SplashActivity.mStyleModel.getGlobals().getHeader();
                // When globals exist but body or header is null, the resource colors stay and no
                // style is requested.
                if (styleBody != null && styleHeader != null) {
                    setWebStyle(styleBody, styleHeader);
                }
            } else {
                setWebStyleAgain();
            }
        } else {
            setWebStyleAgain();
        }
    }

    /**
     * onSuccess reapplies the menu style and re-enters setStyle; if the model is still missing,
     * setStyle sends another request.
     */
    private void setWebStyleAgain() {
        APIClient.getStyle(activity, new APIClient.StyleCallback() {
            @Override
            public void onRetry(int i) {

            }

            @Override
            public void onSuccess() {
                setHeaderMenuStyle(horizontalGridView, "3");
                setStyle();
            }
        });
    }

    private void setWebStyle(StyleBody styleBody, StyleHeader styleHeader) {
        webContainer.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(styleBody.getBackgroundColor(), "#002856")));
        topHeader.setBackgroundColor(Color.parseColor(MasterActivity.checkValueIsNull(styleHeader.getBackgroundColor(), "#33284282")));
        // Both height values must be non-empty before any size changes. The header height, for
        // example "60px 0" becoming 60, is used as raw pixels. It sets the header height and, for
        // the WelveTro franchise, the WebView's top margin so the page starts below the header.
        if (styleHeader.getHeight().length() > 0 && styleHeader.getImageHeight().length() > 0) {
            try {
                String headerHeight = styleHeader.getHeight().split(" ")[0];
                headerHeight = headerHeight.replace("px", "");
                topHeader.getLayoutParams().height = Integer.parseInt(headerHeight);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webNews.getLayoutParams();
                if (MyApplication.isWelveTroFranchise(AppPreferences.loadProvision(WebActivity.this).getFranchise(), MyApplication.getSelectedSkinId(), MyApplication.getSelectedSkinLayout().trim())) {
                    params.topMargin = Integer.parseInt(headerHeight);
                    webNews.setLayoutParams(params);
                    topHeader.setVisibility(View.VISIBLE);
                }else{
                    topHeader.setVisibility(View.GONE);
                }
                // A parse failure here leaves the header height and margin already applied but
                // keeps the logo at its layout height.
                int imageHeight = Integer.parseInt(styleHeader.getImageHeight().split("px")[0]);
                actionLogo.getLayoutParams().height = imageHeight;
            } catch (NumberFormatException e) {
                Logger.e(e);
            }
        }
        // Exceptions while reading the navigation list or loading the logo are logged and also
        // passed to ExceptionHandler.recordException.
        try {
            List<StyleNavigation> styleNavigation = SplashActivity.mStyleModel.getGlobals().getHeader().getNavigation();
            if (styleNavigation != null) {
                loadLogoImage(WebActivity.this, actionLogo, styleNavigation);
            }
        } catch (Exception e) {
            Logger.e(e);
            ExceptionHandler.recordException(e);
        }
    }

    private class Callback extends WebViewClient {
        public Callback() {
            web_loading.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return (false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            web_loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleOnBackPressed() {
        // Steps back through the page history first and closes the screen only when there is no
        // earlier page.
        if (webNews.canGoBack()) {
            webNews.goBack();
        } else {
            finish();
        }
    }
}
