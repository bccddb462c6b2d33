/*
 * Renders text as a square black-and-white QR code bitmap using the ZXing writer.
 */
package com.custom.android.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QrcodeManager {
    public static Bitmap getQrcodeAsBitmap(String inputValue, int size){
        BitMatrix result;
        QRCodeWriter writer = new QRCodeWriter();
        try {
            result = writer.encode(inputValue, BarcodeFormat.QR_CODE, size, size);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    // i is the x coordinate and j the y, in the same order BitMatrix.get takes
                    // them.
                    bitmap.setPixel(i, j, result.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            // WriterException is wrapped so callers need not declare it.
            throw new RuntimeException(e);
        }
    }
}
