/*
 * A popup list of sources, held as Partner objects, with a search box; tapping a row stores that
 * partner through updateSource. onAttach gets the DAO, onCreateView finds the views, and
 * onActivityCreated sets the header, wires the listeners, attaches the adapter and loads the full
 * list. reloadSources refills items from getAllSources, and typing filters the rows through the
 * adapter's filter. Dismissing hides the keyboard and notifies the listener given to newInstance.
 */
package com.norrevik.controllerorder.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.adapter.SourceRecyclerAdapter;
import com.norrevik.controllerorder.data.SourceDao;
import com.norrevik.controllerorder.model.Partner;
import com.norrevik.controllerorder.util.AppUtils;

import java.util.ArrayList;

public class SourceDialog extends BaseDialog {
    private TextView headerText, addItemText;
    private ImageView closeButton;
    private EditText searchInput;
    private ImageView clearButton;
    private RecyclerView sourceList;
    private SourceRecyclerAdapter sourceAdapter;
    /**
     * Set only by newInstance; onDismiss calls it without a check, so it must not be null.
     */
    private DismissListener dismissListener;
    private View rootView;
    private SourceDao sourceRepository;
    /**
     * Passed to the adapter in setupList; reloadSources clears and refills this same list before
     * notifying the adapter.
     */
    private ArrayList<Partner> items = new ArrayList<>();

    public static SourceDialog newInstance(DismissListener listener) {
        SourceDialog sourceDialog = new SourceDialog();
        sourceDialog.dismissListener = listener;
        return sourceDialog;
    }


    protected int getLayoutResId() {
        return R.layout.pop_source;
    }

    private void selectSource(Partner partner) {
        sourceRepository.updateSource(partner);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Uses this.activity, which the super call has just set, so the super call must come
        // first.
        sourceRepository = SourceDao.getInstance(this.activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), null);
        headerText = rootView.findViewById(R.id.header_text);
        closeButton = rootView.findViewById(R.id.btn_icon1);
        addItemText = rootView.findViewById(R.id.add_item);
        // The add-item entry stays hidden; this dialog only picks among existing sources.
        addItemText.setVisibility(View.GONE);
        sourceList = rootView.findViewById(R.id.list_source);
        sourceList.setLayoutManager(new LinearLayoutManager(activity));
        searchInput = rootView.findViewById(R.id.search);
        // Posted so the keyboard is hidden after the field is attached.
        searchInput.post(this::hideKeyboard);
        clearButton = rootView.findViewById(R.id.clear);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog myDialog = super.onCreateDialog(savedInstanceState);
        myDialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
        // Touching outside closes the dialog, which also goes through onDismiss.
        myDialog.setCanceledOnTouchOutside(true);
        return myDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHeaderText();
        bindListeners();
        // setupList must come before reloadSources, since reloading notifies sourceAdapter.
        setupList();
        reloadSources();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        AppUtils.hideKeyboard(rootView, activity);
        // Runs for the close button, outside taps and any other dismissal alike.
        dismissListener.onDismiss();
    }

    private void setHeaderText() {
        headerText.setText(getResources().getString(R.string.check_source));
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this::onCloseClick);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filter while there is text, otherwise show the full list again
                if (s.toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    // The filter works over the listed rows, so it starts from the full list.
                    reloadSources();
                    sourceAdapter.getFilter().filter(s);
                    sourceAdapter.notifyDataSetChanged();
                } else {
                    // Empty text brings back the full, unfiltered list.
                    clearButton.setVisibility(View.GONE);
                    reloadSources();
                }
            }
        });
        clearButton.setOnClickListener(this::onClearClick);
    }

    private void setupList() {
        // The row handler passes the tapped partner to selectSource.
        sourceAdapter = new SourceRecyclerAdapter(activity, items, this::selectSource);
        sourceList.setAdapter(sourceAdapter);
        sourceAdapter.notifyDataSetChanged();
    }

    private void reloadSources() {
        items.clear();
        ArrayList<Partner> sources = sourceRepository.getAllSources();
        items.addAll(sources);
        sourceAdapter.notifyDataSetChanged();
    }

    private void hideKeyboard() {
        AppUtils.hideKeyboard(searchInput, activity);
    }

    private void onClearClick(View v) {
        // Emptying the field also hides the clear button through the text watcher.
        searchInput.setText("");
        reloadSources();
        AppUtils.hideKeyboard(v, activity);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    public interface DismissListener {
        void onDismiss();
    }
}
