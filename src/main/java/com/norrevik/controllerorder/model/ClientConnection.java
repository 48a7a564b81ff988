/*
 * Holds one client's socket, reader thread, name and address; getHostAddress and isListening
 * return "" and false until the socket and the reader are set.
 */
package com.norrevik.controllerorder.model;

import com.norrevik.controllerorder.service.SocketService;

import java.net.Socket;

public class ClientConnection {
    public Socket socket;
    public SocketService.ClientThread reader;
    public String name;
    public String address;

    public String getHostAddress() {
        if (socket == null)
            return "";
        return socket.getInetAddress().toString();
    }

    public boolean isListening() {
        if (reader == null)
            return false;
        return reader.isAlive();
    }

    public String getAddress() {
        return address;
    }
}
