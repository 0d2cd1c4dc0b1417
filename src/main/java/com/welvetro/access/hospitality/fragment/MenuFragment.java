/*
 * Builds a collapsible side navigation menu in a leanback VerticalGridView from the hospitality
 * navigation entries of the shared style model. initView filters those entries into HeaderItem
 * rows, picks the row that matches the activity's SELECTED_ID extra, loads the expand and collapse
 * logos and sets up HeaderAdapter. After the first layout pass it clicks the selected row; if that
 * row is not laid out it falls back to updateUI, which rebuilds the rows and reads the index back
 * from preferences. The static selectedIndex is shared by the fragment and the adapter: both write
 * it, and both persist it under BannerNavSelectedIndex. Row focus drives the logo swap through
 * MenuExpandCollapseListener, and the host expands or collapses the menu with resetFocus and
 * clearFocus.
 */
package com.welvetro.access.hospitality.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welvetro.access.ImageLoader;
import com.welvetro.access.R;
import com.welvetro.access.activities.MasterActivity;
import com.welvetro.access.activities.SplashActivity;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.hospitality.FreeAccessActivity;
import com.welvetro.access.listener.MenuListener;
import com.welvetro.access.model.HeaderItem;
import com.welvetro.access.model.style.StyleGlobal;
import com.welvetro.access.model.style.StyleHeader;
import com.welvetro.access.model.style.navigation.StyleHospitalityNavigation;
import com.welvetro.access.preference.AppPreferences;

import java.util.ArrayList;

public class MenuFragment extends Fragment {

    /**
     * Adapter position of the highlighted row. It is static, so every fragment and adapter
     * instance reads and writes the same value; initView resets it before use.
     */
    private static int selectedIndex = 2;
    public VerticalGridView verticalGridView;
    /**
     * Set in onAttach and handed to the adapter in initView. The adapter keeps its own reference,
     * so clearing this field in onDetach does not clear the adapter's copy.
     */
    MenuListener menuListener = null;
    private ImageView imgExpandLogo, imgCollapseLogo, imgSubscriptionExpandLogo;
    /**
     * Logo URLs taken from the navigation entry with id "0" while the rows are built. They stay
     * empty when no such active entry exists.
     */
    private String expandImgUrl = "", collapseImgUrl = "";
    private HeaderAdapter headerAdapter;
    private View rootView = null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host activity must implement MenuListener, or this cast throws ClassCastException.
        // Because onAttach runs before onCreateView, the listener is already set when initView
        // passes it to the adapter.
        menuListener = (MenuListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        menuListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        setRetainInstance(true);

        initView(rootView);

        return rootView;
    }

    /**
     * Runs only from the post callback in initView, after headerAdapter has been created. It uses
     * the same filter as initView but does not search for SELECTED_ID; it relies on the index that
     * an earlier click or match saved.
     */
    private void updateUI() {
        // Fetch the selected index from preferences and display the result
        selectedIndex = AppPreferences.getIntPrefs(getActivity(), "BannerNavSelectedIndex");
        Logger.e("MenuFragment updateUI selectedIndex=" + selectedIndex);

        ArrayList<HeaderItem> headerItems = new ArrayList<>();

        if (SplashActivity.mStyleModel != null) {
            StyleGlobal globals = SplashActivity.mStyleModel.getGlobals();
            if (globals != null) {

                StyleHeader header = globals.getHeader();
                if (header != null) {
                    // Entries are skipped when the id is "12" or the action is not "1". The id "0"
                    // entry also supplies the logos. The id "8" check comes after the logo
                    // capture, so an id "8" entry never becomes a row.
                    for (StyleHospitalityNavigation mHospitalityNavigation : header.getHospitalityNavigation()) {
                        if (mHospitalityNavigation.getId().equals("12"))
                            continue;

                        if (!mHospitalityNavigation.getAction().equalsIgnoreCase("1"))
                            continue;

                        if (mHospitalityNavigation.getId().equals("0")) {
                            expandImgUrl = MasterActivity.checkStringIsNull(mHospitalityNavigation.getNav_logo_expand());
                            collapseImgUrl = MasterActivity.checkStringIsNull(mHospitalityNavigation.getNav_logo_contract());
                        }

                        if (mHospitalityNavigation.getId().equals("8"))
                            continue;

                        HeaderItem rowObject = new HeaderItem();
                        rowObject.setName(mHospitalityNavigation.getTitle());
                        rowObject.setStrId(mHospitalityNavigation.getId());
                        rowObject.setImgUrl(MasterActivity.checkStringIsNull(mHospitalityNavigation.getImg()));
                        rowObject.setMargin(mHospitalityNavigation.getTextMargin());

                        headerItems.add(rowObject);
                    }
                }
            }
        } else {
            Logger.e("MenuFragment updateUI styleModel is null");
        }

        Logger.e("MenuFragment updateUI headerItems=" + headerItems);

        headerAdapter.setArrayList(headerItems);
        verticalGridView.setAdapter(headerAdapter);
    }

