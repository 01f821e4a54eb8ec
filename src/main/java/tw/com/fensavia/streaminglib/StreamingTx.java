/*
 * Builds binary command frames for a device link and writes them to a shared SocketChannel when
 * run as a Runnable. Each builder method fills a big-endian ByteBuffer with an 8-byte header and
 * then a payload. The header is a 4-byte total size that includes the header, a 2-byte command
 * code and 2 zero bytes. The builder then flips the buffer, stores it in data and returns this, so
 * calls chain and a later builder replaces the earlier frame. run() then writes the remaining
 * bytes of data while holding the channel's monitor.
 */
package tw.com.fensavia.streaminglib;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Map;

public class StreamingTx implements Runnable {
    private String TAG = "TX";
    private SocketChannel socketChannel;
    /**
     * Frame to send; after flip, position to limit covers exactly the frame bytes. It stays null
     * until a builder method or a buffer-taking constructor assigns it.
     */
    private ByteBuffer data;

    /**
     * Leaves data null, so a builder method must be called before run, or run will only print an
     * exception.
     */
    public StreamingTx(SocketChannel socketChannel) {
        this.socketChannel = socketChannel;
    }

    /**
     * Builds a 10-byte frame with command 0x08 whose payload is readIntervalMs narrowed to 16
     * bits. Only the low 16 bits survive, so 70000 is sent as 4464.
     */
    public StreamingTx(SocketChannel socketChannel, int readIntervalMs) {
        ByteBuffer buff = ByteBuffer.allocate(24).order(ByteOrder.BIG_ENDIAN);
        int l = 10;

        // header
        buff.putInt(l);
        buff.putShort((short) 0x08); // type : enable notification
        buff.putShort((short) 0x00);

        // enable notifcaition
        buff.putShort((short) readIntervalMs);
        // rewrite the size with the actual length
        l = buff.position();
        // Absolute putInt does not move the position; it overwrites the size with the bytes
        // written, 4+2+2+2 = 10, which equals the value put first.
        buff.putInt(0, l);
        ((Buffer) buff).flip();

        this.socketChannel = socketChannel;
        this.data = buff;
    }

    /**
     * With enable true the frame grows to 12 bytes by appending 0x45 and 0x01 after the interval.
     * With enable false it is the same 10-byte frame as the two-argument constructor.
     */
    public StreamingTx(SocketChannel socketChannel, int readIntervalMs, boolean enable) {

        ByteBuffer buff = ByteBuffer.allocate(24).order(ByteOrder.BIG_ENDIAN);
        int l = 10;

        // header
        if(enable)
        {
            buff.putInt(12);
            buff.putShort((short) 0x08); // type : enable notification
            buff.putShort((short) 0x00);

            // enable notifcaition
            buff.putShort((short) readIntervalMs);
            buff.put((byte)0x45);
            buff.put((byte)0x01);

            // rewrite the size with the actual length
            l = buff.position();
            // Position here is 4+2+2+2+1+1 = 12, matching the 12 written at the start.
            buff.putInt(0, l);
            ((Buffer) buff).flip();
        }
        else
        {
            buff.putInt(l);
            buff.putShort((short) 0x08); // type : enable notification
            buff.putShort((short) 0x00);

            // enable notifcaition
            buff.putShort((short) readIntervalMs);
            // rewrite the size with the actual length
            l = buff.position();
            buff.putInt(0, l);
            ((Buffer) buff).flip();
        }


        this.socketChannel = socketChannel;
        this.data = buff;
    }

    /**
     * Keeps the caller's buffer object as data. run writes from its current position to its limit,
     * so the caller must hand it over already flipped.
     */
    public StreamingTx(SocketChannel socketChannel, ByteBuffer buffer) {
        this.socketChannel = socketChannel;
        this.data = buffer;
    }

    /**
     * Header-only 8-byte frame with command 0x09; the size rewrite yields 8 again.
     */
    public StreamingTx setDisconnectCommand(){
        ByteBuffer buff = ByteBuffer.allocate(24).order(ByteOrder.BIG_ENDIAN);
        int l = 8;

        // header
        buff.putInt(l); // size
        buff.putShort((short) 0x09);     // type : disconnect
        buff.putShort((short) 0x00);   // reserve (2 Bytes)

        l = buff.position();
        buff.putInt(0, l);
        ((Buffer) buff).flip();

        this.data = buff;

        return this;
    }

