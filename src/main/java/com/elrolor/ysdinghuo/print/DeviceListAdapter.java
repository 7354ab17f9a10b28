/*
 * Shows one row per BluetoothDeviceBean with its name and address, and reports row taps by
 * position to an OnDeviceClickListener. The adapter only displays and forwards: a row's selected
 * state comes from the bean's isSelect flag, so whoever handles the click must update the beans
 * and refresh the list for the mark to move.
 */
package com.elrolor.ysdinghuo.print;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.recyclerview.BaseRecyclerViewAdapter;

/**
 * Printer rows of ScanPrintActivity: name and MAC address, the connected one marked selected.
 */
public class DeviceListAdapter extends BaseRecyclerViewAdapter<BluetoothDeviceBean, DeviceListAdapter.DeviceHolder> {

    /**
     * Optional and read at click time, so it can be set before or after binding; while it is null,
     * taps do nothing.
     */
    private OnDeviceClickListener listener;

    public interface OnDeviceClickListener {
        void onClick(int position);
    }

    public DeviceListAdapter(Context context) {
        super(context);
    }

    public void setListener(OnDeviceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceHolder(LayoutInflater.from(context).inflate(R.layout.item_device_list, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, final int position) {
        BluetoothDeviceBean bean = datas.get(position);
        holder.tv_device_name.setText(bean.getName());
        holder.tv_device_address.setText(bean.getAddress());
        // The bean's flag is mapped onto the row view's selected state, which is how the connected
        // printer is marked.
        holder.itemView.setSelected(bean.isSelect());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is the one captured when this row was bound.
                    listener.onClick(position);
                }
            }
        });
    }

    static class DeviceHolder extends RecyclerView.ViewHolder {
        TextView tv_device_name;
        TextView tv_device_address;

        /**
         * Looks up both text views once per holder, so each bind only sets text.
         */
        DeviceHolder(View itemView) {
            super(itemView);
            tv_device_name = itemView.findViewById(R.id.tv_device_name);
            tv_device_address = itemView.findViewById(R.id.tv_device_address);
        }
    }
}
