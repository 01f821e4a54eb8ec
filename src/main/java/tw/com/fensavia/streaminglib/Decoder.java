/*
 * Receives length-prefixed compressed video chunks from a pipe, decodes them with native calls and
 * hands scaled bitmaps to a PresentationThread. run repeats readData, which reads a 4-byte header
 * and then the payload, and decodeData; each finished frame is filled into the full-size
 * decodBitmap and drawn scaled into a bitmap taken from recycledImageQueue, which then goes onto
 * filledImageQueue. decodeSema guards decodBitmap against snapshot threads, and scalerSema guards
 * the scaler size, matrix and queued bitmaps against DecoderResetScaler. Construct, then start;
 * quit stops everything and frees the bitmaps.
 */
package tw.com.fensavia.streaminglib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * run is overridden without calling the HandlerThread version, so no Looper is prepared and the
 * thread spends its whole life in the read/decode loop.
 */
public class Decoder extends HandlerThread {

    /**
     * Receives the ChangeSize, PlaybackChangeSize and ScanMedia messages and is also given to the
     * PresentationThread.
     */
    private Handler handler;
    /**
     * Cleared by quit on another thread; volatile so the loops in run and readData see the change.
     */
    private volatile boolean running = true;
    /**
     * Passed to every native call; channels 4 and up are reported to the handler shifted down by
     * 4.
     */
    private int channel;
    private Pipe.SourceChannel sourceChannel;
    /**
     * Four-byte big-endian frame length; it starts at 0 so that the first readData call reads a
     * header.
     */
    private ByteBuffer dataLength;
    /**
     * 256000-byte payload buffer; a longer frame is read and decoded in successive chunks.
     */
    private ByteBuffer data;
    private BlockingQueue<Bitmap> filledImageQueue;
    private BlockingQueue<Bitmap> recycledImageQueue;
    private PresentationThread presentationThread;
    private Selector selector;
    /**
     * Held while the scaler size, matrix or queued bitmaps are read or replaced.
     */
    private Semaphore scalerSema;
    private LayoutType layouttype;
    /**
     * Full-resolution frame written by fillToBitmap and copied by snapshots, always under
     * decodeSema.
     */
    private Bitmap decodBitmap;
    private Canvas scalerCanvas;
    private Matrix scalerMatrix;
    private int width = 0;
    private int height = 0;
    private int decodeType = 0;
    /**
     * Size of the bitmaps in the queues; it equals the source size unless the source exceeds
     * 400000 pixels.
     */
    private int scalerWidth = 0;
    private int scalerHeight = 0;
    /**
     * Counts consecutive decode failures; any success resets it.
     */
    private int decodeErrCnt;
    /**
     * While set, readData stops reading from the pipe.
     */
    private boolean pause = false;
    private Semaphore decodeSema;
    private Bitmap.Config bitmapColor = Bitmap.Config.ARGB_8888;
    /**
     * Passed to native init: 0 with ARGB_8888, 1 with RGB_565.
     */
    private int bitmapColorInt = 0;
    /**
     * Payload bytes of the current frame read so far, carried across readData calls.
     */
    private int bytesReadCnt = 0;

