/*
 * Lets the user find a Bluetooth printer and connect to it from a list. initData restores the last
 * saved device as a selected first row, then starts discovery. mFindBlueToothReceiver appends
 * named devices that are not yet listed and stops the spinner when discovery ends. Tapping an
 * unselected row builds a DeviceConnFactoryManager whose id is the row index and opens its port on
 * a pool thread. The connect-state broadcast, heard by receiver, marks the row with the printer's
 * address as selected and saves it under "device", or clears the saved keys on disconnect.
 * onDestroy cancels discovery and unregisters both receivers.
 */
package com.elrolor.ysdinghuo.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.ui.LoadingDialog;
import com.elrolor.ysdinghuo.BaseActivity;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.widgets.TitlePanelLayout;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_scan_print)//绑定布局文件
public class ScanPrintActivity extends BaseActivity {

    /**
     * 连接状态断开
     */
    private static final int CONN_STATE_DISCONNECT = 0x90;
    /**
     * 查询打印机状态
     */
    private static final int MAIN_QUERY_PRINTER_STATUS = 0xFE;

    /**
     * Index into the adapter list of the tapped row; it becomes the connection manager's id, which
     * the connect-state broadcast carries back.
     */
    private int mPrinterId;//当前连接的打印机在列表中的位置
    /**
     * Assigned only when a row is tapped, just before the open-port task is queued.
     */
    private ThreadPool threadPool;
    @ViewInject(R.id.tpl_title)
    TitlePanelLayout tpl_title;
    @ViewInject(R.id.recv_devices)
    RecyclerView recv_devices;
    @ViewInject(R.id.iv_scan)
    ImageView iv_scan;

    private DeviceListAdapter adapter;
    /**
     * Holds the restored saved device, or null after a rescan; while it is set, the discovery
     * receiver skips its address.
     */
    private BluetoothDeviceBean bluetoothDeviceBean;

    private Animation mAnimation;

