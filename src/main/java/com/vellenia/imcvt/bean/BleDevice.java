/*
 * Plain holder of a controller's id, name, MAC, password and link flag, with a getter and a setter
 * for each. It has no logic and makes no checks, so any value, null strings included, is kept as
 * given.
 */
package com.vellenia.imcvt.bean;

/**
 * A controller in the device list and in DeviceDB.
 */
public class BleDevice {
    private int id;
    private String name;
    private String mac;
    private String psw;
    private boolean connected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