    /**
     * registerNotification, unregisterNotification and queryNotification differ only in the action
     * byte (0x01, 0x00, 0x02). When setNotificationCmd returns null for a long name, data becomes
     * null, and run then prints a NullPointerException and sends nothing.
     */
    public StreamingTx registerNotification(String deviceName, String deviceIP, String deviceSN){
        this.data = setNotificationCmd((byte) 0x01, deviceName, deviceIP, deviceSN);
        return this;
    }

    public StreamingTx unregisterNotification(String deviceName, String deviceIP, String deviceSN){
        this.data = setNotificationCmd((byte) 0x00, deviceName, deviceIP, deviceSN);
        return this;
    }

    public StreamingTx queryNotification(String deviceName, String deviceIP, String deviceSN){
        this.data = setNotificationCmd((byte) 0x02, deviceName, deviceIP, deviceSN);
        return this;
    }

    /**
     * Layout: header with code 0x0f, the action byte, a device count byte fixed at 1, a 12-byte
     * name field, a 2-byte serial length, the serial bytes, an 8-byte IP field, then zero padding
     * up to len.
     */
    private ByteBuffer setNotificationCmd(byte action, String deviceName, String deviceIP, String deviceSN){
        ByteBuffer buff = ByteBuffer.allocate(1024).order(ByteOrder.BIG_ENDIAN);
        ByteBuffer nameField = ByteBuffer.allocate(12);
        ByteBuffer ipField = ByteBuffer.allocate(8);

        // A name longer than 12 characters yields null before any buffer is filled.
        if (deviceName.length() > 12) return null;//cancel

        // nameField is a fixed 12-byte field, so a shorter name is zero-padded. The check above counts
        // characters, but the encoded name must fit in 12 bytes or put throws
        // BufferOverflowException.
        nameField.put(deviceName.getBytes());
        // ipField is a fixed 8-byte zero-filled field; an IP string that encodes to more than 8
        // bytes makes put throw BufferOverflowException.
        ipField.put(deviceIP.getBytes());
        // len is 24+1+8 = 33 plus the serial length, rounded up to even, while the bytes written
        // are 32 plus the serial bytes. For a 10-character ASCII serial this gives 43, rounded to
        // 44, against 42 written, so the padding loop adds two zeros.
        int len = 24 + 1 + deviceSN.length() + 8;
        if((len & 0x01) == 0x01) len++;//Align 2bytes
        Log.d(TAG, "name:" + deviceName + " setting:" + action + "len:" + len + " " + deviceSN.length());
        // header
        buff.putInt(len); // size
        buff.putShort((short) 0x0f);	// command code
        buff.putShort((short) 0x00);	// reserved

        //action
        switch (action){
            case 0x00:
                buff.put((byte) 0x00);
                break;
            case 0x01:
                buff.put((byte) 0x01);
                break;
            case 0x02:
                buff.put((byte) 0x02);
                break;
        }

        //number of device
        buff.put((byte) 0x01);

        //device
        buff.put(nameField.array());//12
        // The length field carries the serial's character count as a 16-bit value.
        buff.putShort((short) deviceSN.length());
        buff.put(deviceSN.getBytes());//1+x
        buff.put(ipField.array());//8

        //Align
        while(buff.position() < len) buff.put((byte) 0x00);

        ((Buffer) buff).flip();
        return buff;
    }

    /**
     * The SD-card and USB variants differ only in the storage code they pass, 0x0002 and 0x0001.
     */
    public StreamingTx getSDcardPlaybackDate(int year){
        this.data = getPlaybackDate(0x0002, year);
        return this;
    }

    public StreamingTx getUSBdevicePlaybackDate(int year){
        this.data = getPlaybackDate(0x0001, year);
        return this;
    }
    /**
     * Maps a storage index to a single-bit code. Indexes 0, 1 and any unlisted value give 0x0001,
     * and 2 to 5 give 0x0008, 0x0010, 0x0020 and 0x0040. No index reaches the SD-card code 0x0002.
     */
    public StreamingTx getUSBdevicePlaybackDate(int year,int storage){
        switch(storage){
            case 0:
                this.data = getPlaybackDate(0x0001, year);
                break;
            case 1:
                this.data = getPlaybackDate(0x0001, year);
                break;
            case 2:
                this.data = getPlaybackDate(0x0008, year);
                break;
            case 3:
                this.data = getPlaybackDate(0x0010, year);
                break;
            case 4:
                this.data = getPlaybackDate(0x0020, year);
                break;
            case 5:
                this.data = getPlaybackDate(0x0040, year);
                break;
            default:
                this.data = getPlaybackDate(0x0001, year);
                break;
        }

        return this;
    }

