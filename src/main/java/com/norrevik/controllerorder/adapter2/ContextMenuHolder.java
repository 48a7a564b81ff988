/*
 * Builds and fills one context-menu row from a MenuRow. createView must run before bind, because
 * it inflates the row and looks up the title and icon views that bind writes to.
 */
package com.norrevik.controllerorder.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.model.MenuRow;

public class ContextMenuHolder extends ContextHolder {
    private ContextMenuHolder self;
    private TextView titleView;
    private ImageView iconView;

    public ContextMenuHolder(Context context) {
        super(context);
        self = this;
    }

    private void bindItem(MenuRow item) {
        titleView.setText(item.getTitle());

        // Rows without an icon hide it with GONE, so the icon takes no space and a reused view
        // shows no earlier icon.
        if (item.getIcon() != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(item.getIcon());
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    public void createView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_context_menu, parent, false);

        self.titleView = view.findViewById(R.id.item_context_menu_text);
        self.iconView = view.findViewById(R.id.item_context_menu_icon);

        // The holder is stored as the view's tag, so code holding only the view can get the holder
        // back.
        view.setTag(self);
        super.setView(view);
    }

    public void bind(Object o) {
        bindItem((MenuRow) o);
    }
}
