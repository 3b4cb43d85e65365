/*
 * Holds one row of the connection list: the device name and address, one of three connection
 * states, and the ConnSlideView that last displayed it. The constants 0, 1 and 2 choose the row's
 * background and button in ConnAdapter. setConnState accepts any int, and any value other than 1
 * or 2 is drawn as disconnected.
 */
package com.spark.tim.imistnew.conn;

import com.spark.tim.library.ConnSlideView;

/**
 * Description: 连接管理需要显示的字段的实体Bean
 */
public class ConnBean {
    private String name;
    private String address;
    private int connState; // 0: disconnect 1: connecting 2: connected
    /**
     * Set by ConnAdapter on each bind; null until the row has been shown.
     */
    private ConnSlideView slideView;
    public final static int DEVICE_DISCONNECT = 0;
    public final static int DEVICE_CONNECTING = 1;
    public final static int DEVICE_CONNECTED = 2;

    public ConnBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getConnState() {
        return connState;
    }

    public void setConnState(int connState) {
        this.connState = connState;
    }

    public ConnSlideView getSlideView() {
        return slideView;
    }

    public void setSlideView(ConnSlideView slideView) {
        this.slideView = slideView;
    }

    @Override
    public String toString() {
        return "ConnBean{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", connState=" + connState +
                ", slideView=" + slideView +
                '}';
    }
}
