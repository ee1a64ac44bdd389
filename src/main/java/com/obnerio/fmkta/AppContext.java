/*
 * Reads the device's hardware address once, when the application starts, and keeps it in two
 * public strings that the screens and tests read. It takes the first network interface that
 * reports a non-empty address. Both strings stay empty if no interface has one or if listing the
 * interfaces throws.
 */
package com.obnerio.fmkta;

import android.app.Application;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class AppContext extends Application {

    /**
     * Holds the colon form; it stays an empty string until onCreate finds an address.
     */
    public String macAddress = "";  //AA:BB:CC:DD:EE:FF
    public String macOnlyNum = "";  //AABBCCDDEEFF

    @Override
    public void onCreate() {
        super.onCreate();
        //取第一個有硬體位址的網路介面
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    // Each byte becomes two uppercase hex digits and a colon, so bytes 0A 1B give
                    // "0A:1B:"; the substring below drops the last colon, giving "0A:1B".
                    builder.append(String.format("%02X:", b));
                }
                macAddress = builder.substring(0, builder.length() - 1);
                macOnlyNum = macAddress.replace(":", "");
                // Only the first interface with an address is used.
                break;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }
}
