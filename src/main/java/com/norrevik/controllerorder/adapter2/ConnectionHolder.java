/*
 * Shows one ClientConnection as a row with its address and listening status. A caller builds the
 * holder through create, which inflates a layout and gives it full-width, wrap-height RecyclerView
 * parameters. The caller then calls bind for each connection; bind casts the item and fills the
 * two text views that the constructor looked up once.
 */
package com.norrevik.controllerorder.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.model.ClientConnection;

public class ConnectionHolder extends BaseViewHolder {
    private ConnectionListener listener;
    private TextView typeView;
    private TextView statusView;

    private ClientConnection connection;

    public ConnectionHolder(Context context, View itemView, ConnectionListener listener) {
        super(context, itemView);
        this.listener = listener;
        bindViews(getView());
    }

    public static ConnectionHolder create(Context context, LayoutInflater inflater, ConnectionListener listener, boolean isTable) {
        View view = inflater.inflate(getLayout(isTable), null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ConnectionHolder(context, view, listener);
    }

    private void bindViews(View view) {
        typeView = view.findViewById(R.id.ip_type);
        statusView = view.findViewById(R.id.status);
    }

    private void bindData(ClientConnection connection) {
        this.connection = connection;

        if (connection.getHostAddress().substring(0, 1).equals("/")) {
            typeView.setText(connection.getHostAddress().substring(1, connection.getHostAddress().length()) + " " + connection.getAddress());
        } else {
            typeView.setText(connection.getHostAddress() + " " + connection.getAddress());
        }

        // Listening connections read Connect in the text_F8 color and all others read Disconnect
        // in text_AA. Both branches set the color, so a recycled row never keeps the previous one.
        if (connection.isListening()) {
            String status = "Connect";

            statusView.setTextColor(resources.getColor(R.color.text_F8));
            statusView.setText(status);
        } else {
            String status = "Disconnect";
            statusView.setTextColor(resources.getColor(R.color.text_AA));
            statusView.setText(status);
        }
    }

    /**
     * The choice between the tablet and phone layouts comes from App.getInstance().isTablet().
     */
    private static int getLayout(boolean isTable) {
        return App.getInstance().isTablet() ? R.layout.adapter_item_connection : R.layout.adapter_item_connection_phone;
    }

    public void bind(Object o) {
        bindData((ClientConnection) o);
    }

    public interface ConnectionListener {
        void onClick(ClientConnection connection);
    }
}
