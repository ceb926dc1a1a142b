package com.rs.autokiller.processmanager;

import android.os.Handler;

/**
 * The list screen's own handler, on the UI thread.
 */
final class ProcessListHandler extends Handler {
	ProcessListHandler(ProcessListAbstract activity) {
	}
}