    /**
     * 14-byte frame with command 0x10: the header, then a 2-byte storage code, a 2-byte year and 2
     * zero bytes. 8+2+2+2 = 14 equals the size written first.
     */
    private ByteBuffer getPlaybackDate(int storage, int year){
        ByteBuffer buff = ByteBuffer.allocate(64).order(ByteOrder.BIG_ENDIAN);

        // header
        buff.putInt(10+4); 			// size
        buff.putShort((short) 0x10);	// command code
        buff.putShort((short) 0x00);	// reserved

        // device number
        buff.putShort((short) storage);
        buff.putShort((short) year);	// year description

        //Align
        buff.putShort((short) 0x00);

        ((Buffer) buff).flip();

        return buff;
    }

    /**
     * getPlaybackTime narrows day and hour to one byte each, so only their low 8 bits are sent.
     */
    public StreamingTx getSDcardPlaybackTime(int year, int month,
                                             short day, short hour){
        this.data = getPlaybackTime(0x0002, year, month, day, hour);
        return this;
    }

    public StreamingTx getUSBdevicePlaybackTime(int year, int month,
                                                short day, short hour){
        this.data = getPlaybackTime(0x0001, year, month, day, hour);
        return this;
    }
    /**
     * Uses the same storage index mapping as getUSBdevicePlaybackDate(int, int), with 0x0001 as
     * the fallback.
     */
    public StreamingTx getUSBdevicePlaybackTime(int year, int month,
                                                short day, short hour,int storage){
        switch(storage){
            case 0:
                this.data = getPlaybackTime(0x0001, year, month, day, hour);
                break;
            case 1:
                this.data = getPlaybackTime(0x0001, year, month, day, hour);
                break;
            case 2:
                this.data = getPlaybackTime(0x0008, year, month, day, hour);
                break;
            case 3:
                this.data = getPlaybackTime(0x0010, year, month, day, hour);
                break;
            case 4:
                this.data = getPlaybackTime(0x0020, year, month, day, hour);
                break;
            case 5:
                this.data = getPlaybackTime(0x0040, year, month, day, hour);
                break;
            default:
                this.data = getPlaybackTime(0x0001, year, month, day, hour);
                break;
        }

        return this;
    }

    /**
     * 18-byte frame with command 0x11: header 8, storage 2, year 2, month 2, day 1, hour 1, then 2
     * zero bytes to reach the declared 18.
     */
    private ByteBuffer getPlaybackTime(int storage,int year, int month,
                                       short day, short hour){
        int len = 10+8;
        ByteBuffer buff = ByteBuffer.allocate(64).order(ByteOrder.BIG_ENDIAN);

        buff.putInt(len);//4
        buff.putShort((short) 0x11);//2
        buff.putShort((short) 0x00);//2

        buff.putShort((short) storage);//2
        buff.putShort((short) year);	// year description(x)
        buff.putShort((short) month);
        buff.put((byte) day);	// day description
        buff.put((byte) hour);	// hour description(x)

        //Align
        buff.putShort((short) 0x00);

        ((Buffer) buff).flip();

        return buff;
    }

    public StreamingTx setPlaybackInSdcard(int year, int month, short day,
                                           short hour, short min, short sec, short channel){
        this.data = setPlaybackFile(0x0002, year, month, day, hour, min, sec, channel);
        return this;
    }

