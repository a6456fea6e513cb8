/*
 * Turns the scan intent's extras into a set of BarcodeFormat values for the decoder. The mode
 * names map to fixed groups of formats. Every returned set is a new EnumSet, so callers may change
 * it without touching the static groups.
 */
package com.evmedex.zxing;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;

import java.util.EnumSet;
import java.util.Set;

/**
 * 从扫描意图读取要识别的条码格式：SCAN_FORMATS（逗号分隔的格式名）优先，其次 SCAN_MODE。
 * 都没有时返回 null（识别全部格式）。
 */
final class DecodeFormatManager {

    /**
     * Retail one-dimensional formats; ONE_D_MODE uses these plus INDUSTRIAL_FORMATS.
     */
    private static final Set<BarcodeFormat> PRODUCT_FORMATS = EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED);
    private static final Set<BarcodeFormat> INDUSTRIAL_FORMATS = EnumSet.of(BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);

    private DecodeFormatManager() {
    }

    static Set<BarcodeFormat> parseDecodeFormats(Intent intent) {
        String scanFormats = intent.getStringExtra("SCAN_FORMATS");
        if (scanFormats != null) {
            Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
            try {
                // After trimming, each name must match a BarcodeFormat constant exactly, case
                // included; e.g. "QR_CODE, EAN_13" gives {QR_CODE, EAN_13}, while "qr_code" or an
                // empty string throws and falls back to SCAN_MODE.
                for (String format : scanFormats.split(",")) {
                    formats.add(BarcodeFormat.valueOf(format.trim()));
                }
                // Reached only when every name parsed; a single bad name discards the whole list.
                return formats;
            } catch (IllegalArgumentException iae) {
                // 格式名无法识别时改用 SCAN_MODE
            }
        }
        String mode = intent.getStringExtra("SCAN_MODE");
        if (mode == null) {
            return null;
        }
        switch (mode) {
            case "PRODUCT_MODE":
                // copyOf keeps the returned set independent of the static constant.
                return EnumSet.copyOf(PRODUCT_FORMATS);
            case "ONE_D_MODE":
                Set<BarcodeFormat> oneD = EnumSet.copyOf(PRODUCT_FORMATS);
                oneD.addAll(INDUSTRIAL_FORMATS);
                return oneD;
            case "QR_CODE_MODE":
                return EnumSet.of(BarcodeFormat.QR_CODE);
            case "DATA_MATRIX_MODE":
                return EnumSet.of(BarcodeFormat.DATA_MATRIX);
            case "AZTEC_MODE":
                return EnumSet.of(BarcodeFormat.AZTEC);
            case "PDF417_MODE":
                return EnumSet.of(BarcodeFormat.PDF_417);
            // An unrecognized mode name also means all formats.
            default:
                return null;
        }
    }
}
