package com.test.fenrir.hackaton;

import android.app.ProgressDialog;

/**
 * Waits while the transaction runs, then closes the dialog that Manager.ProgressDialog shows.
 * Dialog.dismiss may be called from this thread; it posts the close to the dialog's own thread.
 */
public class Hilo extends Thread {

    private ProgressDialog progressDialog;

    public Hilo(ProgressDialog progressDialog){
        this.progressDialog = progressDialog;
    }

    @Override
    public void run(){
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // Interrupted: close the dialog now.
        }
        progressDialog.dismiss();
    }
}
