/*
 * Countdown whose only effect is at expiry: it calls stop() and then chanelTime1() on the service.
 * Each call has its own try, so a failure in the first still lets the second run.
 */
package ru.calvinix.app.service;

import android.os.CountDownTimer;

public class SleepTimer extends CountDownTimer {

    private final MediaService mediaService;

    SleepTimer(MediaService service, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);

        mediaService = service;
    }

    @Override
    public void onTick(long l) {

    }

    @Override
    public void onFinish() {
        try {
            mediaService.stop();
        } catch (Exception e) {
            // not handled
        }

        try {
            mediaService.chanelTime1();
        } catch (Exception e) {
            // not handled
        }
    }

}
