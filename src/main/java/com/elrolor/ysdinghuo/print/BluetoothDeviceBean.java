package com.elrolor.ysdinghuo.print;

import android.bluetooth.BluetoothDevice;

/**
 * A printer row: name, MAC address and whether it is the connected one. Saved as JSON, so the
 * device itself is not written.
 */
public class BluetoothDeviceBean {

    private transient BluetoothDevice device;
    private String name;
    private String address;
    private boolean select;

    public void setDevice(BluetoothDevice device) {
        this.device = device;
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

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
