/*
 * Draws up to a fixed number of opaque rectangles ("masks") inside a bounded range and lets the
 * user move or resize the selected one by touch. Live masks sit packed at the front of _masks,
 * _maskNumber counts them, and _selectedIndex names the one that is drawn last and edited.
 * ACTION_DOWN picks a mode through checkMode, ACTION_MOVE moves, resizes or waits according to
 * that mode, and ACTION_UP enforces the minimum size and puts the start corner at top-left. Owners
 * learn of changes through the callbacks, and a five-second timer, restarted on every touch, hides
 * a bar once touches stop. setMaxMasks must run first, because until then no mask can be stored.
 */
package com.garroria.apns.uilib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class FrameMaskView extends View {
	private static final String TAG = FrameMaskView.class.getSimpleName();
	private PorterDuffXfermode xfermode;
	/**
	 * Slots 0 to _maskNumber-1 always hold masks and every later slot is null, because add, delete
	 * and setMasks all keep the array packed.
	 */
	private Mask[] _masks;
	private static final int START_X = 10;
	private static final int START_Y = 10;
	/**
	 * Used both as the size of a new mask and as the minimum that the release handler restores.
	 */
	private static final int miniWidth = 50;
	private static final int miniHeight = 50;
	/**
	 * Outlines are drawn this many pixels outside each rectangle so they do not cover the mask
	 * itself.
	 */
	private static final float EDGE_WIDTH = 1.8f;
	private int _MaxMasks;
	private int _selectedIndex = 0;
	private int _maskNumber;
	/**
	 * Exclusive bounds in view pixels, checked by checkRange; left and top also place each new
	 * mask.
	 */
	private int _rangeLeft, _rangeRight, _rangeBottom, _rangeTop;
	private CountDownTimer _countDownTimer = null;
	private onLocationListener locationListener;
	private onChangeLocationlistener changeLocationlistener;
	private getRangeCallback getRangeFunc;
	private getBarStateCallback getBarStateFunc;
	private setBarStateCallback setBarStateFunc;
	private updateMaskSettingCallback updateMaskSettingFunc;
	/**
	 * Platform touch slop; a vertical swipe outside the masks must pass it before the bar is
	 * toggled.
	 */
	private int _moveTouchSlop;
	private Context _context;
	// masks mode
	private enum MODE {
		MODE_OUTSIDE,
		MODE_INSIDE, // move
		MODE_VERTEX, // resize
		MODE_OUTRANGE,
		/**
		 * Entered when a corner drag would give zero width or height or leave the range; moves are
		 * ignored until the finger leaves the selected mask.
		 */
		MODE_ILLEGAL
	}

	/**
	 * Set once per gesture by checkMode on ACTION_DOWN and changed during the gesture only by the
	 * resize and recovery paths.
	 */
	private MODE _mode;

	// last touch position
	private int _lastX;
	/**
	 * Holds the down position; moveByTouch moves it forward on each move so drags are applied in
	 * steps, while the swipe test in MODE_OUTSIDE compares against it.
	 */
	private int _lastY;

	// touch position
	private int _processX;
	private int _processY;

	// vertex hit tolerance in pixels
	private static final int ACCURACY = 60;

	private enum VERTEX {
		TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, NONE
	}

	/**
	 * Written by checkVertex at touch-down and read by both resize methods, so a resize always
	 * works on the corner chosen at the start of the gesture.
	 */
	private VERTEX _vertexPosition = VERTEX.NONE;

	// constructor
	public FrameMaskView(Context context) {
		super(context);
		_context = context;
		init();
	}

	public FrameMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init();
	}

	public FrameMaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		init();
	}

	/**
	 * The arguments come in the order left, right, top, bottom; masks that already exist are not
	 * moved into the new range.
	 */
	public void updateRange(int left, int right, int top, int bottom) {
		_rangeLeft = left;
		_rangeRight = right;
		_rangeTop = top;
		_rangeBottom = bottom;
	}

	/**
	 * Fills the caller's array, which must hold at least four values, in the same left, right,
	 * top, bottom order that updateRange takes.
	 */
	public void getRange(float[] f) {
		if (f == null) {
			f = new float[4];
		}

		f[0] = _rangeLeft;
		f[1] = _rangeRight;
		f[2] = _rangeTop;
		f[3] = _rangeBottom;

	}

	/**
	 * Drops every existing mask without calling deleted or the update callback, so the owner must
	 * resend state if it needs it.
	 */
	public void setMaxMasks(int maxMasks) {
		if (_masks != null) {
			_masks = null;
		}
		_masks = new Mask[maxMasks];
		_MaxMasks = maxMasks;
		_maskNumber = 0;
		_selectedIndex = 0;
	}

	/**
	 * The range callback runs before the Mask is built because the Mask constructor reads
	 * _rangeLeft and _rangeTop; with range (0,0) the new mask spans (10,10)-(60,60).
	 */
	public void addNewMask() {
		if (getRangeFunc != null)
			getRangeFunc.getRange();

		// When the array is full nothing is added, but the view still redraws and the callback
		// still fires.
		if (_maskNumber < _MaxMasks) {
			_masks[_maskNumber] = new Mask();
			_maskNumber++;
			_selectedIndex = _maskNumber - 1;
			changeSelected(_selectedIndex);
		}
		this.postInvalidate();
		if (updateMaskSettingFunc != null)
			updateMaskSettingFunc.updateSetting(_masks);
	}

	/**
	 * Acts only on the selected mask; any other index just triggers the redraw and callback. Later
	 * masks move down one slot to keep the array packed.
	 */
	public void deleteMask(int index) {
		if (_selectedIndex == index && _maskNumber > 0) {

			_masks[index].deleted();

			for (int i = index; i < _maskNumber; i++) {
				if (i < _maskNumber - 1)
					_masks[i] = _masks[i + 1];
				else
					_masks[i] = null;
			}
			_maskNumber--;

			// With three masks, deleting index 2 leaves _maskNumber 2 and wraps the selection to
			// 0; deleting index 1 moves it to 0; deleting index 0 keeps 0, which now names the
			// mask that was at index 1.
			if (_selectedIndex == _maskNumber) {
				_selectedIndex = 0;
			} else if (_selectedIndex > 0) {
				_selectedIndex--;
			}
			changeSelected(_selectedIndex);
		}
		if (updateMaskSettingFunc != null)
			updateMaskSettingFunc.updateSetting(_masks);
		this.postInvalidate();
	}

	/**
	 * Clears the whole array, not only the live prefix, and keeps its length, so _MaxMasks is
	 * unchanged.
	 */
	public void deleteAllMasks() {
		if (_masks != null) {
			for (int index = 0; index < _masks.length; index++) {
				if (_masks[index] != null)
					_masks[index].deleted();
				_masks[index] = null;
			}
			_maskNumber = 0;
			_selectedIndex = 0;
		}
		if (updateMaskSettingFunc != null)
			updateMaskSettingFunc.updateSetting(_masks);
		this.postInvalidate();
	}

	/**
	 * Outlines show the state: white for the selected mask, dark gray for the rest. An index that
	 * points to a null slot deselects every mask and leaves _selectedIndex unchanged.
	 */
	public void changeSelected(int index) {
		if (_masks != null)
			for (int i = 0; i < _masks.length; i++) {
				if (_masks[i] != null) {
					if (i == index) {
						_masks[i].setSelected(true);
						_selectedIndex = i;
					} else
						_masks[i].setSelected(false);
				}
			}
		this.postInvalidate();
	}

	public int getNumberOfMasks() {
		return _maskNumber;
	}

	public int getIndexOfSelectedMasks() {
		return _selectedIndex;
	}

	public int getMaxOfMasks() {
		return _MaxMasks;
	}

	public Mask[] getMasks() {
		return _masks;
	}

	/**
	 * Copies only the coordinates into new Mask objects owned by this view, skips null entries,
	 * packs the rest and drops entries beyond _MaxMasks; mask must not be null.
	 */
	public void setMasks(Mask[] mask) {
		deleteAllMasks();

		_maskNumber = 0;
		for (int i = 0; i < _MaxMasks && i < mask.length; i++) {
			if (mask[i] != null) {
				int[] xy = new int[2];
				int[] xy2 = new int[2];

				mask[i].getStartCoordinatesint(xy);
				mask[i].getEndCoordinatesint(xy2);

				// Each copy builds its own bitmap, so every source mask must have nonzero width
				// and height for Bitmap.createBitmap to succeed.
				_masks[_maskNumber] = new Mask(xy[0], xy[1], xy2[0], xy2[1]);
				_maskNumber++;
			}
		}

		_selectedIndex = 0;
		changeSelected(_selectedIndex);
		if (updateMaskSettingFunc != null)
			updateMaskSettingFunc.updateSetting(_masks);
	}

	// pre-settings
	private void init() {
		// Runs from each constructor, before any mask exists.
		_maskNumber = 0;
		_processY = 0;
		_processX = 0;
		// SRC_IN is handed to every mask when it draws into the offscreen layer in onDraw.
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		_moveTouchSlop = ViewConfiguration.get(_context).getScaledTouchSlop();

		// A five-second countdown with empty ticks; when it finishes it hides the bar if both bar
		// callbacks are set and the bar is showing.
		_countDownTimer = new CountDownTimer(5000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (getBarStateFunc != null && setBarStateFunc != null) {
					if (getBarStateFunc.getBarState())
						setBarStateFunc.setBarState(false);
				}
			}
		};
		_countDownTimer.start();
	}

	/**
	 * Returns a bitmap of the given size filled with one color; width and height must be positive,
	 * since Bitmap.createBitmap rejects zero.
	 */
	private Bitmap makeBitmap(int width, int height, int color, int coordinate_x,
			int coordinate_y) {
		Bitmap mask_bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mask_bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		canvas.drawRect(0, 0, width, height, paint);

		return mask_bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The masks draw into a separate layer, which is composited back when restoreToCount runs.
		int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(),
				canvas.getHeight(), null);
		// draw masks

		for (int i = 0; i < _maskNumber; i++) {
			// The selected mask is skipped here and drawn after the loop, so it lands on top of
			// any overlapping mask.
			if (i != _selectedIndex) {
				_masks[i].onDrawBitmap(canvas, xfermode);
			}
		}

		if (_masks != null) {
			// Guards the selected draw on its own, since _maskNumber can be zero while
			// _selectedIndex is 0.
			if (_selectedIndex >= 0 && _selectedIndex < _MaxMasks) {
				if (_masks[_selectedIndex] != null) {
					_masks[_selectedIndex].onDrawBitmap(canvas, xfermode);
				}
			}
		}

		// Outlines are drawn after the layer is restored, so the xfermode used for the masks does
		// not touch them.
		canvas.restoreToCount(saveCount);

		// draw lines

		for (int i = 0; i < _maskNumber; i++) {
			if (i != _selectedIndex) {
				_masks[i].onDrawLine(canvas);
			}
		}
		if (_masks != null) {
			if (_selectedIndex >= 0 && _selectedIndex < _MaxMasks) {
				if (_masks[_selectedIndex] != null) {
					_masks[_selectedIndex].onDrawLine(canvas);
				}
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch restarts the hide-bar countdown.
		refreshCheckTouchTimer();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (changeLocationlistener != null) {
				changeLocationlistener.locationChange("change");
			}
			_lastX = (int) event.getX();
			_lastY = (int) event.getY();
			checkMode(_lastX, _lastY);
			// checkMode never assigns MODE_OUTRANGE, so in practice every ACTION_DOWN falls
			// through to the break and the method returns true.
			if (_mode == MODE.MODE_OUTRANGE) {
				return super.onTouchEvent(event);
			}

			break;

		case MotionEvent.ACTION_MOVE:
			_processX = (int) event.getX();
			_processY = (int) event.getY();

			switch (_mode) {
			case MODE_INSIDE:
				moveByTouch(_processX, _processY);
				if (updateMaskSettingFunc != null)
					updateMaskSettingFunc.updateSetting(_masks);

				this.postInvalidate();
				break;
			case MODE_VERTEX:
				// The outline turns red while a corner is dragged; ACTION_UP sets it back to
				// white.
				_masks[_selectedIndex].setMovePaintLineColor(Color.RED);
				resizeWithFixedVertex(_processX, _processY);
				if (updateMaskSettingFunc != null)
					updateMaskSettingFunc.updateSetting(_masks);
				this.postInvalidate();
				break;
			case MODE_ILLEGAL:

				// In this mode the mask never moves; the event only decides whether dragging may
				// resume.
				recoverFromIllegal(_processX, _processY);
				this.postInvalidate();

				break;
			case MODE_OUTSIDE:
				// vertical swipe outside the masks shows or hides the bar
				if (getBarStateFunc != null && setBarStateFunc != null) {
					if (getBarStateFunc.getBarState()) {
						// With a slop of 16 and a down at y=300, reaching y=280 gives 20 > 16: an
						// upward swipe hides a shown bar and a downward one shows a hidden bar.
						if (_lastY - _processY > _moveTouchSlop)
							setBarStateFunc.setBarState(false);

					} else {
						if (_processY - _lastY > _moveTouchSlop)
							setBarStateFunc.setBarState(true);
					}

				}
				break;
			default:
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			// On every release, whatever the mode, the selected mask gets a white outline, is
			// grown back to the minimum size, and has its corners swapped so start is top-left.
			if (_masks != null) {
				if (_masks.length > _selectedIndex)
					if (_masks[_selectedIndex] != null) {
						_masks[_selectedIndex].setMovePaintLineColor(Color.WHITE);
						resizeWithFixedVertex();
						_masks[_selectedIndex].checkCoordinate();
						if (updateMaskSettingFunc != null)
							updateMaskSettingFunc.updateSetting(_masks);
						this.postInvalidate();
					}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;

		default:
			break;
		}
		// True claims the gesture, so this view keeps receiving its MOVE and UP events.
		return true;

	}

	// leave the illegal mode once the touch is outside the selected mask
	private void recoverFromIllegal(int x, int y) {
		int xy[] = new int[2];
		int xy2[] = new int[2];
		// Stays illegal while the finger is strictly inside the mask; once it leaves, the mode
		// returns to MODE_VERTEX and later moves resize from the corner picked at touch-down.
		if (_masks != null) {
			if (_masks.length > _selectedIndex) {
				_masks[_selectedIndex].getStartCoordinatesint(xy);
				_masks[_selectedIndex].getEndCoordinatesint(xy2);
				if (x > xy[0] && y > xy[1] && x < xy2[0] && y < xy2[1]) {
					_mode = MODE.MODE_ILLEGAL;
				} else {
					_mode = MODE.MODE_VERTEX;
				}
			}
		}

	}

	// check user's map touch mode
	private void checkMode(int x, int y) {
		int xy[] = new int[2];
		int xy2[] = new int[2];

		// The inside test comes before the corner test. For a mask spanning (100,100)-(300,300), a
		// touch at (110,110) moves it, while (90,95) lies outside and within 60 of (100,100), so
		// it picks TOP_LEFT.
		if (_masks != null) {
			if (_masks.length > _selectedIndex) {
				if (_masks[_selectedIndex] != null) {
					_masks[_selectedIndex].getStartCoordinatesint(xy);
					_masks[_selectedIndex].getEndCoordinatesint(xy2);
					// Strict comparisons make the edges count as outside, so they go to the corner
					// test; they rely on start being top-left, which checkCoordinate restores on
					// each release.
					if (x > xy[0] && x < xy2[0] && y > xy[1] && y < xy2[1]) {
						_mode = MODE.MODE_INSIDE;
					} else {
						if (checkVertex(x, y) == VERTEX.NONE) {
							_mode = MODE.MODE_OUTSIDE;
						} else {
							_mode = MODE.MODE_VERTEX;
						}
					}
				} else {
					_mode = MODE.MODE_OUTSIDE;
				}
			} else {
				_mode = MODE.MODE_OUTSIDE;
			}
		} else {
			_mode = MODE.MODE_OUTSIDE;
		}

	}

	// check user's map touch Vertex
	private VERTEX checkVertex(int x, int y) {
		int xy[] = new int[2];
		int xy2[] = new int[2];
		_vertexPosition = VERTEX.NONE;

		if (_masks != null) {
			if (_masks.length > _selectedIndex) {
				_masks[_selectedIndex].getStartCoordinatesint(xy);
				_masks[_selectedIndex].getEndCoordinatesint(xy2);

				// The first match wins. On a 50-pixel mask the 60-pixel zones overlap, so TOP_LEFT
				// beats any other corner that also matches.
				if (Math.abs(xy[0] - x) <= ACCURACY
						&& Math.abs(y - xy[1]) <= ACCURACY) {
					_vertexPosition = VERTEX.TOP_LEFT;
				} else if (Math.abs(xy2[0] - x) <= ACCURACY
						&& Math.abs(y - xy[1]) <= ACCURACY) {
					_vertexPosition = VERTEX.TOP_RIGHT;
				} else if (Math.abs(xy[0] - x) <= ACCURACY
						&& Math.abs(y - xy2[1]) <= ACCURACY) {
					_vertexPosition = VERTEX.BOTTOM_LEFT;
				} else if (Math.abs(xy2[0] - x) <= ACCURACY
						&& Math.abs(y - xy2[1]) <= ACCURACY) {
					_vertexPosition = VERTEX.BOTTOM_RIGHT;
				}
			}
		}
		return _vertexPosition;
	}

	private void refreshLocation(int x, int y, int x2, int y2) {
		_masks[_selectedIndex].setCoordinates(x, y, x2, y2);
	}

	/**
	 * Moves the mask without changing its size. The move is applied only if all four new corners
	 * lie strictly inside the range; otherwise that step is lost, because the last position is
	 * updated either way.
	 */
	private void moveByTouch(int movex, int movey) {
		int xy[] = new int[2];
		int xy2[] = new int[2];

		int xMove = movex - _lastX;
		int yMove = movey - _lastY;

		int xy_old[] = new int[2];
		int xy2_old[] = new int[2];

		_masks[_selectedIndex].getStartCoordinatesint(xy_old);
		_masks[_selectedIndex].getEndCoordinatesint(xy2_old);

		int width = _masks[_selectedIndex].getWidth();
		int height = _masks[_selectedIndex].getHeight();

		xy[0] = xy_old[0] + xMove;
		xy[1] = xy_old[1] + yMove;
		xy2[0] = width + xy[0];
		xy2[1] = height + xy[1];


		// Example: with _rangeLeft 0 and start x 5, a step of -10 gives x -5, which fails, so the
		// mask stays put and the finger's offset from the mask grows.
		if (checkRange(xy[0], xy[1]) && checkRange(xy2[0], xy[1])
				&& checkRange(xy[0], xy2[1]) && checkRange(xy2[0], xy2[1])) {
			_masks[_selectedIndex].setCoordinates(xy[0], xy[1], xy2[0], xy2[1]);
			_lastX = movex;
			_lastY = movey;
		} else {
			_lastX = movex;
			_lastY = movey;
		}

	}

	/**
	 * All bounds are exclusive, so a point lying on the range edge is out.
	 */
	private boolean checkRange(int x, int y) {
		if (x > _rangeLeft && x < _rangeRight) {
			if (y > _rangeTop && y < _rangeBottom) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both sizes must be strictly greater than 50, so a width of exactly 50 fails here but is not
	 * grown by the resize below.
	 */
	private boolean checkSize(int x, int y) {

		if (x > miniWidth && y > miniHeight) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when both sizes are nonzero, which keeps a corner drag from producing a rectangle
	 * with no area.
	 */
	private boolean checkZeroSize(int x, int y) {

		if (x != 0 && y != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only sizes below the minimum are grown, by moving the side on the dragged corner's edge.
	 * Example: width 30, BOTTOM_RIGHT, x < x2: x2 grows by 20, giving width 50.
	 */
	private void resizeWithFixedVertex() {
		int x, x2, y, y2;

		int xy[] = new int[2];
		int xy2[] = new int[2];

		_masks[_selectedIndex].getStartCoordinatesint(xy);
		_masks[_selectedIndex].getEndCoordinatesint(xy2);

		x = xy[0];
		y = xy[1];
		x2 = xy2[0];
		y2 = xy2[1];

		if (!checkSize(_masks[_selectedIndex].getWidth(), _masks[_selectedIndex].getHeight())) {
			if (_masks[_selectedIndex].getWidth() < miniWidth) {
				// When the corners are swapped (x > x2) the same side is pushed the other way, so
				// the mask still widens rather than narrows.
				if (x < x2) {
					switch (_vertexPosition) {
					case BOTTOM_LEFT:
						x -= Math.abs(miniWidth - _masks[_selectedIndex].getWidth());
						break;
					case TOP_LEFT:
						x -= Math.abs(miniWidth - _masks[_selectedIndex].getWidth());
						break;
					case BOTTOM_RIGHT:
						x2 += Math.abs(miniWidth - _masks[_selectedIndex].getWidth());
						break;
					case TOP_RIGHT:
						x2 += Math.abs(miniWidth - _masks[_selectedIndex].getWidth());
						break;
					default:
						break;
					}
				} else {
					switch (_vertexPosition) {
					case BOTTOM_LEFT:
						x += Math.abs(miniWidth - _masks[_selectedIndex].getWidth());
						break;
					case TOP_LEFT:
						x += Math.abs(miniWidth - _masks[_selectedIndex].getWidth());
						break;
					case BOTTOM_RIGHT:
						x2 -= Math.abs(miniWidth - _masks[_selectedIndex].getWidth());
						break;
					case TOP_RIGHT:
						x2 -= Math.abs(miniWidth - _masks[_selectedIndex].getWidth());
						break;
					default:
						break;
					}

				}
			}

			// The vertical fix follows the same pattern as the horizontal one: bottom corners move
			// y2 and top corners move y.
			if (_masks[_selectedIndex].getHeight() < miniHeight) {
				if (y < y2) {

					switch (_vertexPosition) {
					case BOTTOM_LEFT:
						y2 += Math.abs(miniHeight - _masks[_selectedIndex].getHeight());
						break;
					case TOP_LEFT:
						y -= Math.abs(miniHeight - _masks[_selectedIndex].getHeight());
						break;
					case BOTTOM_RIGHT:
						y2 += Math.abs(miniHeight - _masks[_selectedIndex].getHeight());
						break;
					case TOP_RIGHT:
						y -= Math.abs(miniHeight - _masks[_selectedIndex].getHeight());
						break;
					default:
						break;
					}

				} else {
					switch (_vertexPosition) {
					case BOTTOM_LEFT:
						y2 -= Math.abs(miniHeight - _masks[_selectedIndex].getHeight());
						break;
					case TOP_LEFT:
						y += Math.abs(miniHeight - _masks[_selectedIndex].getHeight());
						break;
					case BOTTOM_RIGHT:
						y2 -= Math.abs(miniHeight - _masks[_selectedIndex].getHeight());
						break;
					case TOP_RIGHT:
						y += Math.abs(miniHeight - _masks[_selectedIndex].getHeight());
						break;
					default:
						break;
					}

				}
			}
			// Writes back even when only one axis changed, which rebuilds the bitmap at the new
			// size.
			refreshLocation(x, y, x2, y2);
		}
	}

	/**
	 * The dragged corner follows the finger while the opposite corner stays fixed. Dragging past
	 * it leaves start greater than end, for example TOP_LEFT dragged right of x2, until
	 * checkCoordinate swaps them on release.
	 */
	private void resizeWithFixedVertex(int moveX, int moveY) {
		int x, x2, y, y2;

		int xy[] = new int[2];
		int xy2[] = new int[2];

		_masks[_selectedIndex].getStartCoordinatesint(xy);
		_masks[_selectedIndex].getEndCoordinatesint(xy2);

		x = xy[0];
		y = xy[1];
		x2 = xy2[0];
		y2 = xy2[1];

		switch (_vertexPosition) {
		case TOP_LEFT:

			// A zero-width or zero-height result, or a finger outside the range, switches to
			// MODE_ILLEGAL and leaves the mask unchanged.
			if (!checkZeroSize(Math.abs(x2 - moveX), Math.abs(y2 - moveY))
					|| !checkRange(moveX, moveY)) {
				_mode = MODE.MODE_ILLEGAL;
				break;
			}

			refreshLocation(moveX, moveY, x2, y2);

			break;
		case TOP_RIGHT:

			if (!checkZeroSize(Math.abs(moveX - x), Math.abs(y2 - moveY))
					|| !checkRange(moveX, moveY)) {
				_mode = MODE.MODE_ILLEGAL;
				break;
			}
			refreshLocation(x, moveY, moveX, y2);

			break;
		case BOTTOM_LEFT:

			if (!checkZeroSize(Math.abs(x2 - moveX), Math.abs(moveY - y))
					|| !checkRange(moveX, moveY)) {
				_mode = MODE.MODE_ILLEGAL;
				break;
			}

			refreshLocation(moveX, y, x2, moveY);

			break;
		case BOTTOM_RIGHT:

			if (!checkZeroSize(Math.abs(moveX - x), Math.abs(moveY - y))
					|| !checkRange(moveX, moveY)) {
				_mode = MODE.MODE_ILLEGAL;
				break;
			}
			refreshLocation(x, y, moveX, moveY);

			break;
		default:
			break;
		}
	}

	/**
	 * After this, refreshCheckTouchTimer does nothing, so touches no longer restart the countdown.
	 */
	public void exitSetting() {
		_countDownTimer.cancel();
		_countDownTimer = null;
	}

	public void refreshCheckTouchTimer() {
		if (_countDownTimer != null) {
			_countDownTimer.cancel();
			_countDownTimer.start();
		}
	}

	public void setLocationListener(onLocationListener lr) {
		locationListener = lr;
	}

	/**
	 * A rectangle held by its start and end corners, with a black bitmap sized to match; each
	 * coordinate setter rebuilds that bitmap, and drawing reports the rectangle to the outer
	 * view's location listener.
	 */
	protected class Mask {
		private int start_X;
		private int start_Y;
		private int end_X;
		private int end_Y;
		private Paint _movePaint;
		private Paint _movePaintLine;
		private boolean selected;

		private Bitmap maskBitmap;

		/**
		 * New masks are minimum size, offset 10 pixels from the top-left of the range, and start
		 * out selected.
		 */
		public Mask() {
			start_X = START_X + _rangeLeft;
			start_Y = START_Y + _rangeTop;
			end_X = START_X + _rangeLeft + miniWidth;
			end_Y = START_Y + _rangeTop + miniHeight;

			selected = true;

			maskBitmap = makeBitmap(getWidth(), getHeight(), 0xff000000,
					start_X, start_Y);
			init();
		}

		/**
		 * The stored corners and the bitmap come from the arguments.
		 */
		public Mask(int start_X, int start_Y, int end_X, int end_Y) {
			this.start_X = START_X + _rangeLeft;
			this.start_Y = START_Y + _rangeTop;

			selected = true;

			this.start_X = start_X;
			this.start_Y = start_Y;
			this.end_X = end_X;
			this.end_Y = end_Y;

			maskBitmap = makeBitmap(getWidth(), getHeight(), 0xff000000,
					this.start_X, this.start_Y);
			init();
		}

		private void init() {
			_movePaint = new Paint();
			_movePaint.setAntiAlias(true);

			_movePaintLine = new Paint();
			_movePaintLine.setColor(Color.WHITE);
			_movePaintLine.setStrokeWidth(2);
		}

		public Paint getMovePaint() {
			return _movePaint;
		}

		public Paint getMovePaintLine() {
			return _movePaintLine;
		}

		public void setMovePaintLineColor(int color) {
			_movePaintLine.setColor(color);
		}

		/**
		 * A new bitmap is allocated on each call, which means on each accepted move or resize
		 * step.
		 */
		public void setCoordinates(int start_X, int start_Y, int end_X,
				int end_Y) {
			this.start_X = start_X;
			this.start_Y = start_Y;
			this.end_X = end_X;
			this.end_Y = end_Y;

			maskBitmap = null;

			maskBitmap = makeBitmap(getWidth(), getHeight(), 0xff000000,
					this.start_X, this.start_Y);
		}

		/**
		 * Fills the caller's array, which must hold four values, in the order start x, start y,
		 * end x, end y.
		 */
		public void getCoordinates(int xy[]) {
			if (xy == null) {
				xy = new int[4];
			}
			xy[0] = start_X;
			xy[1] = start_Y;
			xy[2] = end_X;
			xy[3] = end_Y;
		}

		public void setStartCoordinates(int start_X, int start_Y) {
			this.start_X = start_X;
			this.start_Y = start_Y;

			maskBitmap = null;

			maskBitmap = makeBitmap(getWidth(), getHeight(), 0xff000000,
					this.start_X, this.start_Y);
		}

		public void getStartCoordinatesint(int xy[]) {
			if (xy == null) {
				xy = new int[2];
			}
			xy[0] = start_X;
			xy[1] = start_Y;
		}

		public void setEndCoordinates(int end_X, int end_Y) {
			this.end_X = end_X;
			this.end_Y = end_Y;

			maskBitmap = null;

			maskBitmap = makeBitmap(getWidth(), getHeight(), 0xff000000,
					start_X, start_Y);
		}

		public void getEndCoordinatesint(int xy[]) {
			if (xy == null) {
				xy = new int[2];
			}
			xy[0] = end_X;
			xy[1] = end_Y;
		}

		public void setSelected(boolean toSelected) {
			selected = toSelected;
			if (selected == true)
				setMovePaintLineColor(Color.WHITE);
			else
				setMovePaintLineColor(Color.DKGRAY);
		}

		public boolean getSelected() {
			return selected;
		}

		/**
		 * Taking the absolute value keeps width and height correct while a drag has the corners
		 * swapped.
		 */
		public int getWidth() {
			return Math.abs(end_X - start_X);
		}

		public int getHeight() {
			return Math.abs(end_Y - start_Y);
		}

		protected void deleted() {
			_movePaint.setFilterBitmap(false);
		}

		/**
		 * Only the fields are swapped; the size stays the same, so the bitmap is not rebuilt.
		 */
		public void checkCoordinate() {
			int temp;
			if (start_X > end_X) {
				temp = start_X;
				start_X = end_X;
				end_X = temp;
			}

			if (start_Y > end_Y) {
				temp = start_Y;
				start_Y = end_Y;
				end_Y = temp;
			}
		}

		/**
		 * Draws the bitmap at the start corner, then clears the xfermode so the shared paint does
		 * not keep it.
		 */
		protected void onDrawBitmap(Canvas canvas, PorterDuffXfermode mode) {

			// draw masks
			_movePaint.setFilterBitmap(false);
			_movePaint.setXfermode(mode);
			canvas.drawBitmap(maskBitmap, start_X, start_Y, _movePaint);
			// The location listener hears from every mask on every redraw, not only when a mask
			// changes.
			if (locationListener != null) {
				locationListener.locationRect(start_X, start_Y, end_X, end_Y);
			}
			_movePaint.setXfermode(null);
		}

		/**
		 * Draws the four edges, each pushed out by EDGE_WIDTH and colored by the mask's line
		 * paint.
		 */
		protected void onDrawLine(Canvas canvas) {
			// draw lines
			canvas.drawLine(start_X - EDGE_WIDTH, start_Y - EDGE_WIDTH,
					end_X + EDGE_WIDTH, start_Y - EDGE_WIDTH, _movePaintLine);
			canvas.drawLine(start_X - EDGE_WIDTH, end_Y + EDGE_WIDTH, end_X
					+ EDGE_WIDTH, end_Y + EDGE_WIDTH, _movePaintLine);
			canvas.drawLine(start_X - EDGE_WIDTH, start_Y - EDGE_WIDTH,
					start_X - EDGE_WIDTH, end_Y + EDGE_WIDTH, _movePaintLine);
			canvas.drawLine(end_X + EDGE_WIDTH, start_Y - EDGE_WIDTH, end_X
					+ EDGE_WIDTH, end_Y + EDGE_WIDTH, _movePaintLine);
		}
	}

	public interface getRangeCallback {
		public void getRange();
	}

	public interface onLocationListener {
		public void locationRect(int startX, int startY, int endX, int endY);

	}

	public interface onChangeLocationlistener {
		public void locationChange(String str);
	}

	public interface getBarStateCallback {
		public boolean getBarState();
	}

	public interface setBarStateCallback {
		public void setBarState(boolean isShow);
	}

	/**
	 * Receives the live array itself, null tail slots included, so callers must stop at the first
	 * null or use getNumberOfMasks.
	 */
	public interface updateMaskSettingCallback {
		public void updateSetting(Mask[] masks);
	}

	/**
	 * The range callback is called at the start of each addNewMask.
	 */
	public void setGetRangeCallback(getRangeCallback getRange) {
		getRangeFunc = getRange;
	}

	public void setBarStateGetCallback(getBarStateCallback getBarState) {
		getBarStateFunc = getBarState;
	}

	public void setBarStateSetCallback(setBarStateCallback setBarState) {
		setBarStateFunc = setBarState;
	}

	public void setUpdateMaskSettingCallback(updateMaskSettingCallback update) {
		updateMaskSettingFunc = update;
	}

}
