/*
 * Lets an activity get a new avatar image from the gallery, from a crop screen or as a bitmap
 * carried in a result intent, then saves it as a JPEG in the cache and uploads it as multipart
 * data. The activity starts a pick or a crop with request code 1 or 3 and must forward its
 * onActivityResult calls here, where a switch on the request code picks the handler. Every
 * successful path ends in uploadAvatar, which owns the single progress dialog and reports back
 * through the optional AvatarListener: onBitmapReady before upload on the crop and data-extra
 * paths, and onPathReady with the server's answer.
 */
package com.norrevik.controllerorder.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.model2.StringListResponse;
import com.norrevik.controllerorder.network.ApiCall;
import com.norrevik.controllerorder.network.ApiException;
import com.norrevik.controllerorder.network.ApiService;
import com.norrevik.controllerorder.network.RetrofitClient;
import com.norrevik.controllerorder.util.ToastUtils;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Processing Avatar Image
 */
public class AvatarChanger {

    private static final String TAG = AvatarChanger.class.getName();
    /**
     * Used for strings, dialogs, storage directories and for starting the pick and crop screens,
     * so it must be the activity that forwards its results to onActivityResult.
     */
    private Activity activity;

    /**
     * Only one dialog lives at a time: uploadAvatar dismisses the old one before showing a new
     * one, and both upload callbacks dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * May be null; each use checks it first.
     */
    private AvatarListener listener;


    public AvatarChanger(Activity activity) {
        this.activity = activity;

    }


