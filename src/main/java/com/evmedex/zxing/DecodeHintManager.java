/*
 * Builds an EnumMap of decode hints from intent extras and returns null rather than an empty map
 * when nothing usable is found, so callers can treat null as no extra hints.
 */
package com.evmedex.zxing;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.Map;

/**
 * 从扫描意图的附加数据读取解码提示，键为 DecodeHintType 的名字（如 TRY_HARDER=true、ALLOWED_LENGTHS=int[]）。
 * 格式、字符集和结果点回调另行设置，这里不读。
 */
final class DecodeHintManager {

    private DecodeHintManager() {
    }

    static Map<DecodeHintType, Object> parseDecodeHints(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        for (DecodeHintType hintType : DecodeHintType.values()) {
            if (hintType == DecodeHintType.CHARACTER_SET || hintType == DecodeHintType.POSSIBLE_FORMATS
                    || hintType == DecodeHintType.NEED_RESULT_POINT_CALLBACK) {
                continue;
            }
            Object value = extras.get(hintType.name());
            if (value == null) {
                continue;
            }
            // A Void value type marks a flag hint: a Boolean true or the string "true" in any case
            // turns it on, and anything else drops it; e.g. TRY_HARDER="TRUE" is kept,
            // TRY_HARDER=false is ignored.
            if (hintType.getValueType().equals(Void.class)) {
                // 开关型提示：为 true 时才加入
                if (Boolean.TRUE.equals(value) || "true".equalsIgnoreCase(value.toString())) {
                    hints.put(hintType, Boolean.TRUE);
                }
            } else if (hintType.getValueType().isInstance(value)) {
                hints.put(hintType, value);
            }
        }
        return hints.isEmpty() ? null : hints;
    }
}
