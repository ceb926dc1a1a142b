// Stands in for RootShell's RootDeniedException: thrown by the device stand-in when a root shell is
// asked for on a device without su access (see com.stericson.RootTools.RootTools).
package com.stericson.RootShell.exceptions;

public class RootDeniedException extends Exception {
    public RootDeniedException(String message) {
        super(message);
    }
}
