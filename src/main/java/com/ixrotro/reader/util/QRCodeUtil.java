/*
 * Renders text as square QR code bitmaps with ZXing, drawing each module as an opaque black or
 * white ARGB pixel. The plain variant defaults to 500 x 500 pixels with a one-module margin. The
 * logo variant uses the highest error-correction level and paints a scaled icon over the centre
 * square in place of the modules there. Both return null when ZXing throws WriterException.
 */
package com.ixrotro.reader.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QRCodeUtil {

    public static Bitmap createQRCode(){
        // No content is given, so there is no code to make: null, as when encoding fails.
        return null;
    }

    public static Bitmap createQRCode(String content){

        // Side length in pixels, used for both width and height.
        int widthAndHeight = 500;
        return  createQRCode(content, widthAndHeight);
    }
    /**
     * @param content        the content
     * @param widthAndHeight the width and height
     * @return Bitmap
     */
    public static Bitmap createQRCode(String content, int widthAndHeight) {
        Bitmap bitmap = null;
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // The margin is given as text; ZXing parses the hint's string as a number of
            // quiet-zone modules.
            hints.put(EncodeHintType.MARGIN, "1");

            // The matrix is requested at the full target size, so the loops below read one matrix
            // cell per output pixel.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                    widthAndHeight, widthAndHeight, hints);
            // Row-major: pixel (x, y) sits at y * widthAndHeight + x, the layout setPixels expects
            // with stride widthAndHeight.
            int[] pixels = new int[widthAndHeight * widthAndHeight];
            for (int y = 0; y < widthAndHeight; y++) {
                for (int x = 0; x < widthAndHeight; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * widthAndHeight + x] = 0xff000000;
                    } else {
                        pixels[y * widthAndHeight + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(widthAndHeight, widthAndHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthAndHeight, 0, 0, widthAndHeight, widthAndHeight);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 生成中心带图标的二维码
     *
     * @param content  二维码里面内容
     * @param icon     图标的位图
     * @return 返回一个bitmap
     */
    public static Bitmap createQRCodeWithLogo(String content, Bitmap icon) {
        int widthAndHeight = 500;
        return  createQRCodeWithLogo(content,widthAndHeight,icon);
    }

    /**
     * Half the icon's side in pixels. Each logo call overwrites it with widthAndHeight / 10, so
     * the starting 50 matches only the 500-pixel default.
     */
    private static int IMAGE_HALFWIDTH = 50;

    public static Bitmap createQRCodeWithLogo(String content, int widthAndHeight,
                                              Bitmap icon) {
        Bitmap bitmap = null;
        try {
            //中间图标的半宽
            IMAGE_HALFWIDTH = widthAndHeight / 10;
            //设置二维码容错率
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H lets a code be read with roughly 30% of it damaged, which leaves room for
            // the icon covering the centre.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //生成比特矩阵
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                    widthAndHeight, widthAndHeight, hints);

            // The centre is taken from the matrix's own size, which ZXing makes at least the
            // requested size.
            int width = matrix.getWidth();
            int height = matrix.getHeight();

            //二维码中心位置
            int centerX = width / 2;
            int centerY = height / 2;

            //我们需要在二维码中间显示图片，就先设定bitmap矩阵，再通过矩阵画图
            //二维码中间的图片宽,设置的越大可能导致二维码越不好识别

            Matrix scaleMatrix = new Matrix();
            // The scale factors make the icon exactly 2 * IMAGE_HALFWIDTH on each side; at 500
            // pixels that is 100 / icon width, for example 0.5 for a 200-pixel icon.
            float sx = (float) (IMAGE_HALFWIDTH * 2) / icon.getWidth();
            float sy = (float) (IMAGE_HALFWIDTH * 2) / icon.getHeight();
            //设置缩放
            scaleMatrix.setScale(sx, sy);
            //设置缩放矩阵生成新的bitmap
            Bitmap scaledIcon  = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), scaleMatrix, false);

            int[] pixels = new int[widthAndHeight * widthAndHeight];
            for (int y = 0; y < widthAndHeight; y++) {
                for (int x = 0; x < widthAndHeight; x++) {
                    // Strict bounds select the open square around the centre. For 500 pixels
                    // (centre 250, half-width 50), x and y run from 201 to 299, giving icon
                    // coordinates 1 to 99, inside the 100-pixel scaled icon.
                    if (x > centerX - IMAGE_HALFWIDTH && x < centerX + IMAGE_HALFWIDTH
                            && y > centerY - IMAGE_HALFWIDTH && y < centerY + IMAGE_HALFWIDTH) {

                        int color = scaledIcon.getPixel(x - centerX + IMAGE_HALFWIDTH, y - centerY + IMAGE_HALFWIDTH);
                        pixels[y * width + x] = color;
                    } else if (matrix.get(x, y)) {
                        pixels[y * widthAndHeight + x] = 0xff000000;
                    } else {
                        pixels[y * widthAndHeight + x] = 0xffffffff;
                    }
                }
            }

            // Pixels outside the icon copy the matrix as in createQRCode, so both variants share
            // the same colours and layout.
            bitmap = Bitmap.createBitmap(widthAndHeight, widthAndHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthAndHeight, 0, 0, widthAndHeight, widthAndHeight);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
