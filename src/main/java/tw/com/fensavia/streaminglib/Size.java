/*
 * Holds a width, a height and an encoding type for a frame size. The no-argument constructor gives
 * a 640x480 default with type 0 and inited false. The three-argument constructor sets inited to
 * true, and no setter changes it afterwards.
 */
package tw.com.fensavia.streaminglib;

public class Size {
    private boolean inited;
    private int width;
    private int height;
    private int encodeType;
    public Size() {
        inited = false;
        width = 640;
        height = 480;
        encodeType = 0;
    }
    public Size(int _w, int _h, int _type) {
        width = _w;
        height = _h;
        encodeType = _type;
        inited = true;
    }
    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }
    public int getEncodeType() {
        return encodeType;
    }
    public void setWidth(int _width) {
        width = _width;
    }
    public void setHeight(int _height) {
        height = _height;
    }
    public void setEncodeType(int _type) {
        encodeType = _type;
    }
    public boolean getInited() {
        return inited;
    }

    /**
     * Gives only the dimensions, for example "640x480", and leaves out the encode type.
     */
    public String toString(){
        return width+"x"+height;
    }
}
