package com.gprinter.command;

import java.util.Vector;

/**
 * Stands in for com.gprinter.command.GpUtils of the gprinter printer SDK, which no registry
 * serves: turns a built command into the byte array sent to the printer.
 */
public class GpUtils {

    public static byte[] ByteTo_byte(Vector<Byte> vector) {
        byte[] bytes = new byte[vector.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = vector.get(i);
        }
        return bytes;
    }
}
