/*
 * Keeps a device's settings block and exposes it as typed values. setBinarySetting copies the
 * block into _settings and decodes channel, schedule, storage, display, network and push fields.
 * How it decodes them depends on the setting type, motion-area format, resolution support and
 * quality levels set beforehand. Each setter stores its value and queues the affected block offset
 * in _modifyMap, and per-channel setters also raise a per-channel flag. modifySettingbinary turns
 * the queued offsets into records of a 2-byte offset, a 2-byte length and the data, then empties
 * the queue; a new decode discards whatever is still queued.
 */
package tw.com.fensavia.streaminglib;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteSetting {
    
    /**
     * Resolution of one channel. The stored byte is mapped through the table picked by
     * CameraResolutionSupport, not by ordinal, so get(int) here takes an ordinal: get(3) is VGA
     * even though VGA is stored as 0 or 2 depending on the table.
     */
    public enum CameraResolution {
        Error,
        FHD,
        HD,
        VGA,
        CIF;
        
        
        /**
         * values() returns a new array on every call, so the array is built once here and shared
         * by every get call.
         */
        private static final  CameraResolution[] _values = CameraResolution.values();
        
        /**
         * Returns the constant at that ordinal. A negative or too-large index throws
         * ArrayIndexOutOfBoundsException, which is caught and turned into Error, so get(-1) and
         * get(5) both give Error, and so does get(0) because Error is the first constant.
         */
        public static CameraResolution get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return CameraResolution.Error;
            }
        }
    }
    
    /**
     * Quality of one channel. The stored byte depends on CameraQualityLevels: MIDDLE is byte 1
     * with three levels and byte 2 with four, while its ordinal is 3. TOP appears only in the
     * four-level table.
     */
    public  enum CameraQuality {
        Error,
        TOP,
        HIGH,
        MIDDLE,
        LOW;
        
        private static final  CameraQuality[] _values = CameraQuality.values();
        
        
        /**
         * get(4) is LOW; get(5) and any negative index fall to Error.
         */
        public static CameraQuality get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return CameraQuality.Error;
            }
        }
    }
    
    /**
     * OFF and the three PIR values are used under Setting_Type_3, where they fold a channel's
     * enable and sensitivity bytes into one value. LOW, MEDIUM and HIGH are used under types 1 and
     * 2, where they stand for the sensitivity byte alone.
     */
    public  enum MotionSensitivity {
        Error,
        OFF,
        PIR_ON,
        PIR_ON_OR_MOTION_LOW,
        PIR_ON_OR_MOTION_HIGH,
        LOW,
        MEDIUM,
        HIGH;
        
        private static final  MotionSensitivity[] _values = MotionSensitivity.values();
        
        
        /**
         * Ordinals run from Error at 0 to HIGH at 7, so get(8) gives Error.
         */
        public static MotionSensitivity get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return MotionSensitivity.Error;
            }
        }
    }
    
    /**
     * Stored as the seconds 30, 60 or 120 in each channel's stop-condition byte, not by ordinal.
     */
    public  enum MotionRecordTime {
        Error,
        Time_30_sec,
        Time_60_sec,
        Time_120_sec;
        
        private static final  MotionRecordTime[] _values = MotionRecordTime.values();
        
        
        /**
         * get(1) is Time_30_sec and get(4) falls to Error.
         */
        public static MotionRecordTime get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return MotionRecordTime.Error;
            }
        }
    }
    
    /**
     * Under types 1 and 2 only OFF and ON are decoded. Under Setting_Type_3 the enable byte plus
     * an alarm period of 5 or 10 give OFF, Time_5_sec or Time_10_sec, and ON is never produced.
     */
    public  enum MotionDetect {
        Error,
        OFF,
        Time_5_sec,
        Time_10_sec,
        ON;
        
        private static final  MotionDetect[] _values = MotionDetect.values();
        
        
        public static MotionDetect get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return MotionDetect.Error;
            }
        }
    }
    
    /**
     * Decoded from the lost-link enable byte plus its alarm-period byte. OFF means the enable byte
     * is 0; Time_5_sec and Time_10_sec need enable 1 and a period of 5 or 10.
     */
    public enum VideoLoss {
        Error,
        OFF,
        Time_5_sec,
        Time_10_sec;
        
        private static final  VideoLoss[] _values = VideoLoss.values();
        
        
        public static VideoLoss get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return VideoLoss.Error;
            }
        }
    }
    
    /**
     * Event kind of one hour slot in the mode-4 grid. The 2-bit stored code is the position in
     * recordSchedulerEventMode4Map, not this ordinal: Scheduler is code 1 but ordinal 3, and
     * Motion_Detected is code 0 but ordinal 1.
     */
    public enum RecordSchedulerEventTypeMode4 {
        Error,
        Motion_Detected,
        Hand_Control,
        Scheduler,
        EVENT_TOTAL;
        
        private static final  RecordSchedulerEventTypeMode4[] _values = RecordSchedulerEventTypeMode4.values();
        
        
        public static RecordSchedulerEventTypeMode4 get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return RecordSchedulerEventTypeMode4.Error;
            }
        }
    }
    
    
    /**
     * Grid shape of each channel's motion area. Format_3x3 packs nine cells into two bytes, and
     * Format_6x8 uses one byte per row with six rows.
     */
    public enum MotionAreaFormat {
        Error,
        Format_3x3,
        Format_6x8;
        
        private static final  MotionAreaFormat[] _values = MotionAreaFormat.values();
        
        
        public static MotionAreaFormat get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return MotionAreaFormat.Error;
            }
        }
    }
    
    
    
    
    
    /**
     * Selects the byte table for resolutions. VGA_CIF stores VGA as 0 and CIF as 1; FHD_HD_VGA
     * stores FHD 0, HD 1 and VGA 2; HD_VGA stores HD as 1 and VGA as 2.
     */
    public enum CameraResolutionSupport {
        Error,
        VGA_CIF,
        FHD_HD_VGA,
        HD_VGA;
       
        
        private static final  CameraResolutionSupport[] _values = CameraResolutionSupport.values();
        
        
        public static CameraResolutionSupport get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return CameraResolutionSupport.Error;
            }
        }
    }
    
    /**
     * LEVELS_3 stores HIGH, MIDDLE and LOW as 0 to 2. LEVELS_4 stores TOP, HIGH, MIDDLE and LOW as
     * 0 to 3.
     */
    public enum CameraQualityLevels {
        Error,
        LEVELS_3,
        LEVELS_4;
        
        private static final  CameraQualityLevels[] _values = CameraQualityLevels.values();
        
        
        public static CameraQualityLevels get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return CameraQualityLevels.Error;
            }
        }
    }
    
    /**
     * Byte positions and field sizes inside the settings block. Interface fields are implicitly
     * public, static and final. Any constant used as a case label in modifySettingbinary must
     * differ from every other label there, or the switch no longer compiles.
     */
    private interface Setting_Offset {
        
        /**
         * Each channel's 4-byte id starts at 12 + 4i. Decode reads it as a big-endian int and then
         * reverses the bytes.
         */
        static final int OFFSET_SLAVE_ID[] = {
            12, 16, 20, 24
        };
        static final int OFFSET_ID_LEN = 4;
        
        /**
         * One byte whose bit i is channel i's active flag. Decode tests bits 0 to 3, and encode
         * rebuilds the whole byte from all four channels at once.
         */
        static final int OFFSET_MAC_4_DIV_SLAVES_ACTIVE_FLAG = 0x1e4;
        static final int OFFSET_MAC_4_DIV_SLAVES_ACTIVE_FLAG_LEN = 1;
        
        static final int OFFSET_MASTER_ID = 8;
        
        /**
         * Six mode-1 schedule items of 16 bytes each, with item i starting at 0x400 + 16i, so the
         * last one starts at 0x450.
         */
        static final int OFFSET_RECORD_SCHEDULE = 0x400;
        static final int OFFSET_RECORD_SCHEDULE_LEN = 96;//6x16
        
        /**
         * Field positions inside one 16-byte item are: enable 0, camera 1, date index 2, year low
         * byte 4 and high byte 5, month 6, day 7, then start hour, start minute, end hour and end
         * minute at 8 to 11. Encode writes a zero at 3 and leaves 12 to 15 zero.
         */
        static final int OFFSET_RECORD_SCHEDULE_ITEM_LEN = 16;
        static final int OFFSET_RECORD_SCHEDULE_ITEMS = 6;
        static final int OFFSET_RECORD_SCHEDULE_DAY = 7;
        static final int OFFSET_RECORD_SCHEDULE_MONTH = 6;
        static final int OFFSET_RECORD_SCHEDULE_YEAR_BYTE0 = 4;
        static final int OFFSET_RECORD_SCHEDULE_YEAR_BYTE1 = 5;
        static final int OFFSET_RECORD_SCHEDULE_ENABLE_TYPE = 0;
        static final int OFFSET_RECORD_SCHEDULE_CAMERA = 1;
        static final int OFFSET_RECORD_SCHEDULE_INDEX=2;
        static final int OFFSET_RECORD_SCHEDULE_START_HOUR = 8;
        static final int OFFSET_RECORD_SCHEDULE_START_MINUTE = 9;
        static final int OFFSET_RECORD_SCHEDULE_END_HOUR = 10;
        static final int OFFSET_RECORD_SCHEDULE_END_MINUTE = 11;
        
        /**
         * Values of an item's date index byte, 25 in all from 0 to 24. FixedDay is 0, Mon_Fri 14,
         * Mon_Sat 15 and Sat_Sun 16. Single days run from Sun at 17 to Sat at 23, and Everyday is
         * 24, as recordSchedulerDateMode1Map lays out.
         */
        static final int OFFSET_NUM_RECORD_SCHEDULE_DATE_SELECTION = 25;
        static final int OFFSET_RECORD_SCHEDULE_INDEX_FIXEDDAY_START = 0;
        static final int OFFSET_RECORD_SCHEDULE_INDEX_WEEKDAY_START = 14;
        static final int OFFSET_RECORD_SCHEDULE_INDEX_WEEKDAY_COUNT = 11;
        static final int OFFSET_RECORD_SCHEDULE_INDEX_EVERY_SATURDAY = 23;
        static final int OFFSET_RECORD_SCHEDULE_INDEX_EVERYDAY = 24;
        static final int OFFSET_RECORD_SCHEDULE_INDEX_EVERY_SUNDAY = 17;
        
        /**
         * Four 4-byte per-channel entries. Channel i's resolution byte is at 0x51a + 4i + 1 and
         * its quality byte at + 2, so channel 3's quality sits at 0x528.
         */
        static final int OFFSET_PIP = 0x51a;
        static final int OFFSET_PIP_LEN = 16;
        static final int OFFSET_PIP_CHANNEL_DATA_LEN = 4;
        
        static final int OFFSET_PIP_CHANNEL_DATA_RESOLUTION = 1;
        static final int OFFSET_PIP_CHANNEL_DATA_RESOLUTION_LEN = 1;
        static final int OFFSET_PIP_CHANNEL_DATA_QUALITY = 2;
        static final int OFFSET_PIP_CHANNEL_DATA_QUALITY_LEN = 1;
        static final int OFFSET_PIP_CHANNEL_DATA_BITRATE = 3;
        static final int OFFSET_PIP_CHANNEL_DATA_BITRATE_LEN = 1;
        
        /**
         * Four 16-byte per-channel blocks, 64 bytes in all. Channel i's field f is at 0x499 + 16i
         * + f; for example, channel 2's sensitivity is at 0x499 + 32 + 3 = 0x4bc.
         */
        static final int OFFSET_MOTION_DETECTION = 0x499;
        static final int OFFSET_MOTION_DETECTION_LEN = 64;
        
        static final int OFFSET_MOTION_DETECTION_CHANNEL_SET = 0;
        
        static final int OFFSET_MOTION_DETECTION_CHANNEL_CAMERA = 1;
        static final int OFFSET_MOTION_DETECTION_CHANNEL_ROW_COLUMN = 2;
        
        static final int OFFSET_MOTION_DETECTION_CHANNEL_SENSITIVITY = 3;
        static final int OFFSET_MOTION_DETECTION_CHANNEL_SENSITIVITY_LEN = 1;
        
        static final int OFFSET_MOTION_DETECTION_CHANNEL_ENABLE = 4;
        static final int OFFSET_MOTION_DETECTION_CHANNEL_ENABLE_LEN = 1;
        
        static final int OFFSET_MOTION_DETECTION_CHANNEL_PRE_TIME = 5;
        
        static final int OFFSET_MOTION_DETECTION_CHANNEL_POST_TIME = 6;
        
        static final int OFFSET_MOTION_DETECTION_CHANNEL_STOP_CONDITION = 7;
        static final int OFFSET_MOTION_DETECTION_CHANNEL_STOP_CONDITION_LEN = 1;
        
        /**
         * Eight area bytes per channel. The 3x3 grid uses the first two and the 6x8 grid the first
         * six; encode writes the rest as zero.
         */
        static final int OFFSET_MOTION_DETECTION_CHANNEL_AREA = 8;
        static final int OFFSET_MOTION_DETECTION_CHANNEL_AREA_LEN = 8;
        
        static final int OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN = 16;
        
        /**
         * Each single-byte global field from here down is decoded in setBinarySetting and re-sent
         * as a 1-byte record when its setter queues the offset.
         */
        static final int OFFSET_RECORD_DATE_TIME = 0x486;
        static final int OFFSET_RECORD_DATE_TIME_LEN = 1;
        
        static final int OFFSET_LOST_LINK = 0x487;
        static final int OFFSET_LOST_LINK_LEN = 1;
        
        static final int OFFSET_ALARM_MOTION_DETECTION = 0x488;
        static final int OFFSET_ALARM_MOTION_DETECTION_LEN = 1;
        
        static final int OFFSET_LANGUAGE = 0x481;
        static final int OFFSET_LANGUAGE_LEN = 1;
        
        static final int OFFSET_RECORD_MODE = 0x482;
        static final int OFFSET_RECORD_MODE_LEN = 1;
        
        static final int OFFSET_MAIN_STORAGE = 0x48c;
        static final int OFFSET_MAIN_STORAGE_LEN = 1;
        
        static final int OFFSET_DISP_RSSI = 0x490;
        static final int OFFSET_DISP_RSSI_LEN = 1;
        
        static final int OFFSET_DISP_DATE_TIME = 0x492;
        static final int OFFSET_DISP_DATE_TIME_LEN = 1;
        
        static final int OFFSET_DISP_SD_USB_STATUS = 0x493;
        static final int OFFSET_DISP_SD_USB_STATUS_LEN = 1;
        
        static final int OFFSET_DISP_CAMERA = 0x496;
        static final int OFFSET_DISP_CAMERA_LEN = 1;
        
        
        static final int OFFSET_IDLE_DISPLAY_ACTION = 0x489;
        static final int OFFSET_IDLE_DISPLAY_ACTION_LEN = 1;
        
        static final int OFFSET_ALARM_PIR_DETECTION = 0x48d;
        static final int OFFSET_IDLE_MODE_INTERVAL = 0x48f;
        
        static final int OFFSET_PIR_RECORDING_1 = 0x52a;
        static final int OFFSET_PIR_RECORDING_2 = 0x52b;
        static final int OFFSET_PIR_RECORDING_3 = 0x52c;
        static final int OFFSET_PIR_RECORDING_4 = 0x52d;
        
        /**
         * MODE2 and MODE4 share 0x52e. Only the mode-4 name is a case label in
         * modifySettingbinary, since two labels with one value would not compile.
         */
        static final int OFFSET_MODE2_SCHEDULE_RECORD = 0x52e;
        
        static final int OFFSET_MODE4_SCHEDULE_RECORD = 0x52e;
        /**
         * 168 bytes = 4 channels × 7 days × 24 hours × 2 bits, divided by 8 bits per byte.
         */
        static final int OFFSET_MODE4_SCHEDULE_RECORD_LEN = 168;
        
        static final int OFFSET_SCREEN_POWER_SAVE_INTERVAL = 0x717;
        static final int OFFSET_SCREEN_POWER_SAVE_INTERVAL_LEN = 1;
        
        static final int OFFSET_ENABLE_PUSH_NOTIFICATION = 0x7cd;
        static final int OFFSET_ENABLE_PUSH_NOTIFICATION_LEN = 1;
        
        static final int OFFSET_DISP_NETWORK = 0x7ce;
        static final int OFFSET_DISP_NETWORK_LEN = 1;
        
        static final int OFFSET_VIDEO_FLUENCY_LEVEL = 0x7bc;
        static final int OFFSET_VIDEO_FLUENCY_LEVEL_LEN = 1;
        
        static final int OFFSET_MIN_PUSH_INTERVAL = 0x7cc;
        static final int OFFSET_MIN_PUSH_INTERVAL_LEN = 1;
        
        /**
         * Four bytes in order: start hour, start minute, end hour, end minute.
         */
        static final int OFFSET_PUSH_TIME_PERIOD = 0x7c8;
        static final int OFFSET_PUSH_TIME_PERIOD_LEN = 4;
        
        static final int OFFSET_WACKUP_ON_MOTION = 0x7e1;
        static final int OFFSET_WACKUP_ON_MOTION_LEN = 1;
        
        /**
         * Five groups of five 6-byte items. Group 0 is the all-channels schedule and groups 1 to 4
         * are channels 0 to 3. The total length is 5 × 5 × 6 = 150 bytes, so the area ends just
         * before 0x7b8.
         */
        static final int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_GROUP = 5;
        static final int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ITEMS_PER_GROUP = 5;
        
        static final int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ITEM_LEN = 6;
        
        static final int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD = 0x722;
        static final int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_LEN = 
                OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_GROUP *
                OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ITEMS_PER_GROUP *
                OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ITEM_LEN;
        
        /**
         * Field positions inside one 6-byte mode-3 item. The type byte is a position in
         * recordSchedulerEnableMap and the date byte a position in recordSchedulerDateMap.
         */
        static final int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ENABLE_TYPE = 0;
        static final int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_DATE_INDEX = 1;
        static final int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_START_HOUR = 2;
        static final int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_START_MINUTE = 3;
        static final int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_END_HOUR = 4;
        static final int OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_END_MINUTE = 5;
        
        static final int OFFSET_SCAN_PERIOD = 0x483;
        static final int OFFSET_SCAN_PERIOD_LEN = 1;
        
        /**
         * 0x7ff is the highest offset setBinarySetting reads. A block passed in must therefore
         * reach at least 0x800 (2048) bytes.
         */
        static final int OFFSET_LOST_LINK_ALARM_PERIOD = 0x7fe;
        static final int OFFSET_LOST_LINK_ALARM_PERIOD_LEN = 1;
        
        static final int OFFSET_MOTION_ALARM_PERIOD = 0x7ff;
        static final int OFFSET_MOTION_ALARM_PERIOD_LEN = 1;
        
        /**
         * Decode treats 0 as isStaticIp false and any other value as true. Encode writes back 1 or
         * 0.
         */
        static final  int OFFSET_NETWORK_DHCP_OR_STATIC_IP = 0x7df;
        static final  int OFFSET_NETWORK_DHCP_OR_STATIC_IP_LEN = 1;
        
        /**
         * IP, mask, gateway and DNS each take four bytes in dotted order. Decode turns each into a
         * dotted-decimal string.
         */
        static final  int OFFSET_NETWORK_IP_ADDRESS = 0x7e2;
        static final  int OFFSET_NETWORK_IP_ADDRESS_LEN = 4;
        
        static final  int OFFSET_NETWORK_NETWORK_SUBNET_MASK = 0x7e6;
        static final  int OFFSET_NETWORK_NETWORK_SUBNET_MASK_LEN = 4;
        
        static final  int OFFSET_NETWORK_NETWORK_DEFAULT_GATEWAY = 0x7ea;
        static final  int OFFSET_NETWORK_NETWORK_DEFAULT_GATEWAY_LEN = 4;
        
        static final  int OFFSET_NETWORK_NETWORK_DNS_SERVER = 0x7ee;
        static final  int OFFSET_NETWORK_NETWORK_DNS_SERVER_LEN = 4;
        
        /**
         * Twelve bytes of code. On decode, 0xff and 0 bytes are not counted as characters; on
         * encode, unused bytes are padded with 0.
         */
        static final  int OFFSET_NETWORK_NETWORK_SECURITY_CODE = 0x7f2;
        static final  int OFFSET_NETWORK_NETWORK_SECURITY_CODE_LEN = 12;
        
    }
    
    private boolean _modified;
    
    
    /**
     * The ordinal matches the type number, so get(2) is Setting_Type_2. The type picks list tables
     * and field encodings in both decode and encode.
     */
    public enum SettingType {
        Error,
        Setting_Type_1,
        Setting_Type_2,
        Setting_Type_3,
        ;
        private static final  SettingType[] _values = SettingType.values();
        
        
        public static SettingType get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return SettingType.Error;
            }
        }
    }
    private SettingType _settingType = SettingType.Setting_Type_3;
    /**
     * Selects which schedule layout setBinarySetting decodes: 1 for the six mode-1 items, 3 for
     * the mode-3 groups, 4 for the 2-bit hourly grid; any other value decodes no schedule.
     * setSettingType only sets 1 or 3, so 4 comes only from setRecordSchedulerType.
     */
    private int _schedulerType;
   
    /**
     * Defaults used until the matching setter is called. setBinarySetting reads all three, so they
     * must be set before decoding.
     */
    private MotionAreaFormat _motionAreaFormat = MotionAreaFormat.Format_3x3;
    private CameraResolutionSupport _resolutionSupport = CameraResolutionSupport.VGA_CIF;
    private CameraQualityLevels _qualityLevels = CameraQualityLevels.LEVELS_3;
    /**
     * Queue of block offsets awaiting encoding, keyed by the offset that selects a case in
     * modifySettingbinary; the value is a length that is only logged. Putting a key again keeps
     * its first position, so records come out in the order each offset was first queued since the
     * last encode.
     */
    private LinkedHashMap<Integer, Integer> _modifyMap = new LinkedHashMap<Integer, Integer>();
    /**
     * Copy of the last block received. It has 2052 bytes of capacity and the default big-endian
     * order, which the id read relies on before its byte swap.
     */
    private ByteBuffer _settings = ByteBuffer.allocate(2052);
     
    public void setSettingType(SettingType type)
    {
        // Each type picks the power-saving and scan-period lists, the quality level count and the
        // scheduler type. Call setQualityLevels or setRecordSchedulerType after this method,
        // because calling it again resets both.
        switch(type)
        {
            case Setting_Type_1:
                powerSavingMap = powerSavingMapStd;
                scanPeriodMap = scanPeriodMapStd;
                _qualityLevels = CameraQualityLevels.LEVELS_4;
                _schedulerType = 1;
                break;
            case Setting_Type_2:
                powerSavingMap = powerSavingMapStd;
                scanPeriodMap = scanPeriodMapGoscan;
                _qualityLevels = CameraQualityLevels.LEVELS_4;
                _schedulerType = 1;
                // Setting_Type_2 empties the language list, and switching back to another type
                // does not refill it; only updateLanguageList does.
                languageMap.clear();
                break;
            case Setting_Type_3:
            // Setting_Type_3, Error and any other value take this branch, which leaves
            // scanPeriodMap as it was.
            default:
                powerSavingMap = powerSavingMapJSW;
                _qualityLevels = CameraQualityLevels.LEVELS_3;
                _schedulerType = 3;
                break;
        }
        // The type is stored last. Decode and encode read it to choose field encodings, so it must
        // be set before setBinarySetting.
        _settingType = type;
    }
    
    public SettingType getSettingType()
    {
        return _settingType;
    }
    
    /**
     * Overrides the layout chosen by setSettingType; it takes effect at the next decode and for
     * the schedule offsets the setters queue.
     */
    public void setRecordSchedulerType(int t)
    {
        _schedulerType = t;
    }
    
    public int getRecordSchedulerType()
    {
        return _schedulerType;
    }
    
    /**
     * setBinarySetting sizes channelMotionArea from this format, so set it before decoding.
     * setChannelMotionArea and the encoder read the format again on every call and expect an array
     * of that shape.
     */
    public void setMotionAreaFormat(MotionAreaFormat format)
    {
        _motionAreaFormat = format;
    }
    
    public MotionAreaFormat getMotionAreaFormat()
    {
        return _motionAreaFormat;
    }
    
    /**
     * Chooses the byte table both decode and encode use. For example, byte 1 decodes to CIF under
     * VGA_CIF but to HD under FHD_HD_VGA.
     */
    public void setResolutionSupport(CameraResolutionSupport support)
    {
        _resolutionSupport = support;
    }
    
    public CameraResolutionSupport ResolutionSupport()
    {
        return _resolutionSupport;
    }
    
    /**
     * For example, byte 0 decodes to HIGH under LEVELS_3 but to TOP under LEVELS_4. setSettingType
     * overwrites this value.
     */
    public void setQualityLevels(CameraQualityLevels levels)
    {
        _qualityLevels = levels;
    }
    
    public CameraQualityLevels QualityLevels()
    {
        return _qualityLevels;
    }

    /**
     * Per-channel state, indexed 0 to 3 and sized in the constructor. Each array ending in Modify
     * flags channels changed since the last decode, and the encoder writes only flagged channels.
     */
    private int[] channelId;
    private boolean[] channelActive;
    private CameraResolution[] channelResolution;
    private boolean[] channelResolutionModify;
    private CameraQuality[] channelQuality;
    private boolean[] channelQualityModify;
    /**
     * Indexed [channel][row][column]. setBinarySetting allocates it as 4×3×3 or 4×6×8 from the
     * format, so it is null before the first decode.
     */
    private boolean[][][] channelMotionArea;
    private boolean[]channelMotionAreaModify;
    private byte[] channelStopCondition;
    private boolean[] channelStopConditionModify;
    
    /**
     * Decoded mode-1 items, at most six. Expired fixed-day items are left out, so the list may
     * hold fewer entries than the six stored slots.
     */
    private ArrayList<RecordSchedulerItemMode1> recordSchedulerM1 = new ArrayList<RecordSchedulerItemMode1>();
    // [0, 3] single channels, [4] all channels
    private ArrayList<ArrayList<RecordSchedulerItem>> recordSchedulerM3 = new ArrayList<ArrayList<RecordSchedulerItem>>();
    {
        // The five lists exist from construction, so indexes 0 to 4 resolve before any decode;
        // setBinarySetting refills each list in place.
        for(int i = 0; i < 5; i++) {
            recordSchedulerM3.add(new ArrayList<RecordSchedulerItem>());
        }
    }
    /**
     * Every slot starts as Motion_Detected, filled in the initializer further down; a mode-4
     * decode overwrites all 672 slots.
     */
    private RecordSchedulerEventTypeMode4[][][] recordSchedulerEventMode4 = new RecordSchedulerEventTypeMode4[4][7][24];// channel / day / hour
    
    /**
     * channelMotionEnable is decoded and encoded only under types 1 and 2. Under Setting_Type_3
     * the enable byte is carried by channelMotionSensitivity instead.
     */
    private boolean[] channelMotionEnable;
    private boolean[] channelMotionEnableModify;
    private MotionSensitivity[] channelMotionSensitivity;
    private boolean[] channelMotionSensitivityModify;
    
    private MotionRecordTime motionRecordTime;
    
    private MotionDetect motionDetect;
    
    private VideoLoss videoLoss;
    
    
    private boolean RSSI;
    private boolean recordDateTime;
    private boolean displayDateTime;
    private boolean display_sd_usb_status;
    private boolean display_camera;
    private boolean display_network;
    
    private IdleDisplay idleDisplay;
    
    private ScanPeriod scanPeriod;
    
    private PowerSaving powerSaving;
    
    private boolean wack_up_on_motion;
    
    private VideoFluencyLevel latencyQualityLevel;
    
    private Language language;
    
    /**
     * Under types 1 and 2, mainStorageStatus holds the record mode. Under Setting_Type_3,
     * SDCardStorageStatus and USBStorageStatus hold it, with whichever is not the main storage set
     * to Disable.
     */
    private StorageStatus USBStorageStatus;
    private StorageStatus SDCardStorageStatus;
    private MainStorage mainStorage;
    private StorageStatus mainStorageStatus;
    
    private String TAG = "RemoteSetting";
    
    /**
     * Field initializers and instance initializer blocks run before this body, in source order.
     * The lists setSettingType picks from are therefore already filled when it runs here, though
     * they are declared further down.
     */
    public RemoteSetting()
    {
        _settingType = SettingType.Setting_Type_3;
        setSettingType(_settingType);
        // Every per-channel array has four entries. Enum arrays hold null elements until a decode
        // or setter fills them.
        channelId = new int[4];
        channelActive = new boolean[4];
        channelResolution = new CameraResolution[4];
        channelResolutionModify = new boolean[4];
        channelQuality = new CameraQuality[4];
        channelQualityModify = new boolean[4];
        channelStopCondition = new byte[4];
        channelStopConditionModify = new boolean[4];
        channelMotionEnable = new boolean[4];
        channelMotionEnableModify = new boolean[4];
        channelMotionSensitivity = new MotionSensitivity[4];
        channelMotionSensitivityModify = new boolean[4];
        channelMotionAreaModify = new boolean[4];
        // The three global times start as Error. A decode leaves each at its previous value when
        // the stored bytes match none of its cases.
        motionRecordTime = MotionRecordTime.Error;
        motionDetect = MotionDetect.Error;
        videoLoss = VideoLoss.Error;
    }
    
    /**
     * The position is the stored value: 0 Disable, 1 Enable. Decode uses get, so any other byte
     * throws IndexOutOfBoundsException. Encode uses indexOf, so Error, which is not in the list,
     * is written as -1, i.e. 0xff.
     */
    private ArrayList<RecordSchedulerEnableMode1> recordSchedulerEnableMode1Map = new ArrayList<RecordSchedulerEnableMode1>();
    {
        recordSchedulerEnableMode1Map.add(RecordSchedulerEnableMode1.Disable);
        recordSchedulerEnableMode1Map.add(RecordSchedulerEnableMode1.Enable);
        
    }
    
    /**
     * Maps each date kind to its date index value, e.g. Tue to 17 + 2 = 19 and Sat_Sun to 14 + 2 =
     * 16.
     */
    private HashMap<RecordSchedulerDateMode1, Integer> recordSchedulerDateMode1Map = new HashMap<RecordSchedulerDateMode1, Integer>();
    {
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.FixedDay, Setting_Offset.OFFSET_RECORD_SCHEDULE_INDEX_FIXEDDAY_START);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Mon_Fri, Setting_Offset.OFFSET_RECORD_SCHEDULE_INDEX_WEEKDAY_START);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Mon_Sat, Setting_Offset.OFFSET_RECORD_SCHEDULE_INDEX_WEEKDAY_START + 1);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Sat_Sun, Setting_Offset.OFFSET_RECORD_SCHEDULE_INDEX_WEEKDAY_START + 2);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Sun, Setting_Offset.OFFSET_RECORD_SCHEDULE_INDEX_EVERY_SUNDAY);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Mun, Setting_Offset.OFFSET_RECORD_SCHEDULE_INDEX_EVERY_SUNDAY + 1);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Tue, Setting_Offset.OFFSET_RECORD_SCHEDULE_INDEX_EVERY_SUNDAY + 2);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Wed, Setting_Offset.OFFSET_RECORD_SCHEDULE_INDEX_EVERY_SUNDAY + 3);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Thr, Setting_Offset.OFFSET_RECORD_SCHEDULE_INDEX_EVERY_SUNDAY + 4);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Fri, Setting_Offset.OFFSET_RECORD_SCHEDULE_INDEX_EVERY_SUNDAY + 5);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Sat, Setting_Offset.OFFSET_RECORD_SCHEDULE_INDEX_EVERY_SATURDAY);
        recordSchedulerDateMode1Map.put(RecordSchedulerDateMode1.Everyday, Setting_Offset.OFFSET_RECORD_SCHEDULE_INDEX_EVERYDAY);
    }
    
    /**
     * The position is the 2-bit code: 0 Motion_Detected, 1 Scheduler, 2 Hand_Control, 3
     * EVENT_TOTAL. This order differs from the enum's ordinals, so
     * RecordSchedulerEventTypeMode4.get cannot replace it.
     */
    private ArrayList<RecordSchedulerEventTypeMode4> recordSchedulerEventMode4Map = new ArrayList<RecordSchedulerEventTypeMode4>();
    {
        recordSchedulerEventMode4Map.add(RecordSchedulerEventTypeMode4.Motion_Detected);
        recordSchedulerEventMode4Map.add(RecordSchedulerEventTypeMode4.Scheduler);
        recordSchedulerEventMode4Map.add(RecordSchedulerEventTypeMode4.Hand_Control);
        recordSchedulerEventMode4Map.add(RecordSchedulerEventTypeMode4.EVENT_TOTAL);
        
        // Fills all 4 × 7 × 24 = 672 slots, so a grid read before any mode-4 decode holds no
        // nulls.
        for(int ch = 0; ch < 4; ch++)
        {
            for(int c = 0; c < 7; c++)
            {
                for(int h = 0; h < 24; h++)
                {
                    this.recordSchedulerEventMode4[ch][c][h] = RecordSchedulerEventTypeMode4.Motion_Detected;
                }
            }
        }
    }
    
    /**
     * Mode-3 item type by position: 0 Clear, 1 Continuous_Recording, 2 Motion_Detection_Recording,
     * each one below its ordinal.
     */
    private ArrayList<RecordSchedulerEnable> recordSchedulerEnableMap = new ArrayList<RecordSchedulerEnable>();
    {
        recordSchedulerEnableMap.add(RecordSchedulerEnable.Clear);
        recordSchedulerEnableMap.add(RecordSchedulerEnable.Continuous_Recording);
        recordSchedulerEnableMap.add(RecordSchedulerEnable.Motion_Detection_Recording);
    }
    
    /**
     * Mode-3 date by position, 0 Mon_Fri up to 10 Everyday; each position is the enum ordinal
     * minus one.
     */
    private ArrayList<RecordSchedulerDate> recordSchedulerDateMap = new ArrayList<RecordSchedulerDate>();
    {
        recordSchedulerDateMap.add(RecordSchedulerDate.Mon_Fri);
        recordSchedulerDateMap.add(RecordSchedulerDate.Mon_Sat);
        recordSchedulerDateMap.add(RecordSchedulerDate.Sat_Sun);
        recordSchedulerDateMap.add(RecordSchedulerDate.Sun);
        recordSchedulerDateMap.add(RecordSchedulerDate.Mun);
        recordSchedulerDateMap.add(RecordSchedulerDate.Tue);
        recordSchedulerDateMap.add(RecordSchedulerDate.Wed);
        recordSchedulerDateMap.add(RecordSchedulerDate.Thr);
        recordSchedulerDateMap.add(RecordSchedulerDate.Fri);
        recordSchedulerDateMap.add(RecordSchedulerDate.Sat);
        recordSchedulerDateMap.add(RecordSchedulerDate.Everyday);
        
        
    }
    
    /**
     * Default language table by position, 0 English to 6 Japanese. updateLanguageList replaces it,
     * and setSettingType(Setting_Type_2) empties it.
     */
    private ArrayList<Language> languageMap = new ArrayList<Language>();
    {
        languageMap.add(Language.English);
        languageMap.add(Language.French);
        languageMap.add(Language.Spnish);
        languageMap.add(Language.German);
        languageMap.add(Language.Simp_Ch);
        languageMap.add(Language.Trad_Ch);
        languageMap.add(Language.Japanese);
    }
    
    /**
     * Idle display by position: 0 Display_QUAD, 1 Display_Smart_QUAD, 2 ten-second intervals, 3
     * five-second intervals.
     */
    private ArrayList<IdleDisplay> idleDisplayMap = new ArrayList<IdleDisplay>();
    {
        idleDisplayMap.add(IdleDisplay.Display_QUAD);
        idleDisplayMap.add(IdleDisplay.Display_Smart_QUAD);
        idleDisplayMap.add(IdleDisplay.Time_10_Sec_Intervals);
        idleDisplayMap.add(IdleDisplay.Time_5_Sec_Intervals);
    }
    
    /**
     * The same byte means different things in the two lists. Byte 2 is Screen_Always_On in the JSW
     * list, used for Setting_Type_3, but Screen_Off_Acter_2_Minutes in the Std list, used for
     * types 1 and 2.
     */
    private ArrayList<PowerSaving> powerSavingMapJSW = new ArrayList<PowerSaving>();
    private ArrayList<PowerSaving> powerSavingMapStd = new ArrayList<PowerSaving>();
    /**
     * Set by setSettingType, which the constructor calls. It points at one of the two lists above
     * and is never copied.
     */
    private ArrayList<PowerSaving> powerSavingMap = null;
    {
        
        powerSavingMapJSW.add(PowerSaving.Screen_Off_Acter_5_Minutes);
        powerSavingMapJSW.add(PowerSaving.Screen_Off_Acter_10_Minutes);
        powerSavingMapJSW.add(PowerSaving.Screen_Always_On);
        
        powerSavingMapStd.add(PowerSaving.Screen_Always_On);
        powerSavingMapStd.add(PowerSaving.Screen_Off_Acter_30_Seconds);
        powerSavingMapStd.add(PowerSaving.Screen_Off_Acter_2_Minutes);
        powerSavingMapStd.add(PowerSaving.Screen_Off_Acter_5_Minutes);
        powerSavingMapStd.add(PowerSaving.Screen_Off_Acter_10_Minutes);
        
    }
    
    /**
     * The Goscan list omits Period_25s, so its positions from 4 on differ from the Std list.
     */
    private ArrayList<ScanPeriod> scanPeriodMapStd = new ArrayList<ScanPeriod>();
    private ArrayList<ScanPeriod> scanPeriodMapGoscan = new ArrayList<ScanPeriod>();
    private ArrayList<ScanPeriod> scanPeriodMap = null;
    {
        scanPeriodMapStd.add(ScanPeriod.Period_5s);
        scanPeriodMapStd.add(ScanPeriod.Period_10s);
        scanPeriodMapStd.add(ScanPeriod.Period_15s);
        scanPeriodMapStd.add(ScanPeriod.Period_20s);
        scanPeriodMapStd.add(ScanPeriod.Period_25s);
        scanPeriodMapStd.add(ScanPeriod.Period_30s);
        
        scanPeriodMapGoscan.add(ScanPeriod.Period_5s);
        scanPeriodMapGoscan.add(ScanPeriod.Period_10s);
        scanPeriodMapGoscan.add(ScanPeriod.Period_15s);
        scanPeriodMapGoscan.add(ScanPeriod.Period_20s);
        scanPeriodMapGoscan.add(ScanPeriod.Period_30s);
    }
    
    /**
     * Latency level by position: 0 low latency, 1 medium, 2 high.
     */
    private ArrayList<VideoFluencyLevel> latencyQualityLevelMap = new ArrayList<VideoFluencyLevel>();
    {
        
        latencyQualityLevelMap.add(VideoFluencyLevel.Low_Latency_and_Normal_Quality);
        latencyQualityLevelMap.add(VideoFluencyLevel.Medium_Latency_and_Better_Quality);
        latencyQualityLevelMap.add(VideoFluencyLevel.High_Latency_and_Best_Quality);
        
        
    }
    
    
    /**
     * src must hold between 2048 and 2052 remaining bytes. More overflows _settings on put; fewer
     * leaves the limit below 0x7ff, the highest offset read, so an absolute get throws
     * IndexOutOfBoundsException. The put consumes src, leaving its position at its limit.
     */
    public void setBinarySetting(ByteBuffer src)
    {
        
        ((Buffer) _settings).clear();
        // After the put, flip sets position 0 and the limit to the bytes copied. Every later read
        // uses an absolute offset, so the position never moves.
        _settings.put(src);
        ((Buffer) _settings).flip();
        // Clearing the queue discards any change queued but not yet encoded. The setters' stored
        // values are then overwritten by the decode below.
        _modified = false;
        _modifyMap.clear();
        
        // The grid array is rebuilt on every decode, so an array returned earlier by
        // getChannelMotionArea no longer tracks the current grid. Under Error, the previous array,
        // or null, is kept.
        switch(_motionAreaFormat) {
            case Format_3x3: {
                this.channelMotionArea = new boolean[4][3][3];
                break;
            }
            case Format_6x8: {
                this.channelMotionArea = new boolean[4][6][8];
                break;
            }
            default:
                break;
        }

        
        // The Modify flags restart at false, so only setter calls made after this decode are
        // encoded.
        for(int i = 0; i < 4; i++) {
            channelResolutionModify[i] =  false;
            channelQualityModify[i] =  false;
            channelStopConditionModify[i] = false;
            channelMotionEnableModify[i] = false;
            channelMotionSensitivityModify[i] =  false;
            channelMotionAreaModify[i] = false;
        }
        
        // For example, a flag byte of 0x05 marks channels 0 and 2 active and channels 1 and 3
        // inactive.
        byte _channelActive = this._settings.get(Setting_Offset.OFFSET_MAC_4_DIV_SLAVES_ACTIVE_FLAG);
        
        byte stopCondition = 0;
        for(int i = 0; i < 4; i++)
        {
            byte rows3x3[] = new byte[3];
            if((_channelActive & (1 << i)) != 0)
                channelActive[i] = true;
            else
                channelActive[i] = false;
            
            // For example, bytes 01 02 03 04 give getInt 0x01020304 and, after the swap below,
            // 0x04030201. The last term uses >>> so the top byte is not sign-extended.
            channelId[i] = this._settings.getInt(Setting_Offset.OFFSET_SLAVE_ID[i]);
            // swap the byte order of the id
            int idEndian = (channelId[i]&0x000000ff)<<24;
            idEndian += (channelId[i]&0x0000ff00)<<8;
            idEndian += (channelId[i]&0x00ff0000)>>8;
            idEndian += (channelId[i]&0xff000000)>>>24;
            channelId[i] = idEndian;
            int cameraResByte = this._settings.get(Setting_Offset.OFFSET_PIP + i * Setting_Offset.OFFSET_PIP_CHANNEL_DATA_LEN + Setting_Offset.OFFSET_PIP_CHANNEL_DATA_RESOLUTION);
            int cameraQualByte = this._settings.get(Setting_Offset.OFFSET_PIP + i * Setting_Offset.OFFSET_PIP_CHANNEL_DATA_LEN + Setting_Offset.OFFSET_PIP_CHANNEL_DATA_QUALITY);
                
            // The byte is sign-extended from a signed byte, so a stored value of 0x80 or above is
            // negative. Under VGA_CIF and FHD_HD_VGA an unknown or negative byte matches no case
            // and keeps the previous resolution, which is null on the first decode.
            switch(_resolutionSupport)
            {
                case VGA_CIF:
                {
                    switch(cameraResByte){
                        case 0:
                            channelResolution[i] = CameraResolution.VGA;
                            break;
                        case 1:
                            channelResolution[i] = CameraResolution.CIF;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case FHD_HD_VGA:
                {
                    switch(cameraResByte){
                        case 0:
                            channelResolution[i] = CameraResolution.FHD;
                            break;
                        case 1:
                            channelResolution[i] = CameraResolution.HD;
                            break;
                        case 2:
                            channelResolution[i] = CameraResolution.VGA;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case HD_VGA:
                {
                    // Only 2 gives VGA. Every other byte, including 0 and negatives, decodes as
                    // HD, while encode writes HD as 1.
                    switch(cameraResByte){
                        case 2:
                            channelResolution[i] = CameraResolution.VGA;
                            break;
                        default:
                            channelResolution[i] = CameraResolution.HD;
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
           
            // Bytes not listed keep the previous quality. For example, a stored 3 keeps the old
            // value under LEVELS_3 but decodes to LOW under LEVELS_4.
            switch(_qualityLevels) {
                case LEVELS_3:
                {
                    switch(cameraQualByte){
                        case 0:
                            channelQuality[i] = CameraQuality.HIGH;
                            break;
                        case 1:
                            channelQuality[i] = CameraQuality.MIDDLE;
                            break;
                        case 2:
                            channelQuality[i] = CameraQuality.LOW;
                            break;
                    }
                    break;
                }
                case LEVELS_4:
                {
                    switch(cameraQualByte){
                        case 0:
                            channelQuality[i] = CameraQuality.TOP;
                            break;
                        case 1:
                            channelQuality[i] = CameraQuality.HIGH;
                            break;
                        case 2:
                            channelQuality[i] = CameraQuality.MIDDLE;
                            break;
                        case 3:
                            channelQuality[i] = CameraQuality.LOW;
                            break;
                    }
                   
                    break;
                }
                default:
                    break;
            }
            
            // Start of this channel's 16-byte motion block, e.g. channel 1 at 0x499 + 16 = 0x4a9.
            int _motionDetectionOffset = Setting_Offset.OFFSET_MOTION_DETECTION + i * Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN;
            byte alarmEnable = this._settings.get(_motionDetectionOffset + Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_ENABLE);
            byte sensitivity = this._settings.get(_motionDetectionOffset + Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_SENSITIVITY);
            
            
            switch(_settingType) {
                case Setting_Type_1:
                case Setting_Type_2:
                    // Types 1 and 2 keep enable and sensitivity apart. Enable 0 or 1 sets
                    // channelMotionEnable; sensitivity 0, 1 and 2 give HIGH, MEDIUM and LOW. Other
                    // bytes leave the previous values.
                    switch(alarmEnable)
                    {
                        case 0:
                            channelMotionEnable[i] = false;
                            break;
                        case 1:
                            channelMotionEnable[i] = true;
                            break;
                        case 2:
                        default:

                            break;
                    }

                    switch(sensitivity)
                    {
                        case 0:
                            channelMotionSensitivity[i] = MotionSensitivity.HIGH;
                            break;
                        case 1:
                            channelMotionSensitivity[i] = MotionSensitivity.MEDIUM;
                            break;
                        case 2:
                            channelMotionSensitivity[i] = MotionSensitivity.LOW;
                            break;
                        default:
                            break;
                    }
                    break;
                case Setting_Type_3:
                default:
                    // Enable 0 gives OFF whatever the sensitivity byte holds. Enable 1 picks
                    // PIR_ON_OR_MOTION_HIGH, PIR_ON_OR_MOTION_LOW or PIR_ON from sensitivity 0, 1
                    // or 2. channelMotionEnable is not touched under this type.
                    switch(alarmEnable)
                    {
                        case 0:
                            channelMotionSensitivity[i] = MotionSensitivity.OFF;
                            break;
                        case 1:
                            switch(sensitivity)
                            {
                                case 0:
                                    channelMotionSensitivity[i] = MotionSensitivity.PIR_ON_OR_MOTION_HIGH;
                                    break;
                                case 1:
                                    channelMotionSensitivity[i] = MotionSensitivity.PIR_ON_OR_MOTION_LOW;
                                    break;
                                case 2:
                                    channelMotionSensitivity[i] = MotionSensitivity.PIR_ON;
                                    break;
                                default:
                                    break;
                            }
                        case 2:
                        default:

                            break;
                    }
                    break;
            }
            
            
            switch(_motionAreaFormat) {
                case Format_3x3:{
                    // Worked example: first byte 0xA6 (1010 0110) and second byte 0x80. Row 0 =
                    // (0xA6 >> 5) & 7 = 5, row 1 = (0xA6 >> 2) & 7 = 1, and row 2 = ((0xA6 << 1) |
                    // 1) & 7 = 5. The sign extension of the int copies does not reach the kept
                    // bits.
                    int _motionDetectionChannelAreaFirst = this._settings.get(_motionDetectionOffset + Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_AREA + 0);
                    int _motionDetectionChannelAreaSecond = this._settings.get(_motionDetectionOffset + Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_AREA + 1);
                    
                    // 3 bits per row, the last bit spills into the second byte
                    rows3x3[0] = (byte) ((_motionDetectionChannelAreaFirst >> 5) & 0x7);
                    rows3x3[1] = (byte) ((_motionDetectionChannelAreaFirst >> 2) & 0x7);
                    rows3x3[2] = (byte) ((((_motionDetectionChannelAreaFirst<<1) | ((_motionDetectionChannelAreaSecond >> 7)&0x01) )) & 0x07 );
                    
                    // Bit 2 of a row value is column 0. Row value 5 (101) therefore sets columns 0
                    // and 2 and clears column 1, and every cell is written, so no stale cell
                    // remains.
                    for (int i_3x3 = 0; i_3x3 < 3; i_3x3++) {
                        for (int k_3x3 = 2 ; k_3x3 >= 0; k_3x3--) {
                            if((rows3x3[i_3x3] & (1 << k_3x3)) != 0)
                                this.channelMotionArea[i][i_3x3][2-k_3x3] = true;
                            else
                                this.channelMotionArea[i][i_3x3][2-k_3x3] = false;
                        }
                    }
                    break;
                }
                case Format_6x8: {
                    // Six area bytes, one per row, with bit 7 as column 0; for example, 0x81 sets
                    // columns 0 and 7. The & 0xff keeps the same low 8 bits when the value is cast
                    // back to byte.
                    byte[] rows6x8 = new byte[6];
                    for(int i_6x8 = 0; i_6x8 < 6; i_6x8++)
                    {
                        int _channelArea = this._settings.get(_motionDetectionOffset + Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_AREA + i_6x8); 
                        rows6x8[i_6x8] =(byte) (_channelArea & 0xff);
                    }
                    for (int i_6x8 = 0; i_6x8 < 6; i_6x8++) {
                        for (int k_6x8 = 7 ; k_6x8 >= 0; k_6x8--) {
                            if((rows6x8[i_6x8] & (1 << k_6x8)) != 0)
                                this.channelMotionArea[i][i_6x8][7-k_6x8] = true;
                            else
                                this.channelMotionArea[i][i_6x8][7-k_6x8] = false;
                        }
                    }
                    break;
                }
            }
            // After the loop stopCondition holds channel 3's stop condition, and only that channel's
            // value sets motionRecordTime below.
            stopCondition = _settings.get(_motionDetectionOffset + Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_STOP_CONDITION);
            
            // The raw stop-condition byte is kept per channel and returned as is by
            // getChannelMotionStopCondition.
            channelStopCondition[i] = stopCondition;
            
            
        }
        // Only the layout picked by _schedulerType is decoded. The other two schedule stores keep
        // whatever they held before.
        switch(_schedulerType) {
            case 1:
            {
                // Cleared and refilled on each decode, so the list object returned by
                // getRecordSchedulerM1 stays the same but its contents change.
                this.recordSchedulerM1.clear();
                // The current time is taken once, so all six items are compared against the same
                // moment.
                Calendar compareCal = Calendar.getInstance();
                
                for(int i = 0; i < 6; i++){
                    int offset = Setting_Offset.OFFSET_RECORD_SCHEDULE + i * Setting_Offset.OFFSET_RECORD_SCHEDULE_ITEM_LEN;
                    
                    byte enable = (this._settings.get(offset + Setting_Offset.OFFSET_RECORD_SCHEDULE_ENABLE_TYPE));
                    byte dayOffset =(this._settings.get(offset + Setting_Offset.OFFSET_RECORD_SCHEDULE_INDEX));
                    byte camera =(this._settings.get(offset + Setting_Offset.OFFSET_RECORD_SCHEDULE_CAMERA));
                    // The year is stored low byte first; for example, bytes 0x34 at position 4 and
                    // 0x12 at position 5 give 0x1234. Both bytes are masked so neither is
                    // sign-extended.
                    int year = ((this._settings.get(offset + Setting_Offset.OFFSET_RECORD_SCHEDULE_YEAR_BYTE0)) & 0xff)+
                            (((this._settings.get(offset + Setting_Offset.OFFSET_RECORD_SCHEDULE_YEAR_BYTE1)) & 0xff) << 8);
                    byte month = (this._settings.get(offset + Setting_Offset.OFFSET_RECORD_SCHEDULE_MONTH));
                    byte day = (this._settings.get(offset + Setting_Offset.OFFSET_RECORD_SCHEDULE_DAY));
                    byte startHour = (this._settings.get(offset + Setting_Offset.OFFSET_RECORD_SCHEDULE_START_HOUR));
                    byte startMinute = (this._settings.get(offset + Setting_Offset.OFFSET_RECORD_SCHEDULE_START_MINUTE));
                    byte endHour = (this._settings.get(offset + Setting_Offset.OFFSET_RECORD_SCHEDULE_END_HOUR));
                    byte endMinute = (this._settings.get(offset + Setting_Offset.OFFSET_RECORD_SCHEDULE_END_MINUTE));
                    
                    
                    Calendar startCal = Calendar.getInstance();
                    
                    RecordSchedulerItemMode1 recordSchedulerItemMode1 = new RecordSchedulerItemMode1();
                    
                    // The enable byte must be 0 or 1, the positions in
                    // recordSchedulerEnableMode1Map. Any other byte makes get throw
                    // IndexOutOfBoundsException, which stops the decode partway.
                    recordSchedulerItemMode1.setRecordEnableModeMode1(recordSchedulerEnableMode1Map.get(enable));
                    recordSchedulerItemMode1.setIndex(dayOffset);
                    recordSchedulerItemMode1.setCamera(camera);
                    recordSchedulerItemMode1.setYear(year);
                    recordSchedulerItemMode1.setMonth(month);
                    recordSchedulerItemMode1.setDay(day);
                    recordSchedulerItemMode1.setStartTime(startHour, startMinute);
                    recordSchedulerItemMode1.setEndTime(endHour, endMinute);
                    
                    // Calendar months count from 0, hence month - 1; seconds and milliseconds keep
                    // the current clock's values. For example, start 22:00 and end 01:30 on day 10
                    // gives day 10 at 01:30, which the step below moves to day 11. after() is
                    // strict, so a kept fixed-day item must end later than compareCal.
                    startCal.set(year, month - 1, day, endHour, endMinute);
        
                    // the end time lies on the next day
                    if(endHour < startHour)
                        startCal.add(Calendar.DAY_OF_MONTH, 1);
                    else if((endHour == startHour) && (endMinute < startMinute))
                        startCal.add(Calendar.DAY_OF_MONTH, 1);
                    // expired fixed-day items are dropped
                    if((recordSchedulerItemMode1.recordDate() == RecordSchedulerDateMode1.FixedDay) && startCal.after(compareCal)) {
                        recordSchedulerM1.add(recordSchedulerItemMode1);
                    } else if(recordSchedulerItemMode1.recordDate() != RecordSchedulerDateMode1.FixedDay)
                        recordSchedulerM1.add(recordSchedulerItemMode1);
                }
                
                break;
            }
            case 3:
            {
                
                // Group i, item j starts at 0x722 + 30i + 6j. For example, group 2, item 3 is at
                // 0x722 + 60 + 18 = 0x770 and lands in recordSchedulerM3[1], channel 1.
                for(int i = 0; i < 5; i++) {
                    
                    // the first group holds the all-channels schedule
                    int recordItemIndex = i;
                    if(i == 0)
                        recordItemIndex = 4;
                    else
                        recordItemIndex = i - 1;
                    // Clears the stored list object itself. If setRecordSchedulerM3ByChannel or
                    // setRecordSchedulerM3AllChannels stored a caller's list here, that same list
                    // is emptied and refilled with the decoded items.
                    this.recordSchedulerM3.get(recordItemIndex).clear();
                    for(int j = 0; j < Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ITEMS_PER_GROUP; j++) {
                        int offset = Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD
                                + i * Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ITEMS_PER_GROUP * Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ITEM_LEN
                                + j * Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ITEM_LEN;
                        byte type = this._settings.get(offset+Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ENABLE_TYPE);
                        byte date = this._settings.get(offset+Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_DATE_INDEX);
                        byte s_h = this._settings.get(offset+Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_START_HOUR);
                        byte s_m = this._settings.get(offset+Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_START_MINUTE);
                        byte e_h = this._settings.get(offset+Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_END_HOUR);
                        byte e_m = this._settings.get(offset+Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_END_MINUTE);
                        
                        RecordSchedulerItem recordItem = new RecordSchedulerItem();
                        // Both bytes are signed positions. A type byte outside 0 to 2 or a date
                        // byte outside 0 to 10, negatives included, makes get throw
                        // IndexOutOfBoundsException.
                        recordItem.setRecordEnableMode(recordSchedulerEnableMap.get(type));
                        recordItem.setRecordDateIndex(recordSchedulerDateMap.get(date));
                        recordItem.setStartTime(s_h, s_m);
                        recordItem.setEndTime(e_h, e_m);
                       
                        this.recordSchedulerM3.get(recordItemIndex).add(recordItem);
                    }
                }
                break;
            }
            case 4:
            {
                // 2 bits per hour
                int mode4Cnt = 0;
                // A slot's bit position is 2 × (channel × 168 + day × 24 + hour). For example,
                // channel 1, day 2, hour 3 is slot 219, bit 438, so byte 54 at shift 6.
                for(int channel = 0; channel < 4; channel++)
                {
                    for(int day = 0; day < 7; day++)
                    {
                        for(int hour = 0; hour < 24; hour++)
                        {
                            byte recordByte = this._settings.get((Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD + (mode4Cnt / 8)));
                            // recordByte is signed, so >> copies its sign bit into the high bits,
                            // and the mask keeps only the slot's two bits. For example, 0xC0 >> 6
                            // & 3 = 3, which is EVENT_TOTAL.
                            byte typeIndex = (byte) (recordByte >> (mode4Cnt&0x07));
                            typeIndex&= 0x03;
                            this.recordSchedulerEventMode4[channel][day][hour] = this.recordSchedulerEventMode4Map.get(typeIndex);
                            mode4Cnt+=2;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        
        // The values 30, 60 and 120 map to the three record times, and all fit in a signed byte.
        // Any other value leaves motionRecordTime unchanged.
        switch(stopCondition)
        {
            case 30:
                motionRecordTime = MotionRecordTime.Time_30_sec;
                break;
            case 60:
                motionRecordTime = MotionRecordTime.Time_60_sec;
                break;
            case 120:
                motionRecordTime = MotionRecordTime.Time_120_sec;
                break;
            default:
                break;
        }
        
        
        // Record mode 0 is Enable_Without_Cycle and 1 is Enable_With_Cycle. Any other byte leaves
        // this local at Error, and that Error is then stored.
        StorageStatus _storageStatus = StorageStatus.Error;
        byte _mainStorage = this._settings.get(Setting_Offset.OFFSET_MAIN_STORAGE);
        byte _recordMode =  this._settings.get(Setting_Offset.OFFSET_RECORD_MODE);
        
        
        switch(_recordMode)
        {
            case 0:
                _storageStatus = StorageStatus.Enable_Without_Cycle;
                break;
            case 1:
                _storageStatus = StorageStatus.Enable_With_Cycle;
                break;
        }
        
        
        // Types 1 and 2 keep one record status for the main storage. A main-storage byte other
        // than 0 or 1 leaves mainStorage as it was, but still stores the status.
        switch(_settingType) {
            case Setting_Type_1:
            case Setting_Type_2:

                
                switch(_mainStorage)
                {
                    case 0:
                        mainStorage = MainStorage.SD_Card;
                        break;
                    case 1:
                        mainStorage = MainStorage.USB_Device;
                        break;
                    default:
                        break;
                }
                mainStorageStatus = _storageStatus;
                break;
            case Setting_Type_3:
            default:

                // Under Setting_Type_3 the status goes to whichever storage is main and the other
                // becomes Disable. A byte other than 0 or 1 changes neither.
                switch(_mainStorage)
                {
                    case 0:
                        mainStorage = MainStorage.SD_Card;
                        SDCardStorageStatus = _storageStatus;
                        USBStorageStatus = StorageStatus.Disable;
                        break;
                    case 1:
                        mainStorage = MainStorage.USB_Device;
                        SDCardStorageStatus = StorageStatus.Disable;
                        USBStorageStatus = _storageStatus;
                        break;
                    default:
                        break;
                }
                break;
        }
        
        // Enable 0 gives OFF. Enable 1 needs a period of 5 or 10; any other period, or an enable
        // byte other than 0 or 1, leaves videoLoss as it was.
        byte _videoLoss = this._settings.get(Setting_Offset.OFFSET_LOST_LINK);
        byte _videoLossTime = this._settings.get(Setting_Offset.OFFSET_LOST_LINK_ALARM_PERIOD);
        
        switch(_videoLoss)
        {
            case 0:
                this.videoLoss = VideoLoss.OFF;
                break;
            case 1:
                switch(_videoLossTime)
                {
                    case 5:
                        this.videoLoss = VideoLoss.Time_5_sec;
                        break;
                    case 10:
                        this.videoLoss = VideoLoss.Time_10_sec;
                        break;
                }
                break;
        }
        
        byte _motionDetect = this._settings.get(Setting_Offset.OFFSET_ALARM_MOTION_DETECTION);
        byte _motionDetectTime = this._settings.get(Setting_Offset.OFFSET_MOTION_ALARM_PERIOD);
        
        // The period byte is ignored under types 1 and 2, where enable 1 decodes as ON.
        switch(_settingType)
        {
            case Setting_Type_1:
            case Setting_Type_2:

                    switch(_motionDetect)
                    {
                        case 0:
                            this.motionDetect = MotionDetect.OFF;
                            break;
                        case 1:
                            this.motionDetect = MotionDetect.ON;
                            break;
                    }
                    break;
            case Setting_Type_3:
            default:

                // Under Setting_Type_3, enable 1 with a period other than 5 or 10 leaves
                // motionDetect unchanged.
                switch(_motionDetect)
                {
                    case 0:
                        this.motionDetect = MotionDetect.OFF;
                        break;
                    case 1:
                        switch(_motionDetectTime)
                        {
                            case 5:
                                this.motionDetect = MotionDetect.Time_5_sec;
                                break;
                            case 10:
                                this.motionDetect = MotionDetect.Time_10_sec;
                                break;
                        }
                        break;
                }
                break;
        }
        // Setting_Type_2 empties languageMap, so the language is read only once updateLanguageList
        // has supplied a list; so is a position past the seven built-in ones (a receiver's eighth).
        byte language =  this._settings.get(Setting_Offset.OFFSET_LANGUAGE);
        if(language < this.languageMap.size()) {
            this.language = languageMap.get(language);
        }
        
        // Each display and record flag below accepts only 0 or 1. Any other stored byte leaves the
        // field at its previous value, which is false on the first decode.
        byte _rssi = this._settings.get(Setting_Offset.OFFSET_DISP_RSSI);
        
        switch(_rssi)
        {
            case 0:
                RSSI = false;
                break;
            case 1:
                RSSI = true;
                break;
        }
        byte _recordDateTime = this._settings.get(Setting_Offset.OFFSET_RECORD_DATE_TIME);
        
        switch(_recordDateTime)
        {
            case 0:
                recordDateTime = false;
                break;
            case 1:
                recordDateTime = true;
                break;
        }
        byte _displayDateTime = this._settings.get(Setting_Offset.OFFSET_DISP_DATE_TIME);
        
        switch(_displayDateTime)
        {
            case 0:
                displayDateTime = false;
                break;
            case 1:
                displayDateTime = true;
                break;
        }
        
        byte _disp_sd_usb_status = this._settings.get(Setting_Offset.OFFSET_DISP_SD_USB_STATUS);
        
        switch(_disp_sd_usb_status)
        {
            case 0:
                display_sd_usb_status = false;
                break;
            case 1:
                display_sd_usb_status = true;
                break;
        }
        byte _display_camera = this._settings.get(Setting_Offset.OFFSET_DISP_CAMERA);
        
        switch(_display_camera)
        {
            case 0:
                display_camera = false;
                break;
            case 1:
                display_camera = true;
                break;
        }
        byte _display_network = this._settings.get(Setting_Offset.OFFSET_DISP_NETWORK);
        
        switch(_display_network)
        {
            case 0:
                display_network = false;
                break;
            case 1:
                display_network = true;
                break;
        }
        
        byte _idle_display_action = this._settings.get(Setting_Offset.OFFSET_IDLE_DISPLAY_ACTION);
        byte _idle_mode_interval = this._settings.get(Setting_Offset.OFFSET_IDLE_MODE_INTERVAL);
        
        
        // The byte must be 0 to 3. Anything else, negatives included, makes get throw
        // IndexOutOfBoundsException.
        this.idleDisplay = this.idleDisplayMap.get(_idle_display_action);
        
        byte _screen_power_save_interval = this._settings.get(Setting_Offset.OFFSET_SCREEN_POWER_SAVE_INTERVAL);
        
        // For example, byte 2 gives Screen_Always_On under Setting_Type_3 but
        // Screen_Off_Acter_2_Minutes under types 1 and 2. A byte past the chosen list's end makes
        // get throw.
        powerSaving = powerSavingMap.get(_screen_power_save_interval);
        
        
        // Only 0 or 1 changes the flag; any other byte keeps the previous value.
        byte _wackup_on_motion = this._settings.get(Setting_Offset.OFFSET_WACKUP_ON_MOTION);
        switch(_wackup_on_motion)
        {
            case 0:
                this.wack_up_on_motion = false;
                break;
            case 1:
                this.wack_up_on_motion = true;
                break;
        }
        // Under Setting_Type_3 neither byte is read, so scanPeriod and latencyQualityLevel keep
        // their previous values, null at first.
        if((_settingType == SettingType.Setting_Type_1) || (_settingType == SettingType.Setting_Type_2)) {
            byte _scan_period = this._settings.get(Setting_Offset.OFFSET_SCAN_PERIOD);
            byte _video_latency_quality_level = this._settings.get(Setting_Offset.OFFSET_VIDEO_FLUENCY_LEVEL);

            // The stored byte is the period in seconds, not a list position. An unlisted value,
            // for example 12, becomes Period_5s and is written back as 5 if the scan period is
            // queued later.
            switch(_scan_period)
            {
                case 5:
                default:
                    this.scanPeriod = ScanPeriod.Period_5s;
                    break;
                case 10:
                    this.scanPeriod = ScanPeriod.Period_10s;
                    break;
                case 15:
                    this.scanPeriod = ScanPeriod.Period_15s;
                    break;
                case 20:
                    this.scanPeriod = ScanPeriod.Period_20s;
                    break;
                case 25:
                    this.scanPeriod = ScanPeriod.Period_25s;
                    break;
                case 30:
                    this.scanPeriod = ScanPeriod.Period_30s;
                    break;
            }

            // Bytes 0, 1 and 2 select by list position; any other byte makes get throw
            // IndexOutOfBoundsException.
            this.latencyQualityLevel = this.latencyQualityLevelMap.get(_video_latency_quality_level);
        }
        
        // The byte is sign-extended, but only the comparison with 0 matters, so 0x80 still counts
        // as static.
        int _isStaticIp = this._settings.get(Setting_Offset.OFFSET_NETWORK_DHCP_OR_STATIC_IP);
        byte[] tmp_ip = new byte[4];
        char[] tmp_net_security_code = new char[12];
        
        if(_isStaticIp == 0) {
            this.isStaticIp = false;
        } else {
            this.isStaticIp = true;
        }
        
        // This snapshot, like the other original values below, is refreshed only by a decode. The
        // encoder sends a network field only when its current value differs from the snapshot.
        this.originalIsStaticIp = this.isStaticIp;
        
        for(int i = 0; i < 4; i++) {
            tmp_ip[i] = this._settings.get(Setting_Offset.OFFSET_NETWORK_IP_ADDRESS + i);
        }
        // The address bytes are signed, so & 0xff turns 0xC8 into 200 rather than -56.
        ipAddress  = String.format("%d.%d.%d.%d", tmp_ip[0]&0xff, tmp_ip[1]&0xff, tmp_ip[2]&0xff, tmp_ip[3]&0xff );
        originalIpAddress = new String(ipAddress);
        
        for(int i = 0; i < 4; i++) {
            tmp_ip[i] = this._settings.get(Setting_Offset.OFFSET_NETWORK_NETWORK_SUBNET_MASK + i);
        }
        netMask  = String.format("%d.%d.%d.%d", tmp_ip[0]&0xff, tmp_ip[1]&0xff, tmp_ip[2]&0xff, tmp_ip[3]&0xff );
        originalNetMask = new String(netMask);
        
        for(int i = 0; i < 4; i++) {
            tmp_ip[i] = this._settings.get(Setting_Offset.OFFSET_NETWORK_NETWORK_DEFAULT_GATEWAY + i);
        }
        defaultGw  = String.format("%d.%d.%d.%d", tmp_ip[0]&0xff, tmp_ip[1]&0xff, tmp_ip[2]&0xff, tmp_ip[3]&0xff );
        originalDefaultGw = new String(defaultGw);
        
        for(int i = 0; i < 4; i++) {
            tmp_ip[i] = this._settings.get(Setting_Offset.OFFSET_NETWORK_NETWORK_DNS_SERVER + i);
        }
        dnsServer  = String.format("%d.%d.%d.%d", tmp_ip[0]&0xff, tmp_ip[1]&0xff, tmp_ip[2]&0xff, tmp_ip[3]&0xff );
        originalDnsServer = new String(dnsServer);
        
        // unused bytes are 0xff
        int tmp_c_cnt = 0;
        // For example, bytes 'a', 'b' and then ten 0xff give a count of 2 and the code "ab". The
        // count includes only bytes that are neither 0 nor 0xff.
        for( int i = 0; i < 12; i++) {
            char tmp_c = (char) (this._settings.get(Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE + i) & 0xff);
            if ((char)0xff == tmp_c) {
                tmp_net_security_code[i] = (char)0x00;
            } else {
                tmp_net_security_code[i] = tmp_c;
                if(tmp_c != 0)
                    tmp_c_cnt++;
            }
        }
        // copyValueOf takes the first tmp_c_cnt characters, whatever positions the counted bytes
        // held.
        securityCode = String.copyValueOf(tmp_net_security_code, 0, tmp_c_cnt);
        originalSecurityCode = new String(securityCode);
        
        // Any nonzero enable byte turns notifications on.
        int tmp_enablePushNotification = this._settings.get(Setting_Offset.OFFSET_ENABLE_PUSH_NOTIFICATION);
        byte[] push_time_period = new byte[4];
        byte tmp_min_push_interval = this._settings.get(Setting_Offset.OFFSET_MIN_PUSH_INTERVAL);
        
        if (0 == tmp_enablePushNotification) {
            this.enablePushNotification = false;
        } else {
            this.enablePushNotification = true;
        }
        // The interval is kept raw here; only setMinPushInterval clamps it to 1 to 30.
        this.minPushInterval = tmp_min_push_interval;
        
        for (int i = 0; i < 4; i++) {
            push_time_period[i] = this._settings.get(Setting_Offset.OFFSET_PUSH_TIME_PERIOD+i);
        }
        
        // The snapshot fields and the pending New fields start equal. The encoder sends the period
        // only when a setter makes them differ.
        this.pushStartHourNew = this.pushStartHour = push_time_period[0];
        this.pushStartMinuteNew = this.pushStartMinute = push_time_period[1];
        this.pushEndHourNew = this.pushEndHour = push_time_period[2];
        this.pushEndMinuteNew = this.pushEndMinute = push_time_period[3];
        
        // an unset period means the whole day
        if(this.pushStartHour == 0 && this.pushStartMinute == 0 && this.pushEndHour == 0 && this.pushEndMinute == 0) {
            // Because an all-zero period decodes as 0:00 to 23:59, a later setPushTimePeriod(0, 0,
            // 23, 59) matches the snapshot and encodes nothing.
            this.pushEndHourNew = this.pushEndHour = 23;
            this.pushEndMinuteNew = this.pushEndMinute = 59;
        }
        
    }
    
    /**
     * Turns true as soon as any key is queued, even when the encoder will write no bytes for it,
     * for example a push period set back to its decoded value.
     */
    public boolean isModifiy()
    {
        return !_modifyMap.isEmpty();
    }
    
    /**
     * Returns the buffer object itself, not a copy, with position 0 and its limit at the bytes
     * last received.
     */
    private ByteBuffer binarySetting()
    {
        return _settings;
    }
    
    /**
     * Returns a buffer ready to read: position 0, limit at the bytes written. When nothing is
     * queued the limit is 0.
     */
    public ByteBuffer modifySettingbinary() {
        // The buffer is big-endian, so offsets and lengths are written high byte first; for
        // example, offset 0x4bc goes out as 04 BC.
        ByteBuffer modified = ByteBuffer.allocate(2072).order(ByteOrder.BIG_ENDIAN);
        LinkedHashMap<Integer, Integer> queuedOffsets = new LinkedHashMap<Integer, Integer>();
        
        ((Buffer) modified).clear();
        // An empty buffer is returned without logging and without touching any state.
        if(_modifyMap.isEmpty()) {
            ((Buffer) modified).flip();
            return modified;
        }
        Log.d("Remote Setting", "modifySettingbinary");
        
        // The queue is emptied before encoding, so each change is sent by one call only. Modify
        // flags are not reset here, only by setBinarySetting, so every channel flagged since the
        // last decode is written again whenever its block offset is queued.
        queuedOffsets.putAll(_modifyMap);
        _modifyMap.clear();
        // each entry: offset (short), length (short), data
        for (Map.Entry<Integer, Integer> entry : queuedOffsets.entrySet()) {
            int offset = entry.getKey();
            // The queued length is only logged. Each record's length comes from the constants in
            // its case.
            Log.d("Remote Setting", "Offset " + offset + " len " + entry.getValue());
            int seconds = 0;
            // An offset with no case below, such as a motion-alarm period that is not 5 or 10,
            // adds no bytes.
            switch(offset)
            {
                // For example, channels 0 and 3 active and 1 and 2 inactive give 0x09.
                case Setting_Offset.OFFSET_MAC_4_DIV_SLAVES_ACTIVE_FLAG: {
                    byte output = 0;
                    modified.putShort((short)offset);
                    modified.putShort((short)1);
                    for(int i = 0; i < 4; i++)
                    {
                        if(channelActive[i])
                            output |= (1<<i);
                    }
                    modified.put(output);
                    break;
                }
                // One queued key covers all motion fields of all four channels. Each flagged field
                // of each channel gets its own record, in channel order.
                case Setting_Offset.OFFSET_MOTION_DETECTION: {
                    int motionByteOffset;
                    byte output_8 = 0;
                    byte output_9 = 0;
                    for(int i = 0; i < 4; i++) {
                        
                        if(channelMotionSensitivityModify[i]) {
                            // For example, channel 1 set to PIR_ON writes a record at 0x4ad with
                            // data 1, then a record at 0x4ac with data 2. OFF writes only the
                            // enable record, with data 0.
                            if(_settingType == SettingType.Setting_Type_3) {
                                motionByteOffset = Setting_Offset.OFFSET_MOTION_DETECTION
                                        + i* Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN
                                        + Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_ENABLE;
                                modified.putShort((short)motionByteOffset);
                                modified.putShort((short)Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_ENABLE_LEN);

                                switch(channelMotionSensitivity[i]) {
                                    case PIR_ON_OR_MOTION_HIGH:
                                        output_8 = (byte)(1);

                                        output_9 = 0;
                                        break;
                                    case PIR_ON_OR_MOTION_LOW:
                                        output_8 = (byte)(1);

                                        output_9 = 1;
                                        break;
                                    case PIR_ON:
                                        output_8 = (byte)(1);

                                        output_9 = 2;
                                        break;
                                    case OFF:
                                        output_8 = (byte)0;
                                        break;
                                    default:
                                        break;
                                }

                                modified.put(output_8);

                                // The sensitivity record follows only when the channel is enabled,
                                // so OFF leaves the stored sensitivity byte as it was.
                                if(output_8 == 1) {
                                    motionByteOffset = Setting_Offset.OFFSET_MOTION_DETECTION
                                            + i* Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN
                                            + Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_SENSITIVITY;
                                    modified.putShort((short)motionByteOffset);
                                    modified.putShort((short)Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_SENSITIVITY_LEN);
                                    modified.put(output_9);
                                }

                            } else {
                                // Types 1 and 2 write only the sensitivity byte: LOW 2, MEDIUM 1,
                                // HIGH 0, the reverse of the decode table.
                                if(channelMotionSensitivityModify[i]) {
                                    motionByteOffset = Setting_Offset.OFFSET_MOTION_DETECTION
                                            + i* Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN
                                            + Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_SENSITIVITY;
                                    modified.putShort((short)motionByteOffset);
                                    modified.putShort((short)Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_SENSITIVITY_LEN);

                                    switch(channelMotionSensitivity[i]) {
                                        case LOW:
                                            output_8 = 2;
                                            break;
                                        case MEDIUM:
                                            output_8 = 1;
                                            break;
                                        case HIGH:
                                            output_8 = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    modified.put(output_8);

                                }
                            }
                        }

                        // Always a full 8-byte record, e.g. at 0x499 + 8 = 0x4a1 for channel 0,
                        // padded with zeros after the grid bytes.
                        if(channelMotionAreaModify[i]) {
                            motionByteOffset = Setting_Offset.OFFSET_MOTION_DETECTION
                                    + i* Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN
                                    + Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_AREA;
                            modified.putShort((short)motionByteOffset);
                            modified.putShort((short)Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_AREA_LEN);
                            
                            switch(_motionAreaFormat) {
                                case Format_3x3: {
                                    byte areaFirst = 0;
                                    output_9 = 0;

                                    // 8 cells in the first byte, the last cell in the top bit of the second
                                    for(int j = 0; j < 3; j++) {
                                        // For example, cell (1,0) has index 3 and sets bit 4 of
                                        // the first byte, and cell (0,0) sets bit 7, matching the
                                        // decode layout.
                                        for(int k = 0; k < 3; k++) {
                                            if((j==2)&&(k==2)) {
                                                if(channelMotionArea[i][j][k])
                                                    output_9 |= (1<<7);
                                            } else {
                                                if(channelMotionArea[i][j][k])
                                                    areaFirst |= (1<<(7-(j*3+k)));
                                            }
                                        }
                                    }

                                    modified.put(areaFirst);
                                    modified.put(output_9);

                                    // Six zero bytes pad the 3x3 grid to the 8-byte field.
                                    for(int j = 2; j < 8; j++) {
                                        modified.put((byte)0);
                                    }
                                    output_8 = 0;
                                    break;
                                }
                                case Format_6x8: {                                   
                                    byte[] rows6x8 = new byte[6];
                                    
                                    for(int j = 0; j < 6; j++) {
                                        rows6x8[j] = 0;
                                    }
                                    // Column k sets bit 7 - k, so a row with only columns 0 and 7
                                    // set becomes 0x81.
                                    for(int j = 0; j < 6; j++) {
                                        for(int k = 0; k < 8; k++) {
                                            if(channelMotionArea[i][j][k])
                                                rows6x8[j] |= (1<<(7-k));
                                        }
                                    }
                                    
                                    for(int j = 0; j < 6; j++) {
                                        modified.put(rows6x8[j]);
                                    }
                                    
                                    // Two zero bytes pad the six row bytes to eight.
                                    for(int j = 6; j < 8; j++) {
                                        modified.put((byte)0);
                                    }
                                    output_8 = 0;
                                    break;
                                }
                                default:
                                    break;
                            }
                        }

                        // Sends the stored byte unchanged, e.g. 60 after
                        // setMotionRecordTime(Time_60_sec).
                        if(channelStopConditionModify[i]) {
                            motionByteOffset = Setting_Offset.OFFSET_MOTION_DETECTION
                                    + i*Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN
                                    + Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_STOP_CONDITION;

                            modified.putShort((short)motionByteOffset);
                            modified.putShort((short)Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_STOP_CONDITION_LEN);
                            output_8 = this.channelStopCondition[i];
                            modified.put(output_8);
                        }
                        
                        // The enable record is written only under types 1 and 2; under
                        // Setting_Type_3 the sensitivity case above carries it.
                        if( (_settingType == SettingType.Setting_Type_1) || (_settingType == SettingType.Setting_Type_2)) {
                            if(channelMotionEnableModify[i]) {
                                motionByteOffset = Setting_Offset.OFFSET_MOTION_DETECTION
                                        + i*Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_DATA_LEN
                                        + Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_ENABLE;
                                        
                                modified.putShort((short)motionByteOffset);
                                modified.putShort((short)Setting_Offset.OFFSET_MOTION_DETECTION_CHANNEL_ENABLE_LEN);

                                
                                output_8 = (byte) (channelMotionEnable[i]?1:0);
                                modified.put(output_8);
                            }
                        }
                    }
                    break;
                }
                // For example, channel 2's resolution record is at 0x51a + 8 + 1 = 0x523 and its
                // quality record at 0x524; each is sent only if that channel is flagged.
                case Setting_Offset.OFFSET_PIP: {
                    byte cameraByte = 0;
                    
                    for(int i = 0; i < 4; i++) {
                        if(channelResolutionModify[i]) {
                            modified.putShort((short)(Setting_Offset.OFFSET_PIP + i*Setting_Offset.OFFSET_PIP_CHANNEL_DATA_LEN + Setting_Offset.OFFSET_PIP_CHANNEL_DATA_RESOLUTION));
                            modified.putShort((short)Setting_Offset.OFFSET_PIP_CHANNEL_DATA_RESOLUTION_LEN);
                            
                            switch(_resolutionSupport) {
                                case VGA_CIF:
                                    // The tables mirror the decode: VGA_CIF writes VGA 0 and CIF
                                    // 1; FHD_HD_VGA writes FHD 0, HD 1 and VGA 2; HD_VGA writes HD
                                    // 1 and VGA 2.
                                    switch(channelResolution[i]) {
                                        case VGA:
                                            cameraByte = 0;
                                            break;
                                        case CIF:
                                            cameraByte = 1;
                                            break;
                                    }
                                    break;
                                case FHD_HD_VGA:
                                    switch(channelResolution[i]) {
                                        case VGA:
                                            cameraByte = 2;
                                            break;
                                        case FHD:
                                            cameraByte = 0;
                                            break;
                                        case HD:
                                            cameraByte = 1;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case HD_VGA:
                                    switch(channelResolution[i]) {
                                        case VGA:
                                            cameraByte = 2;
                                            break;
                                        case HD:
                                            cameraByte = 1;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            
                            modified.put(cameraByte);
                        }

                        if(channelQualityModify[i]) {
                            modified.putShort((short)(Setting_Offset.OFFSET_PIP + i*Setting_Offset.OFFSET_PIP_CHANNEL_DATA_LEN + Setting_Offset.OFFSET_PIP_CHANNEL_DATA_QUALITY));
                            modified.putShort((short)Setting_Offset.OFFSET_PIP_CHANNEL_DATA_QUALITY_LEN);
                            
                            // A quality outside the active table, such as TOP under LEVELS_3 or
                            // Error, is written as 0.
                            switch(_qualityLevels) {
                                case LEVELS_3:
                                    switch(channelQuality[i]) {
                                        
                                        case HIGH:
                                            cameraByte = 0;
                                            break;
                                        case MIDDLE:
                                            cameraByte = 1;
                                            break;
                                        case LOW:
                                            cameraByte = 2;
                                            break;
                                        default:
                                            cameraByte = 0;
                                            break;
                                    }
                                    break;
                                case LEVELS_4:
                                    switch(channelQuality[i]) {
                                        case TOP:
                                            cameraByte = 0;
                                            break;
                                        case HIGH:
                                            cameraByte = 1;
                                            break;
                                        case MIDDLE:
                                            cameraByte = 2;
                                            break;
                                        case LOW:
                                            cameraByte = 3;
                                            break;
                                        default:
                                            cameraByte = 0;
                                            break;
                                    }
                                    break;
                                default:
                                    cameraByte = 0;
                                    break;
                            }
                            
                            modified.put(cameraByte);
                        
                        } else {
                            cameraByte = 0;
                        }
                    }
                    break;
                }
                // One record with a 96-byte body holds all six items, so the whole mode-1 area is
                // rewritten at once.
                case Setting_Offset.OFFSET_RECORD_SCHEDULE: {
                    
                    int recordSchedulerM1Bytes_len = Setting_Offset.OFFSET_RECORD_SCHEDULE_LEN;
                    
                    ByteBuffer recordDest = ByteBuffer.allocate(recordSchedulerM1Bytes_len).order(ByteOrder.BIG_ENDIAN);
                    
                    
                    
                    modified.putShort((short)Setting_Offset.OFFSET_RECORD_SCHEDULE);
                    modified.putShort((short)recordSchedulerM1Bytes_len);
                    
                    for(int i =0; i < 6; i++) {
                        if(i < this.recordSchedulerM1.size()) {
                            RecordSchedulerItemMode1 item = this.recordSchedulerM1.get(i);
                            ByteBuffer recordItem = ByteBuffer.allocate(Setting_Offset.OFFSET_RECORD_SCHEDULE_ITEM_LEN).order(ByteOrder.BIG_ENDIAN);
                            // The stored enable is the position in recordSchedulerEnableMode1Map:
                            // Disable 0, Enable 1.
                            recordItem.put((byte)recordSchedulerEnableMode1Map.indexOf(item.recordEnableModeMode1()));
                            recordItem.put((byte)item.recordCamera());
                            recordItem.put((byte)item.recordIndex());
                            recordItem.put((byte)0);//dummy byte
                            // Low byte then high byte, matching the decode; for example, year
                            // 0x1234 goes out as 34 12.
                            recordItem.put((byte)(item.recordYear()&0x00ff));
                            recordItem.put((byte)((item.recordYear()>>8)&0x00ff));
                            recordItem.put((byte)item.recordMonth());
                            recordItem.put((byte)item.recordDay());
                            recordItem.put((byte)item.recordStartHour());
                            recordItem.put((byte)item.recordStartMinute());
                            recordItem.put((byte)item.recordEndHour());
                            recordItem.put((byte)item.recordEndMinute());
                            recordDest.put(recordItem.array());
                            
                        } else {
                            // Slots past the list's end are sent as 16 zero bytes. Items past the
                            // sixth are not sent.
                            ByteBuffer recordItem = ByteBuffer.allocate(Setting_Offset.OFFSET_RECORD_SCHEDULE_ITEM_LEN).order(ByteOrder.BIG_ENDIAN);
                            recordDest.put(recordItem.array());
                        }
                    }
                    ((Buffer) recordDest).flip();
                    modified.put(recordDest);
                    break;
                }
                // The all-channels group goes out first, then channels 0 to 3, matching the
                // decode's group order. Each list must hold at least five items or get(j) throws
                // IndexOutOfBoundsException; items past the fifth are not sent.
                case Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD: {
                    
                    ByteBuffer recordDest = ByteBuffer.allocate(Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_LEN).order(ByteOrder.BIG_ENDIAN);
                    
                    
                    modified.putShort((short)Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD);
                    modified.putShort((short)Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_LEN);
                   
                    for(int j = 0; j < Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ITEMS_PER_GROUP; j++) {
                        RecordSchedulerItem item = this.recordSchedulerM3.get(4).get(j);
                        modified.put((byte)this.recordSchedulerEnableMap.indexOf(item.recordEnableMode()));
                        modified.put((byte)this.recordSchedulerDateMap.indexOf(item.recordDateIndex()));
                        modified.put((byte)item.recordStartHour());
                        modified.put((byte)item.recordStartMinute());
                        modified.put((byte)item.recordEndHour());
                        modified.put((byte)item.recordEndMinute());
                    }
                    
                    for(int i = 0; i < 4; i++) {
                    
                        for(int j = 0; j < Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_ITEMS_PER_GROUP; j++) {
                            RecordSchedulerItem item = this.recordSchedulerM3.get(i).get(j);
                            modified.put((byte)this.recordSchedulerEnableMap.indexOf(item.recordEnableMode()));
                            modified.put((byte)this.recordSchedulerDateMap.indexOf(item.recordDateIndex()));
                            modified.put((byte)item.recordStartHour());
                            modified.put((byte)item.recordStartMinute());
                            modified.put((byte)item.recordEndHour());
                            modified.put((byte)item.recordEndMinute());
                        }
                    }
                    
                    ((Buffer) recordDest).flip();
                    modified.put(recordDest);
                    break;
                }
                // The whole 168-byte grid is sent for all four channels, whichever channel
                // changed.
                case Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD: {
                    
                    ByteBuffer modeFourRecord = ByteBuffer.allocate(Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD_LEN).order(ByteOrder.BIG_ENDIAN);
                    byte[] modeFourRecordBytes = new byte[Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD_LEN];
                    
                    for(int i = 0; i < modeFourRecordBytes.length; i++)
                        modeFourRecordBytes[i] = 0;
                    
                    modified.putShort((short)Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD);
                    modified.putShort((short)Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD_LEN);
                    
                    // 2 bits per hour
                    int modeFourCnt = 0;
                    
                    for(int channel = 0; channel < 4; channel++)
                    {
                        for(int day = 0; day < 7; day++)
                        {
                            for(int hour = 0; hour < 24; hour++)
                            {
                                // For example, Scheduler (code 1) at channel 0, day 0, hour 1 has
                                // bit position 2, so 0x04 is ORed into byte 0. EVENT_TOTAL at hour
                                // 3 ORs 0xC0 into the same byte.
                                byte recordByte = (byte) (recordSchedulerEventMode4Map.indexOf(this.recordSchedulerEventMode4[channel][day][hour]) << (modeFourCnt&0x07));
                                modeFourRecordBytes[modeFourCnt / 8] |= recordByte;
                                modeFourCnt +=2;
                            }
                        }
                    }
                    
                    modeFourRecord.put(modeFourRecordBytes);
                    ((Buffer) modeFourRecord).flip();
                    // array() returns the whole 168-byte backing array, independent of position
                    // and limit.
                    modified.put(modeFourRecord.array());
                    
                    break;
                }
                
                // The boolean becomes 1 or 0.
                case Setting_Offset.OFFSET_RECORD_DATE_TIME: {
                    modified.putShort((short)offset);
                    modified.putShort((short)1);
                    modified.put((byte)(recordDateTime?1:0));
                    break;
                }
                // Any value other than OFF writes 1, so Time_5_sec, Time_10_sec and Error all
                // enable it.
                case Setting_Offset.OFFSET_LOST_LINK: {
                    modified.putShort((short)offset);
                    modified.putShort((short)1);
                    modified.put((byte)(videoLoss == VideoLoss.OFF?0:1));
                    break;
                }
                // Any value other than OFF writes 1, so ON and both timed values enable it.
                case Setting_Offset.OFFSET_ALARM_MOTION_DETECTION: {
                    modified.putShort((short)offset);
                    modified.putShort((short)1);
                    modified.put((byte)(motionDetect == MotionDetect.OFF?0:1));
                    break;
                }
                case Setting_Offset.OFFSET_IDLE_DISPLAY_ACTION: {
                    
                    modified.putShort((short)offset);
                    modified.putShort((short)1);
                    // The stored value is the position in idleDisplayMap; a value absent from it,
                    // such as Error, has indexOf -1 and goes out as 0xff.
                    modified.put((byte)idleDisplayMap.indexOf(idleDisplay));
                    break;
                }
                // SD_Card and Error write 0, and USB_Device writes 1, matching the decode.
                case Setting_Offset.OFFSET_MAIN_STORAGE: {
                    modified.putShort((short)offset);
                    modified.putShort((short)1);
                    switch(mainStorage)
                    {
                        case SD_Card:
                        default:
                            modified.put((byte)0);
                            break;
                        case USB_Device:
                            modified.put((byte)1);
                            break;
                    }
                    break;
                }
                // Types 1 and 2 take the cycle flag from mainStorageStatus. Setting_Type_3 takes
                // it from the status of whichever storage is main. Only Enable_With_Cycle writes
                // 1.
                case Setting_Offset.OFFSET_RECORD_MODE: {
                    modified.putShort((short)offset);
                    modified.putShort((short)1);
                    switch(_settingType)
                    {
                        case Setting_Type_1:
                        case Setting_Type_2:
                            switch(mainStorageStatus) {
                                case Enable_With_Cycle:
                                    modified.put((byte)1);
                                    break;
                                default:
                                    modified.put((byte)0);
                                    break;
                            }
                            break;
                        case Setting_Type_3:
                        default:
                            switch(mainStorage) {
                                case USB_Device:
                                    switch(USBStorageStatus) {
                                        case Enable_With_Cycle:
                                            modified.put((byte)1);
                                            break;
                                        default:
                                            modified.put((byte)0);
                                            break;
                                    }
                                    break;
                                case SD_Card:
                                    switch(SDCardStorageStatus) {
                                        case Enable_With_Cycle:
                                            modified.put((byte)1);
                                            break;
                                        default:
                                            modified.put((byte)0);
                                            break;
                                    }
                                    break;
                                default:
                                    modified.put((byte)0);
                                    break;
                            }
                            break;
                    }
                    break;
                }
                // The stored value is the position in the current languageMap, the same list the
                // decode indexes.
                case Setting_Offset.OFFSET_LANGUAGE: {
                    modified.putShort((short)offset);
                    modified.putShort((short)1);
                    modified.put((byte)languageMap.indexOf(language));
                    break;
                }
                case Setting_Offset.OFFSET_DISP_RSSI: {
                    modified.putShort((short)offset);
                    modified.putShort((short)1);
                    modified.put((byte)(RSSI?1:0));
                    break;
                }
                case Setting_Offset.OFFSET_DISP_DATE_TIME: {
                    modified.putShort((short)offset);
                    modified.putShort((short)1);
                    modified.put((byte)(displayDateTime?1:0));
                    break;
                }
                case Setting_Offset.OFFSET_DISP_SD_USB_STATUS: {
                    modified.putShort((short)offset);
                    modified.putShort((short)1);
                    modified.put((byte)(display_sd_usb_status?1:0));
                    break;
                }
                case Setting_Offset.OFFSET_DISP_CAMERA: {
                    modified.putShort((short)offset);
                    modified.putShort((short)1);
                    modified.put((byte)(display_camera?1:0));
                    break;
                }
                case Setting_Offset.OFFSET_DISP_NETWORK: {
                    modified.putShort((short)offset);
                    modified.putShort((short)1);
                    modified.put((byte)(display_network?1:0));
                    break;
                }
                // Writes the position in the list chosen by the setting type. A value absent from
                // that list, such as Screen_Off_Acter_30_Seconds under Setting_Type_3, has indexOf
                // -1 and goes out as 0xff.
                case Setting_Offset.OFFSET_SCREEN_POWER_SAVE_INTERVAL: {
                    modified.putShort((short)offset);
                    modified.putShort((short)1);
                    modified.put((byte)powerSavingMap.indexOf(powerSaving));
                    break;
                }
                // The scan period goes out as seconds, not as a list position. Error falls into
                // the default case and writes 5.
                case Setting_Offset.OFFSET_SCAN_PERIOD: {
                    modified.putShort((short)offset);
                    modified.putShort((short)1);
                    switch(scanPeriod){
                        case Period_5s:
                        default:
                            seconds = 5;
                            break;
                        case Period_10s:
                            seconds = 10;
                            break;
                        case Period_15s:
                            seconds = 15;
                            break;
                        case Period_20s:
                            seconds = 20;
                            break;
                        case Period_25s:
                            seconds = 25;
                            break;
                        case Period_30s:
                            seconds = 30;
                            break;
                    }
                    modified.put((byte)seconds);
                    break;
                } case Setting_Offset.OFFSET_VIDEO_FLUENCY_LEVEL: {
                    modified.putShort((short)offset);
                    modified.putShort((short)1);
                    modified.put((byte)latencyQualityLevelMap.indexOf(latencyQualityLevel));
                    break;
                }
                case Setting_Offset.OFFSET_WACKUP_ON_MOTION: {
                    modified.putShort((short)offset);
                    modified.putShort((short)1);
                    modified.put((byte)(wack_up_on_motion?1:0));
                    break;
                }
                case Setting_Offset.OFFSET_ENABLE_PUSH_NOTIFICATION: {
                    modified.putShort((short)offset);
                    modified.putShort((short)1);
                    modified.put((byte)(enablePushNotification?1:0));
                    break;
                }
                case Setting_Offset.OFFSET_MIN_PUSH_INTERVAL: {
                    modified.putShort((short)offset);
                    modified.putShort((short)1);
                    modified.put(minPushInterval);
                    break;
                }
                // Nothing is written when all four pending values equal the decoded snapshot. The
                // queued key is consumed either way.
                case Setting_Offset.OFFSET_PUSH_TIME_PERIOD: {
                    if((this.pushStartHour ==  this.pushStartHourNew)
                            && (this.pushStartMinute == pushStartMinuteNew)
                            && (this.pushEndHour == pushEndHourNew)
                            && (this.pushEndMinute == pushEndMinuteNew)){
                        break;
                    }
                    modified.putShort((short)offset);
                    modified.putShort((short)Setting_Offset.OFFSET_PUSH_TIME_PERIOD_LEN);
                    modified.put(pushStartHourNew);
                    modified.put(pushStartMinuteNew);
                    modified.put(pushEndHourNew);
                    modified.put(pushEndMinuteNew);
                    break;
                }
                // Only Time_5_sec and Time_10_sec produce a record. OFF and ON leave the stored
                // period as it was.
                case Setting_Offset.OFFSET_MOTION_ALARM_PERIOD: {
                    switch(motionDetect) {
                        case Time_5_sec:
                            seconds = 5;
                            break;
                        case Time_10_sec:
                            seconds = 10;
                            break;
                        default:
                            seconds = 0;
                            break;
                    }
                    if(seconds > 0) {
                        modified.putShort((short)offset);
                        modified.putShort((short)1);
                        modified.put((byte)seconds);
                    }
                    break;
                }
                // Only the two timed values write a period. OFF relies on the enable byte sent
                // under OFFSET_LOST_LINK.
                case Setting_Offset.OFFSET_LOST_LINK_ALARM_PERIOD: {
                    switch(videoLoss) {
                        case Time_5_sec:
                            seconds = 5;
                            break;
                        case Time_10_sec:
                            seconds = 10;
                            break;
                        default:
                            seconds = 0;
                            break;
                    }
                    if(seconds > 0) {
                        modified.putShort((short)offset);
                        modified.putShort((short)1);
                        modified.put((byte)seconds);
                    }
                    break;
                }
                // Sent only when the mode differs from the decoded snapshot, so toggling back and
                // forth before an encode sends nothing.
                case Setting_Offset.OFFSET_NETWORK_DHCP_OR_STATIC_IP: {
                    if (originalIsStaticIp != isStaticIp) {
                        modified.putShort((short)offset);
                        modified.putShort((short)1);
                        if (isStaticIp) {
                            modified.put((byte)1);
                        } else {
                            modified.put((byte)0);
                        }
                    }
                    break;
                }
                // Sent only while static and changed. Each part is parsed as decimal and cast to
                // byte, so 200 goes out as 0xC8. Fewer than four parts throws
                // ArrayIndexOutOfBoundsException, and a part that is not a number throws
                // NumberFormatException.
                case Setting_Offset.OFFSET_NETWORK_IP_ADDRESS: {
                    String[] parts;
                    if (!originalIpAddress.equals(ipAddress) &&  isStaticIp) {
                        modified.putShort((short)offset);
                        modified.putShort((short)Setting_Offset.OFFSET_NETWORK_IP_ADDRESS_LEN);
                        parts = ipAddress.split("\\.");
                        for(int part = 0; part < 4; part++) {
                            modified.put((byte)Integer.parseInt(parts[part].trim()));
                        }
                    }
                    break;
                }
                // Under DHCP a changed mask is not sent. Unlike the IP address, the parts are not
                // trimmed, so a space makes parseInt throw.
                case Setting_Offset.OFFSET_NETWORK_NETWORK_SUBNET_MASK: {
                    String[] parts;
                    if (!originalNetMask.equals(netMask) &&  isStaticIp) {
                        modified.putShort((short)offset);
                        modified.putShort((short)Setting_Offset.OFFSET_NETWORK_NETWORK_SUBNET_MASK_LEN);
                        parts = netMask.split("\\.");
                        for(int part = 0; part < 4; part++) {
                            modified.put((byte)Integer.parseInt(parts[part]));
                        }
                    }
                    break;
                }
                case Setting_Offset.OFFSET_NETWORK_NETWORK_DEFAULT_GATEWAY: {
                    String[] parts;
                    if (!originalDefaultGw.equals(defaultGw) &&  isStaticIp) {
                        modified.putShort((short)offset);
                        modified.putShort((short)Setting_Offset.OFFSET_NETWORK_NETWORK_DEFAULT_GATEWAY_LEN);
                        parts = defaultGw.split("\\.");
                        for(int part = 0; part < 4; part++) {
                            modified.put((byte)Integer.parseInt(parts[part]));
                        }
                    }
                    break;
                }
                case Setting_Offset.OFFSET_NETWORK_NETWORK_DNS_SERVER: {
                    String[] parts;
                    if (!originalDnsServer.equals(dnsServer) &&  isStaticIp) {
                        modified.putShort((short)offset);
                        modified.putShort((short)Setting_Offset.OFFSET_NETWORK_NETWORK_DNS_SERVER_LEN);
                        parts = dnsServer.split("\\.");
                        for(int part = 0; part < 4; part++) {
                            modified.put((byte)Integer.parseInt(parts[part]));
                        }
                    }
                    break;
                }
                // codeField starts zero-filled, so a shorter code is padded with zero bytes up to
                // 12.
                case Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE: {
                    ByteBuffer codeField;
                    if (!originalSecurityCode.equals(securityCode)) {
                        codeField = ByteBuffer.allocate(Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE_LEN);
                        // The length check counts characters, but the encoded bytes must also fit
                        // in 12, or codeField.put throws BufferOverflowException. Codes over 12
                        // characters send nothing.
                        if (securityCode.length() <= 12) {
                            codeField.put(securityCode.getBytes());
                            modified.putShort((short)offset);
                            modified.putShort((short)Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE_LEN);
                            modified.put(codeField.array());
                        }
                    }
                    break;
                }
                default: {
                    
                    break;
                }
            }//switch(offset)
        }
        ((Buffer) modified).flip();
        // The logged limit counts every record written, headers included.
        Log.d("Remote Setting", "modifyBinary " + modified.limit());
        return modified;
    }
    
    /**
     * There is no range check, so a channel outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public int getChannelId(int channel)
    {
        return this.channelId[channel];
    }
    
    /**
     * An out-of-range channel reads as inactive.
     */
    public boolean getChannelActive(int channel)
    {
        if(channel < 0 || channel > 3)
            return false;
        return channelActive[channel];
    }
    
    /**
     * Queues the whole flag byte; the encoder rebuilds it from all four channels. An out-of-range
     * channel is ignored.
     */
    public void setChanelActive(int channel, boolean active)
    {
       if(channel >= 0 && channel <= 3){
           channelActive[channel] = active;
           _modifyMap.put(Setting_Offset.OFFSET_MAC_4_DIV_SLAVES_ACTIVE_FLAG,Setting_Offset.OFFSET_MAC_4_DIV_SLAVES_ACTIVE_FLAG_LEN);
       }
    }
    
    public CameraResolution getChannelResolution(int channel)
    {
        if(channel < 0 || channel > 3)
            return CameraResolution.Error;
        return channelResolution[channel];
    }
    
    /**
     * Resolution and quality share the PIP key, and the per-channel flags decide which fields are
     * written.
     */
    public void setChannelResolution(int channel, CameraResolution res)
    {
        if(channel >= 0 && channel <= 3){
            channelResolution[channel] = res;
            channelResolutionModify[channel] = true;
            _modifyMap.put(Setting_Offset.OFFSET_PIP,Setting_Offset.OFFSET_PIP_LEN);
        }
    }
    
    public CameraQuality getChannelQuality(int channel)
    {
        if(channel < 0 || channel > 3)
            return CameraQuality.Error;
        return channelQuality[channel];
    }
    
    public void setChannelQuality(int channel, CameraQuality quality)
    {
        if(channel >= 0 && channel <= 3){
            channelQuality[channel] = quality;
            channelQualityModify[channel] = true;
            _modifyMap.put(Setting_Offset.OFFSET_PIP,Setting_Offset.OFFSET_PIP_LEN);
            
        }
    }
    
    /**
     * Meaningful only under types 1 and 2, the only types that decode or encode this flag.
     */
    public boolean getChannelMotionEnable(int channel)
    {
        if(channel < 0 || channel > 3)
            return false;
        return channelMotionEnable[channel];
    }
    
    /**
     * Under Setting_Type_3 the flag is stored and the motion key queued, but the encoder writes no
     * enable record from it.
     */
    public void setChannelMotionEnable(int channel, boolean enable)
    {
        if(channel >= 0 && channel <= 3) {
            channelMotionEnable[channel] = enable;
            channelMotionEnableModify[channel] = true;
            _modifyMap.put(Setting_Offset.OFFSET_MOTION_DETECTION,Setting_Offset.OFFSET_MOTION_DETECTION_LEN);
        }
    }
    
    public MotionSensitivity getChannelMotionSensitivity(int channel)
    {
        if(channel < 0 || channel > 3)
            return MotionSensitivity.Error;
        return channelMotionSensitivity[channel];
        
    }
    
    /**
     * Under Setting_Type_3 the encoder expects OFF or a PIR value; under types 1 and 2 it expects
     * LOW, MEDIUM or HIGH.
     */
    public void setChannelMotionSensitivity(int channel, MotionSensitivity sensitivity)
    {
        if(channel >= 0 && channel <= 3) {
            channelMotionSensitivity[channel] = sensitivity;
            channelMotionSensitivityModify[channel] = true;
            _modifyMap.put(Setting_Offset.OFFSET_MOTION_DETECTION,Setting_Offset.OFFSET_MOTION_DETECTION_LEN);
        }
    }
    
    /**
     * Returns the live list; editing it queues nothing, so call setRecordSchedulerM1 to have it
     * sent.
     */
    public ArrayList<RecordSchedulerItemMode1> getRecordSchedulerM1()
    {
        return recordSchedulerM1;
    }
    
    /**
     * Copies the caller's element references into the internal list, so later changes to the
     * caller's list itself are not seen.
     */
    public void setRecordSchedulerM1(ArrayList<RecordSchedulerItemMode1> recordItem)
    {
        recordSchedulerM1.clear();
        recordSchedulerM1.addAll(recordItem);
        _modifyMap.put(Setting_Offset.OFFSET_RECORD_SCHEDULE,Setting_Offset.OFFSET_RECORD_SCHEDULE_LEN);
    }
    
    
    /**
     * Returns the live list for channel 0 to 3, or null outside that range.
     */
    public ArrayList<RecordSchedulerItem> getRecordSchedulerM3ByChannel(int channel)
    {
        if(channel < 0 || channel > 3)
            return null;
        return recordSchedulerM3.get(channel);
    }
    
    /**
     * The all-channels schedule lives at index 4.
     */
    public ArrayList<RecordSchedulerItem> getRecordSchedulerM3AllChannels()
    {
        return recordSchedulerM3.get(4);
    }
    
    /**
     * Stores the caller's list object itself, not a copy; later edits to it are encoded, and the
     * next decode clears and refills it.
     */
    public void setRecordSchedulerM3ByChannel(int channel, ArrayList<RecordSchedulerItem> recordItem)
    {
        if(channel >= 0 && channel <= 3) {
            recordSchedulerM3.set(channel, recordItem);
            _modifyMap.put(Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD,Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_LEN);
        }
    }
    
    public void setRecordSchedulerM3AllChannels(ArrayList<RecordSchedulerItem> recordItem)
    {
        recordSchedulerM3.set(4, recordItem);
        _modifyMap.put(Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD,Setting_Offset.OFFSET_SCREEN_MODE3_SCHEDULE_RECORD_LEN);
    }
    
    /**
     * Returns the live [day][hour] array, so writes through it change the grid without queuing an
     * encode.
     */
    public RemoteSetting.RecordSchedulerEventTypeMode4[][] getRecordSchedulerM4ByChannel(int channel) {
        if(channel < 0 || channel > 3)
            return null;
        return recordSchedulerEventMode4[channel];
    }
    
    public RemoteSetting.RecordSchedulerEventTypeMode4[][][] getRecordSchedulerM4AllChannels() {
        return recordSchedulerEventMode4;
    }
    
    /**
     * Copies 7 × 24 slots, so event must be at least that size. The key is queued whatever the
     * channel, so even an out-of-range call makes the next encode send the whole 168-byte grid.
     */
    public void setRecordSchedulerM4ByChannel(int channel, RecordSchedulerEventTypeMode4[][] event)
    {
        if(channel >= 0 && channel <= 3) {
            
            for(int i = 0; i < 7; i++) {
                for(int j = 0; j < 24; j++) {
                    recordSchedulerEventMode4[channel][i][j] = event[i][j];
                }
            }
        }
        _modifyMap.put(Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD,Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD_LEN);
    }
    
    /**
     * event must provide at least [4][7][24] slots. Values are copied one by one, so later changes
     * to event are not seen.
     */
    public void setRecordSchedulerM4AllChannel(RecordSchedulerEventTypeMode4[][][] event)
    {
        for(int i = 0; i < 4; i++) {
            for(int j = 0; j < 7; j++) {
                for(int k = 0; k < 24; k++) {
                    recordSchedulerEventMode4[i][j][k] = event[i][j][k];
                }
            }
        }
        _modifyMap.put(Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD,Setting_Offset.OFFSET_MODE4_SCHEDULE_RECORD_LEN);
    }
    
    /**
     * An out-of-range channel gets a fresh all-false grid shaped by the format. A valid channel
     * gets the live array, which is null before the first decode.
     */
    public boolean[][] getChannelMotionArea(int channel)
    {
        if(channel < 0 || channel > 3) {
            switch(_motionAreaFormat) {
                case Format_3x3:
                    return new boolean[3][3];
                case Format_6x8:
                    return new boolean[6][8];
                default:
                    return new boolean[3][3];    
            }
        }
        return channelMotionArea[channel];
    }
    
    /**
     * Copies as many rows and columns as the current format names, so area must be at least 3×3 or
     * 6×8.
     */
    public void setChannelMotionArea(int channel, boolean[][] area)
    {
        if(channel >= 0 && channel <= 3){
            int row = 0;
            int column = 0;
            
            switch(_motionAreaFormat) {
                case Format_3x3:
                default:
                    row = 3;
                    column = 3;
                    break;
                case Format_6x8:
                    row = 6;
                    column = 8;
                    break;
            }
            
            for(int i = 0; i < row; i++) {
                for(int j = 0; j < column; j++) {
                    channelMotionArea[channel][i][j] = area[i][j];
                }
            }
            
            channelMotionAreaModify[channel] = true;
            _modifyMap.put(Setting_Offset.OFFSET_MOTION_DETECTION,Setting_Offset.OFFSET_MOTION_DETECTION_LEN);
        }
    }
    
    /**
     * There is no range check; a channel outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public int getChannelMotionStopCondition(int channel)
    {
        return channelStopCondition[channel];
    }
    
    /**
     * The cast keeps only the low 8 bits, so 200 is stored as -56 and sent as 0xC8.
     */
    public void setChannelMotionStopCondition(int channel, int stop)
    {
        channelStopCondition[channel] = (byte)stop;
        
        channelStopConditionModify[channel] = true;
        _modifyMap.put(Setting_Offset.OFFSET_MOTION_DETECTION,Setting_Offset.OFFSET_MOTION_DETECTION);
    }
        
   
    public MotionRecordTime getMotionRecordTime()
    {
        return motionRecordTime;
    }
    
    /**
     * Writes the seconds into all four channels and flags each one. Error and any unlisted value
     * write 30.
     */
    public void setMotionRecordTime(MotionRecordTime motionRecordTime) {
        this.motionRecordTime = motionRecordTime;
        int motionTime = 30;
        switch(motionRecordTime) {
            case Time_30_sec:
                motionTime = 30;
                break;
            case Time_60_sec:
                motionTime = 60;
                break;
            case Time_120_sec:
                motionTime = 120;
                break;
            default:
                break;
        }
        for(int i =0; i < 4; i++) {
            channelStopCondition[i] = (byte) motionTime;
            channelStopConditionModify[i] = true;
        }
        _modifyMap.put(Setting_Offset.OFFSET_MOTION_DETECTION,Setting_Offset.OFFSET_MOTION_DETECTION_LEN);
    }
    
    public MotionDetect getMotionDetect()
    {
        return motionDetect;
    }
    
    /**
     * Under types 1 and 2 any value other than OFF and Error is stored as ON; for example,
     * Time_5_sec becomes ON. Only Setting_Type_3 also queues the alarm period.
     */
    public void setMotionDetect(MotionDetect motionDetect)
    {
        switch (_settingType) {
            case Setting_Type_1:
            case Setting_Type_2:
                this.motionDetect = motionDetect;
                if((motionDetect != MotionDetect.OFF) && (this.motionDetect != MotionDetect.Error))
                    this.motionDetect = MotionDetect.ON;
                _modifyMap.put(Setting_Offset.OFFSET_ALARM_MOTION_DETECTION,Setting_Offset.OFFSET_ALARM_MOTION_DETECTION_LEN);
                break;
            case Setting_Type_3:
            default:
                this.motionDetect = motionDetect;
                _modifyMap.put(Setting_Offset.OFFSET_ALARM_MOTION_DETECTION,Setting_Offset.OFFSET_ALARM_MOTION_DETECTION_LEN);
                _modifyMap.put(Setting_Offset.OFFSET_MOTION_ALARM_PERIOD,Setting_Offset.OFFSET_MOTION_ALARM_PERIOD_LEN);
                break;
        }
        
    }
    
    public VideoLoss getVideoLoss()
    {
        return videoLoss;
    }
    
    /**
     * Both keys are queued. The period record is written only for the two timed values.
     */
    public void setVideoLoss(VideoLoss videoLoss)
    {
        
        this.videoLoss = videoLoss;
        _modifyMap.put(Setting_Offset.OFFSET_LOST_LINK,Setting_Offset.OFFSET_LOST_LINK_LEN);
        _modifyMap.put(Setting_Offset.OFFSET_LOST_LINK_ALARM_PERIOD,Setting_Offset.OFFSET_LOST_LINK_ALARM_PERIOD_LEN);
    }
    
    public Language getLanguage( ) {
        return this.language;
    }
    
    /**
     * A language not in the current table is ignored. Under Setting_Type_2, before
     * updateLanguageList, every call is ignored because the table is empty.
     */
    public void setLanguage(Language lang) {
        if(this.languageMap.indexOf(lang) == -1)
            return;
        this.language = lang;
        _modifyMap.put(Setting_Offset.OFFSET_LANGUAGE,Setting_Offset.OFFSET_LANGUAGE_LEN);
    }

    /**
     * True only while a language change is queued; both an encode and a decode clear it.
     */
    public boolean isLanguageChanged() {
        return _modifyMap.containsKey(Setting_Offset.OFFSET_LANGUAGE);
    }
    
    public boolean getRSSI()
    {
        return RSSI;
    }
    
    /**
     * Each display setter below stores its flag and queues its single byte, which the encoder
     * writes as 1 or 0.
     */
    public void setRSSI(boolean RSSI)
    {
        this.RSSI = RSSI;
        _modifyMap.put(Setting_Offset.OFFSET_DISP_RSSI,Setting_Offset.OFFSET_DISP_RSSI_LEN);
    }
    
    public boolean getDisplayDateTime()
    {
        return displayDateTime;
    }
    
    public void setDisplayDateTime(boolean displayDateTime) {
        this.displayDateTime = displayDateTime;
        _modifyMap.put(Setting_Offset.OFFSET_DISP_DATE_TIME,Setting_Offset.OFFSET_DISP_DATE_TIME_LEN);
    }
    
    public boolean getRecordDateTime() {
        return recordDateTime;
    }
    
    public void setRecordDateTime(boolean recordDateTime) {
        this.recordDateTime = recordDateTime;
        _modifyMap.put(Setting_Offset.OFFSET_RECORD_DATE_TIME,Setting_Offset.OFFSET_RECORD_DATE_TIME_LEN);
    }
    
    public boolean getDispSDUSBStatus() {
        return display_sd_usb_status;
    }
    
    public void setDispSDUSBStatus(boolean disp_status) {
        this.display_sd_usb_status = disp_status;
        _modifyMap.put(Setting_Offset.OFFSET_DISP_SD_USB_STATUS,Setting_Offset.OFFSET_DISP_SD_USB_STATUS_LEN);
    }
    
    public boolean getDispCamera() {
        return display_camera;
    }
    
    public void setDispCamera(boolean disp_camera) {
        this.display_camera = disp_camera;
        _modifyMap.put(Setting_Offset.OFFSET_DISP_CAMERA,Setting_Offset.OFFSET_DISP_CAMERA_LEN);
    }
    
    public boolean getDispNetwork() {
        return display_network;
    }
    
    public void setDispNetwork(boolean disp_network) {
        this.display_network = disp_network;
        _modifyMap.put(Setting_Offset.OFFSET_DISP_NETWORK,Setting_Offset.OFFSET_DISP_NETWORK_LEN);
    }
    
    
    public IdleDisplay getIdleDisplay(){
        return idleDisplay;
    }
    
    /**
     * Queues the idle action byte, which is encoded as the value's position in idleDisplayMap.
     */
    public void setIdleDisplay(IdleDisplay idleDisplay) {
        this.idleDisplay = idleDisplay;
        _modifyMap.put(Setting_Offset.OFFSET_IDLE_DISPLAY_ACTION,Setting_Offset.OFFSET_IDLE_DISPLAY_ACTION_LEN);
    }
    
    public ScanPeriod getScanPeriod() {
        return scanPeriod;
    }
    
    /**
     * The encoder writes the scan period under every setting type, although only types 1 and 2
     * decode it.
     */
    public void setScanPeriod(ScanPeriod scanPeriod) {
        this.scanPeriod = scanPeriod;
        _modifyMap.put(Setting_Offset.OFFSET_SCAN_PERIOD,Setting_Offset.OFFSET_SCAN_PERIOD_LEN);
    }
    
    public PowerSaving getPowerSaving() {
        return powerSaving;
    }
    
    /**
     * The value is encoded as its position in the current power-saving list.
     */
    public void setPowerSaving(PowerSaving powerSaving) {
        this.powerSaving = powerSaving;
        _modifyMap.put(Setting_Offset.OFFSET_SCREEN_POWER_SAVE_INTERVAL,Setting_Offset.OFFSET_SCREEN_POWER_SAVE_INTERVAL_LEN);
    }
    
    public boolean getWackupOnMotion() {
        return wack_up_on_motion;
    }
    
    /**
     * Queues the wake byte, which the encoder writes as 1 or 0.
     */
    public void setWackupOnMotion(boolean wack_up_on_motion) {
        this.wack_up_on_motion = wack_up_on_motion;
        _modifyMap.put(Setting_Offset.OFFSET_WACKUP_ON_MOTION,Setting_Offset.OFFSET_WACKUP_ON_MOTION_LEN);
    }
    
    public StorageStatus getUSBStorageStatus() {
        return USBStorageStatus;
    }
    
    /**
     * Also queues the main-storage byte, which is re-sent from mainStorage. Under Setting_Type_3
     * the record-mode byte follows whichever storage is main.
     */
    public void setUSBStorageStatus(StorageStatus storageStatus) {
        this.USBStorageStatus = storageStatus;
        _modifyMap.put(Setting_Offset.OFFSET_MAIN_STORAGE,Setting_Offset.OFFSET_MAIN_STORAGE_LEN);
        _modifyMap.put(Setting_Offset.OFFSET_RECORD_MODE,Setting_Offset.OFFSET_RECORD_MODE_LEN);
    }
    
    public StorageStatus getSDCardStorageStatus() {
        return SDCardStorageStatus;
    }
    
    public void setSDCardStorageStatus(StorageStatus storageStatus) {
        this.SDCardStorageStatus = storageStatus;
        _modifyMap.put(Setting_Offset.OFFSET_MAIN_STORAGE,Setting_Offset.OFFSET_MAIN_STORAGE_LEN);
        _modifyMap.put(Setting_Offset.OFFSET_RECORD_MODE,Setting_Offset.OFFSET_RECORD_MODE_LEN);
    }
    
    public StorageStatus getRecordStatus() {
        return mainStorageStatus;
    }
    
    /**
     * Used by types 1 and 2, whose record-mode byte comes from this status.
     */
    public void setRecordStatus(StorageStatus storageStatus) {
        this.mainStorageStatus = storageStatus;
        _modifyMap.put(Setting_Offset.OFFSET_RECORD_MODE,Setting_Offset.OFFSET_RECORD_MODE_LEN);
    }
    
    public MainStorage getMainStorage() {
        return mainStorage;
    }
    
    /**
     * Under Setting_Type_3 the record mode is re-queued too, because its byte depends on which
     * storage is main.
     */
    public void setMainStorage(MainStorage mainStorage) {
        this.mainStorage = mainStorage;
        _modifyMap.put(Setting_Offset.OFFSET_MAIN_STORAGE,Setting_Offset.OFFSET_MAIN_STORAGE_LEN);
        if(_settingType == SettingType.Setting_Type_3) {
            _modifyMap.put(Setting_Offset.OFFSET_RECORD_MODE,Setting_Offset.OFFSET_RECORD_MODE_LEN);
        }
    }
    
    /**
     * Returns Error under Setting_Type_3, where the level is never decoded.
     */
    public VideoFluencyLevel getVideoFluencyLevel() {
        if( (_settingType ==SettingType.Setting_Type_1) || (_settingType ==SettingType.Setting_Type_2))
            return latencyQualityLevel;
        return VideoFluencyLevel.Error;
    }
    
    /**
     * Ignored under Setting_Type_3, so nothing is queued there.
     */
    public void setVideoFluencyLevel(VideoFluencyLevel video_level) {
        if ((_settingType ==SettingType.Setting_Type_1) || (_settingType ==SettingType.Setting_Type_2)) {
            this.latencyQualityLevel = video_level;
            _modifyMap.put(Setting_Offset.OFFSET_VIDEO_FLUENCY_LEVEL,Setting_Offset.OFFSET_VIDEO_FLUENCY_LEVEL_LEN);
        }
    }

    ///////////////////--------------------------------network setting-----------------------------------
    private boolean isStaticIp;
    /**
     * Snapshots of the decoded network values, set only by setBinarySetting; the encoder compares
     * the current values against them with equals.
     */
    private boolean originalIsStaticIp;
    private String ipAddress = "";
    private String netMask = "";
    private String defaultGw = "";
    private String dnsServer = "";
    private String securityCode = "";
    private String originalIpAddress;
    private String originalNetMask;
    private String originalDefaultGw;
    private String originalDnsServer;
    private String originalSecurityCode;

    /**
     * minPushInterval holds the raw decoded byte or the clamped setter value.
     */
    private boolean enablePushNotification;
    private byte minPushInterval;
    /**
     * Snapshot of the push period as decoded, after the all-zero case is widened to 0:00 to 23:59.
     */
    private byte pushStartHour, pushStartMinute, pushEndHour, pushEndMinute;
    /**
     * Pending push period. Getters return these values, and the encoder sends them only when they
     * differ from the snapshot.
     */
    private byte pushStartHourNew, pushStartMinuteNew, pushEndHourNew, pushEndMinuteNew;

    public boolean netIsStaticIp() {
        return isStaticIp;
    }

    /**
     * Takes effect on the next encode only if it differs from the decoded mode.
     */
    public void setNetIsStaticIp(boolean is_static_ip) {
        this.isStaticIp = is_static_ip;
        _modifyMap.put(Setting_Offset.OFFSET_NETWORK_DHCP_OR_STATIC_IP,Setting_Offset.OFFSET_NETWORK_DHCP_OR_STATIC_IP_LEN);
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * The string is not checked here. It is split and parsed only at encode time, and only when
     * static.
     */
    public void setIpAddress(String ip) {
        this.ipAddress = ip;
        _modifyMap.put(Setting_Offset.OFFSET_NETWORK_IP_ADDRESS,Setting_Offset.OFFSET_NETWORK_IP_ADDRESS_LEN);
    }

    public String getNetMask() {
        return netMask;
    }

    public void setNetMask(String netmask) {
        this.netMask = netmask;
        _modifyMap.put(Setting_Offset.OFFSET_NETWORK_NETWORK_SUBNET_MASK,Setting_Offset.OFFSET_NETWORK_NETWORK_SUBNET_MASK_LEN);
    }

    public String getDefaultGw() {
        return defaultGw;
    }

    public void setDefaultGw(String defaultgw) {
        this.defaultGw = defaultgw;
        _modifyMap.put(Setting_Offset.OFFSET_NETWORK_NETWORK_DEFAULT_GATEWAY,Setting_Offset.OFFSET_NETWORK_NETWORK_DEFAULT_GATEWAY_LEN);

    }

    public String getDnsServer() {
        return dnsServer;
    }

    public void setDnsServer(String dnsServer) {
        this.dnsServer = dnsServer;
        _modifyMap.put(Setting_Offset.OFFSET_NETWORK_NETWORK_DNS_SERVER, Setting_Offset.OFFSET_NETWORK_NETWORK_DNS_SERVER_LEN);
    }

    public String getSecurityCode() {
        return securityCode;
    }

    /**
     * Sent only if it differs from the decoded code and is at most 12 characters long.
     */
    public void setSecurityCode(String security_code) {
        this.securityCode = security_code;
        _modifyMap.put(Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE, Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE_LEN);
    }

    public boolean getEnablePushNotification() {
        return enablePushNotification;
    }

    public void setEnablePushNotification(boolean enable_push_notification) {
        this.enablePushNotification = enable_push_notification;
        _modifyMap.put(Setting_Offset.OFFSET_ENABLE_PUSH_NOTIFICATION, Setting_Offset.OFFSET_ENABLE_PUSH_NOTIFICATION_LEN);
    }

    public byte getMinPushInterval() {
        return minPushInterval;
    }

    /**
     * Values 1 to 30 are kept; anything else becomes 5. For example, 0 and 31 both store 5.
     */
    public void setMinPushInterval(byte interval) {

        if((interval >= 1) && (interval <= 30))
            this.minPushInterval = interval;
        else
            this.minPushInterval = 5;
        _modifyMap.put(Setting_Offset.OFFSET_MIN_PUSH_INTERVAL, Setting_Offset.OFFSET_MIN_PUSH_INTERVAL_LEN);
    }

    /**
     * Each period getter returns the pending value, which equals the decoded one until
     * setPushTimePeriod is called.
     */
    public byte getPushTimePeriodStartHour() {
        return pushStartHourNew;
    }

    public byte getPushTimePeriodStartMinute() {
        return pushStartMinuteNew;
    }

    public byte getPushTimePeriodEndHour() {
        return pushEndHourNew;
    }

    public byte getPushTimePeriodEndMinute() {
        return pushEndMinuteNew;
    }

    /**
     * Stores only the pending copies and leaves the decoded snapshot, so the encoder can tell
     * whether anything differs. Hours and minutes are not range-checked.
     */
    public void setPushTimePeriod(byte start_hour, byte start_minute, byte end_hour, byte end_minute) {
        this.pushStartHourNew = start_hour;
        this.pushStartMinuteNew = start_minute;
        this.pushEndHourNew = end_hour;
        this.pushEndMinuteNew = end_minute;
        _modifyMap.put(Setting_Offset.OFFSET_PUSH_TIME_PERIOD, Setting_Offset.OFFSET_PUSH_TIME_PERIOD_LEN);
    }
    
    /**
     * Replaces the language table with the caller's list in stored-position order and re-reads the
     * stored language byte as a position in it. That byte must index into langs, or get throws
     * IndexOutOfBoundsException.
     */
    public void updateLanguageList(ArrayList<Language> langs){
        languageMap.clear();
        languageMap.addAll(langs);
        byte language =  this._settings.get(Setting_Offset.OFFSET_LANGUAGE);
        this.language = languageMap.get(language);
    }
    
    /**
     * Builds one security-code record of up to 16 bytes: offset, length and 12 zero-padded code
     * bytes. A password over 12 characters gives a buffer with limit 0. As in the instance
     * encoder, the encoded bytes must also fit in 12.
     */
    public static ByteBuffer modifyPasswordCommand(String password) {
        ByteBuffer codeField;
        ByteBuffer modified = ByteBuffer.allocate(2 + 2 + Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE_LEN);
        
        codeField = ByteBuffer.allocate(Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE_LEN);
        if (password.length() <= Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE_LEN) {
            codeField.put(password.getBytes());
            modified.putShort((short)Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE);
            modified.putShort((short)Setting_Offset.OFFSET_NETWORK_NETWORK_SECURITY_CODE_LEN);
            modified.put(codeField.array());
        }

        ((Buffer) modified).flip();
        return modified;
    }
    
    
    
    /**
     * The ordinal is the stored position plus one, e.g. Display_Smart_QUAD is stored as 1 and
     * get(2) returns it.
     */
    public enum IdleDisplay {
        Error,
        Display_QUAD,
        Display_Smart_QUAD,
        Time_10_Sec_Intervals,
        Time_5_Sec_Intervals;
        
        private static final IdleDisplay[] _values = IdleDisplay.values();
        
        /**
         * get(5) and any negative index fall to Error.
         */
        public static IdleDisplay get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return IdleDisplay.Error;
            }
        }
    }
    
    /**
     * The stored byte is a position in the list chosen by setSettingType, not this ordinal; e.g.
     * Screen_Always_On has ordinal 5 but is stored as 2 or 0.
     */
    public enum PowerSaving {
        Error,
        Screen_Off_Acter_30_Seconds,
        Screen_Off_Acter_2_Minutes,
        Screen_Off_Acter_5_Minutes,
        Screen_Off_Acter_10_Minutes,
        Screen_Always_On;
        
        private static final PowerSaving[] _values = PowerSaving.values();
        
        public static PowerSaving get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return PowerSaving.Error;
            }
        }
    }
    
    /**
     * The stored byte is the period in seconds, so Period_15s is stored as 15 while its ordinal is
     * 3.
     */
    public enum ScanPeriod {
        Error,
        Period_5s,
        Period_10s,
        Period_15s,
        Period_20s,
        Period_25s,
        Period_30s;
        
        private static final ScanPeriod[] _values = ScanPeriod.values();
        
        public static ScanPeriod get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return ScanPeriod.Error;
            }
        }
    }
    
    /**
     * The ordinal is the stored position plus one; Error is returned by getVideoFluencyLevel under
     * Setting_Type_3.
     */
    public enum VideoFluencyLevel {
        Error,
        Low_Latency_and_Normal_Quality,
        Medium_Latency_and_Better_Quality,
        High_Latency_and_Best_Quality;
        
        private static final VideoFluencyLevel[] _values = VideoFluencyLevel.values();
        
        public static VideoFluencyLevel get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return VideoFluencyLevel.Error;
            }
        }
    }
    
    
    /**
     * In the default table the stored position is the ordinal minus one, e.g. German stored as 3.
     * Dutch onward can appear only through updateLanguageList.
     */
    public enum Language {
        Error,
        English,
        French,
        Spnish,
        German,
        Simp_Ch,
        Trad_Ch,
        Japanese,
        Dutch,
        Danish,
        Italian,
        Polish,
        Russian,
        Swedish,
        Portuguese;
        
        private static final Language[] _values = Language.values();
        
        public static Language get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return Language.Error;
            }
        }
    }
    /**
     * Disable is set only for the non-main storage under Setting_Type_3. The two enabled values
     * come from record mode 0 and 1.
     */
    public enum StorageStatus { 
        Error,
        Disable,
        Enable_Without_Cycle,
        Enable_With_Cycle;
        
        private static final StorageStatus[] _values = StorageStatus.values();
        
        public static StorageStatus get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return StorageStatus.Error;
            }
        }
    }
    
    /**
     * The stored byte is 0 for SD_Card and 1 for USB_Device, while their ordinals are 2 and 1, so
     * get(storedByte) does not decode it.
     */
    public enum MainStorage {
        Error,
        USB_Device,
        SD_Card;
        
        private static final MainStorage[] _values = MainStorage.values();
        
        public static MainStorage get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return MainStorage.Error;
            }
        }
    }
    
    /**
     * The stored mode-3 type is the ordinal minus one: Clear 0, Continuous_Recording 1,
     * Motion_Detection_Recording 2.
     */
    public enum RecordSchedulerEnable {
        Error,
        Clear,
        Continuous_Recording,
        Motion_Detection_Recording;
        
        private static final RecordSchedulerEnable[] _values = RecordSchedulerEnable.values();
        
        public static RecordSchedulerEnable get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return RecordSchedulerEnable.Error;
            }
        }
    }
    
    /**
     * The stored mode-1 enable is the ordinal minus one: Disable 0, Enable 1.
     */
    public enum RecordSchedulerEnableMode1 {
        Error,
        Disable,
        Enable;
        private static final RecordSchedulerEnableMode1[] _values = RecordSchedulerEnableMode1.values();
        
        public static RecordSchedulerEnableMode1 get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return RecordSchedulerEnableMode1.Error;
            }
        }
    }
    
    /**
     * The stored mode-3 date is the ordinal minus one, so Everyday, ordinal 11, is stored as 10.
     */
    public enum RecordSchedulerDate {
        Error,
        Mon_Fri,
        Mon_Sat,
        Sat_Sun,
        Sun,
        Mun,
        Tue,
        Wed,
        Thr,
        Fri,
        Sat,
        Everyday;
        
        private static final RecordSchedulerDate[] _values = RecordSchedulerDate.values();
                
        public static RecordSchedulerDate get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return RecordSchedulerDate.Error;
            }
        }
    }
    
    /**
     * Date kinds of mode-1 items; their stored index values come from recordSchedulerDateMode1Map,
     * e.g. Everyday 24, not from these ordinals.
     */
    public enum RecordSchedulerDateMode1 {
        Error,
        FixedDay,
        Mon_Fri,
        Mon_Sat,
        Sat_Sun,
        Sun,
        Mun,
        Tue,
        Wed,
        Thr,
        Fri,
        Sat,
        Everyday;
        private static final RecordSchedulerDateMode1[] _values = RecordSchedulerDateMode1.values();
        
        public static RecordSchedulerDateMode1 get(int value)
        {
            try
            {
                return _values[value];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return RecordSchedulerDateMode1.Error;
            }
        }
    }
    
}
