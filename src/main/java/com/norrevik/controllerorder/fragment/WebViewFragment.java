/*
 * Shows a web page with a toolbar that holds a title, a load progress bar, a close button and an
 * overflow menu for sharing or copying the link. The url is passed to newInstance, kept in the
 * arguments and read back in onCreate, which then builds the menu rows from it. onCreateView
 * inflates the layout, configures the WebView, starts the load and wires the toolbar through
 * initViews. The WebView is paused and resumed with the fragment and destroyed in onDestroy, and
 * the back key steps through page history before it reaches the activity.
 */
package com.norrevik.controllerorder.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.dialog.popup.OverflowMenu;
import com.norrevik.controllerorder.listener.MenuItemSelectListener;
import com.norrevik.controllerorder.model.MenuRow;

import java.util.ArrayList;

public class WebViewFragment extends BaseFragment implements MenuItemSelectListener {
    /**
     * Set in onCreateView and nulled after it is destroyed in onDestroy; onResume and onPause use
     * it without a check, so they assume the view has been created.
     */
    private WebView webView;
    private boolean webLoaded;
    /**
     * The page to open and the link the menu shares or copies; onCreate replaces it with the
     * "KEY_DATA" argument whenever arguments exist.
     */
    private String url = null;
    private View toolbarView;
    private View moreButton;
    private View closeButton;
    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * Built once in onCreate; each row's view type is the code that comes back to
     * onMenuItemSelected.
     */
    ArrayList<MenuRow> menuItems;

    public WebViewFragment() {
        super();
        // The framework recreates fragments through this no-argument constructor. The url given
        // to newInstance is kept in the arguments too, and onCreate takes it back from there;
        // without one this default address opens.
        url = "vendor.example";
    }

    /**
     * The field alone would be lost when the fragment is recreated, so the url is also kept in the
     * arguments.
     */
    public WebViewFragment(String url) {
        super();
        this.url = url;
        Bundle args = new Bundle();
        args.putString("KEY_DATA", url);
        setArguments(args);
    }

    /**
     * Titles come from string resources through activity. The copy row stores the url as it is
     * when this runs, so it must run after onCreate has read the argument.
     */
    private void buildMenuItems() {
        // Prepare data
        menuItems = new ArrayList<>();

        MenuRow shareLink = new MenuRow();
        shareLink.setViewType(1);
        shareLink.setTitle(activity.getString(R.string.web_pop_sharelink));
        menuItems.add(shareLink);

        MenuRow copyLink = new MenuRow();
        copyLink.setViewType(2);
        copyLink.setTag(url);
        copyLink.setTitle(activity.getString(R.string.web_pop_copylink));
        menuItems.add(copyLink);
    }

    public static WebViewFragment newInstance(String url) {
        return new WebViewFragment(url);
    }

    /**
     * The chrome client set up in onCreateView writes to progressBar and titleView, so these
     * lookups must succeed on the fragment_webview layout.
     */
    private void initViews(View view) {
        toolbarView = view.findViewById(R.id.ab_webview);
        moreButton = toolbarView.findViewById(R.id.ab_more_btn);
        closeButton = toolbarView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close goes to the activity's back handling directly and does not step through
                // page history.
                activity.onBackPressed();
            }
        });
        titleView = toolbarView.findViewById(R.id.ab_title);
        progressBar = toolbarView.findViewById(R.id.loading);
        // The button shows, so the overflow menu can be opened.
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is passed as the selection listener, so a picked row comes back
                // through onMenuItemSelected.
                OverflowMenu.create(activity, webView, WebViewFragment.this, menuItems).show();
            }
        });
    }


    /**
     * Row type 1 shares the link through the system chooser, row type 2 copies it to the
     * clipboard. Both use the url the fragment was opened with.
     */
    @Override
    public void onMenuItemSelected(int pos, int viewType) {
        if (viewType == 1) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(share, activity.getString(R.string.web_pop_sharelink)));
        } else if (viewType == 2) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.web_pop_copylink), url));
        }
    }

    @Override
    public void onRangeChanged(int firstVisiblePos, int lastVisiblePos) {

    }

    // Keeps every navigation inside this WebView
    private class UrlOverrideClient extends WebViewClient {

        /**
         * Returning true tells the WebView the request is handled; the explicit loadUrl is what
         * carries on to the new page in this same view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onResume() {
        // WebView.onResume and onPause follow the fragment, so the page stops its processing while
        // the fragment is paused.
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        // The null check and reset make a repeated call harmless.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, null);
        // A WebView left from an earlier view of this fragment is destroyed before the field
        // points at the new one.
        if (webView != null)
            webView.destroy();
        webView = view.findViewById(R.id.webview);
        // Back key walks back through the page history first
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is consumed only while the page has history. Returning false
                // otherwise lets the key reach the activity. A press goes back once, on key down.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) webView.goBack();
                    return true;
                }
                return false;
            }
        });

        // All settings and the override client are applied before loadUrl, so the first load
        // already uses them.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new UrlOverrideClient());
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100; at 94 the bar stays visible and from 95 on it is
                // hidden.
                progressBar.setProgress(newProgress);
                String title = view.getTitle();
                // Only an empty title falls back to the current url; a null title goes to setText
                // as it is.
                if ("".equals(title)) title = view.getUrl();

                titleView.setText(title);
                progressBar.setVisibility((newProgress >= 95) ? View.INVISIBLE : View.VISIBLE);
            }
        });
        webLoaded = true;
        webView.getSettings().setJavaScriptEnabled(true);
        // The toolbar views are looked up last; the chrome client reads them only when called
        // back, by which time they are set.
        initViews(view);
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take precedence over the constructor's value, so a recreated fragment reopens
        // the url it was given.
        if (getArguments() != null) url = getArguments().getString("KEY_DATA");
        // Must follow the line above, since the copy row keeps the url value current at this
        // point.
        buildMenuItems();
    }

    @Override
    public void onDestroyView() {
        webLoaded = false;
        super.onDestroyView();
    }
}
