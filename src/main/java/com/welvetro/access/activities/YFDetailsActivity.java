/*
 * Opens the movie detail screen on a TV layout and hosts the detail fragment that fills it. The
 * static builders produce the launching intents: each puts the movie id under "MOVIE", then either
 * a result model under "DATA" or a provider id under "PROVIDER", and an entry flag under
 * "COMEFROM". onCreate inflates the layout, hides the top header and publishes the detail
 * container through a static field. It adds the fragment only on a fresh start. Back sets
 * RESULT_OK for whoever started the screen for a result, then closes it.
 */
package com.welvetro.access.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.leanback.widget.Row;

import com.welvetro.access.R;
import com.welvetro.access.fragment.YFDetailFragment;
import com.welvetro.access.model.yondoo.YondooResultModel;
import com.welvetro.access.presenter.CustomRowHeaderPresenter;

/**
 * Details activity class that loads {@link YFDetailFragment}.
 */
public class YFDetailsActivity extends MasterActivity implements CustomRowHeaderPresenter.OnHeaderRowListener {
    private LinearLayout topHeader;
    /**
     * Static, so it outlives this activity and is reassigned by every onCreate; it always points
     * at the container of the most recently created instance.
     */
    public static RelativeLayout yfDetailContainer;
    /**
     * COMEFROM is fixed at 0 in this builder and its provider-id twin, while the two search
     * builders take the value from the caller's flag.
     */
    public static Intent createIntentYondoo(Context context, String movieID, YondooResultModel yondotata) {
        Intent intent = new Intent(context, YFDetailsActivity.class);
        intent.putExtra("MOVIE", movieID);
        intent.putExtra("DATA", yondotata);
        intent.putExtra("COMEFROM", 0);
        return intent;
    }

    public static Intent createIntentYondoo(Context context, String movieID, String providerID) {
        Intent intent = new Intent(context, YFDetailsActivity.class);
        intent.putExtra("MOVIE", movieID);
        intent.putExtra("PROVIDER", providerID);
        intent.putExtra("COMEFROM", 0);
        return intent;
    }

    public static Intent createIntentYondooForSearch(Context context, String movieID, YondooResultModel yondotata, int flag) {
        Intent intent = new Intent(context, YFDetailsActivity.class);
        intent.putExtra("MOVIE", movieID);
        intent.putExtra("DATA", yondotata);
        intent.putExtra("COMEFROM", flag);
        return intent;
    }

    public static Intent createIntentYondooForSearch(Context context, String movieID, String providerID, int flag) {
        Intent intent = new Intent(context, YFDetailsActivity.class);
        intent.putExtra("MOVIE", movieID);
        intent.putExtra("PROVIDER", providerID);
        intent.putExtra("COMEFROM", flag);
        return intent;
    }

    /**
     * Returning RESULT_OK lets a caller that used startActivityForResult tell that this screen
     * closed through back.
     */
    @Override
    public void handleOnBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen also fades rather than using the
        // default transition.
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yf_details);
        setTheme(R.style.MovieDetail);
        generateScreenOpen("MovieDetail", getClass().getSimpleName());
        yfDetailContainer = (RelativeLayout) findViewById(R.id.yfDetailContainer);
        topHeader = findViewById(R.id.topHeader);
        topHeader.setVisibility(View.GONE);
        // On recreation the fragment manager restores the fragment already added, so adding
        // another here would stack a second copy in the same container.
        if (savedInstanceState == null) {
            YFDetailFragment fragment = new YFDetailFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.yf_detail_container, fragment).commit();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Header row clicks are accepted to satisfy the listener interface and deliberately ignored on
     * this screen.
     */
    @Override
    public void onItemClick(String HeaderTitle, long HeaderId, int position, androidx.leanback.widget.Row row) {

    }
}
