/*
 * Counts connection time in ticks of about 200 ms, posting each count to handler as arg1 and as a
 * "total" extra. checkTimeout is called by ServiceMessageHandler on a connection failure. Once 60
 * ticks have passed and the progress dialog is still showing, it swaps that dialog for a retry
 * alert. Either way it stops the loop. cancel stops the loop silently, and resetTimer restarts the
 * count from zero.
 */
package com.sylano.vivid;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

public final class TimeoutThread extends Thread {
	final AVICommSvcBase service;
	
	int elapsed = 0;
	/**
	 * 1 keeps run looping; checkTimeout and cancel set 0, which ends run after its current pass.
	 */
	int running;
	Handler handler;
	
	public TimeoutThread(AVICommSvcBase base, Handler handler) {
		service = base;
		this.handler = handler;
	}
	
	private synchronized void clearCount() {
		elapsed = 0;
	}

    public final synchronized void resetTimer() {
    	clearCount();
    }

    public final synchronized void checkTimeout() {
    	// 60 ticks of 200 ms is about 12 seconds, plus the time spent sending each message. Before
    	// that, the call only stops the loop.
    	if (elapsed >= 60 && service.progressDialogHolder !=null && android.app.ProgressDialog.class.isInstance(service.progressDialogHolder)) {
        	if (service.progressDialogHolder.isShowing()) {
        		try {
        			// replace the progress dialog with a retry prompt
                    if (service.progressDialogHolder != null)
                    	service.progressDialogHolder.dismiss();
                    service.progressDialogHolder = null;

                    service.progressDialogHolder = new AlertDialog.Builder(service)
                        .setTitle(service.mviFailedText)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(Html.fromHtml(service.connectFailText))
                        .setPositiveButton("Retry", service.recoveryListener)
                        .setNeutralButton("Demo Mode", service.recoveryListener)
                        .setNegativeButton("Close", service.recoveryListener)
                        .setCancelable(false)
                        .show();
        		} catch (Exception e) {
        		}
        	}
        }
		// Runs whether or not the retry alert was shown.
		running = 0;
	}

    /**
     * Ends the loop after its current pass without showing the retry prompt.
     */
    public final synchronized void cancel() {
		running = 0;
	}

    public final void run() {
    	running = 1;
    	elapsed = 0;
    	while (running == 1) {
    		try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    		Message m = handler.obtainMessage();

    		Bundle b = new Bundle();
    		// The first message carries 0, since elapsed is incremented only after sending.
    		b.putInt("total", elapsed);
    		m.arg1 = elapsed;
    		handler.sendMessage(m);
    		elapsed++;
    	}
	}
}
