/*
 * Lets the user draw, select and delete privacy-mask rectangles over a video frame, and converts
 * them between view pixels and the mask's reference resolution. enterSetting inflates the toolbar
 * and a FrameMaskView over the frame's image, wires the buttons and callbacks, and leaves every
 * control disabled. updateSetting and revertSetting only raise flags; updateSettingEvent then
 * rebuilds the masks on screen. When the mask view calls updateMaskSetting, its masks are
 * converted into _currentImageMask, which Done posts to MainActivity.handler, while Refresh asks
 * the handler for the stored mask. _rangeStart and _rangeResolution, refreshed from the image
 * view's matrix by maskViewUpdateRange, are the frame of reference for every conversion.
 */
package com.garroria.apns.uilib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import tw.com.fensavia.streaminglib.ImageMask;
import tw.com.fensavia.streaminglib.MessageType;

public class FramePrivacyMask {
    private static final String TAG = "FramePrivacyMask";
    private Context _context = null;
    private View privacy_mask_tool_view = null;
    private Frame _frame = null;
    private FrameMaskView _maskView = null;
    private RelativeLayout _relativeLayout = null;
    private TextView _maskTextView = null;
    private Button _clearButton = null;
    private ImageButton _refreshButton = null;
    private Button _doneButton = null;
    private Button _addButton = null;
    private Button _deleteButton = null;
    private LinearLayout _maskViewTopBar = null;
    private LinearLayout _maskViewBottomBar = null;
    private Spinner _spinner = null;
    /**
     * Holds the spinner labels "1".."n", or a lone "-" placeholder when there are no masks;
     * setSpinner and clearSpinner reuse it.
     */
    ArrayAdapter<String> _numberAdapter;
    /**
     * Last mask set received through the constructor or updateSetting; it supplies the reference
     * resolution, channel and mask limit used by the conversions.
     */
    private ImageMask _imageMask = null;
    /**
     * Edited copy built by updateMaskSetting; it stays null until the mask view first reports its
     * masks, and revertSetting does nothing while it is null.
     */
    private ImageMask _currentImageMask = null;
    private ImageView _imageView = null;
    /**
     * Raised by updateSetting and consumed by updateSettingEvent.
     */
    private boolean _newImageMask = false;
    /**
     * Raised by revertSetting; updateSettingEvent clears it when it remaps the masks or when a new
     * mask arrives, but keeps it when the image has not moved.
     */
    private boolean _revertImageMask = false;
    /**
     * Width and height in view pixels of the drawn image: the drawable size times the matrix
     * scale.
     */
    private float[] _rangeResolution = new float[2];
    /**
     * View-pixel offset of the image's top-left corner, taken from the matrix translation;
     * updateSettingEvent compares it with the current matrix to tell whether the image moved.
     */
    private float[] _rangeStart = new float[2];

    /**
     * Built in enterSetting: these slide the top bar in from, or out to, one bar height above its
     * place, and the bottom pair does the same one height below.
     */
    TranslateAnimation showTopAnim;
    TranslateAnimation hideTopAnim;

    TranslateAnimation showBottomAnim;
    TranslateAnimation hideBottomAnim;

