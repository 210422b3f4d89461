package cn.galnenor.android.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Defines a callback for receiving barcode scanning events.
 * 
 */

public interface OnScannerCompletionListener {
  /**
   * This method is called when a barcode has been successfully decoded.
   * 
   * @param rawResult
   *          the raw result.
   * @param parsedResult
   *          barcode encodings formatted as strings.
   * @param barcode
   *          The barcode decoded.
   */
  void OnScannerCompletion(Result rawResult, ParsedResult parsedResult,
                        Bitmap barcode);
}
