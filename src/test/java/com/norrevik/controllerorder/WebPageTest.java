/*
 * Exercises WebViewActivity and InternalStorageContentProvider under Robolectric. The first test
 * launches the activity through Host with a URL in KEY_DATA. Because ShadowWebView has no engine,
 * the test plays the engine's part itself: it calls the activity's WebChromeClient, WebViewClient
 * and key listener directly, then works the overflow menu and the close button. The second test
 * checks the MIME types the provider reports and that an image URI opens the temp file in
 * filesDir.
 */
package com.norrevik.controllerorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrevik.controllerorder.activities.WebViewActivity;
import com.norrevik.controllerorder.app.InternalStorageContentProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private static final String PAGE = "https://shop.example/menu";
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void pageLoadsFollowsProgressAndItsMenuSharesOrCopiesTheLink() {
        // The activity is launched through Host so that any activities it starts are delivered as
        // well.
        Activity activity = host.launch(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("KEY_DATA", PAGE));
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        // The URL from KEY_DATA is loaded as the activity starts.
        assertEquals(PAGE, web.getLastLoadedUrl());

        // title and progress bar follow the page as the WebView reports its progress
        View progress = activity.findViewById(R.id.ab_webview).findViewById(R.id.loading);
        // The activity's WebChromeClient is called as the engine would call it; at 40 the page is
        // still loading, so the bar shows.
        web.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(PAGE, ((TextView) activity.findViewById(R.id.ab_title)).getText().toString());
        assertEquals(View.VISIBLE, progress.getVisibility());
        web.getWebChromeClient().onProgressChanged(webView, 100);
        // At 100 the bar becomes INVISIBLE rather than GONE, so it keeps its space in the bar.
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // a link tapped in the page stays in this view, and back walks the history first
        web.pushEntryToHistory(PAGE);
        // True means the activity's WebViewClient took the link itself and loaded it into this
        // same WebView rather than handing it on.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, PAGE + "/tea"));
        assertEquals(PAGE + "/tea", web.getLastLoadedUrl());
        web.pushEntryToHistory(PAGE + "/tea");
        web.pushEntryToHistory(PAGE + "/tea/green"); // a page still to go back from after one step
        // Robolectric's WebView has no engine to pass keys on to its key listener, so the key is
        // handed to that listener as the engine would
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        // The matching ACTION_UP is sent as the engine would send it, so the count below covers
        // the down and up together.
        keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations()); // one press, one step back
        assertFalse(activity.isFinishing());

        // the more button opens the overflow menu with its two rows
        View more = activity.findViewById(R.id.ab_more_btn);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertTrue(more.performClick());
        // Lets the popup show and lay out its rows before they are counted and measured.
        host.run(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView rows = popup.getContentView().findViewById(R.id.menu_listview);
        assertEquals(2, rows.getChildCount());
        // A positive height shows the list was laid out, not just filled.
        assertTrue(rows.getHeight() > 0);
        assertEquals("Share link", ((TextView) rows.getChildAt(0).findViewById(R.id.item_context_menu_text)).getText().toString());
        assertEquals("Copy link", ((TextView) rows.getChildAt(1).findViewById(R.id.item_context_menu_text)).getText().toString());

        // share: a chooser around ACTION_SEND with the link; the menu closes
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        assertFalse(popup.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(PAGE, share.getStringExtra(Intent.EXTRA_TEXT));

        // copy: the link goes on the clipboard
        assertTrue(more.performClick());
        host.run(300);
        rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_listview);
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // with no page left to go back to, the key passes to the activity; close goes back
        web.setCanGoBack(false);
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertTrue(activity.findViewById(R.id.btn_close).performClick());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void providerOpensTheTempImageForAContentUri() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri image = Uri.withAppendedPath(InternalStorageContentProvider.CONTENT_URI, "photo.jpg");
        // Both .jpg and .jpeg names report image/jpeg.
        assertEquals("image/jpeg", resolver.getType(image));
        assertEquals("image/jpeg", resolver.getType(Uri.withAppendedPath(InternalStorageContentProvider.CONTENT_URI, "photo.jpeg")));

        // The temp file must already exist before anything is opened through the provider.
        File temp = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tem_posmobile.jpg");
        assertTrue(temp.exists());
        // the stream closes the descriptor; closing the ParcelFileDescriptor again needs
        // java.io opened to Robolectric on this JDK
        ParcelFileDescriptor fd = resolver.openFileDescriptor(image, "w");
        try (FileOutputStream out = new FileOutputStream(fd.getFileDescriptor())) {
            out.write(new byte[]{1, 2, 3});
        }
        assertEquals(3, temp.length());

        // other files have no type; with the temp file gone the URI does not open
        assertNull(resolver.getType(Uri.withAppendedPath(InternalStorageContentProvider.CONTENT_URI, "notes.txt")));
        assertTrue(temp.delete());
        try {
            // Once the temp file is deleted, even a read open fails with FileNotFoundException.
            resolver.openFileDescriptor(image, "r");
            fail();
        } catch (FileNotFoundException expected) {
        }
    }
}