    //**** OnClick Listener ****//
    private View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every toolbar action restarts the mask view's touch timer before doing its own work.
            if (_maskView != null) _maskView.refreshCheckTouchTimer();
            // The frame's tag must be a String holding a decimal number, because it is cast and
            // parsed into arg1 of the GetImageMask message; any other tag throws.
            MainActivity.handler.obtainMessage(MessageType.GetImageMask.ordinal(), Integer.valueOf((String) _frame.getTag()), 0).sendToTarget();
        }
    };

    private View.OnClickListener doneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_maskView != null) _maskView.refreshCheckTouchTimer();
            if ((_maskView != null) && (_imageMask != null) ) {
                _maskView.getMasks();
                // Posts the edited copy, not the received _imageMask, as the message object; this
                // is still null if updateMaskSetting has not yet run.
                MainActivity.handler.obtainMessage(MessageType.SetImageMask.ordinal(), _currentImageMask).sendToTarget();
            }
        }
    };

    private View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_maskView != null) _maskView.refreshCheckTouchTimer();
            if ((_maskView != null) && (_imageMask != null) ) {
                // Add works only after a mask set has arrived, because _imageMask gates this
                // branch; the spinner is rebuilt afterwards so it lists the new count.
                _maskView.addNewMask();
                setSpinner(_maskView.getNumberOfMasks(), _maskView.getMaxOfMasks(), _maskView.getIndexOfSelectedMasks());
            }
        }
    };

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_maskView != null) _maskView.refreshCheckTouchTimer();
            if ((_maskView != null) && (_imageMask != null) ) {
                // The spinner position is the index of the mask to delete, since setSpinner labels
                // item i as i + 1.
                _maskView.deleteMask(_spinner.getSelectedItemPosition());
                setSpinner(_maskView.getNumberOfMasks(), _maskView.getMaxOfMasks(), _maskView.getIndexOfSelectedMasks());
            }
        }
    };

    private View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_maskView != null) _maskView.refreshCheckTouchTimer();
            if (_maskView != null) {
                // Unlike Add and Delete, this branch does not require _imageMask; setSpinner still
                // skips its refresh while _imageMask is null.
                _maskView.deleteAllMasks();
                setSpinner(_maskView.getNumberOfMasks(), _maskView.getMaxOfMasks(), _maskView.getIndexOfSelectedMasks());
            }
        }
    };

    private AdapterView.OnItemSelectedListener maskSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (_maskView != null) _maskView.refreshCheckTouchTimer();
            // Spinner positions map one to one onto mask indices.
            _maskView.changeSelected(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (_maskView != null) _maskView.refreshCheckTouchTimer();
        }
    };

    private FrameMaskView.updateMaskSettingCallback updateMaskSetting = new FrameMaskView.updateMaskSettingCallback() {
        @Override
        public void updateSetting(FrameMaskView.Mask[] masks) {
            // Created lazily with the received mask's reference size and limit so the conversion
            // has a target; this needs _imageMask to be set.
            if (_currentImageMask == null) {
                _currentImageMask = new ImageMask(_imageMask.getReferenceWidth(), _imageMask.getReferenceHigh(), _imageMask.getMaxNumber());
                _currentImageMask.setChannel(_imageMask.getChannel());
            }
            // Cleared first so the copy holds exactly the masks now on screen instead of piling up
            // earlier additions.
            _currentImageMask.clearAllSetting();
            changeMaskViewToImageView(masks, _currentImageMask);
        }
    };

    public FramePrivacyMask(Context context, Frame frame, RelativeLayout relativeLayout){
        _context = context;
        _frame = frame;
        _relativeLayout = relativeLayout;
        // The image view must already be inside relativeLayout, because maskViewUpdateRange reads
        // its drawable and matrix.
        _imageView = (ImageView)relativeLayout.findViewById(R.id.imageView);
        _numberAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_list_item_1);
    }

    /**
     * Seeds _imageMask without raising _newImageMask, so updateSettingEvent does not draw these
     * masks until updateSetting is called.
     */
    public FramePrivacyMask(Context context, Frame frame, RelativeLayout relativeLayout, ImageMask imageMask){
        this(context, frame, relativeLayout);
        _imageMask = imageMask;
    }

    /**
     * Must run before updateSettingEvent, which uses the mask view, buttons and spinner created
     * here; calling it again without exitSetting adds another mask view and toolbar.
     */
    public void enterSetting() {
        LayoutInflater factory = LayoutInflater.from(_context);
        privacy_mask_tool_view = factory.inflate(R.layout.image_mask_toolbar, null);

        _maskView = new FrameMaskView(_context);
        // The mask view is added before the toolbar, so the toolbar is drawn on top of it.
        _relativeLayout.addView(_maskView);
        _relativeLayout.addView(privacy_mask_tool_view);

        RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        _maskView.setLayoutParams(reLayoutParams);
        RelativeLayout.LayoutParams reLayoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        privacy_mask_tool_view.setLayoutParams(reLayoutParams1);

        // Looked up in the whole relative layout, which now contains the inflated toolbar.
        _refreshButton = (ImageButton) _relativeLayout.findViewById(R.id.image_mask_refresh_button);
        _clearButton = (Button)_relativeLayout.findViewById(R.id.image_mask_clear_button);
        _doneButton = (Button)_relativeLayout.findViewById(R.id.image_mask_done_button);
        _addButton = (Button)_relativeLayout.findViewById(R.id.image_mask_add_button);
        _deleteButton = (Button)_relativeLayout.findViewById(R.id.image_mask_delete_button);
        _spinner = (Spinner)_relativeLayout.findViewById(R.id.image_mask_select_spinner);
        _spinner.setOnItemSelectedListener(maskSelectedListener);
        _maskTextView = (TextView)_relativeLayout.findViewById(R.id.image_mask_toolbar_textView);
        _maskViewTopBar = (LinearLayout)_relativeLayout.findViewById(R.id.image_mask_toolbar_top_LinearLayout);
        _maskViewBottomBar = (LinearLayout)_relativeLayout.findViewById(R.id.image_mask_toolbar_bottom_LinearLayout);

        _refreshButton.setOnClickListener(refreshListener);
        _clearButton.setOnClickListener(clearListener);
        _doneButton.setOnClickListener(doneListener);
        _addButton.setOnClickListener(addListener);
        _deleteButton.setOnClickListener(deleteListener);
        clearSpinner();

        // Lets the mask view trigger a fresh read of the image placement through
        // maskViewUpdateRange.
        _maskView.setGetRangeCallback(new FrameMaskView.getRangeCallback() {
            public void getRange() {
                maskViewUpdateRange();
            }
        });
        _maskView.setBarStateGetCallback(new FrameMaskView.getBarStateCallback() {
            @Override
            public boolean getBarState() {
                // Only the top bar is checked, because the setter below shows and hides both bars
                // together.
                return (_maskViewTopBar.getVisibility() == View.VISIBLE);
            }
        });
        _maskView.setBarStateSetCallback(new FrameMaskView.setBarStateCallback() {
            @Override
            public void setBarState(boolean display) {
                if (display) {
                    _maskViewTopBar.startAnimation(showTopAnim);
                    _maskViewTopBar.setVisibility(View.VISIBLE);
                    _maskViewBottomBar.startAnimation(showBottomAnim);
                    _maskViewBottomBar.setVisibility(View.VISIBLE);
                } else {
                    _maskViewTopBar.startAnimation(hideTopAnim);
                    _maskViewTopBar.setVisibility(View.GONE);
                    _maskViewBottomBar.startAnimation(hideBottomAnim);
                    _maskViewBottomBar.setVisibility(View.GONE);
                }
            }
        });
        _maskView.setUpdateMaskSettingCallback(updateMaskSetting);

        // Deltas are fractions of the bar's own size: Y going from -1 to 0 slides the top bar down
        // from one height above, and the bottom bar uses +1. Each slide lasts 500 ms.
        showTopAnim = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        showTopAnim.setDuration(500);
        hideTopAnim = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        hideTopAnim.setDuration(500);

        showBottomAnim = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        showBottomAnim.setDuration(500);
        hideBottomAnim = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
        hideBottomAnim.setDuration(500);

        // These run after clearSpinner, which enables Add, so every control starts disabled until
        // updateSettingEvent loads a mask.
        _clearButton.setEnabled(false);
        _doneButton.setEnabled(false);
        _addButton.setEnabled(false);
        _deleteButton.setEnabled(false);
        _spinner.setEnabled(false);

        // use the white refresh icon when the button text color is bright
        int color = _doneButton.getTextColors().getDefaultColor();
        // Weighted sum of the channels, scaled back to 0..255. White gives (299+587+114)*255/1000
        // = 255, while mid grey 128,128,128 gives exactly 128 and keeps the default icon.
        int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        if ( brightness > 128 ) {
            _refreshButton.setImageResource(R.drawable.baseline_refresh_white);
        }

        // Reads the image placement now so the mask view has a range before any mask is drawn.
        maskViewUpdateRange();
    }

    /**
     * Removes the overlay and toolbar that enterSetting added and skips each removal when that
     * view was never created; _imageMask and _currentImageMask are kept, so the last settings stay
     * available.
     */
    public void exitSetting() {
        if (_maskView != null) {
            _maskView.exitSetting();
            _relativeLayout.removeView(_maskView);
        }
        _maskView = null;
        _maskViewTopBar = null;
        _maskViewBottomBar = null;
        if (privacy_mask_tool_view != null) {
            _relativeLayout.removeView(privacy_mask_tool_view);
            privacy_mask_tool_view = null;
            _spinner = null;
        }
    }

    /**
     * Only flags the request; the next updateSettingEvent does the remapping, and only when an
     * edited copy exists.
     */
    public void revertSetting() {
        if (_currentImageMask != null) {
            _revertImageMask = true;
        }
    }

    /**
     * A null argument is ignored; otherwise the mask replaces _imageMask and is drawn at the next
     * updateSettingEvent.
     */
    public void updateSetting(ImageMask imageMask) {
        // update setting
        if (imageMask != null) {
            _imageMask = imageMask;
            _newImageMask = true;
        }
    }

    /**
     * Precondition: enterSetting has run and exitSetting has not, since the mask view, buttons and
     * image view are used here without null checks.
     */
    public void updateSettingEvent() {
        if ( _imageMask!= null && (_newImageMask || _revertImageMask)) {
            // A received mask replaces the masks on screen, so a pending revert has nothing to do.
            if (_newImageMask) _revertImageMask = false;
            _newImageMask = false;

            // In revert mode the masks are remapped only when the image has moved, which a change
            // in the matrix translation against _rangeStart reveals.
            if (_revertImageMask) {
                float[] imageViewMatrix =new float[9];
                // imageView must not null
                _imageView.getImageMatrix().getValues(imageViewMatrix);
                // Equal translation means the image is where it was, so nothing is redrawn and
                // _revertImageMask stays set for a later call.
                if ((_rangeStart[0] == imageViewMatrix[Matrix.MTRANS_X]) && (_rangeStart[1] == imageViewMatrix[Matrix.MTRANS_Y])) {
                    // nothing change
                    return;
                }
            }

            // The current masks and range are captured before maskViewUpdateRange overwrites the
            // range, because the revert mapping needs the old rectangle.
            float[] originalRange = new float[4];
            FrameMaskView.Mask[] originalMask = _maskView.getMasks();
            _maskView.getRange(originalRange);

            maskViewUpdateRange();
            // A limit of 0 in the received mask leaves the mask view's own maximum in place, and
            // that maximum is written back into the mask below.
            if (_imageMask.getMaxNumber() > 0) {
                _maskView.setMaxMasks(_imageMask.getMaxNumber());
            }
            // Slots beyond the copied masks stay null.
            FrameMaskView.Mask[] newMasks = new FrameMaskView.Mask[_maskView.getMaxOfMasks()];
            if (_revertImageMask) {
                float[] newRange = new float[4];
                _maskView.getRange(newRange);
                // Revert moves the masks already on screen from the old rectangle to the new one
                // instead of reloading them from _imageMask, so unsaved edits survive.
                changeMaskViewRotate(originalRange, originalMask, newRange ,newMasks);
            } else {
                // A new mask converts the received settings from reference resolution into view
                // pixels.
                changeImageViewToMaskView(_imageMask, newMasks);
            }
            _maskView.setMasks(newMasks);
            if (_imageMask.getMaxNumber() == 0) {
                _imageMask.setMaxNumber(_maskView.getMaxOfMasks());
            }
            _clearButton.setEnabled(true);
            _doneButton.setEnabled(true);
            setSpinner(_maskView.getNumberOfMasks(), _maskView.getMaxOfMasks(), _maskView.getIndexOfSelectedMasks());
            // Cleared here on both paths; a newly received mask already cleared it earlier.
            _revertImageMask = false;
        }
    }

    /**
     * Returns the last received mask, not the edited copy that Done sends.
     */
    public ImageMask getSetting() {
        return _imageMask;
    }

    /**
     * Scales a point on each axis as coordinate * target / original, truncated toward zero by the
     * int cast; for example, x 192 going from 1920 to 960 gives 96. A zero original size makes the
     * float division infinite or NaN before the cast.
     */
    private int[] changeCoordinateWithResolution(float[] targetResolution, float[] originalResolution, float[] originalCoordinate) {
        int[] newCo = new int[2];

        newCo[0] = (int)(originalCoordinate[0] * targetResolution[0] / originalResolution[0]);
        newCo[1] = (int)(originalCoordinate[1] * targetResolution[1] / originalResolution[1]);

        return newCo;
    }

    /**
     * Maps stored settings into view pixels by scaling with _rangeResolution over the reference
     * size, then adding _rangeStart. Example: with a 1920x1080 reference and the image drawn at
     * 960x540 from (40,100), a setting with start (192,108) and length (384,216) gets start
     * (96,54)+(40,100) = (136,154), and its end (576,324) becomes (288,162)+(40,100) = (328,262).
     */
    private void changeImageViewToMaskView(ImageMask imageMasks, FrameMaskView.Mask[] newMasks) {
        float[] originalResolution = new float[2];
        float[] originalStart = new float[2];
        float[] originalEnd = new float[2];

        originalResolution[0] = imageMasks.getReferenceWidth();
        originalResolution[1] = imageMasks.getReferenceHigh();

        // Stops at whichever is shorter, so settings beyond the mask view's maximum are dropped.
        for (int i=0; i<newMasks.length && i<imageMasks.getNumberOfSettings(); i++) {
            ImageMask.ImageMaskSetting setting = imageMasks.getSetting(i);

            originalStart[0] = setting.getStartX();
            originalStart[1] = setting.getStartY();
            originalEnd[0] = originalStart[0] + setting.getLengthX();
            originalEnd[1] = originalStart[1] + setting.getLengthY();
            int[] newStart = changeCoordinateWithResolution(_rangeResolution, originalResolution, originalStart);
            int[] newEnd = changeCoordinateWithResolution(_rangeResolution, originalResolution, originalEnd);

            // Adding the float offset to an int element truncates the sum, so a fractional
            // translation loses its fraction.
            newStart[0] += _rangeStart[0];
            newStart[1] += _rangeStart[1];
            newEnd[0] += _rangeStart[0];
            newEnd[1] += _rangeStart[1];

            newMasks[i] = _maskView.new Mask(newStart[0], newStart[1], newEnd[0], newEnd[1]);
        }
    }

    /**
     * Inverse of changeImageViewToMaskView: it subtracts _rangeStart, scales by reference size
     * over _rangeResolution, and stores the start and length. With the numbers above,
     * (136,154)-(328,262) goes back to start (192,108) and length (384,216); truncation in either
     * direction can shift an edge by a pixel.
     */
    private void changeMaskViewToImageView(FrameMaskView.Mask[] masks, ImageMask imageMasks) {
        float[] targetResolution = new float[2];
        float[] originalStart = new float[2];
        float[] originalEnd = new float[2];

        int[] startCoordinates = new int[2];
        int[] endCoordinates = new int[2];

        // Channel and reference size always come from _imageMask, never from the target object.
        imageMasks.setChannel(_imageMask.getChannel());
        targetResolution[0] = _imageMask.getReferenceWidth();
        targetResolution[1] = _imageMask.getReferenceHigh();
        if (masks != null) {
            for (int i = 0; i < masks.length; i++) {
                if (masks[i] != null) {
                    masks[i].getStartCoordinatesint(startCoordinates);
                    masks[i].getEndCoordinatesint(endCoordinates);

                    originalStart[0] = startCoordinates[0] - _rangeStart[0];
                    originalStart[1] = startCoordinates[1] - _rangeStart[1];
                    originalEnd[0] = endCoordinates[0] - _rangeStart[0];
                    originalEnd[1] = endCoordinates[1] - _rangeStart[1];

                    int[] newStart = changeCoordinateWithResolution(targetResolution, _rangeResolution, originalStart);
                    int[] newEnd = changeCoordinateWithResolution(targetResolution, _rangeResolution, originalEnd);
                    // Length is the difference of the two converted corners, so it carries the
                    // truncation of both.
                    imageMasks.addNewSetting(imageMasks.new ImageMaskSetting(newStart[0], newStart[1], newEnd[0] - newStart[0], newEnd[1] - newStart[1]));
                }
            }
        }
    }

    /**
     * Moves masks from one displayed rectangle to another, each range laid out as [xStart, xEnd,
     * yStart, yEnd]. Example: an old x range of 0..1000 and a new one of 100..600 map x 500 to
     * 500*500/1000+100 = 350. Index i of the input goes to index i of the output, so newMask must
     * be at least as long as originalMask or the copy throws ArrayIndexOutOfBoundsException.
     */
    private void changeMaskViewRotate(float[] originalRange, FrameMaskView.Mask[] originalMask, float[] newRange, FrameMaskView.Mask[] newMask) {
        float[] originalResolution = new float[2];
        float[] newResolution = new float[2];
        float[] originalStartingPoint = new float[2];
        float[] newStartingPoint = new float[2];

        float[] originalStart = new float[2];
        float[] originalEnd = new float[2];

        int[] startCoordinates = new int[2];
        int[] endCoordinates = new int[2];

        originalResolution[0] = originalRange[1] - originalRange[0];
        originalResolution[1] = originalRange[3] - originalRange[2];
        newResolution[0] = newRange[1] - newRange[0];
        newResolution[1] = newRange[3] - newRange[2];

        originalStartingPoint[0] = originalRange[0];
        originalStartingPoint[1] = originalRange[2];
        newStartingPoint[0] = newRange[0];
        newStartingPoint[1] = newRange[2];

        // A null mask list leaves newMask untouched.
        if ((originalMask != null) && (newMask != null)){
            for (int i = 0; i < originalMask.length; i++) {
                if (originalMask[i] != null) {
                    originalMask[i].getStartCoordinatesint(startCoordinates);
                    originalMask[i].getEndCoordinatesint(endCoordinates);

                    originalStart[0] = startCoordinates[0] - originalStartingPoint[0];
                    originalStart[1] = startCoordinates[1] - originalStartingPoint[1];
                    originalEnd[0] = endCoordinates[0] - originalStartingPoint[0];
                    originalEnd[1] = endCoordinates[1] - originalStartingPoint[1];

                    int[] newStart = changeCoordinateWithResolution(newResolution, originalResolution, originalStart);
                    int[] newEnd = changeCoordinateWithResolution(newResolution, originalResolution, originalEnd);

                    newStart[0] += newStartingPoint[0];
                    newStart[1] += newStartingPoint[1];
                    newEnd[0] += newStartingPoint[0];
                    newEnd[1] += newStartingPoint[1];

                    newMask[i] = _maskView.new Mask(newStart[0], newStart[1], newEnd[0], newEnd[1]);
                }
            }
        }
    }

    /**
     * Needs the image view to have a drawable. Example: a 1920x1080 drawable at scale 0.5
     * translated by (40,100) gives the range x 40..1000 and y 100..640.
     */
    private void maskViewUpdateRange() {
        int drawableWidth = _imageView.getDrawable().getIntrinsicWidth();
        int drawableHeight = _imageView.getDrawable().getIntrinsicHeight();

        float[] imageViewMatrix =new float[9];
        // imageView must not null
        _imageView.getImageMatrix().getValues(imageViewMatrix);

        float lengthX = drawableWidth*imageViewMatrix[Matrix.MSCALE_X];
        float lengthY = drawableHeight*imageViewMatrix[Matrix.MSCALE_Y];

        _rangeResolution[0] = lengthX;
        _rangeResolution[1] = lengthY;
        _rangeStart[0] = imageViewMatrix[Matrix.MTRANS_X];
        _rangeStart[1] = imageViewMatrix[Matrix.MTRANS_Y];

        // Passed as x start, x end, y start, y end, each truncated to int, while the float fields
        // keep the exact values.
        _maskView.updateRange((int)imageViewMatrix[Matrix.MTRANS_X], (int) (imageViewMatrix[Matrix.MTRANS_X] + lengthX), (int)imageViewMatrix[Matrix.MTRANS_Y], (int) (imageViewMatrix[Matrix.MTRANS_Y] + lengthY));
    }

    /**
     * Does nothing until _imageMask is set. It rebuilds the labels "1".."number", selects
     * selectedIndex and disables Add once number equals maxNumber; zero masks fall back to
     * clearSpinner.
     */
    private void setSpinner(int number, int maxNumber, int selectedIndex) {
        if (_imageMask != null) {
            if (number != 0) {
                _numberAdapter.clear();

                for (int i = 0; i < number; i++) {
                    _numberAdapter.add(String.format("%d", (i + 1)));
                }
                _deleteButton.setEnabled(true);
                _spinner.setAdapter(_numberAdapter);
                _spinner.setEnabled(true);
                _spinner.setSelection(selectedIndex);
                if (number == maxNumber) {
                    _addButton.setEnabled(false);
                } else {
                    _addButton.setEnabled(true);
                }
            } else {
                clearSpinner();
            }
            if (_maskTextView != null) {
                // Shows the count against the received limit, such as "2/4", reading the count
                // from the mask view rather than from the number argument.
                _maskTextView.setText(String.format("%d/%d", _maskView.getNumberOfMasks(), _imageMask.getMaxNumber()));
            }
        }
    }

    /**
     * Shows a lone "-" entry and disables Delete and the spinner, but enables Add so a first mask
     * can be drawn.
     */
    private void clearSpinner() {
        _numberAdapter.clear();
        _numberAdapter.add("-");
        _spinner.setAdapter(_numberAdapter);
        _deleteButton.setEnabled(false);
        _spinner.setEnabled(false);
        _addButton.setEnabled(true);
    }
}
