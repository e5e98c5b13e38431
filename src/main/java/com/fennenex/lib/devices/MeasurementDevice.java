/*
 * Base type for every meter driver: it fixes an integer type number at construction, which
 * DeviceRegistry uses to find drivers. Each subclass supplies record parsing, the turning of
 * parsed records into a ParseResult, stream exchange, packet size, name, model and icon.
 */
package com.fennenex.lib.devices;

import android.content.Context;
import android.graphics.Bitmap;

import com.fennenex.lib.bluetooth.BluetoothResult;
import com.fennenex.lib.layout.ParseResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Abstraction for all communication devices.
 */
public abstract class MeasurementDevice {

    private int type;

    public MeasurementDevice(int type) {
        this.type = type;
    }

    public final int getType() {
        return type;
    }

    public abstract Vector parseRecords(byte[] buffer, BluetoothResult result, Context context);

    public abstract ParseResult toResult(Vector backup, BluetoothResult result, Context context);

    public abstract int getPacketSize();

    public abstract byte[] exchange(InputStream is, OutputStream os, BluetoothResult result) throws
        IOException;

    public abstract String getName();

    public abstract Bitmap loadIcon(Context context);

    public abstract String getModel();

}