    private void initView(View view) {
        // Clears any value left in the static field by an earlier instance or click, so a missing
        // or unmatched SELECTED_ID selects the first row.
        selectedIndex = 0;

        // equalsIgnoreCase returns false for a null argument, so without this extra no row matches
        // in the loop below.
        String navigationId = getActivity().getIntent().getStringExtra("SELECTED_ID");

        if (navigationId != null && navigationId.equalsIgnoreCase("Tutorial")) {
            selectedIndex = -1;
        }

        ArrayList<HeaderItem> headerItems = new ArrayList<>();

        if (SplashActivity.mStyleModel != null) {

            StyleGlobal globals = SplashActivity.mStyleModel.getGlobals();
            if (globals != null) {

                StyleHeader header = globals.getHeader();
                if (header != null) {
                    // Counts only the rows actually added, which makes selectedIndex an adapter
                    // position. For example, with entries 0, 12, 3, 8 and 11, all with action "1",
                    // and SELECTED_ID "11", the rows are 0, 3 and 11, so index 2 is chosen and
                    // saved.
                    int index = 0;

                    for (StyleHospitalityNavigation mHospitalityNavigation : header.getHospitalityNavigation()) {
                        if (mHospitalityNavigation.getId().equals("12"))
                            continue;

                        if (!mHospitalityNavigation.getAction().equalsIgnoreCase("1"))
                            continue;

                        if (mHospitalityNavigation.getId().equals("0")) {
                            expandImgUrl = MasterActivity.checkStringIsNull(mHospitalityNavigation.getNav_logo_expand());
                            collapseImgUrl = MasterActivity.checkStringIsNull(mHospitalityNavigation.getNav_logo_contract());
                        }

                        if (mHospitalityNavigation.getId().equals("8"))
                            continue;

                        if (mHospitalityNavigation.getId().equalsIgnoreCase(navigationId)) {
                            selectedIndex = index;

                            AppPreferences.savePrefs(getActivity(), "BannerNavSelectedIndex", selectedIndex);
                        }

                        HeaderItem rowObject = new HeaderItem();
                        rowObject.setName(mHospitalityNavigation.getTitle());
                        rowObject.setStrId(mHospitalityNavigation.getId());
                        rowObject.setImgUrl(MasterActivity.checkStringIsNull(mHospitalityNavigation.getImg()));
                        rowObject.setMargin(mHospitalityNavigation.getTextMargin());

                        headerItems.add(rowObject);

                        index++;
                    }
                }
            }
        }

        // The logos are loaded only after the loop, because the loop is what fills expandImgUrl
        // and collapseImgUrl.
        imgCollapseLogo = view.findViewById(R.id.imgCollapseLogo);
        imgExpandLogo = view.findViewById(R.id.imgExpandLogo);
        imgSubscriptionExpandLogo = view.findViewById(R.id.imgExpandSubscriptionLogo);

        // Both expand logos start hidden; onExpand shows one of them when a row gains focus.
        imgExpandLogo.setVisibility(View.GONE);
        imgSubscriptionExpandLogo.setVisibility(View.GONE);

        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        ImageLoader.loadImage(imgExpandLogo.getContext(), expandImgUrl, null, requestOptions, imgExpandLogo);
        ImageLoader.loadImage(imgCollapseLogo.getContext(), collapseImgUrl, null, requestOptions, imgCollapseLogo);

        verticalGridView = view.findViewById(R.id.menu_list);
        verticalGridView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.lb_browse_headers_vertical_spacing));
        verticalGridView.setItemAlignmentOffset(0);
        // With WINDOW_ALIGN_HIGH_EDGE set below, the selected row is kept 30 percent down from the
        // top of the grid.
        verticalGridView.setWindowAlignmentOffsetPercent(30);

        verticalGridView.setSelectedPosition(selectedIndex);

        verticalGridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_HIGH_EDGE);
        verticalGridView.setSaveChildrenPolicy(VerticalGridView.SAVE_ALL_CHILD);

        // The lambda runs after initView returns. By then headerAdapter, created further down,
        // exists for updateUI to use.
        verticalGridView.post(() -> {
            // selectedIndex is an adapter position, so the row is looked up by position: the grid
            // may have scrolled the first rows out. With the -1 set for the tutorial it returns
            // null and takes the updateUI branch.
            View view1 = verticalGridView.getLayoutManager().findViewByPosition(selectedIndex);

            Logger.e("MenuFragment -> view1=" + view1 + " selectedIndex=" + selectedIndex);

            if (view1 != null) {
                // Goes through the same click listener as a user press: it notifies menuListener
                // and persists the index.
                view1.performClick();
            } else {
                updateUI();

                view1 = verticalGridView.getChildAt(selectedIndex);
                Logger.e("MenuFragment after updateUI -> view1=" + view1 + " selectedIndex=" + selectedIndex);
            }
        });

        // onExpand reads KeyLastVisible. When it is 1, the subscription logo is loaded from
        // EPGFragment.headerLogo with a fade-in; any other value shows the regular expand logo. In
        // both cases the collapse logo is hidden.
        headerAdapter = new HeaderAdapter((MasterActivity) getActivity(), new MenuExpandCollapseListener() {
            @Override
            public void onExpand() {
                int lastVisible = AppPreferences.getIntPrefs(getActivity(), "KeyLastVisible");
                RequestOptions requestOptions1 = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

                imgCollapseLogo.setAlpha(0f);
                imgCollapseLogo.setVisibility(View.GONE);

                if (lastVisible == 1) {
                    imgSubscriptionExpandLogo.setVisibility(View.VISIBLE);
                    imgSubscriptionExpandLogo.setAlpha(1f);

                    ImageLoader.loadImage(imgSubscriptionExpandLogo.getContext(), EPGFragment.headerLogo, GenericTransitionOptions.with(R.anim.fade_in), requestOptions1, imgSubscriptionExpandLogo);
                } else {
                    imgExpandLogo.setVisibility(View.VISIBLE);
                    imgExpandLogo.setAlpha(1f);
                }
            }

            @Override
            public void onCollapse() {
                RequestOptions requestOptions12 = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

                // Undoes onExpand: both expand logos are hidden and made transparent, and the
                // collapse logo is shown at full opacity.
                imgExpandLogo.setVisibility(View.GONE);
                imgSubscriptionExpandLogo.setVisibility(View.GONE);
                imgCollapseLogo.setVisibility(View.VISIBLE);

                imgExpandLogo.setAlpha(0f);
                imgSubscriptionExpandLogo.setAlpha(0f);
                imgCollapseLogo.setAlpha(1f);
            }
        });

        headerAdapter.setMenuListener(menuListener);
        headerAdapter.setArrayList(headerItems);
        verticalGridView.setAdapter(headerAdapter);
        // setAdapter already binds the rows. This call repeats the bind for the rows that
        // setArrayList placed in the adapter.
        headerAdapter.notifyDataSetChanged();
    }

    public void setSelectedId(String id) {
        headerAdapter.setSelectedId(id);
    }

    /**
     * Expanding makes the titles visible and the rows focusable on rebind, then moves the grid
     * back to the shared selectedIndex. If the view has not been created yet, the null field
     * throws and the exception is only logged.
     */
    public void resetFocus() {
        try {
            verticalGridView.requestFocus();
            verticalGridView.setSelectedPosition(selectedIndex);
            headerAdapter.setMenuExpanded(true);
            headerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Collapsing hides the titles, and on rebind the rows stop being focusable, so the grid cannot
     * take focus again until resetFocus runs.
     */
    public void clearFocus() {
        try {
            verticalGridView.clearFocus();
            headerAdapter.setMenuExpanded(false);
            headerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Returns false when the grid is not created yet, because the exception is caught.
     */
    public boolean hasFocus() {
        try {
            return verticalGridView.hasFocus();
        } catch (Exception e) {
            Logger.e(e);
        }

        return false;
    }

    public static class HeaderAdapter extends RecyclerView.Adapter<ViewHolder> {

        MenuListener menuListener = null;
        ArrayList<HeaderItem> arrayList = new ArrayList<>();
        private final MasterActivity context;
        private boolean menuExpanded = false;
        private MenuExpandCollapseListener menuExpandCollapseListener = null;

        public HeaderAdapter(MasterActivity context, MenuExpandCollapseListener menuExpandCollapseListener) {
            this.context = context;
            this.menuExpandCollapseListener = menuExpandCollapseListener;
        }

        public void setMenuListener(MenuListener menuListener) {
            this.menuListener = menuListener;
        }

        public void setArrayList(ArrayList<HeaderItem> arrayList) {
            this.arrayList = arrayList;
        }

        /**
         * Fallback icons for the known ids; any other id gets the home icon. Used directly when a
         * row has no image URL, and passed to ImageLoader alongside the URL otherwise.
         */
        private int getStaticDrawable(String id) {
            if (id.equals("3"))
                return R.drawable.ic_action_livetv;
            else if (id.equals("10"))
                return R.drawable.ic_action_tvguide;
            else if (id.equals("2"))
                return R.drawable.ic_action_freeaccess;
            else if (id.equals("4"))
                return R.drawable.ic_action_apps;
            else if (id.equals("1"))
                return R.drawable.ic_action_search;
            else if (id.equals("11"))
                return R.drawable.ic_action_settings_off;
            else
                return R.drawable.ic_action_home;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_menu, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

            // A collapsed menu shows only the icons.
            holder.textView.setVisibility(menuExpanded ? View.VISIBLE : View.GONE);

            final HeaderItem item = arrayList.get(position);
            holder.textView.setText(item.getName());

            if (item.getImgUrl().trim().isEmpty()) {
                holder.imageView.setImageResource(getStaticDrawable(item.getStrId()));
            } else {
                ImageLoader.loadImage(holder.imageView.getContext(), item.getImgUrl(), getStaticDrawable(item.getStrId()), null, null, holder.imageView);
            }

            // Writes the outer static selectedIndex and saves it to preferences, then rebinds
            // every row so the white tint moves to the clicked row.
            holder.itemView.setOnClickListener(v -> {
                if (menuListener != null)
                    menuListener.headerFocused(arrayList.get(position));

                selectedIndex = position;

                AppPreferences.savePrefs(context, "BannerNavSelectedIndex", selectedIndex);
                notifyDataSetChanged();
            });

            holder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down events are forwarded. The listener's return value decides
                    // whether the event is consumed; with no listener the grid handles the key.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (menuListener != null) {
                            return menuListener.onKeyDown(keyCode);
                        }
                    }

                    return false;
                }
            });

            // Show and color of selected icon

            if (position == selectedIndex) {
                holder.imageView.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorWhite, context.getTheme())));
            } else {
                holder.imageView.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorMenuNormal, context.getTheme())));
            }

            // Collapsed rows cannot take focus, so D-pad focus cannot enter the menu while it is
            // collapsed.
            holder.itemView.setFocusable(menuExpanded);
            holder.textView.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorMenuNormal, context.getTheme())));

            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    try {

                        if (menuExpandCollapseListener != null) {
                            try {

                                // Each row's focus change toggles the logos. If the callback
                                // throws, the early return skips the recolouring below.
                                if (hasFocus) {
                                    menuExpandCollapseListener.onExpand();
                                } else {
                                    menuExpandCollapseListener.onCollapse();
                                }
                            } catch (Exception error) {
                                Logger.e(error);
                                return;
                            }
                        }

                        if (hasFocus) {
                            holder.textView.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorWhite, context.getTheme())));
                            holder.imageView.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorWhite, context.getTheme())));
                        } else {
                            holder.textView.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorMenuNormal, context.getTheme())));
                            holder.imageView.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorMenuNormal, context.getTheme())));
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            });
        }

        /**
         * Linear search by strId. For example, rows with ids 0, 3 and 11 and strId "11" give index
         * 2. If nothing matches, selectedIndex keeps its old value, but the rows are still
         * rebound.
         */
        public void setSelectedId(String strId) {
            int index = 0;
            for (HeaderItem item : arrayList) {
                if (item.getStrId().equals(strId)) {
                    selectedIndex = index;
                    break;
                }
                index++;
            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        /**
         * Takes effect only after the next rebind, which is why resetFocus and clearFocus call
         * notifyDataSetChanged.
         */
        public void setMenuExpanded(boolean menuExpanded) {
            this.menuExpanded = menuExpanded;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.header_title);
            imageView = itemView.findViewById(R.id.header_view);

            // Navigation size is 6.6 % based on screen width
            imageView.getLayoutParams().width = (int) (0.066 * FreeAccessActivity.getWidth());
        }
    }

    /**
     * Lets the static adapter reach the fragment's logo views. Gaining focus calls onExpand and
     * losing it calls onCollapse.
     */
    private interface MenuExpandCollapseListener {
        void onExpand();

        void onCollapse();
    }
}
