/*
 * Callback for a row's hover button, receiving the row's adapter position and customer code.
 */
package com.zallalio.servicejdc.app.custhist;

public interface CusthistHoverListener {
  void onHover(int position, String custCode);
}