    public Decoder(String threadName, Handler handler, int channel,
                   int width, int height, int type, LayoutType layoutType, Pipe.SourceChannel sourceChannel) {
        super(threadName);
        this.handler = handler;
        this.channel = channel;
        this.sourceChannel = sourceChannel;
        data = ByteBuffer.allocate(256000);

        // Capacity 3 for both queues, so at most three bitmaps sit in either one.
        filledImageQueue = new ArrayBlockingQueue<Bitmap>(3);
        recycledImageQueue = new ArrayBlockingQueue<Bitmap>(3);

        /**
         * setting decode bitmap Capacity...
         */

        layouttype = layoutType;

        // Sources above 400000 pixels get a layout-dependent scaler size and 16-bit colour; e.g.
        // 1280x720 = 921600 qualifies, while 640x480 = 307200 keeps full size and ARGB_8888.
        if ((width*height) > 400000) {
            switch (layouttype) {
                case SINGLE:
                    scalerWidth = width;
                    scalerHeight = height;
                    break;
                case DUAL_PORTRAIT:
                case DUAL_LANDSCAPE:
                    // Dual layouts aim for 1376x774 but fall back to the source size when the
                    // source is shorter; e.g. 1024x600 stays 1024x600.
                    scalerWidth = 1376;
                    scalerHeight = 774;
                    if (scalerHeight > height) {
                        scalerWidth = width;
                        scalerHeight = height;
                    }
                    break;
                case QUAD:
                    scalerWidth = 960;
                    scalerHeight = 540;
                    break;
            }

            bitmapColor = Bitmap.Config.RGB_565;
            bitmapColorInt = 1;
        }
        else {
            scalerWidth = width;
            scalerHeight = height;
        }

        scalerCanvas = new Canvas();
        scalerMatrix = new Matrix();
        // Maps the decoded size onto the scaler size; e.g. 1920x1080 in QUAD gives 960/1920 = 0.5
        // on both axes. A zero width or height makes createBitmap below throw.
        scalerMatrix.setScale((float) scalerWidth/width, (float) scalerHeight/height);
        decodBitmap = Bitmap.createBitmap(width, height, bitmapColor);

        // offer returns false once capacity 3 is reached, so exactly three scaler-sized bitmaps
        // exist from the start.
        while (recycledImageQueue.offer(Bitmap.createBitmap(scalerWidth, scalerHeight, bitmapColor))) {
            // fill the queue until it is full
        }

        // Started before the native decoder is initialised; it shares both queues and this
        // decoder.
        presentationThread = new PresentationThread("P" + channel, handler, channel, filledImageQueue, recycledImageQueue, this);
        presentationThread.start();

        // Uses the constructor arguments, because the width and height fields are only assigned
        // after this call.
        init(channel, width, height, type, bitmapColorInt);

        this.width = width;
        this.height = height;
        this.decodeType = type;

        dataLength = ByteBuffer.allocate(4); // sizeof(int)
        // A header of 0 matches bytesReadCnt 0, so readData begins by reading a header.
        dataLength.asIntBuffer().put(0);

        // Fair single-permit semaphores used as locks between the decode thread and the snapshot
        // and rescaler threads.
        decodeSema = new Semaphore(1, true);
        scalerSema = new Semaphore(1, true);

        decodeErrCnt = 0;
    }

    /**
     * Takes effect when readData next wakes from select; unread data stays in the pipe until go.
     */
    public void pause() { pause = true;}

    public void go() { pause = false;}

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getScalerWidth() {return scalerWidth;}

    public int getScalerHeight() {return scalerHeight;}

    public Bitmap.Config getBitmapColorConfig() { return bitmapColor; }

    public int getDecodType() {
        return decodeType;
    }

