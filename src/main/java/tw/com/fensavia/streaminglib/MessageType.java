/*
 * Codes carried in Message.what as ordinal() values and turned back into constants with get.
 * Because ordinals are used, inserting, removing or reordering a constant shifts the number of
 * every later one. Sender and receiver must therefore be built from the same list. get maps any
 * out-of-range number to Error instead of throwing.
 */
package tw.com.fensavia.streaminglib;

public enum MessageType {

    StartProgress,
    /**
     * LocalDiscover posts LocalDiscoverFail for any exception in its run, including a receive
     * timeout.
     */
    StartLocalDiscover, LocalDiscoverFail,
    StartRegister, RegisterConnecting, RegisterConnected, RegisterConnectedFail, RegisterFail, RegisterCancel, RegisterFinish,
    StartShutgunRegister, ShutgunRegisterFail, ShutgunFailGetServerIpFail, ShutgunFailNotConnectServer, ShutgunFailDeviceOffline, 
    /**
     * LocalDiscover posts GotPeerAddress with a Bundle whose "Mode" is "TCP". The address is
     * either in obj as an InetSocketAddress or in the Bundle keys "RemoteIP" and "RemotePort".
     */
    GotPeerAddress, SavePreferAddress, 
    StartTCPConnection, TCPConnecting, TCPConnected, TCPConnectionFail, 
    StartUDPConnection, UDPConnecting, UDPConnected, UDPConnectionFail,
    StartRelay, RelayConnecting, RelayConnected, RelayConnectionFail,
    StartSocketRx, StartServerSocketRx, StartDatagramRx, 
    StartUPnP, UPnPFinish,
    /**
     * Error is also what get returns for an unknown index, so a real Error and a bad index look
     * the same to a receiver.
     */
    Error, StreamingError, NoImage, LoginFail, LoginOk, LoginOKWithDefaultPassword, Disconnection, TooManyClients,
    
    /**
     * PresentationThread posts UpdateImage with arg1 set to a live channel from 0 to 3 and obj set
     * to the Bitmap.
     */
    UpdateImage, ImageFinished, UpdateInfo, UpdateFps, UpdateBps, AddByteCound, ToggleFrameZoom, FrameOnClick,
    
    SetNotification, SetNotificationResult, RegisterNotificationSuccess, RegisterNotificationSuccessButDeviceTurnedOff, RegisterNotificationFailTooManyIDs, RegisterNotificationFailStorageErr, UnregisterNotificationSuccess, UnregisterNotificationFail,
    QueryNotificationSettingSuccess, QueryNotificationSettingSuccessButDeviceTurnedOff, QuertNotificationSettingDeviceDeleted, QuertNotificationSettingDeviceDeletedAndTirnedOff, 
    
    /**
     * PresentationThread posts PlaybackUpdateImage with arg1 set to the channel minus 4, so
     * internal channel 5 arrives as 1.
     */
    PlaybackUpdateImage, PlaybackUpdateInfo, PlaybackUpdateFps, PlaybackUpdateBps, PlaybackAddByteCound, 
    
    PlaybackChangeSize, PlaybackGetDate, PlaybackDateList, PlaybackGetTime, PlaybackTimeList, 
    PlaybackSetFile, PlaybackSetFileOK, PlaybackSetFileFail, 
    PlaybackSetFileFailNoFile, PlaybackSetFileFailFileRecording, PlaybackSetFileFailFileCrash,
    PlaybackCommand, PlaybackCommandOK, PlaybackCommandFail, 
    PlaybackPlayFinished,
    
    StorageIsSDCard, StorageIsUSBDevice, StorageIsUSBDeviceOtherPartitions, StorageClear, StorageSetDone, 
    ChannelIsRecording, ChannelIsNotRecording, SetRecordState, 
    
    CapabilityPush, CapabilityRemotePlayback, CapabilityRemoteRecordControl, CapabilityEMailSet, CapabilityRemoteSetting, CapabilityRemotePushSetting, CapabilityMultiPartitionsUSB, CapabilityImageMask,
    DeviceInMenuSetting,
    EMailQuery, EMailAdd, EMailRemove, EMailInRX, EMailNotInRX, EMailAddOk, EMailAddFailTooMany, EMailRemoveOK, EMailRemoveFailRemovedBefore,    

    PairingChannel, PairingChannelReturn, PairingFinish, PairingChannelResultSuccess, PairingChannelResultFail,
    
    FormatStorageUSB, FormatStorageUSBPartitions, FormatStorageSDCard, FormatStorageSchedule, PartitionAndFormatUSB, FormatStorageUSBSuccess, FormatStorageSDCardSuccess, FormatStorageUSBFail, FormatStorageSDCardFail,
    
    GetRemoteSetting, GetRemoteSettingSuccess, GetRemoteSettingFail, SetRemoteSetting, SetRemoteSettingResult, 

    GetDeviceRecordType, GetDeviceRecordTypeReturn,

    /** Camera System Setting **/
    EnterSettingMode, EnterSettingModeResult, ExitSettingMode,
    SetDeviceDateTime, SetDeviceDateTimeResult, GetDeviceDateTime, GetDeviceDateTimeResult,
    GetDeviceSystemInfo, GetDeviceSystemInfoReturn,

    CapabilityMotionArea_6x8,
    GetPushSettingDeviceList, GetPushSettingDeviceListReturn, RemovePushSettingDeviceList, RemovePushSettingDeviceListResult,
    
    GetDeviceInfo, 
    GetDeviceInfoChannelActiveMapResult, 
    GetLanguageListForRemoteSetting, GetLanguageListForRemoteSettingResult,
    GetRfPowerStateForRemoteSetting, GetRfPowerStateForRemoteSettingResult,
    SetRfPowerStateForRemoteSetting, SetRfPowerStateForRemoteSettingResult, 
    GetImageMaskSupport, GetImageMaskSupportResult, GetImageMask, GetImageMaskResult, SetImageMask, SetImageMaskResult,

    ModifyPassword, 
    
    GetStorageSupportState, 
    
    DeviceRebootEvent, 
    
    ChangeSize,
    
    SendCommand, SendStart, SendStop, SendDisconnect,
        
    ScanMedia,

    ShowToast,
    
    UIControl;

    /**
     * values() returns a new array on each call, so the array is cached once for get.
     */
    private static final MessageType[] values = MessageType.values();
	/**
	 * For example, get(UpdateImage.ordinal()) returns UpdateImage, while get(-1) or
	 * get(values.length) hits the array bound and returns Error.
	 */
	public static MessageType get (int index) {
		try {
			return values[index];
		} catch ( ArrayIndexOutOfBoundsException e ) {
			return Error;
		}
	}
}
