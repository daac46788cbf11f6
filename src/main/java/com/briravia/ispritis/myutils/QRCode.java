/*
 * Encodes text with ZXing's QRCodeWriter into a BitMatrix, then copies it into an ARGB bitmap, one
 * pixel per matrix cell. The one-argument form uses 500 px.
 */
package com.briravia.ispritis.myutils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;

/**
 * Builds square QR code bitmaps of UTF-8 text; null when the text cannot be encoded.
 */
public class QRCode {
    public static Bitmap createQRCode(String text) {
        return createQRCode(text, 500);
    }

    public static Bitmap createQRCode(String text, int size) {
        HashMap<EncodeHintType, Object> hints = new HashMap<>();
        // Without this hint, non-ASCII text would be encoded in ZXing's default character set.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Pixels are row-major, so pixel (x, y) sits at y * size + x, while BitMatrix.get
                // takes x first.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
