/*
 * Draws an order board on a secondary display, with one list of orders being prepared and one of
 * orders ready to serve, and takes its colors, title and background from stored preferences. Data
 * arrives as local broadcasts. Each LOAD_DATA message replaces both lists, saves any display
 * settings it carries into preferences, reapplies the theme from them and may start a voice
 * announcement of the serving orders. onCreate must find the views and fetch the preferences
 * before the adapters and theme are set up, and onStop removes the receiver.
 */
package com.norrevik.controllerorder.dualscreen;

import android.app.Presentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.adapter.FooterItemAdapter;
import com.norrevik.controllerorder.adapter.SimpleItemAdapter;
import com.norrevik.controllerorder.app.ActionKeys;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.business.AppSession;
import com.norrevik.controllerorder.business.VoiceAnnouncer;
import com.norrevik.controllerorder.model.DisplayConfig;
import com.norrevik.controllerorder.model.ScreenData;
import com.norrevik.controllerorder.model.ServingItem;
import com.norrevik.controllerorder.util.PrefsHelper;

import java.util.ArrayList;

public class RemoteVideoPresentation extends Presentation {
    /**
     * Static, so it is shared by all instances and holds the view found by the most recent
     * onCreate.
     */
    public static TextView welcomeText;
    protected AppSession appSession;
    private ArrayList<ServingItem> servingOrders = new ArrayList<ServingItem>();
    private SimpleItemAdapter servingAdapter;
    private FooterItemAdapter preparingAdapter;
    private ArrayList<ServingItem> preparingOrders = new ArrayList<ServingItem>();
    private RecyclerView preparingList;
    private RecyclerView servingList;
    private Context context;
    private DataReceiver receiver;
    private ImageView statusIcon;
    private RelativeLayout rootLayout;
    protected PrefsHelper preferences;
    private VoiceAnnouncer soundPlayer;
    private int width;
    private int height;
    private TextView servingTitle, preparingTitle, servingStatus, preparingStatus;

    /**
     * width and height are the target display's size in pixels and become the root layout's size
     * in onCreate.
     */
    public RemoteVideoPresentation(Context context, Display display, int width, int height) {
        super(context, display);
        this.display = display;
        this.context = context;
        this.width = width;
        this.height = height;
    }

    private void setupAdapters() {
        preparingAdapter = new FooterItemAdapter(context, preparingOrders);
        preparingList.setAdapter(preparingAdapter);
        preparingAdapter.notifyDataSetChanged();
        servingAdapter = new SimpleItemAdapter(context, servingOrders);
        servingList.setAdapter(servingAdapter);
        preparingAdapter.notifyDataSetChanged();
    }

    /**
     * The lists are cleared and refilled rather than reassigned, so the objects handed to the
     * adapters' constructors stay the ones being updated; a message without config only refreshes
     * the lists.
     */
    private void loadOrders(ScreenData screenData) {
        preparingOrders.clear();
        servingOrders.clear();
        preparingOrders.addAll(screenData.getPreparingData());
        servingOrders.addAll(screenData.getServingData());
        DisplayConfig config = screenData.getConfig();
        if (config != null) {
            preferences.put("KEY_IMAGE_DISPLAY", config.getBackgroundUrl());
            preferences.put("KEYREPEAT", config.getTimeRepeat());
            Log.i("AppControlApplication", "time" + config.getTimeRepeat());
            // Any language other than "vi" is stored as "en", so "fr", for example, becomes "en".
            preferences.put("KEY_VOICE_CHOICE", config.getVoiceReading().equals("vi") ? "vi" : "en");
            preferences.put("KEY_COLOR_TEXT_NEW", config.getNewTextColor());
            preferences.put("KEY_TITLE_CALLBACK", config.getTitleText());
            preferences.put("KEY_COLOR_TITLE", config.getTitleColor());
            preferences.put("KEY_COLOR_HEADER_SER", config.getHeaderColorServing());
            preferences.put("KEY_COLOR_HEADER_PER", config.getHeaderColorPreparing());
            preferences.put("KEY_COLOR_CONTENT_SER", config.getContentColorServing());
            preferences.put("KEY_COLOR_CONTENT_PER", config.getContentColorPreparing());
            preferences.put("KEY_TEXT_SIZE", config.getTextSize());
            // Theme and title read back the values just stored, so they must run after the puts.
            applyTheme();
            updateTitle();
        }
        servingAdapter.notifyDataSetChanged();

        preparingAdapter.notifyDataSetChanged();
        // Scrolls each list to its last row, so with 5 serving orders the serving list goes to
        // position 4.
        servingList.scrollToPosition(servingAdapter.getItemCount() - 1);
        preparingList.scrollToPosition(preparingAdapter.getItemCount() - 1);
        playSoundAlert();
    }

