/*
 * Shows Bluetooth devices as RecyclerView rows with a name, a MAC line, and either a connect or a
 * disconnect button. The hosting screen passes in the list through setDeviceList, which also shows
 * or hides an optional empty view and redraws the list. Button taps are passed to the registered
 * IPrinterClickListener. Which button appears depends on the current MAC held by PrinterManager,
 * read again at each bind, so callers must call notifyDataSetChanged after a connection change for
 * the rows to update.
 */
package com.elrolor.ysdinghuo.print;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.hdbaselibrary.ui.EmptyView;
import com.elrolor.hdbaselibrary.ui.ThrottleButton;
import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.util.List;

import com.elrolor.yunshllibrary.recyclerview.BaseRecyclerViewAdapter;

public class BlueToothDeviceAdapter extends BaseRecyclerViewAdapter<BluetoothDevice, RecyclerView.ViewHolder> {
    private Context context;
    /**
     * May stay null; button taps are then ignored, because each click handler checks it first.
     */
    private IPrinterClickListener mIPrinterClickListener;

    public void setmIPrinterClickListener(IPrinterClickListener l) {
        this.mIPrinterClickListener = l;
    }

    /**
     * 打印机列表监听对象
     */
    public interface IPrinterClickListener {
        /**
         * 连接设备
         */
        abstract void onConnect(BluetoothDevice btDevice);

        /**
         * 断开连接
         */
        abstract void onDisconnect(BluetoothDevice btDevice);

    }

    public BlueToothDeviceAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 列表
     */
    public BlueToothDeviceAdapter setDeviceList(List<BluetoothDevice> datas, EmptyView ev_null) {
        // The empty view is optional. When it is given, a null or empty list shows it and any
        // other list hides it.
        if (ev_null != null) {
            if (datas == null || datas.size() == 0) {
                ev_null.setVisibility(View.VISIBLE);
            } else {
                ev_null.setVisibility(View.GONE);
            }
        }
        // Keeps the caller's list object itself, so items the caller adds later appear on the next
        // notify.
        this.datas = datas;
        this.notifyDataSetChanged();
        return this;
    }

    /**
     * Holds the four child views of one row, looked up once when the row is created and reused at
     * every rebind.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView deviceName;
        public TextView deviceMac;
        public ThrottleButton btn_connect;
        public ThrottleButton btn_disconnect;

        public ItemViewHolder(View view) {
            super(view);
            deviceName = (TextView) view.findViewById(R.id.device_name);
            deviceMac = (TextView) view.findViewById(R.id.device_mac);
            btn_connect = (ThrottleButton) view.findViewById(R.id.btn_connect);
            btn_disconnect = (ThrottleButton) view.findViewById(R.id.btn_disconnect);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bluetooth_device, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // The position is always below getItemCount, so datas is non-null here.
        final BluetoothDevice device = datas.get(position);
        String devicename = device.getName();
        // A device without a name, whether null or empty, gets a fixed fallback label instead of a
        // blank row.
        if (null == devicename || devicename.isEmpty()) {
            itemHolder.deviceName.setText("未知设备");
        } else {
            itemHolder.deviceName.setText(devicename);
        }

        // A null address gets a fallback text; otherwise the address is shown after a fixed
        // prefix.
        itemHolder.deviceMac.setText(device.getAddress() == null ? "未知MAC" : "MAC地址:" + device.getAddress());

        // Listeners are set again on every bind, so a recycled row acts on the device it now shows
        // and not on an earlier one.
        itemHolder.btn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mIPrinterClickListener) {
                    mIPrinterClickListener.onConnect(device);
                }
            }
        });
        itemHolder.btn_disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mIPrinterClickListener) {
                    mIPrinterClickListener.onDisconnect(device);
                }
            }
        });

        // Only the row whose address equals the current MAC shows the disconnect button. If no MAC
        // is stored, every row shows connect.
        String mac = PrinterManager.getInstance().getmCurBluetoothMac();
        if (TextUtil.isNotEmpty(mac) && mac.equals(device.getAddress())) {
            itemHolder.btn_connect.setVisibility(View.GONE);
            itemHolder.btn_disconnect.setVisibility(View.VISIBLE);
        } else {
            itemHolder.btn_connect.setVisibility(View.VISIBLE);
            itemHolder.btn_disconnect.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        int count = 0;
        if (datas != null) {
            count += datas.size();
        }
        return count;
    }
}