    public StreamingTx setPlaybackInUSBdevice(int year, int month, short day,
                                              short hour, short min, short sec, short channel){
        this.data = setPlaybackFile(0x0001, year, month, day, hour, min, sec, channel);
        return this;
    }
    /**
     * Same index-to-code mapping as the other storage-selecting overloads; indexes 0 and 1 both
     * select 0x0001.
     */
    public StreamingTx setPlaybackInUSBdevice(int year, int month, short day,
                                              short hour, short min, short sec, short channel,int storage){
        switch(storage){
            case 0:
                this.data = setPlaybackFile(0x0001, year, month, day, hour, min, sec, channel);
                break;
            case 1:
                this.data = setPlaybackFile(0x0001, year, month, day, hour, min, sec, channel);
                break;
            case 2:
                this.data = setPlaybackFile(0x0008, year, month, day, hour, min, sec, channel);
                break;
            case 3:
                this.data = setPlaybackFile(0x0010, year, month, day, hour, min, sec, channel);
                break;
            case 4:
                this.data = setPlaybackFile(0x0020, year, month, day, hour, min, sec, channel);
                break;
            case 5:
                this.data = setPlaybackFile(0x0040, year, month, day, hour, min, sec, channel);
                break;
            default:
                this.data = setPlaybackFile(0x0001, year, month, day, hour, min, sec, channel);
                break;
        }
        return this;
    }




    /**
     * 20-byte frame with command 18 (0x12). Storage, year and month are 16-bit values, and day,
     * hour, minute, second and channel are single bytes. One zero byte completes 8+6+5+1 = 20.
     */
    private ByteBuffer setPlaybackFile(int storage, int year, int month, short day, short hour,
                                       short min, short sec, short channel){
        int len = 10+10;
        ByteBuffer buff = ByteBuffer.allocate(64).order(ByteOrder.BIG_ENDIAN);
        buff.putInt(len); // size
        buff.putShort((short) 18);	// command code
        buff.putShort((short) 0x00);	// reserved

        buff.putShort((short) storage);//2
        buff.putShort((short) year);	// year description(x)
        buff.putShort((short) month);
        buff.put((byte) day);	// day description
        buff.put((byte) hour);	// hour description(x)
        buff.put((byte) min);	// minute description(x)
        buff.put((byte) sec);	// second description(x)
        buff.put((byte) channel);	// channel

        //Align
        buff.put((byte) 0x00);

        ((Buffer) buff).flip();

        return buff;
    }


    /***
     * Stop playback
     */
    public StreamingTx playbackStopCommand(){
        // Stop is action 0x00 with speed 0. Pause, below, is action 0x03 with speed 0.
        this.data = playbackCommand((byte)0x00, (byte)0x00);

        return this;
    }

    /***
     * Pause playback
     */
    public StreamingTx playbackPauseCommand(){
        this.data = playbackCommand((byte)0x03, (byte)0x00);

        return this;
    }

    /***
     * Play and fast forward
     * @param action	the playback speed factor (1, 2 or 4)
     */
    public StreamingTx playbackPlayAndFastforwardCommand(byte action){
        // Maps speed factors 1, 2 and 4 to codes 0, 1 and 2. Any other factor keeps the initial 0,
        // the same code as factor 1.
        int speed = 0;
        switch(action){
            case 1:
                speed = 0x0000;
                break;
            case 2:
                speed = 0x0001;
                break;
            case 4:
                speed = 0x0002;
                break;
        }

        // Action 0x01 selects forward play; reverse uses 0x02 with the same speed codes.
        this.data = playbackCommand((byte)0x01, (byte)speed);

        return this;
    }

    /***
     * Reverse playback
     * @param action	the playback speed factor (1, 2 or 4)
     */
    public StreamingTx playbackReverseCommand(byte action){
        // Unlisted factors take the default branch and send code 0, matching the forward method's
        // behaviour.
        int speed;
        switch(action){
            case 1:
                speed = 0x0000;
                break;
            case 2:
                speed = 0x0001;
                break;
            case 4:
                speed = 0x0002;
                break;
            default:
                speed = 0x0000;
                break;
        }
        this.data = playbackCommand((byte)0x02, (byte)speed);

        return this;
    }

    /***
     * Send the command to server, using it as playback
     * @param action	the action type
     * @param playbackSpeed	playback speed
     * @return ByteBuffer
     */
    private ByteBuffer playbackCommand(byte action, byte playbackSpeed){
        // 10-byte frame with command 19 (0x13): the header, then the action byte and the speed
        // byte, 8+1+1 = 10.
        ByteBuffer buff = ByteBuffer.allocate(32).order(ByteOrder.BIG_ENDIAN);
        buff.putInt(10); // size
        buff.putShort((short) 19);	// command code
        buff.putShort((short) 0x00);	// reserved

        buff.put(action);
        buff.put(playbackSpeed);

        ((Buffer) buff).flip();

        return buff;
    }