    private void playSoundAlert() {
        Log.d("AppControlApplication", "playSoundAlert " + soundPlayer.isSpeaking());
        // An announcement already in progress is not interrupted, and this update is then not
        // spoken at all.
        if (!soundPlayer.isSpeaking()) {
            soundPlayer.speakText(context, servingOrders);
        }

    }

    private void applyTheme() {
        String path = preferences.getString("KEY_IMAGE_DISPLAY", "");
        // An empty path falls back to the bundled background drawable. Otherwise Glide fetches the
        // image, and it becomes the background only once loaded, so the previous background stays
        // until then.
        if (!TextUtils.isEmpty(path)) {
            Glide.with(context)
                    .asBitmap()
                    .load(path)
                    .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                            rootLayout.setBackgroundDrawable(bitmapDrawable);
                        }

                        @Override
                        public void onLoadCleared(android.graphics.drawable.Drawable placeholder) {
                            // Each load has its own target, so the root keeps the last background.
                        }
                    });
        } else {
            rootLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg));
        }
        // Defaults apply when a key was never stored; Color.parseColor throws
        // IllegalArgumentException for a string it cannot read, such as one missing its '#'.
        String title = preferences.getString("KEY_COLOR_TITLE", "#cfcfcf");
        String header_ser = preferences.getString("KEY_COLOR_HEADER_SER", "#AEED68");
        String header_per = preferences.getString("KEY_COLOR_HEADER_PER", "#cfcfcf");
        welcomeText.setTextColor(Color.parseColor(title));
        // The serving header color is shared by the serving title and status labels, and the
        // preparing header color by its two labels.
        servingTitle.setTextColor(Color.parseColor(header_ser));
        servingStatus.setTextColor(Color.parseColor(header_ser));
        preparingTitle.setTextColor(Color.parseColor(header_per));
        preparingStatus.setTextColor(Color.parseColor(header_per));
    }

    private void updateTitle() {
        // An empty stored title leaves the current welcome text unchanged.
        boolean isEmptyTitle = preferences.getString("KEY_TITLE_CALLBACK", "").equals("");
        if (!isEmptyTitle) {
            welcomeText.setText(preferences.getString("KEY_TITLE_CALLBACK", ""));
        }
    }

    private void registerReceiver() {
        receiver = new DataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Listens for this one local action only; a LocalBroadcastManager receiver gets broadcasts
        // sent within the app, not from other apps.
        intentFilter.addAction(ActionKeys.LOAD_VIDEO_DUAL_SCREEN_ACTION);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver() {
        // Any exception here is ignored so onStop can finish.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception e) {

        }
    }

    private void applyLayoutSize() {
        // Forces the root layout to the target display's full pixel size, e.g. 1920 by 1080, then
        // asks for a new layout pass.
        rootLayout.getLayoutParams().width = width;
        rootLayout.getLayoutParams().height = height;
        rootLayout.requestLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_video);
        appSession = App.getInstance().getAppSession();
        servingList = findViewById(R.id.recycleServing);
        servingList.setLayoutManager(new LinearLayoutManager(context));
        preparingList = findViewById(R.id.recyclePerparing);
        preparingList.setLayoutManager(new LinearLayoutManager(context));
        welcomeText = findViewById(R.id.welcome);
        statusIcon = findViewById(R.id.status_conect);
        rootLayout = findViewById(R.id.root_screen);
        servingTitle = findViewById(R.id.title_ser);
        preparingTitle = findViewById(R.id.title_per);

        servingStatus = findViewById(R.id.status_ser);
        preparingStatus = findViewById(R.id.status_per);
        preferences = App.getInstance().getPrefs();
        soundPlayer = App.getInstance().getVoiceAnnouncer();
        applyLayoutSize();
        registerReceiver();
        setupAdapters();
        // applyTheme reads preferences and sets the views, so it stays after both are fetched.
        applyTheme();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After this, LOAD_DATA and STOP_SERVICE messages no longer reach this presentation.
        unregisterReceiver();
    }

    private Display display;
    private Handler handler = new Handler();

    private class DataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "value" extra names the command: LOAD_DATA carries a ScreenData under
            // KEY_OBJECT, and STOP_SERVICE hides the whole board without closing the presentation.
            String action = intent.getStringExtra("value");
            if (action.equals("LOAD_DATA")) {
                ScreenData screenData = (ScreenData) intent.getSerializableExtra("KEY_OBJECT");
                loadOrders(screenData);
            }
            if (action.equals("STOP_SERVICE")) {
                rootLayout.setVisibility(View.GONE);
            }
        }
    }


}
