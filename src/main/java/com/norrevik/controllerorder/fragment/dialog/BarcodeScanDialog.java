/*
 * Checks a confirmation code for an order, typed into a field or read as a QR code by the back
 * camera. onCreateView finds the views and calls startCamera, which builds the detector and camera
 * source but starts the camera only once the preview surface exists and camera permission is held;
 * when permission must be requested, onRequestPermissionsResult starts it. Detections come through
 * receiveDetections, which moves to the UI thread and passes the joined text to validateCode, the
 * same check the confirm button uses. A match calls the callback and then closes the dialog.
 */
package com.norrevik.controllerorder.fragment.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.model.Order2;
import com.norrevik.controllerorder.util.AppUtils;
import com.norrevik.controllerorder.util.Logger;
import com.norrevik.controllerorder.util.PrefsHelper;
import com.norrevik.controllerorder.util.ToastUtils;

import java.io.IOException;

/**
 * Accepts an order's confirmation code, either typed or read from a QR code. A match with the
 * order code notifies the callback. As the detector's processor, it receives every detection.
 */
public class BarcodeScanDialog extends BaseDialog implements Detector.Processor {

    private Order2 order;

    private TextView headerText;
    private EditText codeInput;
    private TextView confirmButton;
    private SurfaceView cameraPreview;
    private ImageView topLeftCorner;
    private ImageView topRightCorner;
    private ImageView bottomLeftCorner;
    private ImageView bottomRightCorner;
    private View cornerFrame;
    private ValidCodeCallback callback;
    private PrefsHelper appSettings = App.getInstance().getPrefs();
    /**
     * Built in startCamera and used by the surface callback, the permission result handler and
     * onDestroy.
     */
    private CameraSource cameraSource;

    /**
     * Order and callback are stored only in fields, not in arguments, so after recreation both are
     * null. The null-order check in onActivityCreated covers that case.
     */
    public static BarcodeScanDialog newInstance(Order2 order, ValidCodeCallback callback) {
        BarcodeScanDialog dialog = new BarcodeScanDialog();
        dialog.order = order;
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected int getLayoutResId() {
        return R.layout.pop_checkin;
    }

    private void startCamera() {
        // Only QR codes are detected, and every detection goes to this dialog's receiveDetections.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getActivity())
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        barcodeDetector.setProcessor(this);

        cameraSource = new CameraSource.Builder(activity, barcodeDetector)
                .setRequestedPreviewSize(1024, 768)
                .setRequestedFps(20.0f)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true).build();
        // The camera needs a live surface, so starting waits for surfaceCreated instead of
        // happening here.
        cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The surface buffer is fixed to a square whose side is the popup_fragment_width
                // dimension in pixels.
                cameraPreview.getHolder().setFixedSize(getResources().getDimensionPixelSize(R.dimen.popup_fragment_width),
                        getResources().getDimensionPixelSize(R.dimen.popup_fragment_width));
                try {
                    // Without camera permission, ask for it instead of starting the preview
                    if (ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // This returns without starting the camera. Once the permission is
                        // granted, onRequestPermissionsResult starts the preview.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1024);
                        return;
                    } else {
                        cameraSource.start(cameraPreview.getHolder());
                    }
                } catch (IOException ie) {
                    // A failed start is logged and the preview stays empty, while typed codes
                    // still work.
                    ie.printStackTrace();
                    Logger.error("Camera start problem", ie.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Frees the camera when the preview surface goes away, for example when the dialog
                // closes.
                cameraSource.release();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts only for the camera request made in surfaceCreated when its first result is a
        // grant; a denial or an empty result from a cancelled request leaves typed entry as the
        // only path.
        if (requestCode == 1024 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                // The surface exists at this point, because the request is made only from
                // surfaceCreated.
                cameraSource.start(cameraPreview.getHolder());
            } catch (IOException ie) {
                Logger.error("Camera start problem", ie.getMessage());
            }
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (order == null) dismiss();
    }

    private void hideKeyboard() {
        AppUtils.hideKeyboard(codeInput, activity);
    }

    private void onConfirmClick(View view) {
        // Typed text is checked as it is, with no trimming, unlike scanned text.
        String enterText = codeInput.getText().toString();
        validateCode(enterText);
    }

    /**
     * Compares exactly, including case and surrounding spaces, against the order code. The order
     * must be non-null here. On a mismatch a toast is shown and nothing else happens.
     */
    private boolean validateCode(String enterText) {
        // ma xac nhan
        if (enterText.equals(order.getOrderCode())) {
            // The callback runs before dismiss, while the dialog is still showing.
            callback.validCodeSucc();
            dismiss();
            return true;
        } else {
            ToastUtils.showToast(activity, R.string.valid_delivered);
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraSource.release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), null);
        headerText = view.findViewById(R.id.lbl_dialog_header);
        codeInput = view.findViewById(R.id.content);
        confirmButton = view.findViewById(R.id.btn_ok);
        cameraPreview = view.findViewById(R.id.surfaceView);
        topLeftCorner = view.findViewById(R.id.corner1);
        topRightCorner = view.findViewById(R.id.corner2);
        bottomLeftCorner = view.findViewById(R.id.corner3);
        bottomRightCorner = view.findViewById(R.id.corner4);
        cornerFrame = view.findViewById(R.id.viewCorner);

        confirmButton.setOnClickListener(this::onConfirmClick);
        // Posted, so the keyboard is hidden after the input is attached rather than during
        // inflation.
        codeInput.post(this::hideKeyboard);
        // Must come after cameraPreview is found, since startCamera adds its callback to that
        // surface holder.
        startCamera();

        return view;
    }


    @Override
    public void receiveDetections(final Detector.Detections detection) {
        // Detector results arrive off the main thread, so the showing check, the toast and dismiss
        // run on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SparseArray<Barcode> barcodes = detection.getDetectedItems();
                // Frames that arrive after the dialog closed are passed over.
                if (barcodes.size() > 0 && getDialog() != null && getDialog().isShowing()) {
                    StringBuilder codeBuilder = new StringBuilder();
                    // All codes in one frame are joined in index order: "AB" and "CD" become
                    // "ABCD", so a frame with two codes matches only if the order code equals the
                    // joined text.
                    for (int i = 0; i < barcodes.size(); i++) {
                        Barcode stringBarcode = barcodes.valueAt(i);
                        codeBuilder.append(stringBarcode.rawValue);
                    }
                    Logger.debug(TAG, "onScanned: " + codeBuilder.toString());
                    // Surrounding spaces are trimmed, and an empty result skips the check, so
                    // blank frames show no toast.
                    String barcode = codeBuilder.toString().trim();

                    if (!TextUtils.isEmpty(barcode)) {
                        // Each frame with a wrong code shows the toast again; after a match the
                        // dialog is dismissed and the showing check drops later frames.
                        validateCode(barcode);
                    }
                }
            }
        });
    }


    /**
     * Called once per match, just before the dialog dismisses itself.
     */
    public interface ValidCodeCallback {
        void validCodeSucc();
    }
}
