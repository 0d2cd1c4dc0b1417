/*
 * Hosts the cast-detail fragment with the header hidden, and builds the intents that open it. Each
 * createIntentCast overload stores the cast id under CAST and the origin under COMEFROM. One
 * overload adds a result model under DATA; the other adds provider and poster strings under
 * PROVIDER and POSTER.
 */
package com.welvetro.access.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.Row;

import com.welvetro.access.R;
import com.welvetro.access.fragment.YFCastFragment;
import com.welvetro.access.model.yondoo.YondooResultModel;
import com.welvetro.access.presenter.CustomRowHeaderPresenter;

public class YFCastActivity extends MasterActivity implements CustomRowHeaderPresenter.OnHeaderRowListener {
    /**
     * Static and set in onCreate, so other classes can reach the container view of the most
     * recently created instance without a reference to the activity.
     */
    public static RelativeLayout yfCastContainer;

    /**
     * Overload for callers that hold a full result model, which travels as an extra under DATA.
     */
    public static Intent createIntentCast(
            Context context, String castID, YondooResultModel yondooResultModel, int cameFrom) {
        Intent intent = new Intent(context, YFCastActivity.class);

        intent.putExtra("CAST", castID);
        intent.putExtra("DATA", yondooResultModel);
        intent.putExtra("COMEFROM", cameFrom);

        return intent;
    }

    /**
     * Overload for callers that have only provider and poster strings; it sets no DATA extra.
     */
    public static Intent createIntentCast(
            Context context, String castID, String provider, String poster, int cameFrom) {
        Intent intent = new Intent(context, YFCastActivity.class);
        intent.putExtra("CAST", castID);
        intent.putExtra("PROVIDER", provider);
        intent.putExtra("POSTER", poster);
        intent.putExtra("COMEFROM", cameFrom);
        return intent;
    }

    private LinearLayout topHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yf_cast);
        setTheme(R.style.MovieDetail);

        generateScreenOpen("CastDetail", getClass().getSimpleName());

        yfCastContainer = findViewById(R.id.yfCastContainer);
        topHeader = findViewById(R.id.topHeader);
        topHeader.setVisibility(View.GONE);
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment instead.
        if (savedInstanceState == null) {
            YFCastFragment castFragment = new YFCastFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .add(R.id.yf_cast_container, castFragment)
                    .commit();
        }
    }

    @Override
    public void handleOnBackPressed() {

        // Closes the screen directly; back navigation does no other cleanup here.
        finish();
    }

    @Override
    public void onItemClick(String headerTitle, long headerId, int index, Row row) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