    /** Method to set the record status */
    public StreamingTx recordEnable(short number){
        // recordEnable and recordDisable send the same frame and differ only in the final flag, 1
        // or 0.
        this.data = recordState(number, true);

        return this;
    }

    public StreamingTx recordDisable(short number){
        this.data = recordState(number, false);

        return this;
    }

    /**
     * 12-byte frame with command 21 (0x15): the 16-bit number, then 0x0001 to enable or 0x0000 to
     * disable.
     */
    private ByteBuffer recordState(short number, boolean status){
        ByteBuffer buff = ByteBuffer.allocate(32).order(ByteOrder.BIG_ENDIAN);
        buff.putInt(10 + 2); // size
        buff.putShort((short) 21);	// command code
        buff.putShort((short) 0x00);	// reserved

        buff.putShort(number);

        // enable or disable recording
        if(status)
            buff.putShort((short) 0x01);
        else
            buff.putShort((short) 0x00);

        ((Buffer) buff).flip();

        return buff;
    }

    /**
     * Query, add and remove pass function codes 0, 1 and 2 to setEmail. Each sends the address
     * bytes, even for a query.
     */
    public StreamingTx queryEMail(String mail){
        this.data = setEmail((short) 0, mail);

        return this;
    }
    public StreamingTx addEMail(String mail){
        this.data = setEmail((short) 1, mail);

        return this;
    }
    public StreamingTx removeEMail(String mail){
        this.data = setEmail((short) 2, mail);

        return this;
    }
    private ByteBuffer setEmail(short func, String mail){
        // A 512-byte buffer fits addresses of up to 501 ASCII characters. With 502, the padding
        // byte no longer fits and put throws BufferOverflowException.
        ByteBuffer buff = ByteBuffer.allocate(512).order(ByteOrder.BIG_ENDIAN);
        // len is 11 plus the character count, rounded up to even, but only 10 plus the encoded
        // bytes are written. So for ASCII at least one zero byte follows the address. A
        // 6-character address gives 17, rounded to 18, with 16 written and two zeros added.
        int len = 10 + 0 + mail.length() + 1;//action(2)+mailLength
        Log.d(TAG, "email " + mail.length() + ", " + mail.getBytes().length);
        if((len & 0x01) == 0x01) len++;//Align

        //Query:10,Add:10+x,Remove:10+x
        buff.putInt(len); // size
        buff.putShort((short) 0x17);	// command code
        buff.putShort((short) 0x00);	// reserved

        //0x00 query,0x01 add,0x02 remove
        buff.putShort(func);

        //variable length
        buff.put(mail.getBytes());

        //Align
        while(buff.position() < len) buff.put((byte) 0x00);

        Log.d(TAG, "setEmail " + buff.position() + ", " + len);
        ((Buffer) buff).flip();

        return buff;
    }

    /**
     * formatUSB and formatSDCard pass storage codes 0x01 and 0x02 to formatStorage.
     */
    public StreamingTx formatUSB(){
        this.data = formatStorage((short)0x01);
        return this;
    }


    public StreamingTx formatSDCard(){
        this.data = formatStorage((short)0x02);
        return this;
    }
    /**
     * Storage indexes 1 to 5 map to 0x01, 0x08, 0x10, 0x20 and 0x40. Any other index, including 0,
     * falls back to 0x01.
     */
    public StreamingTx formatUSB(int storage){
        switch(storage){
            case 1:
                this.data = formatStorage((short)0x01);
                break;
            case 2:
                this.data = formatStorage((short)0x08);
                break;
            case 3:
                this.data = formatStorage((short)0x10);
                break;
            case 4:
                this.data = formatStorage((short)0x20);
                break;
            case 5:
                this.data = formatStorage((short)0x40);
                break;
            default:
                this.data = formatStorage((short)0x01);

        }
        return this;
    }
    /**
     * Sends the same format frame with storage code 0x80.
     */
    public StreamingTx partitionThenFormatUSB(){
        this.data = formatStorage((short)0x80);
        return this;
    }

