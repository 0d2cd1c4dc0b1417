/*
 * Shows a bare indeterminate ProgressBar as this fragment's view, with its mode set from the
 * bundle made by generateBundle. In mode 1 the spinner takes its tint from the global loading
 * style, and inside a FrameLayout it gets a fixed size and is centered.
 */
package com.welvetro.access.fragment;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.model.style.StyleLoading;

/**
 * Displays an indeterminate spinner with configurable style.
 */
public class SpinnerSupportFragment extends Fragment {

    /**
     * Defaults to 0; only mode 1 changes how the spinner looks.
     */
    int mode = 0 ;
    public static Bundle generateBundle(int mode) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        return args;
    }
    /**
     * The mode is read as soon as arguments are set, so args must not be null here.
     */
    public void setArguments(Bundle args) {
        super.setArguments(args);
        mode = args.getInt("mode");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProgressBar progressView = new ProgressBar(container.getContext());
        // The tint is applied only in mode 1 and only when the whole style chain down to the
        // loading block exists, with a literal fallback given to checkValueIsNull.
        if ( mode == 1 && SplashActivity.mStyleModel != null && SplashActivity.mStyleModel.getGlobals() != null && SplashActivity.mStyleModel.getGlobals().getLoading() != null ) {
            StyleLoading loading = SplashActivity.mStyleModel.getGlobals().getLoading();
            if ( loading != null ) {
                progressView.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(MasterActivity.checkValueIsNull(loading.getBodyBackgroundColor(),"#242424"))));
            }
        }
        // Only a FrameLayout parent gets the fixed size from resources and centered gravity; other
        // parents set no params here.
        if (container instanceof FrameLayout) {
            // When added to our content frame we need to set our own layout params
            Resources res = getResources();

            int width = res.getDimensionPixelSize(R.dimen.spinner_width);
            int height = res.getDimensionPixelSize(R.dimen.spinner_height);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height,
                    Gravity.CENTER);
            progressView.setLayoutParams(params);
        }
        return progressView;
    }

}
