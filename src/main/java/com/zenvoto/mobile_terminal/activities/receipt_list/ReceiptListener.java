/*
 * Callbacks for a receipt's text and for a selected receipt.
 */
package com.zenvoto.mobile_terminal.activities.receipt_list;

import app.model.ReceiptDto;

public interface ReceiptListener {
    void onReceiptText(String receipt);
    void onReceiptSelected(ReceiptDto receipt);
}
