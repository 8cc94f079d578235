/*
 * Backs a list view of BLE devices, keeping one row per MAC address with the device name and a
 * connected label. Callers change it through addDevice, setConnectStatus and cleanList, and each
 * of these redraws the list when it changes something. getView then reads deviceList by position.
 * Because deviceList is public, code that edits it directly must call notifyDataSetChanged itself.
 */
package com.vellenia.imcvt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellenia.imcvt.R;
import com.vellenia.imcvt.bean.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Public and mutable; the constructor replaces this initial list with a new empty one.
     */
    public List<BleDevice> deviceList = new ArrayList<>();

    public DeviceListAdapter(Context context) {
        this.context = context;
        deviceList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class HolderView {
        public TextView name;
        public TextView connectStatus;
    }

    /**
     * Inflates a row only when no recycled view is given, and caches its two TextViews in the
     * view's tag; a recycled view reuses that tag. The status text is set or cleared on every
     * call, so a reused row never keeps a stale connected label.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        HolderView holderView = new HolderView();
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_device_list, null);
            holderView.name = (TextView) view.findViewById(R.id.name);
            holderView.connectStatus = (TextView) view.findViewById(R.id.connectStatus);
            view.setTag(holderView);
        } else {
            view = convertView;
            holderView = (HolderView) view.getTag();
        }
        BleDevice device = deviceList.get(position);
        holderView.name.setText(device.getName());
        if (device.isConnected()) {
            holderView.connectStatus.setText(context.getString(R.string.connected));
        } else {
            holderView.connectStatus.setText("");
        }
        return view;

    }

    /**
     * MACs are compared ignoring case, so "AA:BB" and "aa:bb" count as the same device. A
     * duplicate is dropped without a redraw, and the earlier entry is kept.
     */
    public void addDevice(BleDevice device) {
        boolean isExist = false;
        for (BleDevice deviceB : deviceList
                ) {
            if (deviceB.getMac().equalsIgnoreCase(device.getMac())) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            deviceList.add(device);
            notifyDataSetChanged();
        }
    }

    /**
     * Updates only the first entry whose MAC matches, ignoring case; an unknown MAC changes
     * nothing and causes no redraw.
     */
    public void setConnectStatus(String mac, boolean connectStatus) {
        for (BleDevice device : deviceList) {
            if (device.getMac().equalsIgnoreCase(mac)) {
                device.setConnected(connectStatus);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void cleanList() {
        deviceList.clear();
        notifyDataSetChanged();
    }
}
