/*
 * Shows a plain text string on a side-info card: each view holder wraps a BaseCardView holding the
 * item_info layout and caches its text view, and binding copies the item string into it.
 */
package com.welvetro.access.playback_npr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import com.welvetro.access.R;

public class InfoPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        BaseCardView cardView = new BaseCardView(parent.getContext(), null, R.style.SideInfoCardStyle);

        // With no parent given, the layout root's layout_ attributes are not applied; the view
        // takes default parameters when added to the card.
        cardView.addView(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_info, null));

        return new InfoPresenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Items must be Strings; any other type fails here with a ClassCastException.
        String infoText = (String) item;
        InfoPresenter.ViewHolder holder = (InfoPresenter.ViewHolder) viewHolder;
        holder.textView.setText(infoText);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    public class ViewHolder extends Presenter.ViewHolder {
        private final TextView textView;

        public ViewHolder(View view) {
            super(view);
            this.textView = view.findViewById(R.id.info);
        }
    }
}
