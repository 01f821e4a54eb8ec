/*
 * Paces decoded bitmaps from dataQueue to the UI handler. The run loop polls a frame, posts it as
 * UpdateImage or PlaybackUpdateImage, then sleeps 1000/fps ms; on an empty queue it polls again
 * every 5 ms. Receivers return bitmaps through recycledBitmap, which swaps out wrong-sized ones
 * before queueing them on recycleQueue. quit stops the loop and joins the thread.
 */
package tw.com.fensavia.streaminglib;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.concurrent.BlockingQueue;

public class PresentationThread extends Thread {

    private BlockingQueue<Bitmap> dataQueue;
    private BlockingQueue<Bitmap> recycleQueue;

    private final int channel;
    /**
     * Volatile so the false written by quit on another thread is seen by the loop.
     */
    private volatile boolean running = true;
    private int fps = 30;
    private Handler handler;
    private Decoder ownerDecoder;

    public PresentationThread(String name, Handler handler, int channel, BlockingQueue<Bitmap> dataQueue, BlockingQueue<Bitmap> recycleQueue, Decoder owner) {
        super(name);

        this.handler = handler;
        this.channel = channel;
        this.dataQueue = dataQueue;
        this.recycleQueue = recycleQueue;
        this.ownerDecoder = owner;
    }

    public int getFps() {
        return fps;
    }

    /**
     * fps must be above zero because run divides by it; 30 gives a 1000/30 = 33 ms gap.
     */
    public void setFps(int fps) {
        this.fps = fps;
    }
    
    /**
     * tryAcquire does not block. If the scaler semaphore is busy, the bitmap is queued without a
     * size check. put blocks while recycleQueue is full.
     */
    public void recycledBitmap(Bitmap bitmap){
        /* bitmap 尺寸與目前 scaler 尺寸不符時, 在此recycle 並產生一個新的*/
        try {
            if(ownerDecoder.scalerSemaphore().tryAcquire()){
                if(bitmap.getHeight()!=ownerDecoder.getScalerHeight() ||
                bitmap.getWidth()!=ownerDecoder.getScalerWidth()){
                    bitmap.recycle();
                    bitmap = Bitmap.createBitmap(ownerDecoder.getScalerWidth(), ownerDecoder.getScalerHeight(), ownerDecoder.getBitmapColorConfig());
                }
                ownerDecoder.scalerSemaphore().release();
            }

            recycleQueue.put(bitmap);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void run() {
        Bitmap bmp = null;
        try {
            while (running) {
                try {
                    if (bmp != null) {
                        // Waits one frame interval after a frame was posted, before taking the
                        // next.
                        sleep(1000/fps);
                    } else {
                        sleep(5);
                    }

                    if (bmp != null)bmp = null;
                    bmp = dataQueue.poll();
                    if (bmp != null) {
                      // channels from 4 on are playback channels
                      if(channel < 4) {
                          handler.obtainMessage(MessageType.UpdateImage.ordinal(), channel, 0, bmp).sendToTarget();
                      } else {
                          // Playback channels are shifted back, so channel 6 is posted with arg1 =
                          // 2.
                          handler.obtainMessage(MessageType.PlaybackUpdateImage.ordinal(), channel - 4, 0, bmp).sendToTarget();
                      }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt, such as the one from quit, ends the loop.
                    break;
                }
            }
        } finally {
            // offer does not block; if recycleQueue is full, the bitmap is not queued.
            if(bmp != null) recycleQueue.offer(bmp);
        }
    }

    /**
     * Clearing running alone could leave the thread asleep, so interrupt wakes it and join waits
     * for run to finish. The result is always true.
     */
    public boolean quit() {
        try {
            running = false;
            interrupt();
            join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}
