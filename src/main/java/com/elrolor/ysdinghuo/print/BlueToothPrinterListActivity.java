/*
 * Lists Bluetooth devices whose names start with "Printer_" and lets the user connect to one or
 * disconnect it through PrinterManager. onResume starts the print service and calls refresh. One
 * second later the location permission is checked, Bluetooth is switched on if needed, and
 * startScan fills the list with paired printers before starting discovery. The broadcast receiver
 * adds unpaired printers it finds, skipping repeated addresses. A connect waits 1 s, calls
 * PrinterManager, then checks printer status 5 s after success; unless the screen was opened in
 * setting mode, it closes 1 s later. onPause stops the scan and the service.
 */
package com.elrolor.ysdinghuo.print;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.ui.EmptyView;
import com.elrolor.hdbaselibrary.ui.LoadingDialog;
import com.elrolor.hdbaselibrary.ui.SpinView;
import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.utils.LogUtils;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import allelin.BaseActivity;
import com.elrolor.yunshllibrary.recyclerview.OnItemClickListener;
import allelin.widget.TitlePanelLayout;

public class BlueToothPrinterListActivity extends BaseActivity {
    private SuperRecyclerView srv;
    private TitlePanelLayout title;
    private BlueToothDeviceAdapter adapter;
    private SpinView sv;
    private EmptyView ev_null;
    /**
     * One list shared by initBlueToothData and addDevice; it is the same object held by the
     * adapter, and it is cleared at each scan start.
     */
    private List<BluetoothDevice> bluetoothLeDeviceList;
    /**
     * Comes from the "setting" extra. When true, the screen stays open after a successful connect
     * instead of closing.
     */
    private boolean isSetting = false;

    private BluetoothAdapter mBluetoothAdapter;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    /**
     * Pass setting = true to keep the screen open after connecting; false makes it close once a
     * printer is ready.
     */
    public static void start(Context context, boolean setting) {
        Intent intent = new Intent(context, BlueToothPrinterListActivity.class);
        intent.putExtra("setting", setting);
        context.startActivity(intent);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_bluetooth_device_list;
    }

    @Override
    public String getName() {
        return BlueToothPrinterListActivity.class.getName();
    }

    @Override
    public boolean isBar() {
        return false;
    }