    /**
     * Asks CropImage for a square crop (aspect 2:2) with scaling, written to a fixed path; request
     * code 3 brings the result into the case 3 branch, which reads the same "image-path" extra
     * back.
     */
    public static void startCropImage(Activity activity) {


        File croppedImageFile;
        // External storage is used when it is mounted, otherwise the app's private files
        // directory; the name matches the gallery branch, so both share one temp file.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            croppedImageFile = new File(Environment.getExternalStorageDirectory(), "tem_posmobile.jpg");
        } else {
            //If sd card is not mounted (not exist) we store the file to app storage.
            croppedImageFile = new File(activity.getFilesDir(), "tem_posmobile.jpg");
        }
        Log.i("UserDetailActivity.startCropImage()", "CROP IMG " + croppedImageFile.getPath());
        Intent intent = new Intent(activity, CropImage.class);
        intent.putExtra("image-path", croppedImageFile.getPath());
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 2);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to a new cache file named with the current millis,
     * then posts it as the "file" part of a multipart upload; the result arrives asynchronously in
     * onUploadSuccess or onUploadError.
     */
    private void uploadAvatar(Bitmap bitmap) {
        final File imageFile = new File(activity.getCacheDir(), "image" + System.currentTimeMillis() + ".jpg");
        try {
            // On a write error nothing is uploaded.
            imageFile.createNewFile();
            //Convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            //write the bytes in file
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                fos.write(bitmapdata);
                fos.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showToast(activity, activity.getString(R.string.camera_error), Toast.LENGTH_LONG);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast(activity, activity.getString(R.string.camera_error), Toast.LENGTH_LONG);
            return;
        }


        final RequestBody imagePart = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);

        MultipartBody.Part part = MultipartBody.Part.createFormData("file", imageFile.getName(), imagePart);
        ApiService service = RetrofitClient.getUploadRetrofit().create(ApiService.class);

        ApiCall<StringListResponse> call = new ApiCall<>();
        // Dismissing first keeps an earlier dialog from staying on screen; the new one can be
        // cancelled with Back but not by a touch outside it.
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.connections_sync_avatar), true, true);
        progressDialog.setCanceledOnTouchOutside(false);

        call.execute(service.uploadImage(part), (StringListResponse data) -> onUploadSuccess(data), (ApiException ex) -> onUploadError(ex));
    }


    /**
     * Passes the first string of the response list on as the path.
     */
    private void onUploadSuccess(StringListResponse data) {
        progressDialog.dismiss();
        if (listener != null) {
            listener.onPathReady(data.getData().get(0));
        }
    }

    /**
     * The toast shows the exception message on a new line under the generic error text.
     */
    private void onUploadError(ApiException ex) {
        progressDialog.dismiss();
        ToastUtils.showToast(activity, activity.getString(R.string.error) + " \n" + ex.getMessage());
    }


    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is closed here, so the caller
     * owns both.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {

        int bytesRead;

        byte[] buffer = new byte[1024];

        while ((bytesRead = is.read(buffer)) != -1) {

            os.write(buffer, 0, bytesRead);

        }

    }


    /**
     * Opens an image picker for any image type; the choice comes back with request code 1.
     */
    public void pickImageFromGallery() {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 1);
    }


    /**
     * Ignores any result that is not RESULT_OK, such as a cancelled pick or crop. The outer catch
     * turns any exception left over, for example from a null data intent, into the camera error
     * toast.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        try {
            switch (requestCode) {
                // start cropping
                case 2:
                    // Code 2 only chains into the crop screen; its own result arrives later as
                    // code 3.
                    startCropImage(activity);
                    break;
                // bitmap returned in the "data" extra
                case 998:
                case 999:
                    Bundle extras = data.getExtras();

                    if (extras == null) {
                        return;
                    }

                    Bitmap bitmap = extras.getParcelable("data");

                    // Scaled without filtering to fit 1920x1080, keeping the aspect ratio. For
                    // example, a 500x500 bitmap becomes 1080x1080.
                    float scale = Math.min(1920f / bitmap.getWidth(), 1080f / bitmap.getHeight());
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), false);
                    if (listener != null) {
                        listener.onBitmapReady(bitmap);
                    }

                    uploadAvatar(bitmap);
                    break;
                // Gallery images are copied into the shared temp file, decoded from there and
                // uploaded without scaling and without calling onBitmapReady.
                case 1:
                    //From Gallery image then we need to store the selected image to app storage.
                    try {
                        //Get temp file
                        File fileAvatarTemp;
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            // Store temp file in external storage
                            fileAvatarTemp = new File(Environment.getExternalStorageDirectory(), "tem_posmobile.jpg");
                        } else {
                            //If sd card is not mounted (not exist) we store the file to app storage.
                            fileAvatarTemp = new File(activity.getFilesDir(), "tem_posmobile.jpg");
                        }

                        Log.i("ChangeAvatarSupport.onActivityResult()", " request done Gallery");
                        //Open stream of the selected image on Gallery.
                        try (InputStream is = activity.getContentResolver().openInputStream(data.getData());
                             OutputStream os = new FileOutputStream(fileAvatarTemp)) {
                            // The try-with-resources closes both streams, which copyStream leaves
                            // open.
                            copyStream(is, os);
                        }
                        Bitmap galleryImage = BitmapFactory.decodeFile(fileAvatarTemp.getPath());
                        uploadAvatar(galleryImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(activity, activity.getString(R.string.camera_error), Toast.LENGTH_LONG);
                        Log.i("ChangeAvatarSupport.onActivityResult()", "CRASH " + e.getMessage());
                    }
                    break;

                // cropped image written by CropImage
                case 3:
                    try {
                        // The path is the one startCropImage handed to CropImage; with no path
                        // nothing is shown or uploaded.
                        String path = data.getStringExtra("image-path");
                        if (path == null) {

                            return;
                        }

                        Bitmap cameraBitmap = BitmapFactory.decodeFile(new File(path).getPath());
                        Log.d(TAG, "Size 1.1 " + cameraBitmap.getWidth() + " /" + cameraBitmap.getHeight());

                        // Same aspect-keeping scaling as in the 998/999 case.
                        float cropScale = Math.min(1920f / cameraBitmap.getWidth(), 1080f / cameraBitmap.getHeight());
                        // For a 4000x3000 crop, scale = min(0.48, 0.36) = 0.36, giving 1440x1080;
                        // images smaller than the 1920x1080 box are enlarged.
                        cameraBitmap = Bitmap.createScaledBitmap(cameraBitmap, Math.round(cameraBitmap.getWidth() * cropScale), Math.round(cameraBitmap.getHeight() * cropScale), false);
                        Log.d(TAG, "Size 1.2 " + cameraBitmap.getWidth() + "/ " + cameraBitmap.getHeight());

                        if (listener != null) {
                            listener.onBitmapReady(cameraBitmap);
                        }
                        Log.i("ChangeAvatarSupport.onActivityResult()", "crop done ");

                        uploadAvatar(cameraBitmap);
                    } catch (Exception e) {
                        ToastUtils.showToast(activity, activity.getString(R.string.camera_error), Toast.LENGTH_LONG);
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            ToastUtils.showToast(activity, activity.getString(R.string.camera_error), Toast.LENGTH_LONG);
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setListener(AvatarListener listener) {
        this.listener = listener;
    }

    /**
     * onBitmapReady gets the scaled bitmap before the upload starts; onPathReady gets the first
     * string from a successful upload response.
     */
    public interface AvatarListener {
        void onBitmapReady(Bitmap bitmap);

        void onPathReady(String path);
    }
}
