/*
 * Shows an on-screen A–Z and 0–9 keypad beside a SearchFragment and builds the query in
 * stringBuilderValue, copying it into mEditText after each change. Keypad clicks, hardware digit
 * keys and the clear, space and backspace buttons all edit that one buffer. Focus changes on the
 * keypad or buttons stop the fragment's video, and pause, destroy or an EPG pause broadcast
 * release it. dispatchKeyEvent moves focus into the fragment when D-pad right is pressed on the
 * keypad's last column, on backspace or on voice. In onCreate, Init must find the views before
 * setData wires adapters and listeners to them.
 */
package com.welvetro.access.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.access.R;
import com.welvetro.access.adapter.KeypadAdapter;
import com.welvetro.access.comman.Logger;
import com.welvetro.access.comman.MyApplication;
import com.welvetro.access.fragment.SearchFragment;
import com.welvetro.access.network.APIClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends MasterActivity implements SearchFragment.OnSearchListener, View.OnFocusChangeListener, View.OnClickListener {

    /**
     * The query buffer: every edit goes through it, and mEditText is only ever written from it
     * here.
     */
    public StringBuilder stringBuilderValue = new StringBuilder();
    public View searchContainer;
    public ImageView imgVoice;
    public EditText mEditText;
    public ImageView imgClear, imgSpace, imgBackspace;
    private RecyclerView mRecyclerView;
    private SearchFragment mSearchFragment;

    /**
     * Shared by the keypad adapter and the three action buttons. Only key-down events are handled.
     * Android KEYCODE_0 through KEYCODE_9 are 7 through 16, so key code 9 appends "2", and any
     * other key leaves key empty and appends nothing.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

            String key = "";
            switch (keyCode) {
                case 7:
                    key = "0";
                    break;
                case 8:
                    key = "1";
                    break;
                case 9:
                    key = "2";
                    break;
                case 10:
                    key = "3";
                    break;
                case 11:
                    key = "4";
                    break;
                case 12:
                    key = "5";
                    break;
                case 13:
                    key = "6";
                    break;
                case 14:
                    key = "7";
                    break;
                case 15:
                    key = "8";
                    break;
                case 16:
                    key = "9";
                    break;
            }
            if (!key.trim().isEmpty()) {
                search(key);
            }

            // Always returns false, so the event still goes on to normal handling, such as a click
            // on the focused button.
            return false;
        }
    };
    /**
     * Receives both filters registered in onCreate, but onReceive acts only on the pause action,
     * so a screen-on broadcast does nothing.
     */
    private PausePlayerReceiver receiver = new PausePlayerReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generateScreenOpen("Search", getClass().getSimpleName());
        setContentView(R.layout.activity_search);
        registerBroadcastReceiver(this, receiver, new IntentFilter("ACTION_EPG_PLAYER_PAUSE"));
        registerBroadcastReceiver(SearchActivity.this, receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        View rootContent = findViewById(android.R.id.content);
        // Applies the reflective assist block to the whole content view.
        setAssistBlocked(rootContent, true);
        Init();
        setData();
        mSearchFragment = new SearchFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.search_container, mSearchFragment).commit();
    }

    @Override
    public void handleOnBackPressed() {
        // Lets MyApplication.checkFranchiseLoadScreen act on this activity before search closes.
        MyApplication.checkFranchiseLoadScreen(this);
        finish();
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    private void setData() {
        // Builds the 36 keypad labels by joining A–Z and 0–9 with commas, trimming the last comma
        // and splitting again, so keyList holds A..Z then 0..9 at indexes 0 to 35. With the six
        // columns from Init, A–F fill the first row and 4–9 fill the sixth.
        StringBuilder stringBuilder = new StringBuilder();

        for (char i = 'A'; i <= 'Z'; i++) {
            stringBuilder.append(i).append(",");
        }
        for (char i = '0'; i <= '9'; i++) {
            stringBuilder.append(i).append(",");
        }
        if (stringBuilder.length() > 0)
            stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        final List<String> keyList = new ArrayList<>(Arrays.asList(stringBuilder.toString().split(",")));
        //Add Recycler view
        final KeypadAdapter keyPadAdapter = new KeypadAdapter(this, keyList, keyListener);
        mRecyclerView.setAdapter(keyPadAdapter);
        keyPadAdapter.notifyDataSetChanged();
        keyPadAdapter.setOnItemClickListener(new KeypadAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click appends the label at that position, and a focus change in the adapter
                // stops the fragment's video.
                search(keyList.get(position));
            }

            @Override
            public void onFocusChange(View view) {
                mSearchFragment.stopVideo();
            }
        });
        imgClear.setOnFocusChangeListener(this);
        imgSpace.setOnFocusChangeListener(this);
        imgBackspace.setOnFocusChangeListener(this);

        imgClear.setOnClickListener(this);
        imgSpace.setOnClickListener(this);
        imgBackspace.setOnClickListener(this);
    }

    private void search(String key) {
        // Appends one label or digit, then rewrites the whole edit text from the buffer.
        stringBuilderValue.append(key);
        mEditText.setText(stringBuilderValue.toString());
    }

    private void Init() {
        // keypad container
        mRecyclerView = findViewById(R.id.recyclerViewKP);
        // Six columns; dispatchKeyEvent relies on this count when it treats position % 6 == 5 as
        // the right edge.
        GridLayoutManager lm = new GridLayoutManager(this, 6);
        lm.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(lm);
        mRecyclerView.setHasFixedSize(true);

        // search parameter container
        mEditText = findViewById(R.id.editText);
        imgClear = findViewById(R.id.imgClear);
        imgSpace = findViewById(R.id.imgSpace);
        imgBackspace = findViewById(R.id.imgBackspace);
        imgVoice = findViewById(R.id.imgVoice);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.search_title);

        // The action buttons share keyListener, so digit keys pressed while one of them has focus
        // still append to the query.
        imgClear.setOnKeyListener(keyListener);
        imgSpace.setOnKeyListener(keyListener);
        imgBackspace.setOnKeyListener(keyListener);

        searchContainer = findViewById(R.id.searchContainer);
    }

    @Override
    public void onItemSelected(Object item) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here as well as in onDestroy frees the player whenever the screen leaves the
        // foreground.
        mSearchFragment.releaseVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        mSearchFragment.releaseVideo();
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any focus change on the three buttons, gained or lost, stops the video. The focused
        // button's icon is tinted black and an unfocused one white.
        mSearchFragment.stopVideo();

        int id = v.getId();
        if (id == R.id.imgClear) {
            ImageView imgClear = findViewById(R.id.imgClear);
            if (hasFocus)
                imgClear.setImageTintList(ColorStateList.valueOf(Color.BLACK));
            else
                imgClear.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        } else if (id == R.id.imgSpace) {
            ImageView imgSpace = findViewById(R.id.imgSpace);
            if (hasFocus)
                imgSpace.setImageTintList(ColorStateList.valueOf(Color.BLACK));
            else
                imgSpace.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        } else if (id == R.id.imgBackspace) {
            ImageView imgBackspace = findViewById(R.id.imgBackspace);
            if (hasFocus)
                imgBackspace.setImageTintList(ColorStateList.valueOf(Color.BLACK));
            else
                imgBackspace.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only D-pad right on key down is intercepted. A keypad cell's tag is read as its
        // position: at position % 6 == 5, such as F at 5 or L at 11, focus jumps to the fragment
        // and the event is consumed. Backspace and voice also hand focus to the fragment, and
        // everything else goes through normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            View view = getCurrentFocus();
            if (view.getId() == R.id.keypadParent) {
                int position = (int) view.getTag();
                if (position % 6 == 5) {
                    mSearchFragment.setFocus();
                    return true;
                } else
                    return super.dispatchKeyEvent(event);
            } else if (view.getId() == R.id.imgBackspace) {
                mSearchFragment.setFocus();
                return true;
            } else if (view.getId() == R.id.imgVoice) {
                mSearchFragment.setFocus();
                return true;
            } else
                return super.dispatchKeyEvent(event);
        } else
            return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clear also cancels any in-flight API request, only logging a failure, then empties the
        // buffer and the edit text.
        if (id == R.id.imgClear) {
            try {
                APIClient.cancelAPIRequest();
            } catch (Exception e) {
                Logger.e(e);
            }
            stringBuilderValue.setLength(0);
            mEditText.setText(stringBuilderValue.toString());
        } else if (id == R.id.imgSpace) {
            // Space appends one space to the buffer and shows the result.
            mEditText.setText(stringBuilderValue.append(" "));
        } else if (id == R.id.imgBackspace) {
            // Returns early on an empty buffer, since deleteCharAt(-1) would throw.
            if (stringBuilderValue.length() == 0) return;
            mEditText.setText(stringBuilderValue.deleteCharAt(stringBuilderValue.length() - 1));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 with the first permission granted repeats the voice button click. Any
        // other result, including an empty grant array, shows the microphone permission dialog,
        // whose callback calls moveToPermission.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imgVoice.performClick();
        } else {
            String errorMessage = getString(R.string.microphone_permission_message);
            showMessageDialog(errorMessage, getString(R.string.microphone_permission_tittle), dialog -> moveToPermission());
        }
    }

    private class PausePlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_EPG_PLAYER_PAUSE")) {
                mSearchFragment.releaseVideo();
            }
        }
    }

    private void setAssistBlocked(View view, boolean blocked) {
        // Looks up View.setAssistBlocked(boolean) by reflection and calls it on the view. If the
        // method is missing or the call fails, the exception is only logged and the screen still
        // opens.
        try {
            Method setAssistBlocked = View.class.getMethod("setAssistBlocked", boolean.class);
            setAssistBlocked.invoke(view, blocked);
        } catch (NoSuchMethodException e) {
            Logger.e(e);
        } catch (InvocationTargetException e) {
            Logger.e(e);
        } catch (IllegalAccessException e) {
            Logger.e(e);
        }
    }
}
