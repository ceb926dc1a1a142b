// Stands in for RootShell's RootDeniedException (shrunk name com.b.a.a.a): thrown by the device
// stand-in when a root shell is asked for on a device without su access (see com.b.a.b.b).
package com.b.a.a;

public class a extends Exception {
    public a(String message) {
        super(message);
    }
}
