/*
 * Keeps one shared printer connection for the app and prints labels on it. connectPrinter and
 * check open a Bluetooth port by MAC address on a pool thread, and the result comes back only
 * through the connect-state broadcast. The receiver for that broadcast caches the MAC and device,
 * saves them as JSON under "device" and calls the last IPrinterStatus passed in. Whether a printer
 * is usable is read live from DeviceConnFactoryManager.getConnected(), not from the cached fields.
 * Label pages are built as TSC commands and sent through a Handler, one message per page, so a job
 * started without a connection reports its first page as failed and stops.
 */
package com.elrolor.ysdinghuo.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;

import com.gprinter.command.EscCommand;
import com.gprinter.command.GpUtils;
import com.gprinter.command.LabelCommand;
import com.elrolor.hdbaselibrary.print.PrintService;
import com.elrolor.hdbaselibrary.print.entity.LabelBean;
import com.elrolor.hdbaselibrary.print.entity.PrintInfoBean;
import com.elrolor.hdbaselibrary.ui.LoadingDialog;
import com.elrolor.ysdhlibrary.YSSDK;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.elrolor.yunshllibrary.utils.TextUtil;
import com.google.gson.Gson;

public class PrinterManager {

    /**
     * Callbacks for connection outcome: onConnect carries the later result of a port open, while
     * onStatus answers checkPrinterStatus at once with an error text that is empty when connected.
     */
    public interface IPrinterStatus {
        public void onStatus(boolean isNormal, String error);

        public void onConnect(boolean isConnect);
    }

    /**
     * Created lazily by getInstance and shared afterwards, so the fields below hold state across
     * screens.
     */
    private static PrinterManager instance;

    /**
     * An empty string means no printer has been confirmed; it is filled only by the CONNECTED
     * broadcast and compared against later DISCONNECT broadcasts.
     */
    private String mCurBluetoothMac = "";
    private BluetoothDevice mBluetoothDevice;
    private PrinterServiceConnection conn = null;

    /**
     * Forgets the cached MAC and device without touching the port; the receiver calls it when the
     * printer it recorded disconnects.
     */
    public void resetConnectInfo() {
        mCurBluetoothMac = "";
        mBluetoothDevice = null;
    }

    /**
     * Resets the printer id to 0, listens for the printer connection's state and creates the
     * connection object once; repeated calls reuse the same connection instance.
     */
    public void startConnectService(Context context) {
        mPrinterId = 0;
        listen(context);
        if (conn == null) {
            conn = new PrinterServiceConnection();
        }
    }

