/*
 * Decoder for playback streams that passes channel + 4 to its parent, so playback channel 0
 * becomes 4, the range PresentationThread treats as playback.
 */
package tw.com.fensavia.streaminglib;

import android.os.Handler;

import java.nio.channels.Pipe;

public class PlaybackDecoder extends Decoder {
    // playback channels are numbered after the 4 live channels
    public PlaybackDecoder(String name, Handler handler, int channel, int width, int height, int colorConfig, LayoutType layoutType, Pipe.SourceChannel editPipe) {
        super(name, handler, channel + 4, width, height, colorConfig, layoutType, editPipe);
    }
}
