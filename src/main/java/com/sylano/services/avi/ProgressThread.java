/*
 * Simulates progress for a command. Every 40 ms it broadcasts the next percentage with the label,
 * from 0 to 100. At 101 it broadcasts completion with the stored command's code and stops, about
 * four seconds in all.
 */
package com.sylano.services.avi;

final class ProgressThread extends Thread{

    final SCCommService service;

    String label;
    int progress;
    CommCommand result;

    final int step,sentinel;
    // 0 = not started, 1 = running, -1 = finished
    int state = 0;

    ProgressThread(SCCommService service, String lbl, CommCommand rslt){
        this.service = service;
        this.step = 1;
        this.sentinel = -1;
        this.progress = 0;
        this.label = lbl;
        this.result = rslt;
        this.state = 1;
    }

    public void run() {
        for(;state == 1;){
            // wait 40 ms
            try {Thread.sleep(40);} catch (InterruptedException e) {e.printStackTrace();}
            // result must be non-null by now, or getCode throws and the thread ends without a
            // completion broadcast.
            if(progress >= 101){
                // report completion with the command's result
                this.service.broadcastStatus(MessageType.STATUS.getCode(), StatusCode.FUNCTION_COMPLETE.getCode(), result.getCode());
                this.state = -1;
            }else{
                this.service.broadcastStringExtra(MessageType.STATUS.getCode(), StatusCode.PERCENT_COMPLETE.getCode(), progress, MessageType.STATUS.name(), label);
            }

            progress++;
        }
    }
}