    /**
     * 10-byte frame with command 0x18 whose only payload is the 16-bit storage code.
     */
    private ByteBuffer formatStorage(short storage){
        ByteBuffer buff = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        Log.d(TAG, "formatStorage storage:" + storage);

        // header
        buff.putInt(10); // size
        buff.putShort((short) 0x18);	// type
        buff.putShort((short) 0x00);	// reserved

        // USB or SD card
        buff.putShort(storage);

        ((Buffer) buff).flip();

        return buff;
    }

    /**
     * Wraps the settings bytes from RemoteSetting in a command 0x1e frame. When 8 plus their
     * length is odd, it appends the five bytes {0,0,0,1,0}, which makes the total even. For
     * example, 101 setting bytes give 109, which grows to 114 = 8+101+5.
     */
    public StreamingTx setRowSetting(RemoteSetting remoteSetting){
        // 2072 bytes fit settings of at most 2059 bytes when padding applies (8+2059+5) or 2064
        // bytes when it does not.
        ByteBuffer buff = ByteBuffer.allocate(2072).order(ByteOrder.BIG_ENDIAN);
        ByteBuffer setting = remoteSetting.modifySettingbinary();
        boolean align = false;
        // The size counts setting.limit(), while put copies only from the buffer's position to its
        // limit. The two agree only when the returned buffer starts at position 0.
        int len = 8+setting.limit();

        byte[] padding = {0x00,0x00,0x00,0x01,0x00};
        if((len & 0x01) == 0x01){
            align = true;//Add padding
            len = len + 5;
        }

        //Command(8)+setting.limit()+(Align(5))
        buff.putInt(len);	// size
        buff.putShort((short) 0x1e);	// type
        buff.putShort((short) 0x00);	// reserved

        //Remote setting
        buff.put(setting);

        //A unknow padding
        if(align) buff.put(padding);

        //Align
        while(buff.position() < len) buff.put((byte) 0x00);

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }

    /**
     * Uses the same framing and 5-byte padding rule as setRowSetting around the password command.
     * The 48-byte buffer fits a command of at most 35 bytes with padding or 40 without.
     */
    public StreamingTx modifyPassword(String pwd){
        ByteBuffer buff = ByteBuffer.allocate(48).order(ByteOrder.BIG_ENDIAN);
        ByteBuffer command = RemoteSetting.modifyPasswordCommand(pwd);
        boolean align = false;
        int len = 8+command.limit();

        byte[] padding = {0x00,0x00,0x00,0x01,0x00};
        if((len & 0x01) == 0x01){
            align = true;//Add padding
            len = len + 5;
        }

        //Command(8)+command.limit()+(Align(5))
        buff.putInt(len);	// size
        buff.putShort((short) 0x1e);	// type
        buff.putShort((short) 0x00);	// reserved

        //Remote setting
        buff.put(command);

        //A unknow padding
        if(align) buff.put(padding);

        //Align
        while(buff.position() < len) buff.put((byte) 0x00);

        ((Buffer) buff).flip();

        this.data = buff;

        return this;
    }

    /**
     * 10-byte frame with command 0x1a: the header plus the 2-byte channel.
     */
    public StreamingTx pairingChannel(short channel){
        ByteBuffer buff = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        int len = 10+0;//channel

        // header
        buff.putInt(len); // size
        buff.putShort((short)0x1a);	// type
        buff.putShort((short)0x00);	// reserved

        // channel
        buff.putShort(channel);

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }

    /**
     * Header-only 8-byte frame with command 0x1c. The setting-mode, query and info methods below
     * use the same shape, each with its own command code.
     */
    public StreamingTx pairingFinish(){
        ByteBuffer buff = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        int len = 8;

        // header
        buff.putInt(len); // size
        buff.putShort((short) 0x1c);	// type
        buff.putShort((short) 0x00);	// reserved

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }

    /**
     * enterSettingMode sends 0x1f and exitSettingMode sends 0x20.
     */
    public StreamingTx enterSettingMode(){
        ByteBuffer buff = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        int l = 8;

        // header
        buff.putInt(l); // size
        buff.putShort((short) 0x1f);	// type
        buff.putShort((short) 0x00);	// reserved

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }

    public StreamingTx exitSettingMode(){
        ByteBuffer buff = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        int l = 8;

        // header
        buff.putInt(l); // size
        buff.putShort((short) 0x20);	// type
        buff.putShort((short) 0x00);	// reserved

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }

