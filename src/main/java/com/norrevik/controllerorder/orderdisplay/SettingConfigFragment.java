/*
 * Edits the order display's settings: listen port, POS parent code, several display flags,
 * dual-screen mode and the active sources. onCreate gets the source DAO and display manager,
 * onCreateView finds the views, and onActivityCreated fills them from the shared settings store,
 * then wires handlers and shows source names. Each checkbox writes its key as soon as it changes,
 * while port and POS parent are written only by the save button. Turning dual screen on goes
 * through the overlay permission check, which may leave for the system settings screen and come
 * back through onActivityResult.
 */
package com.norrevik.controllerorder.orderdisplay;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.app.ActionKeys;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.data.SourceDao;
import com.norrevik.controllerorder.dialog.ConfirmDialog;
import com.norrevik.controllerorder.dualscreen.RemoteVideoService;
import com.norrevik.controllerorder.fragment.BaseFragment;
import com.norrevik.controllerorder.fragment.dialog.SourceDialog;
import com.norrevik.controllerorder.model.Partner;
import com.norrevik.controllerorder.service.SocketService;
import com.norrevik.controllerorder.util.AppUtils;
import com.norrevik.controllerorder.util.Logger;
import com.norrevik.controllerorder.util.NetworkUtils;
import com.norrevik.controllerorder.util.ToastUtils;

public class SettingConfigFragment extends BaseFragment {
    private static final String TAG = SettingConfigFragment.class.getName();
    private EditText ipCallbackInput, portInput, posParentInput;
    private CheckBox nonValidCheckBox, alwaysBrightCheckBox, tagNumberCheckBox, toppingCheckBox, dualScreenCheckBox;
    private TextView saveButton, displayInfoText, versionText, syncButton, sourceText;
    private SourceDao sourceManager;
    private DisplayManager displayManager;
    // Request code of the overlay permission settings screen.
    private int requestCode = 8;
    /**
     * The no-argument Handler posts to the looper of the thread that creates the fragment; it runs
     * the 500 ms delayed service starts.
     */
    private Handler handler = new Handler();

    public static SettingConfigFragment newInstance() {
        return new SettingConfigFragment();
    }