    /**
     * True from the start of a scan until ACTION_DISCOVERY_FINISHED arrives; while true, the scan
     * button only shows a toast.
     */
    private boolean isScan = false;

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void initData() {
        findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tpl_title.setOnClickBacktrack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // On a device without Bluetooth the adapter is null and discoveryDevice() below is
        // skipped; a disabled adapter triggers the enable request, and onActivityResult scans
        // once it is on.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Dialog will be used here
            startActivityForResult(intent, 1);
        }
        // Both discovery actions go to one receiver, which tells them apart by action.
        IntentFilter discoverFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mFindBlueToothReceiver, discoverFilter);

        discoverFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mFindBlueToothReceiver, discoverFilter);

        recv_devices.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DeviceListAdapter(this);
        recv_devices.setAdapter(adapter);
        // The restored device is shown as selected without checking whether that printer is
        // connected now.
        String device = ShareDataManager.getInstance().getPara("device");
        if (TextUtil.isNotEmpty(device)) {
            bluetoothDeviceBean = new Gson().fromJson(device, new TypeToken<BluetoothDeviceBean>() {
            }.getType());
            List<BluetoothDeviceBean> bluetoothDevices = new ArrayList<>();
            bluetoothDeviceBean.setSelect(true);
            bluetoothDevices.add(bluetoothDeviceBean);
            adapter.addDatas(bluetoothDevices);
        }

        adapter.setListener(new DeviceListAdapter.OnDeviceClickListener() {
            @Override
            public void onClick(int position) {
                // Every row except the tapped one is deselected. The tapped row keeps its current
                // flag and becomes selected only when the CONNECTED broadcast arrives.
                for (int i = 0; i < adapter.getDatas().size(); i++) {
                    if (i == position) {
                        BluetoothDeviceBean bluetoothDeviceBean = adapter.getDatas().get(position);
                        // A row that is already selected only gets a toast; no new port is opened.
                        if (bluetoothDeviceBean.isSelect()) {
                            ToastManager.getInstance().showToast("已连接");
                        } else {
                            ToastManager.getInstance().showToast("正在连接..");
                            mPrinterId = i;
                            // The built manager is not kept here; the task looks it up again by
                            // mPrinterId in the shared manager array, reading mPrinterId when the
                            // task runs.
                            new DeviceConnFactoryManager
                                    .Build()
                                    .setId(mPrinterId)
                                    //设置连接方式
                                    .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                                    //设置连接的蓝牙mac地址
                                    .setMacAddress(bluetoothDeviceBean.getAddress())
                                    .build();
                            //打开端口
                            threadPool = ThreadPool.getInstantiation();
                            threadPool.addTask(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceConnFactoryManager.getDeviceConnFactoryManagers()[mPrinterId].openPort();
                                }
                            });
                        }
                    } else {
                        adapter.getDatas().get(i).setSelect(false);
                    }
                }
                // One refresh after the loop covers both the deselected rows and a toast-only tap.
                adapter.notifyDataSetChanged();
            }
        });
        // With Bluetooth on and no scan running, this restarts discovery on an emptied list; with
        // Bluetooth off or absent, it asks the user to enable it.
        iv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    if (isScan) {
                        ToastManager.getInstance().showToast("正在搜索");
                    } else {
                        isScan = true;
                        mAnimation = AnimationUtils.loadAnimation(ScanPrintActivity.this, R.anim.rotaterepeat);
                        iv_scan.startAnimation(mAnimation);
                        // Clearing the list also removes the restored saved device, so the
                        // receiver no longer skips its address and it can be found again.
                        adapter.getDatas().clear();
                        bluetoothDeviceBean = null;
                        discoveryDevice();
                    }
                } else {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, 1);
                }
            }
        });
        // The scan on entry sets the same flag and spinner as the button, so the button stays
        // blocked until discovery finishes.
        isScan = true;
        mAnimation = AnimationUtils.loadAnimation(ScanPrintActivity.this, R.anim.rotaterepeat);
        iv_scan.startAnimation(mAnimation);
        ToastManager.getInstance().showToast("正在搜索");
        if (mBluetoothAdapter != null) discoveryDevice();
    }

    /**
     * Request code 1 is shared by both enable requests on this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth was turned on from the enable request, so the scan it held up starts now.
        if (requestCode == 1 && resultCode == RESULT_OK) discoveryDevice();
    }

    /**
     * Cancelling a running discovery first makes every call start a fresh one; the adapter must be
     * non-null here.
     */
    private void discoveryDevice() {
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
    }

    /**
     * 取消接收广播，停止蓝牙搜索
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothAdapter != null) mBluetoothAdapter.cancelDiscovery();
        // Both unregisters share one try block, and any exception is printed and swallowed so
        // destruction carries on.
        try {
            if (mFindBlueToothReceiver != null) unregisterReceiver(mFindBlueToothReceiver);
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * receiver acts only on ACTION_CONN_STATE; the USB attach and detach actions fall through to
     * its default branch.
     */
    @Override
    public void initViews() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(DeviceConnFactoryManager.ACTION_CONN_STATE);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        //注册广播
        registerReceiver(receiver, filter);
    }

    @Override
    public void bindEvents() {

    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isBar() {
        return false;
    }


    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Found devices are added as new unselected rows. The finished action resets isScan and clears
     * the spinner so the button can scan again.
     */
    private final BroadcastReceiver mFindBlueToothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice bluetoothDevice = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A found device is added only if it is not the restored saved device (until a
                // rescan clears it), not already listed, and has a non-empty name without "WX" or
                // "BLE".
                if (bluetoothDeviceBean != null && bluetoothDevice.getAddress().equals(bluetoothDeviceBean.getAddress())) {
                    return;
                }
                boolean isAdd = false;
                //添加之前 先判断有没有该设备
                if (adapter.getDatas().size() > 0) {
                    // Duplicates are detected by address with a linear pass over the current rows.
                    for (BluetoothDeviceBean devBean : adapter.getDatas()) {
                        if (bluetoothDevice.getAddress().equals(devBean.getAddress())) {
                            isAdd = true;
                            break;
                        }
                    }
                }
                if (!isAdd) {
                    if (TextUtil.isNotEmpty(bluetoothDevice.getName())) {
                        // Names containing WX or BLE are dropped without being listed; for
                        // example, a device named Printer-BLE never appears.
                        if (bluetoothDevice.getName().contains("WX")) {
                        } else if (bluetoothDevice.getName().contains("BLE")) {
                        } else {
                            List<BluetoothDeviceBean> bluetoothDevices = new ArrayList<>();
                            BluetoothDeviceBean bluetoothDeviceBean = new BluetoothDeviceBean();
                            bluetoothDeviceBean.setDevice(bluetoothDevice);
                            bluetoothDeviceBean.setName(bluetoothDevice.getName());
                            bluetoothDeviceBean.setAddress(bluetoothDevice.getAddress());
                            bluetoothDevices.add(bluetoothDeviceBean);
                            adapter.addDatas(bluetoothDevices);
                        }
                    }
                }

            }else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                isScan = false;
                //取消动画
                iv_scan.clearAnimation();
            }
        }

    };
    /**
     * The id extra picks the manager in the shared array, and that manager's address is then
     * matched against the listed rows.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case DeviceConnFactoryManager.ACTION_CONN_STATE:
                    int state = intent.getIntExtra("state", -1);
                    int id = intent.getIntExtra("id", -1);
                    switch (state) {
                        case DeviceConnFactoryManager.CONN_STATE_FAILED: // 连接失败
                            ToastManager.getInstance().showToast("连接失败");
                            break;
                        case CONN_STATE_DISCONNECT:
                            ToastManager.getInstance().showToast("打印机断开连接");
                            // A disconnect clears both saved keys and deselects the row with the
                            // dropped printer's address.
                            ShareDataManager.getInstance().save(ScanPrintActivity.this, "device", "");
                            ShareDataManager.getInstance().save(ScanPrintActivity.this, "deviceId", 0L);
                            // The row is found by the printer's address, as a rescan may have
                            // refilled the list since it was tapped.
                            String address = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getMacAddress();
                            for (BluetoothDeviceBean device : adapter.getDatas()) {
                                if (device.getAddress().equals(address)) device.setSelect(false);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTED: // 已连接
                            // On connect the device is stored as JSON for initData to restore
                            // later. deviceId is saved here as a String but as 0L on disconnect.
                            // The row is found by the printer's address, as a rescan may have
                            // refilled the list since it was tapped.
                            String connected = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getMacAddress();
                            for (BluetoothDeviceBean device : adapter.getDatas()) {
                                if (device.getAddress().equals(connected)) {
                                    ShareDataManager.getInstance().save(ScanPrintActivity.this, "device", new Gson().toJson(device));
                                    ShareDataManager.getInstance().save(ScanPrintActivity.this, "deviceId", id + "");
                                    device.setSelect(true);
                                }
                            }
                            // The toast and the dialog dismissal run even when no listed row
                            // matched the address.
                            ToastManager.getInstance().showToast("连接成功");
                            adapter.notifyDataSetChanged();
                            LoadingDialog.dismissDialog();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
