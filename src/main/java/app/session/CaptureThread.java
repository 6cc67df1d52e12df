/*
 * Screen recorder that paces capture from its own background thread instead of from frame-drawn
 * callbacks. init creates a bounded event queue and starts a CaptureTask, which loops over the
 * current activity calling captureScreen. findFrame decides on each call whether a frame should be
 * produced, draining queued REDRAW events before any timing checks. release interrupts the thread
 * and drops the queue, and a later init starts a fresh thread. captureNotBefore and
 * animationDuration come from AbstractRecorder and are shared by findFrame and CaptureTask.
 */
package app.session;

import android.app.Activity;

import java.util.concurrent.ArrayBlockingQueue;

import pro.userx.Event;
import pro.userx.EventType;

public class CaptureThread extends AbstractRecorder {
   public Thread captureThread = null;
   public CaptureThread.CaptureTask captureTask = null;
   /**
    * Capacity 1000; created by init when null and set to null by release. It holds REDRAW requests
    * waiting for findFrame.
    */
   public ArrayBlockingQueue<Event> eventQueue;

   public CaptureThread() {
      super(false);
   }

   /**
    * No-op: captures are paced by the CaptureTask loop, not by draw callbacks.
    */
   @Override
   public void onFrameDrawn() {
   }

   @Override
   public void requestCapture() {
      try {
         ArrayBlockingQueue<Event> queue = this.eventQueue;
         // Requests are dropped once 100 or fewer slots remain, so at most 900 events wait and put
         // has room to spare.
         if (queue != null && queue.remainingCapacity() > 100) {
            this.eventQueue.put(new Event(EventType.REDRAW, TimeUtils.now()));
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   @Override
   public void init() {
      if (this.eventQueue == null) {
         this.eventQueue = new ArrayBlockingQueue<>(1000);
      }

      Thread thread = this.captureThread;
      // A thread is started only when none exists or the last one was interrupted or has ended, so
      // repeated init calls do not start extra loops.
      if (thread == null || thread.isInterrupted() || !this.captureThread.isAlive()) {
         this.captureTask = new CaptureThread.CaptureTask();
         this.captureThread = new Thread(this.captureTask);
         this.captureThread.start();
      }
   }

   @Override
   public void release() {
      Thread thread = this.captureThread;
      if (thread != null) {
         // Interrupting ends CaptureTask's loop at its next check or sleep; the fields are nulled
         // at once, so a later init starts a new task.
         thread.interrupt();
         this.captureTask = null;
         this.captureThread = null;
         ArrayBlockingQueue<Event> queue = this.eventQueue;
         if (queue != null) {
            queue.clear();
            this.eventQueue = null;
         }
      }
   }

   @Override
   public void delayCaptureUntil(long time) {
      CaptureThread.CaptureTask task = this.captureTask;
      if (task != null) {
         task.delayCaptureUntil(time);
      }
   }

   @Override
   public Event findFrame(long time) throws InterruptedException {
      // Checked in order: disabled capture, then queued events, then timing.
      if (UserX.isScreenCaptureDisabled()) {
         return null;
      } else if (this.eventQueue.size() > 0) {
         return this.eventQueue.take();
      } else if (time < this.captureNotBefore.get()) {
         // Before the time set through delayCaptureUntil, no frame is produced.
         return null;
      } else if (this.animationDuration.get() > 100000L) {
         // When animationDuration exceeds 100000, capture is pushed back 50 ms and the value is
         // reset to -1, so this branch fires once per such reading.
         this.delayCaptureUntil(TimeUtils.now() + 50L);
         this.animationDuration.set(-1L);
         return null;
      } else if (this.isTimeToRecord(time)) {
         // Otherwise the inherited isTimeToRecord decides, and a REDRAW event is made only when it
         // agrees.
         return new Event(EventType.REDRAW, TimeUtils.now());
      } else {
         return null;
      }
   }

   /**
    * Runnable run by captureThread; its delayCaptureUntil writes the outer recorder's
    * captureNotBefore, which findFrame compares against.
    */
   public class CaptureTask implements Runnable {
      public CaptureTask() {
         UserXLog.debugInfoTagged("SaveImageTask", "SaveImageTask initialized");
      }

      public void delayCaptureUntil(long time) {
         CaptureThread.this.captureNotBefore.set(time);
      }

      @Override
      public void run() {
         UserXLog.debugInfoTagged("SaveImageTask", "SaveImageTask started");

         try {
            while (!Thread.currentThread().isInterrupted()) {
               // With no current activity, the loop idles 50 ms per pass; with one, it captures
               // and then waits 40 ms, so at most about 25 attempts a second.
               Activity activity = ActivityService.findCurrentActivity();
               if (activity != null) {
                  try {
                     CaptureThread.this.captureScreen(activity, true, false);
                     Thread.sleep(40L);
                  } catch (InterruptedException e) {
                     // Catching InterruptedException clears the thread's interrupt flag, so the
                     // loop has to break explicitly here.
                     UserXLog.debugInfoTagged("SaveImageTask", "SaveImageTask interrupted");
                     break;
                  } catch (Exception e) {
                     // Other failures from one capture are logged, and the loop continues with the
                     // next pass.
                     UserXLog.debugException("SaveImageTask", e);
                  } catch (Throwable e) {
                     UserXLog.debugException("SaveImageTask", e);
                  }
               } else {
                  // This sleep is outside the inner try, so an interrupt here exits through the
                  // outer catch.
                  Thread.sleep(50L);
               }
            }
         } catch (InterruptedException e) {
            UserXLog.debugInfoTagged("SaveImageTask", "SaveImageTask interrupted");
         } catch (Throwable e) {
            UserXLog.debugException("SaveImageTask", e);
         }

         UserXLog.debugInfoTagged("SaveImageTask", "SaveImageTask finished");
      }
   }
}
