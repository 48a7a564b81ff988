/*
 * Shows a two-button confirmation dialog whose header and HTML message come from a subclass, and
 * sends the OK and Cancel taps to the subclass hooks before closing. The constructor builds the
 * whole view, so the text is fixed when the dialog is created.
 */
package com.norrevik.controllerorder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norrevik.controllerorder.R;

public abstract class ConfirmDialog extends Dialog implements View.OnClickListener {

    TextView header;
    TextView message;
    TextView cancelButton;
    TextView okButton;

    /**
     * getTitle and getMessage are called from here, before any subclass constructor body runs, so
     * they must not depend on fields the subclass sets in its own constructor.
     */
    public ConfirmDialog(Context context) {
        super(context, R.style.style_dialog2);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
        initViews();
    }

    private void initViews() {
        header = findViewById(R.id.lbl_dialog_header);
        message = findViewById(R.id.lbl_dialog_text);
        // A null title leaves the layout's header text in place, while the message is always
        // parsed as HTML markup.
        if (getTitle() != null)
            header.setText(getTitle());
        message.setText(Html.fromHtml(getMessage()));
        cancelButton = findViewById(R.id.btn_cancel);
        okButton = findViewById(R.id.btn_ok);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
        setCanceledOnTouchOutside(true);
    }

    public abstract String getTitle();

    public abstract String getMessage();

    public abstract void onOkClicked();

    public abstract void onCancelClicked();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                onOkClicked();
                break;
            case R.id.btn_cancel:
                onCancelClicked();
                break;
            default:
                // Clicks on other views leave the dialog open
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