    // Inflates the layout and looks up the views.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ipCallbackInput = view.findViewById(R.id.ipcalback);
        portInput = view.findViewById(R.id.port);
        saveButton = view.findViewById(R.id.btn_save);
        posParentInput = view.findViewById(R.id.pos_parent);
        nonValidCheckBox = view.findViewById(R.id.check_non_valid);
        displayInfoText = view.findViewById(R.id.dpg);
        alwaysBrightCheckBox = view.findViewById(R.id.allway_bright);
        versionText = view.findViewById(R.id.version);
        syncButton = view.findViewById(R.id.check_source);
        sourceText = view.findViewById(R.id.source);
        tagNumberCheckBox = view.findViewById(R.id.is_tagnumber);
        toppingCheckBox = view.findViewById(R.id.is_topping);
        dualScreenCheckBox = view.findViewById(R.id.check_dual_screen);
        return view;
    }

    /**
     * With overlays allowed, stores the dual-screen flag as true and after 500 ms starts
     * RemoteVideoService and sends the load-data broadcast; otherwise it only shows the permission
     * dialog and stores nothing.
     */
    public void checkOverlayPermission() {
        // Below API 23 no overlay permission is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            showOverlayPermissionDialog();
        } else {
            settings.putBoolean("CHECK_DUAL_SCREEN", true);
            handler.postDelayed(() -> restartRemoteVideoDelayed(), 500L);
        }
    }


    // Result of the overlay permission settings screen.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG,"Activityresuld done: " + requestCode + " - " + resultCode);
        // Results with other request codes are ignored, as is everything below API 23. Still
        // denied: checkOverlayPermission shows the dialog again and the flag is stored as false.
        // Granted: the flag becomes true and the service starts after 500 ms.
        if (requestCode == this.requestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                checkOverlayPermission();
                settings.putBoolean("CHECK_DUAL_SCREEN", false);
            } else {
                settings.putBoolean("CHECK_DUAL_SCREEN", true);
                handler.postDelayed(() -> restartRemoteVideo(), 500L);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_config;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        populateViews();
        bindClickListeners();
        showSourceNames();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceManager = SourceDao.getInstance(activity);
        // Both are fetched in onCreate so they exist before onActivityCreated reads displays and
        // sources.
        displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
    }

    private void populateViews() {
        // The loop writes the same text view for each presentation display, so only the last one
        // stays shown; with none, the text is left as laid out.
        Display[] displays = displayManager
                .getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        for (Display display : displays) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            int height = outMetrics.heightPixels;
            int width = outMetrics.widthPixels;
            displayInfoText.setText(display.getName() + " - ID: " + display.getDisplayId() + " - " + width + "x" + height);
        }
        versionText.setText(getString(R.string.version) + ": " + AppUtils.getAppVersionName(activity) + " - " + AppUtils.getBuildType());
        // Default port 1212 applies when none has been saved; onSaveClicked uses the same default
        // to detect a change.
        int port = settings.getInt("KEY_PORT", 1212);
        portInput.setText("" + port);
        ipCallbackInput.setText(NetworkUtils.getIpAddress(true));
        posParentInput.setText(settings.getString("KEY_POSPARENT", ""));
        nonValidCheckBox.setChecked(settings.getBoolean("KEYNONCHECKDELI", true));
        alwaysBrightCheckBox.setChecked(settings.getBoolean("KEYALWAYBRIGH", false));
        tagNumberCheckBox.setChecked(settings.getBoolean("KEY_TAG_NUMBER", false));
        toppingCheckBox.setChecked(settings.getBoolean("KEYTOPPING", false));
        dualScreenCheckBox.setChecked(settings.getBoolean("CHECK_DUAL_SCREEN", false));

        // Listeners are attached only after the checkboxes are restored, so restoring saved states
        // does not fire the handlers that store values, send broadcasts or start and stop the
        // service.
        SettingConfigFragment fragment = this;
        dualScreenCheckBox.setOnCheckedChangeListener((compoundButton, check) -> fragment.onDualScreenChanged(compoundButton, check));
        alwaysBrightCheckBox.setOnCheckedChangeListener((compoundButton, check) -> fragment.onAlwaysBrightChanged(compoundButton, check));
        nonValidCheckBox.setOnCheckedChangeListener((compoundButton, check) -> fragment.onNonValidChanged(compoundButton, check));
        tagNumberCheckBox.setOnCheckedChangeListener((compoundButton, check) -> fragment.onTagNumberChanged(compoundButton, check));
        toppingCheckBox.setOnCheckedChangeListener((compoundButton, check) -> fragment.onToppingChanged(compoundButton, check));
    }

    private void showOverlayPermissionDialog() {
        new ConfirmDialog(activity) {
            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getMessage() {
                return App.getInstance().getString(R.string.permission_alert);
            }

            @Override
            public void onOkClicked() {
                // Opens the system overlay-permission screen for this package; it is started from
                // the host activity with request code 8, so the result is delivered to that
                // activity's onActivityResult.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + SettingConfigFragment.this.activity.getPackageName()));
                SettingConfigFragment.this.getActivity().startActivityForResult(intent, SettingConfigFragment.this.requestCode);
                dismiss();
            }

            @Override
            public void onCancelClicked() {
                // Cancel only closes the dialog; the stored dual-screen flag is left as it was.
                dismiss();
            }
        }.show();
    }

    private void bindClickListeners() {
        SettingConfigFragment fragment = this;
        saveButton.setOnClickListener(v -> fragment.onSaveClicked(v));
        syncButton.setOnClickListener(v -> fragment.onSyncClicked(v));
    }

    private void showSourceNames() {
        String names = "";
        // Joins display names with ", " and cuts the last two characters: sources A and B give "A,
        // B, " and then "A, B". With no active sources the text view keeps its current text.
        for (Partner source : sourceManager.getActiveSources()) {
            names += source.getDisplayName() + ", ";
        }
        if (!names.isEmpty()) {
            sourceText.setText(names.substring(0, names.length() - 2));
        }
        // Runs on every call, including after the source dialog calls back, so the order manager
        // picks up any change to active sources.
        App.getInstance().getOrderManager().reloadActiveSources();
    }

    private void startSync() {
        // The dialog's callback re-reads the sources and refreshes the text when it fires.
        SourceDialog dialog = SourceDialog.newInstance(() -> refreshSourceNames());
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }

    private void refreshSourceNames() {
        showSourceNames();
    }

    private void restartRemoteVideo() {
        RemoteVideoService.start(activity);
        AppUtils.sendLoadDataBroadcast(activity);
    }

    private void restartRemoteVideoDelayed() {
        RemoteVideoService.start(activity);
        AppUtils.sendLoadDataBroadcast(activity);
    }

    private void onSyncClicked(View view) {
        startSync();
    }

    private void onTagNumberChanged(CompoundButton compoundButton, boolean check) {
        AppUtils.sendLoadDataBroadcast(activity);
        settings.putBoolean("KEY_TAG_NUMBER", check);
    }

    /**
     * If the port text is not an integer, Integer.valueOf throws before anything is stored.
     * Neither port nor POS parent is saved; the error shows and the screen stays open.
     */
    private void onSaveClicked(View view) {
        String portText = portInput.getText().toString();
        String posParent = posParentInput.getText().toString();
        try {
            // The stored port is read before writing so the socket service is reloaded only on a
            // real change: saved 1212 and typed 1213 reloads, typed 1212 does not.
            int savedPort = settings.getInt("KEY_PORT", 1212);
            int newPort = Integer.valueOf(portText);
            settings.putInt("KEY_PORT", newPort);
            if (newPort != savedPort) {
                SocketService.reloadService();
            }
            // POS parent is stored upper-cased, so "ab1" is saved as "AB1".
            settings.putString("KEY_POSPARENT", posParent.toUpperCase());
        } catch (Exception e) {
            ToastUtils.showToast(activity, activity.getString(R.string.error) + " \n" + e.getMessage());
            return;
        }
        // Reached only when both values were stored; leaves the settings screen.
        activity.onBackPressed();
    }

    private void onNonValidChanged(CompoundButton compoundButton, boolean check) {
        settings.putBoolean("KEYNONCHECKDELI", check);
    }

    private void onAlwaysBrightChanged(CompoundButton compoundButton, boolean check) {
        settings.putBoolean("KEYALWAYBRIGH", check);
    }

    /**
     * Unchecking sends the dual-screen broadcast with "STOP_SERVICE", stops the service and stores
     * false; checking leaves storing true to the permission flow.
     */
    private void onDualScreenChanged(CompoundButton compoundButton, boolean check) {
        if (check) {
            checkOverlayPermission();
        } else {
            AppUtils.sendBroadcastWithValue(activity, ActionKeys.LOAD_VIDEO_DUAL_SCREEN_ACTION, "STOP_SERVICE");
            RemoteVideoService.stop(activity);
            settings.putBoolean("CHECK_DUAL_SCREEN", false);
        }
    }
    private void onToppingChanged(CompoundButton compoundButton, boolean check) {
        settings.putBoolean("KEYTOPPING", check);
    }
}
