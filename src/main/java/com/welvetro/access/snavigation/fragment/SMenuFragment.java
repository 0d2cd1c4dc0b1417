/*
 * Builds and drives a side navigation menu for a leanback grid from the style model loaded by
 * SplashActivity: each side-navigation entry whose action is "1" becomes a row, except id "8",
 * whose expand and contract logo URLs feed the logo images above the list. initView builds the
 * rows and restores the preselected row from the intent's SELECTED_ID. Once the grid is laid out,
 * it clicks that row so the host's MenuListener receives it. The static selectedIndex is shared by
 * the fragment and its static HeaderAdapter and is mirrored in the "SideNavSelectedIndex"
 * preference. resetFocus and clearFocus switch the adapter between rows with titles and icon-only
 * rows, and row focus changes swap the expanded and collapsed logos.
 */
package com.welvetro.access.snavigation.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.welvetro.access.listener.MenuListener;
import com.welvetro.access.model.HeaderItem;
import com.welvetro.access.model.style.StyleGlobal;
import com.welvetro.access.model.style.StyleHeader;
import com.welvetro.access.model.style.navigation.StyleSideNavigation;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.snavigation.SNavigationActivity;

import java.util.ArrayList;
import java.util.List;

public class SMenuFragment extends Fragment {

    /**
     * Static, so one value is shared by every SMenuFragment and by HeaderAdapter, which tints the
     * row at this position white. initView resets it to 0 before matching the intent's id, so the
     * initial 1 is overwritten there.
     */
    public static int selectedIndex = 1;
    /**
     * Both logo URLs are filled only from the id "8" entry and stay empty when the style model has
     * no such entry.
     */
    public String expandUrl = "";
    public String collapseUrl = "";
    public VerticalGridView verticalGridView;
    private View rootView;
    private HeaderAdapter headerAdapter;
    private ImageView imgCollapseLogo, imgExpandLogo, imgSubscriptionExpandLogo;
    /**
     * Set from the host in onAttach and handed to the adapter in initView, which runs later from
     * onCreateView.
     */
    MenuListener menuListener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement MenuListener; any other host fails here with a
        // ClassCastException.
        menuListener = (MenuListener) context;
    }

    /**
     * Writes the shared static index without rebinding any row, so the white tint only moves on
     * the adapter's next bind.
     */
    public void setSelectedIndex(int selectedIndexNew) {
        selectedIndex = selectedIndexNew;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        menuListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * Fallback rebuild used when the preselected row can't be found after layout: it takes the
     * index last saved under "SideNavSelectedIndex" instead of matching SELECTED_ID, rebuilds the
     * rows with the same filtering as initView and attaches the adapter again. It reads
     * headerAdapter, so it must only run after initView has created it.
     */
    private void updateUI() {
        selectedIndex = AppPreferences.getIntPrefs(getActivity(), "SideNavSelectedIndex");
        Logger.e("SMenuFragment updateUI selectedIndex=" + selectedIndex);
        ArrayList<HeaderItem> arrayList = new ArrayList<>();

        if (SplashActivity.mStyleModel != null) {
            StyleGlobal mStyleGlobal = SplashActivity.mStyleModel.getGlobals();
            if (mStyleGlobal != null) {
                StyleHeader styleHeader = mStyleGlobal.getHeader();
                if (styleHeader != null) {
                    List<StyleSideNavigation> styleSideNavigations = styleHeader.getSideNavigation();
                    for (StyleSideNavigation sideNavigation : styleSideNavigations) {
                        if (sideNavigation.getAction().equalsIgnoreCase("1")) {
                            if (sideNavigation.getId().equals("8")) {
                                expandUrl = MasterActivity.checkStringIsNull(sideNavigation.getNav_logo_expand());
                                collapseUrl = MasterActivity.checkStringIsNull(sideNavigation.getNav_logo_contract());
                            } else {
                                HeaderItem headerItem = new HeaderItem();
                                headerItem.setName(sideNavigation.getTitle());
                                headerItem.setStrId(sideNavigation.getId());
                                headerItem.setImgUrl(MasterActivity.checkStringIsNull(sideNavigation.getImg()));
                                headerItem.setMargin(sideNavigation.getTextMargin());
                                arrayList.add(headerItem);
                            }
                        }
                    }
                }
            }
        } else {
            Logger.e("SMenuFragment updateUI stylemodel is null");
        }
        Logger.e("SMenuFragment updateUI headerItems=" + arrayList);
        headerAdapter.setArrayList(arrayList);
        verticalGridView.setAdapter(headerAdapter);
    }

    /**
     * Rows are indexed by their position among added rows only, so index matches adapter
     * positions. Example: entries with action "1" and ids "8", "2", "3" with SELECTED_ID "3": "8"
     * only sets the logo URLs, "2" becomes row 0 and "3" becomes row 1, so selectedIndex becomes 1
     * and 1 is saved.
     */
    private void initView(View view) {

        ArrayList<HeaderItem> arrayList = new ArrayList<>();
        selectedIndex = 0;
        String selectedId = getActivity().getIntent().getStringExtra("SELECTED_ID");
        // With no SELECTED_ID extra the menu preselects id "2". If no entry matches the requested
        // id, selectedIndex stays 0 and nothing is saved.
        if (selectedId == null) {
            selectedId = "2";
        }

        // "Tutorial" gives -1 unless an entry's id also equals it, ignoring case. No row sits at
        // -1, so the posted runnable below takes the updateUI path.
        if (selectedId.equalsIgnoreCase("Tutorial")) {
            selectedIndex = -1;
        }
        if (SplashActivity.mStyleModel != null) {
            StyleGlobal mStyleGlobal = SplashActivity.mStyleModel.getGlobals();
            if (mStyleGlobal != null) {
                StyleHeader styleHeader = mStyleGlobal.getHeader();
                if (styleHeader != null) {
                    List<StyleSideNavigation> styleSideNavigations = styleHeader.getSideNavigation();
                    int index = 0;
                    for (StyleSideNavigation sideNavigation : styleSideNavigations) {
                        if (sideNavigation.getAction().equalsIgnoreCase("1")) {
                            if (sideNavigation.getId().equals("8")) {
                                expandUrl = MasterActivity.checkStringIsNull(sideNavigation.getNav_logo_expand());
                                collapseUrl = MasterActivity.checkStringIsNull(sideNavigation.getNav_logo_contract());
                            } else {
                                if (sideNavigation.getId().equalsIgnoreCase(selectedId)) {
                                    selectedIndex = index;
                                    AppPreferences.savePrefs(getActivity(), "SideNavSelectedIndex", selectedIndex);
                                }

                                HeaderItem headerItem = new HeaderItem();
                                headerItem.setName(sideNavigation.getTitle());
                                headerItem.setStrId(sideNavigation.getId());
                                headerItem.setImgUrl(MasterActivity.checkStringIsNull(sideNavigation.getImg()));
                                headerItem.setMargin(sideNavigation.getTextMargin());
                                arrayList.add(headerItem);
                                index++;
                            }
                        }
                    }
                }
            }
        }
        // Only the collapsed logo starts visible; the expanded logos appear through onExpand.
        imgCollapseLogo = view.findViewById(R.id.imgCollapseLogo);
        imgExpandLogo = view.findViewById(R.id.imgExpandLogo);
        imgExpandLogo.setVisibility(View.GONE);

        imgSubscriptionExpandLogo = view.findViewById(R.id.imgExpandSubscriptionLogo);
        imgSubscriptionExpandLogo.setVisibility(View.GONE);

        // Both logos are fetched now, so onExpand only has to toggle visibility for the regular
        // expanded logo.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        ImageLoader.loadImage(imgExpandLogo.getContext(), expandUrl, null, requestOptions, imgExpandLogo);
        ImageLoader.loadImage(imgCollapseLogo.getContext(), collapseUrl, null, requestOptions, imgCollapseLogo);

        verticalGridView = (VerticalGridView) view.findViewById(R.id.menu_list);
        verticalGridView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.lb_browse_headers_vertical_spacing));
        verticalGridView.setItemAlignmentOffset(0);
        verticalGridView.setWindowAlignmentOffsetPercent(30.0f);
        verticalGridView.setSelectedPosition(selectedIndex);
        verticalGridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_HIGH_EDGE);
        verticalGridView.setSaveChildrenPolicy(VerticalGridView.SAVE_ALL_CHILD);
        // Runs after layout so the children exist. The row is looked up by adapter position, as
        // the grid may have scrolled the first rows out to align the selected one.
        // Clicking the child fires the header callback for the preselected entry.
        verticalGridView.post(() -> {
            View view1 = verticalGridView.getLayoutManager().findViewByPosition(selectedIndex);
            Logger.e("SMenuFragment -> view1=" + view1 + " selectedIndex=" + selectedIndex);
            if (view1 != null) {
                view1.performClick();
            }
            else {
                // No laid-out row was found at selectedIndex, so the rows are rebuilt from the
                // saved index instead of clicked. The child looked up afterwards is only logged,
                // and no click is sent.
                updateUI();
                view1 = verticalGridView.getChildAt(selectedIndex);
                Logger.e("SMenuFragment after updateUI -> view1=" + view1 + " selectedIndex=" + selectedIndex);
            }
        });

        // Created after the runnable above is queued but before it runs, so updateUI inside that
        // runnable sees a non-null adapter.
        headerAdapter = new HeaderAdapter((MasterActivity) getActivity(), new MenuExpandCollapseListener() {
            @Override
            public void onExpand() {
                // A KeyLastVisible of 1 selects the subscription logo from SEPGFragment.headerLogo
                // with a fade-in. SSearchFragment stores 4, so while search is shown the regular
                // expanded logo appears.
                int lastVisible = AppPreferences.getIntPrefs(getActivity(), "KeyLastVisible");
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                imgCollapseLogo.setAlpha(0f);
                imgCollapseLogo.setVisibility(View.GONE);
                if (lastVisible == 1) {
                    imgSubscriptionExpandLogo.setVisibility(View.VISIBLE);
                    imgSubscriptionExpandLogo.setAlpha(1f);
                    ImageLoader.loadImage(imgSubscriptionExpandLogo.getContext(), SEPGFragment.headerLogo, GenericTransitionOptions.with(R.anim.fade_in), requestOptions, imgSubscriptionExpandLogo);
                } else {
                    imgExpandLogo.setVisibility(View.VISIBLE);
                    imgExpandLogo.setAlpha(1f);
                }

            }

            @Override
            public void onCollapse() {
                RequestOptions requestOptions1 = new RequestOptions();
                requestOptions1.diskCacheStrategy(DiskCacheStrategy.ALL);
                imgExpandLogo.setVisibility(View.GONE);
                imgSubscriptionExpandLogo.setVisibility(View.GONE);
                imgCollapseLogo.setVisibility(View.VISIBLE);
                imgExpandLogo.setAlpha(0f);
                imgSubscriptionExpandLogo.setAlpha(0f);
                imgCollapseLogo.setAlpha(1f);
            }
        });
        headerAdapter.setMenuListener(menuListener);
        headerAdapter.setArrayList(arrayList);
        verticalGridView.setAdapter(headerAdapter);
        headerAdapter.notifyDataSetChanged();
    }

    /**
     * Delegates to the adapter, so it needs onCreateView to have run first; headerAdapter is null
     * before that.
     */
    public void setSelectedId(String index) {
        headerAdapter.setSelectedId(index);
    }

    /**
     * Opens the menu by focusing the grid, selecting and focusing the icon of the row at
     * selectedIndex, then rebinding every row as expanded so titles show and rows become
     * focusable. If that row isn't laid out, view is null, and the exception is logged before
     * setMenuExpanded runs, so the rows stay collapsed.
     */
    public void resetFocus() {
        try {
            verticalGridView.requestFocus();
            verticalGridView.setSelectedPosition(selectedIndex);
            View view = verticalGridView.getLayoutManager().findViewByPosition(selectedIndex);
            View header_view = view.findViewById(R.id.header_view);
            header_view.requestFocus();
            headerAdapter.setMenuExpanded(true);
            headerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Closes the menu by dropping focus and rebinding the rows as collapsed, which hides titles
     * and makes the rows unfocusable.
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
     * Also returns false when the grid isn't created yet and the call throws.
     */
    public boolean hasFocus() {
        try {
            return verticalGridView.hasFocus();
        } catch (Exception e) {
            Logger.e(e);
        }
        return false;
    }

    /**
     * Binds HeaderItem rows and reads and writes the outer static selectedIndex directly, so the
     * selection is shared with the fragment.
     */
    public static class HeaderAdapter extends RecyclerView.Adapter<ViewHolder> {

        ArrayList<HeaderItem> arrayList = new ArrayList<>();
        MenuListener menuListener = null;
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

        /**
         * Keeps the caller's list itself. Callers notify or reattach the adapter afterwards.
         */
        public void setArrayList(ArrayList<HeaderItem> menu) {
            this.arrayList = menu;
        }

        /**
         * Picks a built-in icon per menu id; any id not listed gets the home icon. Example: "10"
         * gives the TV guide icon.
         */
        private int getStaticDrawable(String strId) {
            if (strId.equals("3")) {
                return R.drawable.ic_action_livetv;
            } else if (strId.equals("10")) {
                return R.drawable.ic_action_tvguide;
            } else if (strId.equals("2")) {
                return R.drawable.ic_action_freeaccess;
            } else if (strId.equals("4")) {
                return R.drawable.ic_action_apps;
            } else if (strId.equals("1")) {
                return R.drawable.ic_action_search;
            } else if (strId.equals("11")) {
                return R.drawable.ic_action_settings_off;
            } else {
                return R.drawable.ic_action_home;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_menu, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.textView.setVisibility(menuExpanded ? View.VISIBLE : View.GONE);
            final HeaderItem headerItem = arrayList.get(position);
            holder.textView.setText(headerItem.getName());
            // A blank image URL uses only the built-in icon. Otherwise the remote image is loaded
            // with the built-in icon passed along.
            if (headerItem.getImgUrl().trim().isEmpty()) {
                holder.imageView.setImageResource(getStaticDrawable(headerItem.getStrId()));
            } else {
                ImageLoader.loadImage(holder.imageView.getContext(), headerItem.getImgUrl(), getStaticDrawable(headerItem.getStrId()), null, null, holder.imageView);
            }
            // A click reports the item to the host, moves the shared selection, persists it and
            // rebinds every row so the white tint follows. The preselection click posted in
            // initView also arrives here.
            holder.itemView.setOnClickListener(view -> {
                if (menuListener != null) {
                    menuListener.headerFocused(arrayList.get(position));
                }
                selectedIndex = position;
                AppPreferences.savePrefs(context, "SideNavSelectedIndex", selectedIndex);
                notifyDataSetChanged();
            });
            // Only key-down events are forwarded. The host's onKeyDown result decides whether the
            // key is consumed, and key-up events are never consumed.
            holder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (null != menuListener) {
                            return menuListener.onKeyDown(keyCode);
                        }
                    }
                    return false;
                }
            });
            // The bind-time tint marks the selected row white; the focus listener below overrides
            // it whenever focus changes.
            if (position == selectedIndex) {
                holder.imageView.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorWhite, context.getTheme())));
            } else {
                holder.imageView.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorMenuNormal, context.getTheme())));
            }
            // Collapsed rows can't take focus, so D-pad navigation skips the list until
            // setMenuExpanded(true) is followed by a rebind.
            holder.itemView.setFocusable(menuExpanded);
            holder.textView.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorMenuNormal, context.getTheme())));
            // Each row's focus change also drives the logo swap: gaining focus expands and losing
            // focus collapses. Losing focus resets even the selected row to the normal tint until
            // the next bind.
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (null != menuExpandCollapseListener) {
                        if (hasFocus) {
                            menuExpandCollapseListener.onExpand();
                        } else {
                            menuExpandCollapseListener.onCollapse();
                        }
                    }
                    if (hasFocus) {
                        holder.textView.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorWhite, context.getTheme())));
                        holder.imageView.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorWhite, context.getTheme())));
                    } else {
                        holder.textView.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.colorMenuNormal, context.getTheme())));
                        holder.imageView.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorMenuNormal, context.getTheme())));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }


        /**
         * If no item matches, index ends at arrayList.size(), selectedIndex is left unchanged, and
         * the notify call targets an out-of-range position. The previous row is refreshed too, so
         * it loses its white tint.
         */
        public void setSelectedId(String strId) {
            notifyItemChanged(selectedIndex);
            int index = 0;
            for (HeaderItem data : arrayList) {
                // Ids are compared case-sensitively here, unlike the ignore-case match in
                // initView. Example: ids "2", "3", "10" with strId "10" give index 2, so the rows
                // at the old selectedIndex and at 2 are rebound.
                if (data.getStrId().equals(strId)) {
                    selectedIndex = index;
                    break;
                }
                index++;
            }
            notifyItemChanged(index);
        }

        /**
         * Takes effect only on the next bind, so callers follow it with notifyDataSetChanged.
         */
        public void setMenuExpanded(boolean menuExpanded) {
            this.menuExpanded = menuExpanded;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public ImageView imageView;
        /**
         * Holds the same view as the base class's itemView.
         */
        public View itemView;

        public ViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.header_title);
            imageView = view.findViewById(R.id.header_view);
            itemView = view;
            // The icon width is 6.6% of the activity width, truncated. For example, a width of
            // 1920 gives 126 px.
            imageView.getLayoutParams().width = (int) (SNavigationActivity.getWidth() * 0.066);
        }
    }

    /**
     * Callbacks from row focus changes, which the fragment uses to swap the logos.
     */
    private interface MenuExpandCollapseListener {
        void onExpand();

        void onCollapse();
    }
}