    /**
     * Any exception thrown by unbindService is printed and swallowed rather than reaching the
     * caller.
     */
    public void stopConnectService(Context context) {
        try {
            if (conn != null)
                context.unbindService(conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PrinterManager getInstance() {
        if (instance == null)
            instance = new PrinterManager();
        return instance;
    }


    public String getmCurBluetoothMac() {
        return mCurBluetoothMac;
    }

    public BluetoothDevice getConnectDevice() {
        return mBluetoothDevice;
    }

    class PrinterServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }
    }
    /**
     * Only the most recent callback is kept: each connectPrinter, check or checkPrinterStatus call
     * replaces it, and the receiver reports to whichever was set last, skipping null.
     */
    private IPrinterStatus mIPrinterStatus;

    /**
     * Returns immediately; success or failure reaches status later through onConnect.
     */
    public void connectPrinter(PrintInfoBean printInfoBean, Context context, IPrinterStatus status) {
        printerStatusStr = "";
        mIPrinterStatus = status;
        openPort(context, printInfoBean.getAddress());
    }

    public void connectPrinter(BluetoothDevice device, Context context, IPrinterStatus status) {
        printerStatusStr = "";
        mIPrinterStatus = status;
        openPort(context, device.getAddress());
    }

    /**
     * Opens the port on a pool thread; the outcome comes back as the "action_connect_state"
     * broadcast that mPrintStatusBroadcastReceiver hears.
     */
    private void openPort(Context context, String mac) {
        listen(context);
        // The id is clamped to at least 0 because mPrinterId starts at -1; for example, before
        // startConnectService runs, -1 becomes id 0. The receiver uses the id carried by the
        // broadcast to index the manager array.
        final DeviceConnFactoryManager manager = new DeviceConnFactoryManager.Build()
                .setId(Math.max(mPrinterId, 0))
                .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                .setMacAddress(mac)
                .build();
        ThreadPool.getInstantiation().addTask(new Runnable() {
            @Override
            public void run() {
                manager.openPort();
            }
        });
    }

    /**
     * The application context that holds the receiver registration, compared by identity so
     * repeated connects do not register the same receiver twice.
     */
    private Context mListenContext;

    private void listen(Context context) {
        Context app = context.getApplicationContext();
        if (mListenContext != app) {
            app.registerReceiver(mPrintStatusBroadcastReceiver, new IntentFilter(DeviceConnFactoryManager.ACTION_CONN_STATE));
            mListenContext = app;
        }
    }

    /**
     * Closes only the manager currently reported as connected; with none connected it does
     * nothing.
     */
    private void closePort() {
        DeviceConnFactoryManager manager = DeviceConnFactoryManager.getConnected();
        if (manager != null) {
            manager.closePort();
        }
    }

    /**
     * Unlike disconnectPrinter, this keeps PrintService's saved printer info and shows no dialog.
     */
    public void disconnect() {
        closePort();
        printerStatusStr = "";
        mCurBluetoothMac = "";
        mBluetoothDevice = null;
    }

    /**
     * Besides closing the port, it asks PrintService to clean the print info that check() reads to
     * reconnect. The dialog is shown and dismissed within the same call.
     */
    public void disconnectPrinter(Context context) {
        printerStatusStr = "";
        mCurBluetoothMac = "";
        LoadingDialog.Build(context).setContent("正在断开").show();
        closePort();
        mBluetoothDevice = null;
        YSSDK.getService(PrintService.class).cleanPrintInfo();
        LoadingDialog.dismissDialog();
    }

    /**
     * Starts at -1, is set to 0 by startConnectService, and is read only through the clamp in
     * openPort.
     */
    private int mPrinterId = -1;

    /**
     * Answers synchronously via onStatus and also stores status, so later connect broadcasts go to
     * it as well; status must be non-null here.
     */
    public void checkPrinterStatus(Context context, IPrinterStatus status) {
        mIPrinterStatus = status;
        status.onStatus(getPrinterStatus(), getPrinterStatus() ? "" : "打印机未连接");
    }

    private String printerStatusStr = "";

    public String getPrinterStatusStr(){
        return printerStatusStr;
    }

    /**
     * Connection is decided by DeviceConnFactoryManager alone, so this can be true while
     * mCurBluetoothMac is still empty, or false while it is set.
     */
    public boolean getPrinterStatus() {
        return DeviceConnFactoryManager.getConnected() != null;
    }

    public static final int QUERY_PRINTER_STATUS = 100;

    public void setConnectDevice(BluetoothDevice device) {
        mBluetoothDevice = device;
    }

    /**
     * With saved print info this starts a reconnect whose result arrives via onConnect; without
     * it, a non-null status gets onConnect(false) at once.
     */
    public void check(Context context, IPrinterStatus status) {
        PrintInfoBean printerInfo = YSSDK.getService(PrintService.class).getPrintInfoBean();
        if (printerInfo != null) {
            connectPrinter(printerInfo,context,status);
        }else {
            if (status != null) {
                status.onConnect(false);
            }
        }
    }

    /**
     * One job at a time: a new startPrintLabel replaces both the label and the callback, and any
     * page message still queued continues with the new label.
     */
    private IPrinterResult mIPrinterResult = null;
    private LabelBean mCurPrintLabel = null;

    /**
     * A null label or a page count of 0 is ignored, so no result callback is ever made for it.
     * Printing always restarts at page 1 before the handler runs; each page is reported, and the
     * next one follows only while the printer stays connected.
     */
    public void startPrintLabel(LabelBean curPrintLabel, IPrinterResult iPrinterResult) {
        if(curPrintLabel == null || curPrintLabel.getPage() == 0) {
            return;
        }
        mCurPrintLabel = curPrintLabel;
        mIPrinterResult = iPrinterResult;
        curPrintLabel.setCurPage(1);
        // Going through the Handler means startPrintLabel returns before the first page is sent.
        mPrintHandler.sendEmptyMessage(PRINT_LABEL);
    }

    private Handler mPrintHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example with getPage() 3: pages 1, 2 and 3 are each sent and reported, and after
            // page 3 the check 3 < 3 fails, so three onPrint calls are made in all.
            if (msg.what == PRINT_LABEL) {
                printLabel4030(mCurPrintLabel);
                // The status is read after sending. When no printer is connected, sendCommand
                // drops the data without a report, so this read turns that into a failed report
                // and stops further pages.
                boolean isNormal = getPrinterStatus();
                if (mIPrinterResult != null) {
                    mIPrinterResult.onPrint(isNormal, mCurPrintLabel, isNormal ? "" : "打印机未连接");
                }
                if (isNormal && mCurPrintLabel.getCurPage() < mCurPrintLabel.getPage()) {
                    mCurPrintLabel.setCurPage(mCurPrintLabel.getCurPage() + 1);
                    mPrintHandler.sendEmptyMessage(PRINT_LABEL);
                }
            }
        }
    };

    private BroadcastReceiver mPrintStatusBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id extra indexes the shared manager array and defaults to 0 when absent.
            int state = intent.getIntExtra("state", -1);
            DeviceConnFactoryManager manager = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[intent.getIntExtra("id", 0)];
            if (state == DeviceConnFactoryManager.CONN_STATE_CONNECTED) {
                // The MAC is taken from the manager that connected and resolved to a
                // BluetoothDevice through the default adapter. Its name and address are saved as
                // JSON under the same "device" key that ScanPrintActivity restores.
                mCurBluetoothMac = manager.getMacAddress();
                mBluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mCurBluetoothMac);
                BluetoothDeviceBean bean = new BluetoothDeviceBean();
                bean.setName(mBluetoothDevice.getName());
                bean.setAddress(mCurBluetoothMac);
                ShareDataManager.getInstance().save(mListenContext, "device", new Gson().toJson(bean));
                if (mIPrinterStatus != null) {
                    mIPrinterStatus.onConnect(true);
                }
            } else if (state == DeviceConnFactoryManager.CONN_STATE_FAILED) {
                if (mIPrinterStatus != null) {
                    mIPrinterStatus.onConnect(false);
                }
            } else if (state == DeviceConnFactoryManager.CONN_STATE_DISCONNECT && manager.getMacAddress().equals(mCurBluetoothMac)) {
                resetConnectInfo();
            }
        }
    };

    private static final int PRINT_LABEL = 1;

    /**
     * Builds a 40x30 label holding a QR code of the label URL and one text line with the format,
     * then sends it to the connected printer.
     */
    public void printLabel4030(LabelBean labelBean) {
        // Commands are appended to the LabelCommand buffer in order and sent as one payload by
        // sendCommand.
        LabelCommand tsc = new LabelCommand();
        tsc.addSize(40,30); // 设置标签尺寸，按照实际尺寸设置
        tsc.addGap(1); // 设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0
        tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向
        tsc.addReference(0, 0);// 设置原点坐标
        tsc.addTear(EscCommand.ENABLE.ON); // 撕纸模式开启

        tsc.addCls();// 清除打印缓冲区
        // Unlike printLabel, this layout carries no page counter, so every page of one job prints
        // the same content.
        tsc.addQRCode(60, 23, LabelCommand.EEC.LEVEL_L, 6, LabelCommand.ROTATION.ROTATION_0, labelBean.getUrl());


        tsc.addText(60,206, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                labelBean.getFormat());

        tsc.addPrint(1, 1); // 打印标签
        tsc.addSound(2, 100); // 打印标签声音
        tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);

        sendCommand(tsc);
    }


    /**
     * Builds a 70x50 label with a QR code of getUrl(), getWuliu_name at double size, then getNo,
     * getHuo_hao, getFormat, getRcv_name_phone and getAddress as text lines, plus a page counter,
     * and sends it. The print handler calls printLabel4030, not this method.
     */
    public void printLabel(LabelBean labelBean) {
        LabelCommand tsc = new LabelCommand();
        tsc.addSize(70,50); // 设置标签尺寸，按照实际尺寸设置
        tsc.addGap(1); // 设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0
        tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向
        tsc.addReference(0, 0);// 设置原点坐标
        tsc.addTear(EscCommand.ENABLE.ON); // 撕纸模式开启

        tsc.addCls();// 清除打印缓冲区

        tsc.addQRCode(20, 20, LabelCommand.EEC.LEVEL_L, 7, LabelCommand.ROTATION.ROTATION_0, labelBean.getUrl());

        // Values that TextUtil reports as empty are replaced with "" on the bean itself, so the
        // caller's LabelBean is changed too.
        if(TextUtil.isEmpty(labelBean.getWuliu_name())) {
            labelBean.setWuliu_name("");
        }
        tsc.addText(210, 20, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2, LabelCommand.FONTMUL.MUL_2,
                "" + labelBean.getWuliu_name());

        tsc.addText(210, 80, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "单号: " + labelBean.getNo());

        tsc.addText(210, 125, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "货号: " + labelBean.getHuo_hao());

         tsc.addText(210, 170, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                 "规格: " + labelBean.getFormat());

        tsc.addText(20, 240, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                labelBean.getRcv_name_phone());

        tsc.addText(20, 290, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "地址: " + labelBean.getAddress());

        // The counter shows the current and total pages; for example, curPage 2 and page 3 print
        // as 2/3.
        tsc.addText(470, 355, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                labelBean.getCurPage() + "/" + labelBean.getPage());

        tsc.addPrint(1, 1); // 打印标签
        tsc.addSound(2, 100); // 打印标签声音
        tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);

        sendCommand(tsc);
    }

    /**
     * Does nothing when no manager is connected and reports nothing; callers detect that through
     * getPrinterStatus.
     */
    private void sendCommand(LabelCommand tsc) {
        DeviceConnFactoryManager manager = DeviceConnFactoryManager.getConnected();
        if (manager != null) {
            manager.sendDataImmediately(tsc.getCommand());
        }
    }


    /**
     * Called once per page sent, with err empty when the printer was still connected.
     */
    public interface IPrinterResult {
        public void onPrint(boolean isNormal ,LabelBean labelBean, String err);
    }

}
