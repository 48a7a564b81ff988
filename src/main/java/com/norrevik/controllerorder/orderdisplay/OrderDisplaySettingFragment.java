/*
 * Shows the stored order-display settings in a form and saves each edit as soon as it is made.
 * onCreateView looks up the widgets. onActivityCreated then binds the listeners and only
 * afterwards fills the widgets, so filling them can fire the text-size and voice listeners. Those
 * listeners write the same values back and call SocketService.requestCustomerConfirm again. A
 * colour edit runs from a swatch click through onClick, which picks the swatch, its hex input and
 * a settings key, then to showColorPicker and finally to saveColor. The settings store and
 * imageLoader used by the handlers are inherited fields.
 */
package com.norrevik.controllerorder.orderdisplay;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.app.ActionKeys;
import com.norrevik.controllerorder.business.AvatarChanger;
import com.norrevik.controllerorder.fragment.BaseFragment;
import com.norrevik.controllerorder.service.SocketService;
import com.norrevik.controllerorder.util.Logger;

/**
 * This fragment edits the order-display settings kept in settings: colours, title, image, voice,
 * repeat time and text size. Each change is written at once and followed by
 * SocketService.requestCustomerConfirm().
 */
public class OrderDisplaySettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag; onPathReady uses it when it logs a picked image path.
     */
    private static final String TAG = OrderDisplaySettingFragment.class.getName();
    private TextView pickImageButton;
    private AvatarChanger imagePicker;
    private SimpleDraweeView imageThumbnail;
    /**
     * Hex text inputs, one per colour setting; saveColor and the load and reset methods fill them
     * with strings such as "#AEED68". The title colour's input is titleColorInput below.
     */
    private EditText colorContentSerInput;
    private EditText colorContentPerInput;
    private EditText colorHeaderSerInput;
    private EditText colorHeaderPerInput;
    private EditText colorNewInput;

    /**
     * Colour swatches whose background shows the stored colour. Clicking one sends it to onClick,
     * which opens the picker for its paired input and settings key.
     */
    private ImageView colorContentSerView;
    private ImageView colorContentPerView;
    private ImageView colorHeaderSerView;
    private ImageView colorHeaderPerView;
    private ImageView colorTitleView;
    private ImageView colorNewView;

    /**
     * This is the picker's initial colour.
     */
    private int selectedColor = Color.WHITE;

    private EditText titleInput;
    private EditText titleColorInput;

    private Button saveTitleButton;
    private Button resetDefaultButton;

    private RadioGroup voiceRadioGroup;

    private EditText repeatTimeInput;
    private Button saveTimeButton;

    /**
     * The handler uses the text shown on these buttons, not their ids, to choose the stored size
     * value.
     */
    private RadioButton radioTextSize1;
    private RadioButton radioTextSize125;
    private RadioButton radioTextSize15;
    private RadioButton radioTextSize175;
    private RadioButton radioTextSize2;

    public static OrderDisplaySettingFragment newInstance() {
        return new OrderDisplaySettingFragment();
    }


    /**
     * Maps a button label to the stored size string by removing the leading "x": "x1.25" is stored
     * as "1.25" and "x2" as "2". A label matching none of the five stores nothing.
     */
    private void onTextSizeChecked(CompoundButton button, boolean checked) {
        // A button that loses its check also fires this listener; ignoring the unchecked call lets
        // only the newly chosen button write.
        if (checked) {
            String selectedSize = String.valueOf(button.getText());
            if (selectedSize.equals("x1")) {
                settings.setString("KEY_TEXT_SIZE", "1");
            } else if (selectedSize.equals("x1.25"))
                settings.setString("KEY_TEXT_SIZE", "1.25");
            else if (selectedSize.equals("x1.5"))
                settings.setString("KEY_TEXT_SIZE", "1.5");
            else if (selectedSize.equals("x1.75"))
                settings.setString("KEY_TEXT_SIZE", "1.75");
            else if (selectedSize.equals("x2"))
                settings.setString("KEY_TEXT_SIZE", "2");

            // This runs even when the label matched no case, so a broadcast can go out with the
            // stored size unchanged.
            SocketService.requestCustomerConfirm();
        }
    }


    /**
     * Opens the colour dialog starting at the selectedColor field. OK passes the picked colour to
     * saveColor together with the swatch, input and key that onClick chose. Cancel only closes the
     * dialog.
     */
    private void showColorPicker(ImageView view, EditText editText, String settingKey) {
        ColorPickerDialogBuilder.with(activity, R.style.ColorPickerDialogTheme)
                .initialColor(selectedColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(activity.getString(R.string.btn_ok), (dialog, selectedColor, allColor) -> {
                    // The lambda's selectedColor parameter is the colour picked in the dialog. It
                    // shadows the field, and the field is not updated.
                    saveColor(settingKey, editText, view, dialog, selectedColor, allColor);
                })
                .setNegativeButton(activity.getString(R.string.btn_huy), (dialog, which) -> onPickerCancelled(dialog, which))
                .build()
                .show();

    }

    // The negative button only closes the dialog.
    private static void onPickerCancelled(final DialogInterface dialog, final int which) {
    }

    /**
     * Only R.id.voice_vi stores "vi". Any other id, including -1 when the group is cleared, stores
     * "en", and the broadcast follows in every case.
     */
    private void onVoiceChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.voice_vi)
            settings.setString("KEY_VOICE_CHOICE", "vi");
        else
            settings.setString("KEY_VOICE_CHOICE", "en");

        SocketService.requestCustomerConfirm();

    }

    /**
     * Formats the picked ARGB int as lowercase hex with a "#" in front. For example, opaque red
     * 0xFFFF0000 becomes "#ffff0000", which is written to the key, shown in the input and used as
     * the swatch background.
     */
    private void saveColor(String settingKey, EditText editText, ImageView imageView, DialogInterface dialog, int selectedColor, Integer[] allColor){
        {


            // The settingKey argument is the settings key chosen in onClick. An unknown key stores
            // nothing, but the input, the swatch and the broadcast below are still updated.
            if ("KEY_COLOR_CONTENT_SER".equals(settingKey)){
                settings.setString("KEY_COLOR_CONTENT_SER", "#" + Integer.toHexString(selectedColor));

            }else if ("KEY_COLOR_CONTENT_PER".equals(settingKey)){
                settings.setString("KEY_COLOR_CONTENT_PER", "#" + Integer.toHexString(selectedColor));
            }else if ("KEY_COLOR_HEADER_SER".equals(settingKey)){
                settings.setString("KEY_COLOR_HEADER_SER", "#" + Integer.toHexString(selectedColor));
            }else if ("KEY_COLOR_HEADER_PER".equals(settingKey)){
                settings.setString("KEY_COLOR_HEADER_PER", "#" + Integer.toHexString(selectedColor));
            }else if ("KEY_COLOR_TITLE".equals(settingKey)){
                settings.setString("KEY_COLOR_TITLE", "#" + Integer.toHexString(selectedColor));
            }else if ("KEY_COLOR_TEXT_NEW".equals(settingKey)){
                settings.setString("KEY_COLOR_TEXT_NEW", "#" + Integer.toHexString(selectedColor));
            }

            // The input gets the same string that was stored, so what the user sees matches what
            // loadSettings will read back.
            editText.setText("#" + Integer.toHexString(selectedColor));
            imageView.setBackgroundColor(selectedColor);
            SocketService.requestCustomerConfirm();
        }
    }
    /**
     * Must run after onCreateView has set the widget fields, and before loadSettings, whose
     * setChecked and check calls then reach these listeners.
     */
    private void bindListeners(){
        // One listener serves all five size buttons; onTextSizeChecked tells them apart by the
        // button's text.
        CompoundButton.OnCheckedChangeListener listener = (buttonView, checked) -> {
            onTextSizeChecked(buttonView, checked);
        };
        radioTextSize1.setOnCheckedChangeListener(listener);
        radioTextSize125.setOnCheckedChangeListener(listener);
        radioTextSize15.setOnCheckedChangeListener(listener);
        radioTextSize175.setOnCheckedChangeListener(listener);
        radioTextSize2.setOnCheckedChangeListener(listener);

        // Image picking is bound to the thumbnail itself.
        imageThumbnail.setOnClickListener(view -> {
            onPickImageClick(view);
        });
        // The six swatches share this fragment as their click listener, and onClick routes each
        // one by id.
        colorContentSerView.setOnClickListener(this);
        colorContentPerView.setOnClickListener(this);
        colorHeaderSerView.setOnClickListener(this);
        colorHeaderPerView.setOnClickListener(this);
        colorTitleView.setOnClickListener(this);
        colorNewView.setOnClickListener(this);
        saveTitleButton.setOnClickListener(view -> {
            onSaveTitleClick(view);
        });
        resetDefaultButton.setOnClickListener(view -> {
            onResetClick(view);
        });
        voiceRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            onVoiceChecked(group, checkedId);
        });
        saveTimeButton.setOnClickListener(view -> {
            onSaveTimeClick(view);
        });
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The save button is shown only while the title is non-empty. Clearing the field
                // hides it, so an empty title cannot be saved from the button.
                if (s.toString().length() > 0) {
                    saveTitleButton.setVisibility(View.VISIBLE);

                } else {
                    saveTitleButton.setVisibility(View.GONE);

                }
            }
        });
    }

    /**
     * An empty input is stored as 30. Input that Integer.parseInt rejects, such as "abc" or
     * "99999999999", also stores 30 through the catch. A negative number such as "-5" parses and
     * is stored as -5.
     */
    private void saveRepeatTime() {
        String time = repeatTimeInput.getText().toString();
        if (TextUtils.isEmpty(time))
            time = "30";

        try {
            settings.setInt("KEYREPEAT", Integer.parseInt(time));
        } catch (Exception e) {
            settings.setInt("KEYREPEAT", 30);
        }


        SocketService.requestCustomerConfirm();

    }

    /**
     * Writes the fixed defaults first, then fills every widget by reading those keys back. Image,
     * voice and all colour, title, size and repeat settings return to their starting values.
     */
    private void resetDefaults() {
        settings.setInt("KEYREPEAT", 30);
        settings.setString("KEY_TITLE_CONFIG", "Welcome");
        settings.setString("KEY_IMAGE_DISPLAY", "");
        settings.setString("KEY_COLOR_CONTENT_SER", "#AEED68");
        settings.setString("KEY_COLOR_CONTENT_PER", "#cfcfcf");
        settings.setString("KEY_COLOR_HEADER_SER", "#AEED68");
        settings.setString("KEY_COLOR_HEADER_PER", "#cfcfcf");
        settings.setString("KEY_COLOR_TITLE", "#cfcfcf");
        settings.setString("KEY_COLOR_TEXT_NEW", "#AEED68");
        settings.setString("KEY_TEXT_SIZE", "1");

        // Shows the default drawable in the thumbnail both through imageLoader and as its
        // background, while the stored image path is cleared to "".
        imageLoader.loadResourceImage(R.drawable.bg, imageThumbnail);
        imageThumbnail.setBackground(getResources().getDrawable(R.drawable.bg));
        // The read-back defaults equal the values just written, so each widget shows exactly what
        // is stored.
        titleInput.setText(settings.getString("KEY_TITLE_CONFIG", "Welcome"));
        colorContentSerInput.setText(settings.getString("KEY_COLOR_CONTENT_SER", "#AEED68"));
        colorContentPerInput.setText(settings.getString("KEY_COLOR_CONTENT_PER", "#cfcfcf"));
        colorHeaderSerInput.setText(settings.getString("KEY_COLOR_HEADER_SER", "#AEED68"));
        colorHeaderPerInput.setText(settings.getString("KEY_COLOR_HEADER_PER", "#cfcfcf"));
        titleColorInput.setText(settings.getString("KEY_COLOR_TITLE", "#cfcfcf"));
        colorNewInput.setText(settings.getString("KEY_COLOR_TEXT_NEW", "#AEED68"));

        colorTitleView.setBackgroundColor(Color.parseColor(settings.getString("KEY_COLOR_TITLE", "#cfcfcf")));
        colorContentSerView.setBackgroundColor(Color.parseColor(settings.getString("KEY_COLOR_CONTENT_SER", "#AEED68")));
        colorContentPerView.setBackgroundColor(Color.parseColor(settings.getString("KEY_COLOR_CONTENT_PER", "#cfcfcf")));
        colorHeaderSerView.setBackgroundColor(Color.parseColor(settings.getString("KEY_COLOR_HEADER_SER", "#AEED68")));
        colorHeaderPerView.setBackgroundColor(Color.parseColor(settings.getString("KEY_COLOR_HEADER_PER", "#cfcfcf")));
        colorNewView.setBackgroundColor(Color.parseColor(settings.getString("KEY_COLOR_TEXT_NEW", "#AEED68")));

        // If this changes the button's state, its listener also writes "1" and sends a broadcast
        // of its own.
        radioTextSize1.setChecked(true);
        // The voice is stored before the group is checked, so the listener that check may fire
        // writes the same "vi".
        settings.setString("KEY_VOICE_CHOICE", "vi");
        voiceRadioGroup.check(R.id.voice_vi);
        repeatTimeInput.setText(settings.getInt("KEYREPEAT", 30) + "");

        // One final broadcast after all the defaults are in place.
        SocketService.requestCustomerConfirm();
    }

    /**
     * Copies every stored setting into its widget, using the same defaults as resetDefaults for
     * missing keys. It is called once from onActivityCreated, after the listeners are bound.
     */
    private void loadSettings() {
        repeatTimeInput.setText(settings.getInt("KEYREPEAT", 30) + "");
        String url = settings.getString("KEY_IMAGE_DISPLAY", "");
        imageLoader.loadUrlImage(url, imageThumbnail);

        titleInput.setText(settings.getString("KEY_TITLE_CONFIG", "Welcome"));

        colorContentSerInput.setText(settings.getString("KEY_COLOR_CONTENT_SER", "#AEED68"));
        colorContentPerInput.setText(settings.getString("KEY_COLOR_CONTENT_PER", "#cfcfcf"));
        colorHeaderSerInput.setText(settings.getString("KEY_COLOR_HEADER_SER", "#AEED68"));
        colorHeaderPerInput.setText(settings.getString("KEY_COLOR_HEADER_PER", "#cfcfcf"));
        titleColorInput.setText(settings.getString("KEY_COLOR_TITLE", "#cfcfcf"));
        colorNewInput.setText(settings.getString("KEY_COLOR_TEXT_NEW", "#AEED68"));

        // Color.parseColor throws IllegalArgumentException if a stored string is not in a form it
        // accepts, such as "#RRGGBB" or "#AARRGGBB".
        colorTitleView.setBackgroundColor(Color.parseColor(settings.getString("KEY_COLOR_TITLE", "#cfcfcf")));
        colorContentSerView.setBackgroundColor(Color.parseColor(settings.getString("KEY_COLOR_CONTENT_SER", "#AEED68")));
        colorContentPerView.setBackgroundColor(Color.parseColor(settings.getString("KEY_COLOR_CONTENT_PER", "#cfcfcf")));
        colorHeaderSerView.setBackgroundColor(Color.parseColor(settings.getString("KEY_COLOR_HEADER_SER", "#AEED68")));
        colorHeaderPerView.setBackgroundColor(Color.parseColor(settings.getString("KEY_COLOR_HEADER_PER", "#cfcfcf")));
        colorNewView.setBackgroundColor(Color.parseColor(settings.getString("KEY_COLOR_TEXT_NEW", "#AEED68")));

        settings.getString("DisplayOrder", ActionKeys.MODE_SECOND);


        // A stored size other than the five known strings leaves every size button as it is.
        String textSize = settings.getString("KEY_TEXT_SIZE", "1");

        if ("1".equals(textSize)) {
            radioTextSize1.setChecked(true);
        } else if ("1.25".equals(textSize)) {
            radioTextSize125.setChecked(true);
        } else if ("1.5".equals(textSize)) {
            radioTextSize15.setChecked(true);
        } else if ("1.75".equals(textSize)) {
            radioTextSize175.setChecked(true);
        } else if ("2".equals(textSize))
            radioTextSize2.setChecked(true);

        // Any stored voice other than "vi" checks the English button.
        if (settings.getString("KEY_VOICE_CHOICE", "vi").equals("vi")) {
            voiceRadioGroup.check(R.id.voice_vi);

        } else {
            voiceRadioGroup.check(R.id.voice_en);

        }
    }

    private void onSaveTimeClick(View view) {
        saveRepeatTime();

    }

    private void onResetClick(View view) {
        resetDefaults();

    }

    /**
     * Stores the title exactly as typed, with no trimming, then broadcasts.
     */
    private void onSaveTitleClick(View view) {
        settings.setString("KEY_TITLE_CONFIG", titleInput.getText().toString());
        SocketService.requestCustomerConfirm();

    }

    /**
     * Starts the gallery pick, then installs a fresh listener, replacing the one set by any
     * earlier click. Only the path callback is used; the bitmap callback does nothing.
     */
    private void onPickImageClick(View view) {
        imagePicker.pickImageFromGallery();
        imagePicker.setListener(new AvatarChanger.AvatarListener() {
            @Override
            public void onBitmapReady(Bitmap avatarImage) {
            }

            @Override
            public void onPathReady(String path) {
                Logger.log(TAG, "URL: " + path);
                imageLoader.loadUrlImage(path, imageThumbnail);
                // The path is saved as the image setting, and loadSettings later passes it to
                // imageLoader.loadUrlImage.
                settings.setString("KEY_IMAGE_DISPLAY", path);
                SocketService.requestCustomerConfirm();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every widget field is null until this method runs, so the listener binding and settings
        // loading in onActivityCreated depend on it running first.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        pickImageButton = view.findViewById(R.id.btn_pickImage);
        imageThumbnail = view.findViewById(R.id.image_thumnail);
        colorContentSerInput = view.findViewById(R.id.edt_text_content_ser_color);
        colorContentPerInput = view.findViewById(R.id.edt_text_content_per_color);
        colorHeaderSerInput = view.findViewById(R.id.edt_text_header_ser_color);
        colorHeaderPerInput = view.findViewById(R.id.edt_text_header_per_color);
        colorNewInput = view.findViewById(R.id.edt_new_color);

        colorContentSerView = view.findViewById(R.id.img_color_content_ser);
        colorContentPerView = view.findViewById(R.id.img_color_content_per);
        colorHeaderSerView = view.findViewById(R.id.img_color_header_ser);
        colorHeaderPerView = view.findViewById(R.id.img_color_header_per);
        colorTitleView = view.findViewById(R.id.img_color_title);
        colorNewView = view.findViewById(R.id.img_color_new);

        titleInput = view.findViewById(R.id.edt_title_cofig);
        titleColorInput = view.findViewById(R.id.edt_text_title_color);

        saveTitleButton = view.findViewById(R.id.save_title);
        resetDefaultButton = view.findViewById(R.id.rs_defaul);

        voiceRadioGroup = view.findViewById(R.id.voice_select);

        repeatTimeInput = view.findViewById(R.id.time_repeat);
        saveTimeButton = view.findViewById(R.id.save_time);

        // Size buttons in the order 1, 1.25, 1.5, 1.75 and 2, matching the labels
        // onTextSizeChecked checks.
        radioTextSize1 = view.findViewById(R.id.radio1);
        radioTextSize125 = view.findViewById(R.id.radio125);
        radioTextSize15 = view.findViewById(R.id.radio15);
        radioTextSize175 = view.findViewById(R.id.radio175);
        radioTextSize2 = view.findViewById(R.id.radio2);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker comes from the hosting activity. It must be set before the thumbnail's click
        // handler calls pickImageFromGallery.
        imagePicker = activity.getAvatarChanger();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_order_display;
    }

    /**
     * The Android lifecycle calls this after onCreateView, so the widget fields are set. Listeners
     * are bound before loading, which means loading can fire them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
        loadSettings();
    }

    /**
     * Chooses the swatch, hex input and settings key that saveColor will update, based on which of
     * the six swatches was clicked.
     */
    @Override
    public void onClick(View v) {
        ImageView imageView = null;
        EditText editText = null;
        String settingKey = "";
        switch (v.getId()) {
            case R.id.img_color_content_ser:
                imageView = colorContentSerView;
                editText =colorContentSerInput;
                settingKey = "KEY_COLOR_CONTENT_SER";
                break;
            case R.id.img_color_content_per:
                imageView = colorContentPerView;
                editText = colorContentPerInput;
                settingKey = "KEY_COLOR_CONTENT_PER";
                break;
            case R.id.img_color_header_ser:
                imageView = colorHeaderSerView;
                editText = colorHeaderSerInput;
                settingKey = "KEY_COLOR_HEADER_SER";
                break;
            case R.id.img_color_header_per:
                imageView = colorHeaderPerView;
                editText = colorHeaderPerInput;
                settingKey = "KEY_COLOR_HEADER_PER";
                break;
            case R.id.img_color_title:
                imageView = colorTitleView;
                editText = titleColorInput;
                settingKey = "KEY_COLOR_TITLE";
                break;
            case R.id.img_color_new:
                imageView = colorNewView;
                editText = colorNewInput;
                settingKey = "KEY_COLOR_TEXT_NEW";
                break;
            default:
                // Views that are not one of the six swatches open no picker.
                return;
        }
        // All three arguments are non-null and matched here, because the default case has already
        // returned.
        showColorPicker(imageView, editText, settingKey);
    }
}
