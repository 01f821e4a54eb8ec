/*
 * Holds rectangular mask regions for a channel, each a start point with x and y lengths, together
 * with the reference resolution those coordinates refer to and a maximum region count. The class
 * only stores values: addNewSetting does not check the maximum, and changing the reference
 * resolution does not rescale existing regions.
 */
package tw.com.fensavia.streaminglib;

import java.util.ArrayList;

public class ImageMask {
	private int _max_number;
	private int _channel;
	private int _reference_width;
	private int _reference_high;
	private ArrayList<ImageMaskSetting> _imagemaskSetting = new ArrayList<ImageMaskSetting>();
	
	/**
	 * An inner class, so instances are created through an ImageMask, as mask.new
	 * ImageMaskSetting(x, y, w, h).
	 */
	public class ImageMaskSetting {
		private int _start_x;
		private int _start_y;
		private int _length_x;
		private int _length_y;
		
		public ImageMaskSetting(int start_x, int start_y, int length_x, int length_y) {
			this._start_x = start_x;
			this._start_y = start_y;
			this._length_x = length_x;
			this._length_y = length_y;
		}
		
		public int getStartX() {
			return _start_x;
		}
		
		public int getStartY() {
			return _start_y;
		}
		
		public int getLengthX() {
			return _length_x;
		}
		
		public int getLengthY() {
			return _length_y;
		}
	};
	
	/**
	 * Leaves the maximum number at 0 until setMaxNumber is called.
	 */
	public ImageMask(int reference_width, int reference_high) {
		this._reference_width = reference_width;
		this._reference_high = reference_high;
	}
	
	public ImageMask(int reference_width, int reference_high, int max_number) {
		this._reference_width = reference_width;
		this._reference_high = reference_high;
		this._max_number = max_number;
	}
	
	public void setMaxNumber(int max_number) {
		this._max_number = max_number;
	}
	
	public int getMaxNumber() {
		return this._max_number;
	}
	
	public void setChannel(int channel) {
		this._channel = channel;
	}
	
	public int getChannel() {
		return this._channel;
	}	
		
	public void changeReferenceResolution(int reference_width, int reference_high) {
		this._reference_width = reference_width;
		this._reference_high = reference_high;
	}
	
	public int getReferenceWidth() {
		return this._reference_width;
	}
	
	public int getReferenceHigh() {
		return this._reference_high;
	}
	
	public int getNumberOfSettings() {
		return this._imagemaskSetting.size();
	}
	
	/**
	 * Returns the live list, so a caller's changes alter this mask.
	 */
	public ArrayList<ImageMaskSetting> getSettings() {
		return this._imagemaskSetting;
	}
	
	public ImageMaskSetting getSetting(int index) {
		return this._imagemaskSetting.get(index);
	}
	
	public void addNewSetting(ImageMaskSetting maskSetting) {
		this._imagemaskSetting.add(maskSetting);
	}
	
	public void clearAllSetting() {
		this._imagemaskSetting.clear();
	}
	
	/**
	 * Adopts the caller's list object itself, so later changes to that list show here.
	 */
	public void setSettings(ArrayList<ImageMaskSetting> list) {
		this._imagemaskSetting = list;
	}
}