    /**
     * Draws only when the canvas has the decoded width and height, otherwise returns false without
     * drawing. The copy holds decodeSema, so it never overlaps fillToBitmap in decodeData.
     */
    public boolean getSnapshot(Canvas canvas) {
        if (scalerHeight != width && (canvas.getHeight() == height) && (canvas.getWidth() == width)) { // snapshot original size
            try {
                decodeSema.acquire();
                canvas.drawBitmap(decodBitmap, new Matrix(), null);
                decodeSema.release();

                return true;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Encodes the current full-resolution frame as a JPEG on its own thread, then asks the handler
     * to scan the written file.
     */
    public class DecoderSnapshot extends HandlerThread {

        private Decoder decoder;
        private File pictureFile;

        public DecoderSnapshot(String threadName, Decoder decoder, File pictureFile) {
            super(threadName);
            this.decoder = decoder;
            this.pictureFile = pictureFile;
        }

        private void scanMedia(String path) {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            decoder.handler.obtainMessage(MessageType.ScanMedia.ordinal(), uri).sendToTarget();
        }

        @Override
        public void run() {
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(pictureFile));

                // Holding decodeSema keeps decodeData from overwriting decodBitmap while it is
                // compressed at quality 80.
                decoder.decodeSema.acquire();
                try {
                    decoder.decodBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    bos.flush();
                } finally {
                    // released and closed also when the write fails (a full disk)
                    decoder.decodeSema.release();
                    bos.close();
                }

                // Reached only after a successful write; any exception skips the scan message.
                scanMedia(pictureFile.getPath());

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns at once; a new DecoderSnapshot thread named after the channel does the writing.
     */
    public void snapsoutToFile(File pictureFile) {
        new DecoderSnapshot("DSnap_"+channel, this, pictureFile).start();
    }

    /**
     * Recomputes the scaler for a new layout on its own thread, since this may recreate every
     * queued bitmap.
     */
    public class DecoderResetScaler extends HandlerThread {

        private Decoder decoder;
        private LayoutType layout;

        public DecoderResetScaler(String threadName, LayoutType layout, Decoder decoder) {
            super(threadName);
            this.layout = layout;
            this.decoder = decoder;
        }

        @Override
        public void run() {

            int oldScalerWidth = decoder.scalerWidth;
            int oldScalerHeight = decoder.scalerHeight;

            try {
                // Holding scalerSema stops decodeData from drawing with a half-updated size or
                // matrix.
                decoder.scalerSema.acquire();
                switch (layout) {
                    case SINGLE:
                        decoder.scalerWidth = decoder.width;
                        decoder.scalerHeight = decoder.height;
                        break;
                    case DUAL_PORTRAIT:
                    case DUAL_LANDSCAPE:
                        decoder.scalerWidth = 1376;
                        decoder.scalerHeight = 774;
                        // height and width here resolve to the enclosing Decoder, which is the
                        // same instance that changeScalerByLayoutType passes in.
                        if (decoder.scalerHeight > height) {
                            decoder.scalerWidth = width;
                            decoder.scalerHeight = height;
                        }
                        break;
                    case QUAD:
                        decoder.scalerWidth = 960;
                        decoder.scalerHeight = 540;
                        break;
                }
                decoder.scalerMatrix.setScale((float) decoder.scalerWidth/decoder.width, (float) decoder.scalerHeight/decoder.height);
                // The count is taken once at the start, so each queued bitmap is taken and put
                // back exactly once. Bitmaps held elsewhere at this moment keep their old size
                // until decodeData checks them on its next poll.
                for (int i=decoder.recycledImageQueue.size(); i>0; i--) {
                    Bitmap bitmap = decoder.recycledImageQueue.take();

                    if ((bitmap.getHeight() != decoder.scalerHeight) || (bitmap.getWidth() != decoder.scalerWidth)) {
                        // free bitmap and recreate...
                        bitmap.recycle();
                        bitmap = Bitmap.createBitmap(decoder.scalerWidth, decoder.scalerHeight, decoder.bitmapColor);
                    }

                    decoder.recycledImageQueue.put(bitmap);
                }

                // The new layout is recorded only after the bitmaps match it.
                decoder.layouttype = layout;

                decoder.scalerSema.release();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Log.d(getName(), "change scaler size form "+oldScalerWidth+"x"+oldScalerHeight+" to "+decoder.scalerWidth+"x"+decoder.scalerHeight);
        }
    }

    /**
     * Does nothing when the layout is unchanged. Sources of 400000 pixels or fewer always scale
     * 1:1, so only the field changes; larger sources are rescaled on a thread named DS plus the
     * channel.
     */
    public void changeScalerByLayoutType(LayoutType layouttype) {

        if (this.layouttype != layouttype) {
            if ((width*height) > 400000) {
                new DecoderResetScaler("DS"+channel, layouttype, this).start();
            }
            else { // directly change it...
                this.layouttype = layouttype;
            }
        }
    }

    public Pipe.SourceChannel getSourceChannel() {
        return sourceChannel;
    }

    public PresentationThread presentation() {
        return this.presentationThread;
    }

    public Semaphore scalerSemaphore() {
        return scalerSema;
    }

    @Override
    public void run() {
        int len;

        try {
            try {
                selector = Selector.open();

                // Non-blocking mode is required before a channel can be registered with a
                // selector.
                sourceChannel.configureBlocking(false);
                sourceChannel.register(selector, SelectionKey.OP_READ);

                while (running) {
                    len = readData(data);

                    // -1 means the pipe's writer closed; 0 means readData stopped because running
                    // was cleared or select failed.
                    if (len <= 0) {
                        break;
                    }
                    // flip sets the limit to the bytes just read and rewinds, so decodeData sees
                    // exactly this chunk.
                    data.flip();

                    len = decodeData(data);

                    // A resolution change also returns -1 and so counts as a failure here.
                    if (len >= 0) {
                        decodeErrCnt = 0;
                    }
                    else {
                        Log.d(this.getName(), "decodeDate fail");
                        decodeErrCnt++;

                        // After 30 consecutive failures the native decoder for this channel is
                        // closed and re-created with the original settings.
                        if (decodeErrCnt >= 30) {
                            close(channel);
                            init(channel, width, height, decodeType, bitmapColorInt);
                            decodeErrCnt = 0;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finally {
            // Runs however the loop ended: frees the bitmaps still in either queue and closes the
            // native channel.
            for (Bitmap bitmap : recycledImageQueue)
            {
                bitmap.recycle();
            }

            for (Bitmap bitmap : filledImageQueue)
            {
                bitmap.recycle();
            }

            close(channel);
        }
    }

    // close / decoder / setting / 0(init) / 1(decode)
    public static native int init(int channel, int width, int height, int type, int bmcolor);

    public static native int close(int channel);

    // video
    public static native int[] decode(int channel, byte[] data, int size, int sync);

    /**
     * Called only from decodeData while holding decodeSema, after isFrameFinished reports a
     * complete frame.
     */
    public static native int fillToBitmap(int channel, Bitmap bitmap);

    /**
     * Checked after every decode call; a non-zero result triggers filling and scaling.
     */
    public static native int isFrameFinished(int channel);

    // Reads either the 4-byte length header or the payload; returns the number of payload bytes read,
    // or -1 once the writing end of the pipe is closed
    private int readData(ByteBuffer data) {

        int len = 0;

        // Rewound so the whole 4-byte header is read as one int in the buffer's default big-endian
        // order.
        dataLength.rewind();

        int size = dataLength.asIntBuffer().get();

        boolean readData;
        boolean readhead;

        // The current frame's payload is fully consumed, so the header is cleared and this call
        // reads a new one first.
        if (bytesReadCnt == size) {
            readhead = false;
            readData = false;
            dataLength.clear();
            bytesReadCnt = 0;
        }
        else {
            readhead = false;
            readData = true;
            // Limits the buffer to what is still due; e.g. a 300000-byte frame reads 256000 on one
            // call, then finds 44000 due and limits data to 44000 on the next.
            if (data.capacity() > size-bytesReadCnt) {
                data.limit(size-bytesReadCnt);
            }
        }

        try {

            // readhead becomes true only when the payload buffer is full, which ends the call;
            // finishing the header just switches readData on.
            while (running && !readhead) {
                int selectedCount = selector.select();
                // While paused, ready keys are left unread, so data stays in the pipe.
                if (pause) {
                    sleep(50);
                    continue;
                }
                if (selectedCount > 0) {
                    Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();

                    // Each ready key is read once per pass; after the header completes, the outer
                    // loop selects again for the payload.
                    while (iterator.hasNext() && (!readData || data.hasRemaining())) {
                        SelectionKey key = iterator.next();
                        if (key.isReadable()) {
                            if (readData) {
                                int n = sourceChannel.read(data);
                                // -1: the writing end of the pipe is closed, which ends run()
                                if (n == -1) {
                                    return -1;
                                }
                                len += n;

                                if (!data.hasRemaining()) {
                                    readhead = true;
                                }
                            }
                            else {
                                // The header may arrive over several reads; dataLength keeps its
                                // position between them.
                                if (sourceChannel.read(dataLength) == -1) {
                                    return -1;
                                }

                                if (!dataLength.hasRemaining()) {
                                    dataLength.rewind();

                                    size = dataLength.asIntBuffer().get();
                                    dataLength.rewind();

                                    // A frame larger than the buffer keeps the full 256000 limit
                                    // and is split across calls.
                                    if (data.capacity() > size) {
                                        data.limit(size);
                                    }

                                    readData = true;
                                }
                            }
                        }
                        iterator.remove();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Counting payload bytes lets the next call resume a frame split across buffer fills.
        bytesReadCnt += len;

        return len;
    }

    /**
     * Feeds the chunk to the native decoder until all of it is consumed; returns the bytes
     * consumed, or -1 on a native error or a resolution change.
     */
    private int decodeData(ByteBuffer data) {

        int len = 0;

        try {

            try {

                while (data.hasRemaining()) {
                    // Always passes the whole array up to the limit, with the running consumed
                    // count len as the last argument; ret[0] is how many more bytes were consumed.
                    int[] ret = decode(channel, data.array(), data.limit(), len);

                    if (ret[0] == -1) {
                        len = -1;
                        throw new Exception("decodeData error");
                    }

                    // ret[1] and ret[2] carry a width and height when both are non-zero; a
                    // mismatch is reported to the handler and the chunk is abandoned.
                    if (ret[1] != 0 && ret[2] != 0) {
                        // check resolution...

                        if (ret[1] != width || ret[2] != height) {
                            Log.d(this.getName(), "change resolution from " + width + "x" + height + " to " + ret[1] + "x" + ret[2]);

                            // Channels below 4 send ChangeSize; others send PlaybackChangeSize
                            // with the index shifted down, e.g. channel 5 becomes 1.
                            if (channel < 4) {
                                handler.obtainMessage(MessageType.ChangeSize.ordinal(), channel, 0, new Size(ret[1], ret[2], decodeType)).sendToTarget();
                                return -1;
                            } else {
                                handler.obtainMessage(MessageType.PlaybackChangeSize.ordinal(), channel - 4, 0, new Size(ret[1], ret[2], decodeType)).sendToTarget();
                                return -1;
                            }
                        }
                    }

                    len += ret[0];
                    data.position(len);

                    // decodeSema is always taken before scalerSema; snapshot and rescaler threads
                    // each take only one of them.
                    decodeSema.acquire();
                    if (isFrameFinished(channel) != 0) {
                        scalerSema.acquire();
                        // poll does not wait: with no free bitmap the finished frame is neither
                        // filled nor shown, and decodBitmap keeps the previous frame.
                        Bitmap recycledBitmap = recycledImageQueue.poll();
                        if (recycledBitmap != null) {
                            // Needed because bitmaps that were outside the recycled queue during a
                            // rescale still have the old size.
                            if ((recycledBitmap.getHeight() != scalerHeight) || (recycledBitmap.getWidth() != scalerWidth)) {
                                // free bitmap and recreate...
                                recycledBitmap.recycle();
                                recycledBitmap = Bitmap.createBitmap(scalerWidth, scalerHeight, bitmapColor);
                            }

                            // Filled at full resolution first, then drawn through scalerMatrix
                            // into the scaler-sized bitmap.
                            fillToBitmap(channel, decodBitmap);

                            scalerCanvas.setBitmap(recycledBitmap);
                            scalerCanvas.drawBitmap(decodBitmap, scalerMatrix, null);

                            filledImageQueue.put(recycledBitmap);
                        }
                        scalerSema.release();
                    }
                    decodeSema.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        finally {
            // Restores position 0 and the full 256000 limit for the next readData on every exit
            // path.
            data.clear();
        }

        return len;
    }

    @Override
    public boolean quit() {
        try {

            presentationThread.quit();

            running = false;
            this.selector.wakeup();
            this.selector.close();
            join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Loads ffmpeg_jni when the class is initialised, before any native method here can run.
     */
    static
    {
        System.loadLibrary("ffmpeg_jni");
    }
}
