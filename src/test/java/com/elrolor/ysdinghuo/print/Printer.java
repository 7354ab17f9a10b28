package com.elrolor.ysdinghuo.print;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.PipedInputStream;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;

/**
 * The label printer under Robolectric: a Bluetooth device on the adapter's shadow. What the app
 * sent it is read from the socket's output stream; closing the socket's input feeder is the
 * printer going away.
 */
final class Printer {

    static final String MAC = "00:11:22:33:44:55";

    private Printer() {
    }

    static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    static BluetoothDevice device(String mac, String name) {
        BluetoothDevice device = adapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    static void found(BluetoothDevice device) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static BluetoothSocket socket() throws IOException {
        return adapter().getRemoteDevice(MAC).createRfcommSocketToServiceRecord(null);
    }

    static void refuses() throws IOException {
        shadowOf(socket()).setConnectException(new IOException("refused"));
        socket().close();
    }

    static void goesAway() throws IOException {
        shadowOf(socket()).getInputStreamFeeder().close();
    }

    static byte[] receivedBytes() throws IOException {
        PipedInputStream sink = shadowOf(socket()).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        if (bytes.length > 0) {
            sink.read(bytes);
        }
        return bytes;
    }

    static String received() throws IOException {
        return new String(receivedBytes(), Charset.forName("GB18030"));
    }

    /**
     * Runs the main looper until the condition holds (the port opens on a pool thread).
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