    @Override
    public void initViews() {
        srv = (SuperRecyclerView) findView(R.id.srv);
        title = (TitlePanelLayout) findView(R.id.tpl_title);
        sv = (SpinView) findView(R.id.sv);
        ev_null = (EmptyView) findView(R.id.ev_null);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        srv.setLayoutManager(manager);
        // Stretches the load-more progress view to full width.
        srv.getMoreProgressView().getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;

        // Both pull-to-refresh and refresh() run through this listener. It waits 1 s, then starts
        // the permission check that leads to a scan.
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkBluetoothPermission();
                    }
                }, 1000);
            }
        };
        srv.setRefreshListener(refreshListener);
        adapter = new BlueToothDeviceAdapter(this);
        srv.setAdapter(adapter);
    }

    @Override
    public void bindEvents() {
        title.setOnClickBacktrack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving with the back button still reports RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();
            }
        });

        adapter.setmIPrinterClickListener(new BlueToothDeviceAdapter.IPrinterClickListener() {
            @Override
            public void onConnect(BluetoothDevice btDevice) {
                connectPrinter(btDevice);
            }

            @Override
            public void onDisconnect(BluetoothDevice btDevice) {
                disconnectPrinter(btDevice);
            }
        });

        // Tapping a row does nothing; only the row's buttons act.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
    }

    private void connectPrinter(final BluetoothDevice device) {
        // Discovery is cancelled and the receiver dropped before connecting, so no new devices
        // change the list during the attempt.
        stopScan();
        // The dialog stays until doConnected or the failure branch in doConnect dismisses it.
        LoadingDialog.Build(this).setContent("正在连接").show();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                doConnect(device);
            }
        }, 1000);
    }

    private void doConnect(BluetoothDevice device) {
        // A true onConnect only means the link came up. Readiness is checked 5 s later in
        // doConnected. A false result dismisses the dialog and shows an error at once. onStatus
        // updates are ignored here.
        PrinterManager.getInstance().connectPrinter(device, this, new PrinterManager.IPrinterStatus() {

            @Override
            public void onConnect(boolean isConnect) {
                if (isConnect) {
                    //连接成功，判断是否可以进行打印
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doConnected();
                        }
                    }, 5000); //延迟5秒，判断是否可以打印，如果打印不正常，可能是打印机异常，请检查打印机。
                } else {
                    LoadingDialog.dismissDialog();
                    ToastManager.getInstance().showRichToast(BlueToothPrinterListActivity.this, "连接失败，请检查打印机或重新连接!", R.mipmap.icon_error);
                }
            }

            @Override
            public void onStatus(boolean isOnline, String status) {
            }
        });
    }

    private void disconnectPrinter(final BluetoothDevice device) {
        stopScan();
        // The dialog is dismissed in doDisconnect after the 1 s delay.
        LoadingDialog.Build(this).setContent("正在断开").show();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                doDisconnect();
            }
        }, 1000);
    }

    private void doDisconnect() {
        PrinterManager.getInstance().disconnectPrinter(this);
        // Rebinding makes every row read the current MAC from PrinterManager again, so the buttons
        // follow the new state.
        adapter.notifyDataSetChanged();
        LoadingDialog.dismissDialog();
    }

    /**
     * Closes the screen 1 s after a successful connect, but only when it was not opened in setting
     * mode.
     */
    private void shouldGoBack() {
        if (!isSetting) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000); //1秒后退出返回
        }
    }

    private void doConnected() {
        LoadingDialog.dismissDialog();
        //连接成功，判断是否可以进行打印
        if (!PrinterManager.getInstance().getPrinterStatus()) {
            ToastManager.getInstance().showRichToast(this, "连接失败，请检查打印机或重新连接!", R.mipmap.icon_error);
            PrinterManager.getInstance().resetConnectInfo();
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
            shouldGoBack();
        }
    }

    @Override
    public void initData() {
        //获取传值
        isSetting = getIntent().getBooleanExtra("setting", false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //恢复到打印服务存在
        PrinterManager.getInstance().startConnectService(this);

        //自动去扫描蓝牙设备
        refresh();
    }

    /**
     * 开启刷新动画，并执行刷新动作
     */
    public void refresh() {
        // Posted to the refresh view so it runs after layout. The listener is called directly, so
        // the scan starts along with the indicator.
        srv.getSwipeToRefresh().post(new Runnable() {
            @Override
                public void run() {
                srv.setRefreshing(true);
                refreshListener.onRefresh();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the scan first also unregisters the receiver, so no broadcast reaches the
        // screen after it is paused.
        stopScan();

        //与打印服务断开
        PrinterManager.getInstance().stopConnectService(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled result closes the screen. An OK result starts a scan only for request code
        // 1.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 1) {
                    startScan();
                }
                break;
            case Activity.RESULT_CANCELED:
                finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 100;

    private void checkBluetoothPermission() {
        // The empty view is shown while the scan starts; setDeviceList hides it once at least one
        // printer is listed.
        ev_null.setVisibility(View.VISIBLE);

        // Runtime permission checks apply only from API 23. On older versions the scan starts at
        // once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Asks for coarse location and phone state together. Only the first result, coarse
                // location, decides whether the scan runs.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            } else {
                scanBluetooth();
            }
        } else {
            scanBluetooth();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
                onLocationPermissionResult(requestCode, grantResults);
                break;
            }
            default:
                break;
        }
    }

    private void onLocationPermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION) {
            // an interrupted request delivers an empty result array
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanBluetooth();
            } else {
                denyPermission();
            }
        }
    }

    private void denyPermission() {
        Toast.makeText(BlueToothPrinterListActivity.this, "蓝牙权限被拒绝", Toast.LENGTH_SHORT).show();
        // Stops the refresh indicator and leaves the current list as it is.
        srv.setRefreshing(false);

    }

    private void scanBluetooth() {
        // The default adapter is fetched once, on the first scan, and kept for later scans and for
        // stopScan.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // enable() turns Bluetooth on in the background, so the scan is started after a 1 s wait
        // instead of at once.
        if (mBluetoothAdapter.isEnabled()) {
            startScan();
        } else {
            mBluetoothAdapter.enable();
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScan();
                }
            }, 1000);
        }
    }

    private final BroadcastReceiver mFindBlueToothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast from the scan ends the pull-to-refresh indicator; the separate spinner
            // sv keeps showing until discovery finishes.
            srv.setRefreshing(false);

            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice btdevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Paired devices are skipped because initBlueToothData has already listed the
                // paired printers.
                if(btdevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    addDevice(btdevice);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // When discovery ends, the spinner is hidden and stopScan unregisters this
                // receiver.
                sv.setVisibility(View.GONE);
                stopScan();
            }
        }
    };

    private void startScan() {
        // A scan delayed past onPause does not start, as nothing would unregister its receiver;
        // onResume scans again.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        // The receiver is registered on every scan start while the screen is resumed; stopScan
        // unregisters it and swallows the exception thrown when it was not registered.
        registerReceiver(mFindBlueToothReceiver, filter);
        initBlueToothData();

        sv.setVisibility(View.VISIBLE);
        // A discovery already running is cancelled, so each scan starts fresh.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
    }

    private void stopScan() {
        // The adapter field is still null if no scan has run yet, for example when onPause comes
        // before the first delayed scan.
        if (null != mBluetoothAdapter) {
            mBluetoothAdapter.cancelDiscovery();
        }

        try {
            unregisterReceiver(mFindBlueToothReceiver);
        } catch (Exception ex) {
        }
        // The spinner is hidden even when no scan was running.
        sv.setVisibility(View.GONE);
    }

    /**
     * 初始化蓝牙扫描
     */
    private void initBlueToothData() {
        // The list is created only once and then cleared, so the adapter keeps a reference to the
        // same object.
        if (bluetoothLeDeviceList == null) {
            bluetoothLeDeviceList = new ArrayList<BluetoothDevice>();
        }

        bluetoothLeDeviceList.clear();

        //可以获取已经配对的对象
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Only paired devices whose name starts with "Printer_" are kept. For example,
        // "Printer_01" is listed, while an unnamed device or "Headset" is dropped.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                //限制仅显示已Printer开头的蓝牙
                if (TextUtil.isNotEmpty(device.getName()) && device.getName().startsWith("Printer_")) {
                    bluetoothLeDeviceList.add(device);
                }
            }
        }

        //列表
        adapter.setDeviceList(bluetoothLeDeviceList, ev_null);
    }

    /**
     * 新增单台设备
     */
    private void addDevice(BluetoothDevice btDevice) {
        if (bluetoothLeDeviceList == null) {
            bluetoothLeDeviceList = new ArrayList<BluetoothDevice>();
        }
        //重复判断
        boolean flag = false;
        // A linear search by address. Repeated ACTION_FOUND broadcasts for one device, or a device
        // already in the list, are ignored.
        if (bluetoothLeDeviceList.size() > 0) {
            for (BluetoothDevice device : bluetoothLeDeviceList) {
                if (btDevice.getAddress().equals(device.getAddress())) {
                    flag = true;
                    break;
                }
            }
        }
        // The same name rule as for paired devices applies, so discovered devices with no name are
        // never added.
        if (!flag && TextUtil.isNotEmpty(btDevice.getName()) && btDevice.getName().startsWith("Printer_")) {
            LogUtils.e(" addDevice", btDevice.getName());
            bluetoothLeDeviceList.add(btDevice);
            //列表
            adapter.setDeviceList(bluetoothLeDeviceList, ev_null);
        }
    }
}
