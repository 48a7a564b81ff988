/*
 * Builds a popup list menu beside an anchor view and reports the tapped row to a listener. create
 * inflates the layout and stores the context, anchor, rows and listener, and show must come after
 * it, since show binds a fresh adapter to the inflated list and then displays the popup a moment
 * later. A tap closes the popup before the listener hears of it.
 */
package com.norrevik.controllerorder.dialog.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.adapter.ListItemAdapter;
import com.norrevik.controllerorder.listener.MenuItemSelectListener;
import com.norrevik.controllerorder.model.MenuRow;

import java.util.ArrayList;

public class OverflowMenu extends PopupWindow {
    private ArrayList<MenuRow> items;
    private View menuView;
    private Context context;
    private Drawable background;
    private ListView listView;
    private ListItemAdapter adapter = null;
    private MenuItemSelectListener itemClickListener;
    private View anchorView;


    public OverflowMenu() {
    }


    public OverflowMenu(View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Runs on every show, so each showing gets a new adapter over the rows held at that time.
     */
    private View createView(LayoutInflater inflator) {
        View v = getContentView();
        adapter = new ListItemAdapter(context);
        adapter.setItems(items);
        listView = v.findViewById(R.id.menu_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                dismiss();
                MenuRow selectedRow = (MenuRow) adapterView.getItemAtPosition(pos);
                if (itemClickListener != null)
                    itemClickListener.onMenuItemSelected(pos, selectedRow.getViewType());
            }
        });
        return v;
    }


    public static OverflowMenu create(Context a_context, View anchor, MenuItemSelectListener listener, ArrayList<MenuRow> items) {
        LayoutInflater li = LayoutInflater.from(a_context);
        View v = li.inflate(R.layout.popup_overflow_menu, null);
        OverflowMenu menu = new OverflowMenu(v);
        menu.context = a_context;
        menu.anchorView = anchor;
        menu.items = items;
        menu.itemClickListener = listener;
        return menu;
    }

    public void show() {
        LayoutInflater inflater = LayoutInflater.from(context);
        menuView = createView(inflater);
        setContentView(menuView);
        setAnimationStyle(R.style.AnimationOverFlow);
        // Showing is posted to run 100 ms later through the anchor's queue; with Gravity.TOP the y
        // offset counts from the top, so an anchor whose top sits at screen y 240 puts the menu's
        // top at 240.
        anchorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Show at the right edge, level with the anchor
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                showAtLocation(anchorView, Gravity.RIGHT | Gravity.TOP, 0, location[1]);
            }
        }, 100);
    }

    @Override
    public void dismiss() {
        background = null;
        super.dismiss();
    }
}
