package com.flask.colorpicker;

/**
 * Stand-in for the QuadFlask colour picker's ColorPickerView, which is not served here: only the
 * wheel styles the dialog builder takes.
 */
public class ColorPickerView {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }
}
