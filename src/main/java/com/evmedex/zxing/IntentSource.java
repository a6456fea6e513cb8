/*
 * Four constants tagging a scan launch's origin, with NONE meaning no source.
 */
package com.evmedex.zxing;

/**
 * 启动扫描的意图来源
 */
enum IntentSource {
  NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