    public StreamingTx getRemoteSetting(){
        ByteBuffer buff = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        int l = 8;

        // header
        buff.putInt(l); // size
        buff.putShort((short) 0x1d);	// type
        buff.putShort((short) 0x00);	// reserved

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }

    public StreamingTx getDeviceRecordType(){
        ByteBuffer buff = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        int l = 8;

        // header
        buff.putInt(l); // size
        buff.putShort((short) 0x21);	// type
        buff.putShort((short) 0x00);	// reserved

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }

    public StreamingTx getDeviceDateTime(){
        ByteBuffer buff = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        int l = 8;

        // header
        buff.putInt(l); // size
        buff.putShort((short) 0x22);	// type
        buff.putShort((short) 0x00);	// reserved

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }

    /**
     * 16-byte frame with command 0x23: a 16-bit year, then month, day, hour and minute bytes,
     * seconds fixed at 0 and a zero reserved byte. It fills the buffer exactly.
     */
    public StreamingTx setDeviceDateTime(short y, byte m, byte d, byte h, byte mm){
        ByteBuffer buff = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        int l = 16;

        // header
        buff.putInt(l); // size
        buff.putShort((short) 0x23);	// type
        buff.putShort((short) 0x00);	// reserved

        buff.putShort(y);	    // year
        buff.put(m);		// month
        buff.put(d);		// day
        buff.put(h);		// hour
        buff.put(mm);		// minute
        buff.put((byte) 0x00);	    // sec

        buff.put((byte) 0x00);	    // reserved

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }

    public StreamingTx getDeviceSystemInfo(){
        ByteBuffer buff = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        int l = 8;

        // header
        buff.putInt(l); // size
        buff.putShort((short) 0x25);	// type
        buff.putShort((short) 0x00);	// reserved

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }


    public StreamingTx getDeviceListForPushSetting(){
        ByteBuffer buff = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        int l = 8;

        // header
        buff.putInt(l); // size
        buff.putShort((short) 0x26);	// type
        buff.putShort((short) 0x00);	// reserved

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }

    /**
     * Command 0x27 frame: a 16-bit count, then for each entry a 16-bit key and a 12-byte name, so
     * size = 10 + 14 × count. The 256-byte buffer fits at most 17 entries (10+238 = 248). Keys
     * keep only their low 16 bits.
     */
    public StreamingTx RemoveDeviceListForPushSetting(ArrayList<Map.Entry<Integer, String>> array){
        int size = array.size();
        ByteBuffer buff = ByteBuffer.allocate(256).order(ByteOrder.BIG_ENDIAN);

        ByteBuffer nameField = ByteBuffer.allocate(12);
        int l = 8+2+(2+nameField.limit())*size;

        // header
        buff.putInt(l); // size
        buff.putShort((short) 0x27);	// type
        buff.putShort((short) 0x00);	// reserved

        //device count
        buff.putShort((short) size);

        //device
        for(int x=0; x<size; x++){
            Map.Entry<Integer, String> item = array.get(x);
            buff.putShort(item.getKey().shortValue());

            // A fresh field for each entry, so a shorter name never carries bytes left over from
            // the previous one.
            nameField = ByteBuffer.allocate(12);
            // A zero-filled field for each name, which must encode to at most 12 bytes or put
            // throws BufferOverflowException.
            nameField.put(item.getValue().getBytes());

            buff.put(nameField.array());
        }

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }


    public StreamingTx getDeviceInfo(){
        ByteBuffer buff = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        int l = 8;

        // header
        buff.putInt(l); // size
        buff.putShort((short) 0x05);	// type
        buff.putShort((short) 0x00);	// reserved

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }

    public StreamingTx getLanguageListForRemoteSetting(){
        ByteBuffer buff = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        int l = 8;

        // header
        buff.putInt(l); // size
        buff.putShort((short) 0x28);	// type
        buff.putShort((short) 0x00);	// reserved

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }

    public StreamingTx getRFPowerStateForRemoteSetting(){
        ByteBuffer buff = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        int l = 8;

        // header
        buff.putInt(l); // size
        buff.putShort((short) 0x29);	// type
        buff.putShort((short) 0x00);	// reserved

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }

