/*
 * Shows swatches and a hex field in place of the library's colour wheel, and reports whichever
 * colour was last tapped or typed.
 */
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;

import java.util.Locale;

/**
 * Stand-in for the QuadFlask colour picker's ColorPickerDialogBuilder, which is not served here:
 * instead of a colour wheel, the dialog shows a preview, an #AARRGGBB text field and swatches of
 * `density` hues plus white and black. A swatch tap or a valid typed colour selects it; the
 * positive button hands the selected colour to its listener.
 */
public class ColorPickerDialogBuilder {

    private final Context context;
    private final int theme;
    private int initialColor = Color.WHITE;
    private int density = 10;
    private CharSequence positiveText;
    private ColorPickerClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialogBuilder(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context, 0);
    }

    public static ColorPickerDialogBuilder with(Context context, int theme) {
        return new ColorPickerDialogBuilder(context, theme);
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        initialColor = color;
        return this;
    }

    /**
     * The wheel's drawing style; the swatches here look the same for every style.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        // The style is ignored here, while the library draws its wheel in the chosen style.
        return this;
    }

    /**
     * The number of hues offered.
     */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        final int[] selected = {initialColor};
        int pad = dp(12);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        final View preview = new View(context);
        preview.setBackgroundColor(initialColor);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));

        final EditText hexInput = new EditText(context);
        hexInput.setSingleLine(true);
        hexInput.setText(toHex(initialColor));
        hexInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that is not yet a whole colour keeps the last selection.
                try {
                    selected[0] = Color.parseColor(s.toString().trim());
                    preview.setBackgroundColor(selected[0]);
                } catch (IllegalArgumentException ignored) {
                }
            }
        });
        root.addView(hexInput);

        GridLayout swatches = new GridLayout(context);
        swatches.setColumnCount(6);
        int count = Math.max(density, 1);
        for (int i = 0; i < count + 2; i++) {
            final int color = i < count ? Color.HSVToColor(new float[]{360f * i / count, 1f, 1f})
                    : (i == count ? Color.WHITE : Color.BLACK);
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> hexInput.setText(toHex(color)));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = dp(36);
            params.height = dp(36);
            params.setMargins(dp(3), dp(3), dp(3), dp(3));
            swatches.addView(swatch, params);
        }
        root.addView(swatches);

        AlertDialog.Builder builder = theme == 0 ? new AlertDialog.Builder(context) : new AlertDialog.Builder(context, theme);
        builder.setView(root);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                if (positiveListener != null) {
                    // allColors holds only the selected colour here, whereas the library passes
                    // the colours of all its colour slots.
                    positiveListener.onClick(dialog, selected[0], new Integer[]{selected[0]});
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    private static String toHex(int color) {
        return String.format(Locale.US, "#%08X", color);
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
