/*
 * Holds one stored receiver entry and can be passed as a Serializable extra, keeping the password
 * loaded from the database apart from the current one so it can report whether the password
 * changed.
 */
package tw.com.fensavia.rxdblib;

import java.io.Serializable;

public class DBContactModel implements Serializable {
	private static final long serialVersionUID = 3230279493490016559L;
	private long _id;
	private String _name;
	private String _rxid;
	private String _rxpwInDB;
	private String _rxpw;
	/**
	 * 0x1111 sets the bit of each of the four channels, so every channel is on by default.
	 */
	private int _channels = 0x1111;
	private String _serverAddress;
	private int _serverPort;
	private String _phoneName;
	private int _pushSetting = 0;
	private String _eMail;
	private int _eMailSetting;
	private boolean _passwordIsModified;

	public void setId(long id) {
		_id = id;
	}

	public long getId() {
		return _id;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public void setRxId(String rxid) {
		_rxid = rxid;
	}

	public String getRxId() {
		// Spaces are removed when read, so an ID stored as "12 34" returns "1234".
		return _rxid.replaceAll(" ", "");
	}

	/**
	 * use this method to set password from database
	 * 
	 * @param rxpw
	 *            plain password from database
	 */
	protected void setRxPwFromDB(String rxpw) {
		// Both values are set to the same string, which becomes the baseline for later setRxPw
		// calls; the modified flag is left as it was.
		_rxpw = rxpw;
		_rxpwInDB = _rxpw;
	}

	/**
	 * use this method to set modified password
	 * 
	 * @param rxpw
	 *            plain password
	 */
	public void setRxPw(String rxpw) {
		_rxpw = rxpw;
		// The password counts as unmodified when it equals the one given to setRxPwFromDB.
		if (!java.util.Objects.equals(_rxpw, _rxpwInDB)) {
			_passwordIsModified = true;
		} else {
			_passwordIsModified = false;
		}
	}
	
	public String getRxPw() {
		return _rxpw;
	}

	public void setChannels(int channels) {
		_channels = channels;
	}

	public int getChannels() {
		return _channels;
	}

	public void setServerAddress(String serverAddress) {
		_serverAddress = serverAddress;
	}

	public String getServerAddress() {
		return _serverAddress;
	}

	public void setServerPort(int serverPort) {
		_serverPort = serverPort;
	}

	public int getServerPort() {
		return _serverPort;
	}

	public void setPhoneName(String phoneName) {
		_phoneName = phoneName;
	}

	public String getPhoneName() {
		return _phoneName;
	}

	public void setPushSetting(int pushSetting) {
		_pushSetting = pushSetting;
	}

	public int getPushSetting() {
		return _pushSetting;
	}

	public void setEMail(String eMail) {
		_eMail = eMail;
	}

	public String getEMail() {
		return _eMail;
	}

	public void setEMailSetting(int eMailSetting) {
		_eMailSetting = eMailSetting;
	}

	public int getEMailSetting() {
		return _eMailSetting;
	}
	public void setPasswordIsModified(boolean modified){
		_passwordIsModified = modified;
	}
	public boolean getPasswordIsModified(){
		return _passwordIsModified;
	}
}