    /**
     * 10-byte frame with command 0x2a carrying status narrowed to 16 bits.
     */
    public StreamingTx setRFPowerStateForRemoteSetting(int status){
        ByteBuffer buff = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        int l = 8+2;

        // header
        buff.putInt(l); // size
        buff.putShort((short) 0x2a);	// type
        buff.putShort((short) 0x00);	// reserved

        buff.putShort((short) status);	// status

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }

    public StreamingTx getStorageState(){
        ByteBuffer buff = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        int l = 8;

        // header
        buff.putInt(l); // size
        buff.putShort((short) 0x2b);	// type
        buff.putShort((short) 0x00);	// reserved

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }

    public StreamingTx getImageMaskSupport(){
        ByteBuffer buff = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        int l = 8;

        // header
        buff.putInt(l); // size
        buff.putShort((short) 0x2c);	// type
        buff.putShort((short) 0x00);	// reserved

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }

    /**
     * 10-byte frame with command 0x2d carrying the function value as 16 bits.
     */
    public StreamingTx getImageMaskSetting(int function){
        ByteBuffer buff = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
        int l = 8+2;

        // header
        buff.putInt(l); // size
        buff.putShort((short) 0x2d);	// type
        buff.putShort((short) 0x00);	// reserved

        buff.putShort((short) function);

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }

    /**
     * Command 0x2e frame: channel, setting count, two reserved shorts and the reference width and
     * height. Then come 12 bytes per area: two reserved shorts, start X and Y, and length X and Y.
     * That gives size = 20 + 12 × count, so the 256-byte frame buffer fits at most 19 areas
     * (20+228 = 248).
     */
    public StreamingTx setImageMaskSetting(int channel, ImageMask mask){
        ByteBuffer buff = ByteBuffer.allocate(256).order(ByteOrder.BIG_ENDIAN);
        ByteBuffer areas = ByteBuffer.allocate(256).order(ByteOrder.BIG_ENDIAN);//mask

        //ImageMaskSetting
        for(int x=0; x<mask.getNumberOfSettings(); x++){
            ImageMask.ImageMaskSetting imageMaskSetting = mask.getSetting(x);
            byte reserved1 = 0x00;//reserved
            byte reserved2 = 0x00;//reserved
            // putShort widens each reserved byte, so each reserved entry takes 2 bytes.
            areas.putShort(reserved1);//2
            areas.putShort(reserved2);//2

            areas.putShort((short) imageMaskSetting.getStartX());
            areas.putShort((short) imageMaskSetting.getStartY());
            areas.putShort((short) imageMaskSetting.getLengthX());
            areas.putShort((short) imageMaskSetting.getLengthY());
        }
        //Be sure the pointer at zero
        ((Buffer) areas).flip();

        //SettingMask
        byte reserved1 = 0x00;//reserved
        byte reserved2 = 0x00;//reserved
        // After the flip, areas' limit equals the bytes of area data written, so this size matches
        // the frame exactly.
        int l = 20+areas.limit();

        buff.putInt(l);		//4
        buff.putShort((short) 0x2e);	//2
        buff.putShort((short) 0x00);	//2

        //SettingMask
        buff.putShort((short) channel);				//2
        buff.putShort((short) mask.getNumberOfSettings());	//2
        buff.putShort(reserved1);							//2
        buff.putShort(reserved2);							//2
        buff.putShort((short) mask.getReferenceWidth());		//2
        buff.putShort((short) mask.getReferenceHigh());		//2
        // Copies every area byte, because areas was flipped back to position 0 with its limit at
        // the end of the data.
        buff.put(areas);							//N

        ((Buffer) buff).flip();

        this.data = buff;
        return this;
    }

    /*************************************************************************
     * override
     *************************************************************************/
    @Override
    public void run() {
        // Locking on the channel keeps this frame from interleaving with writes by other code that
        // locks the same channel object.
        synchronized (socketChannel) {
            try {
                // A write can send only part of the buffer, so it repeats until nothing remains;
                // each call advances data's position. Afterwards position equals limit, so running
                // the same object again sends nothing until a builder replaces data.
                while (data.hasRemaining()) {
                    socketChannel.write(data);
                }
            } catch (Exception e) {
                // Any failure, including a null data, is printed and swallowed; run returns
                // normally whether or not the frame was sent.
                e.printStackTrace();
            }
        }
    }
}
