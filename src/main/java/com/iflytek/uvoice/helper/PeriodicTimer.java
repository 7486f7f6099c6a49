/*
 * Fires a listener callback every 500 ms on the Handler's thread. A java.util.Timer runs a
 * TimerTask on its own background thread. Each run posts a what=1 message carrying the fixed
 * countTime, and the Handler callback turns that message into onTick. startTicking calls
 * cancelTimer first, so each instance has at most one timer running.
 */
package com.iflytek.uvoice.helper;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class PeriodicTimer {
  private Timer timer;
  private TimerTask timerTask;
  private long interval = 500;
  private OnTickListener tickListener;

  public interface OnTickListener {
    void onTick(int ticks, PeriodicTimer sender);
  }

  public PeriodicTimer(OnTickListener listener) {
    this.tickListener = listener;
  }

  /**
   * Takes the Looper of the thread that constructs this object, and onTick runs on that thread.
   */
  private Handler handler = new Handler(new Handler.Callback() {

    @Override
    public boolean handleMessage(Message msg) {
      if (msg.what == 1) {
        if (tickListener != null) {
          tickListener.onTick(msg.arg1, PeriodicTimer.this);
        }
      }
      return false;
    }
  });

  public void cancelTimer() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
    }
  }

  /**
   * 开始定时器，每隔 interval 毫秒在主线程回调一次
   *
   * @param countTime 每次回调时传给监听器的值
   */
  public void startTicking(final int countTime) {
    cancelTimer();
    timer = new Timer();

    timerTask = new TimerTask() {
      @Override
      public void run() {
        if (tickListener != null) {
          Message msg = Message.obtain();
          msg.arg1 = countTime;
          msg.what = 1;
          handler.sendMessage(msg);
        }
      }
    };
    // A delay of 0 gives the first tick at once, then one every interval ms; each tick passes the
    // same countTime.
    timer.schedule(timerTask, 0, interval);
  }
}
