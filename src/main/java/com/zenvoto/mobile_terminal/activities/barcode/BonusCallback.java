/*
 * Callbacks through which card and bonus-point requests deliver their results to a screen;
 * isActive reports whether that screen can still take them.
 */
package com.zenvoto.mobile_terminal.activities.barcode;

import app.model.JsonResponse;
import app.model.PaymentCardDto;

import java.util.ArrayList;

public interface BonusCallback {
	void onHtmlReceived(String html, JsonResponse errors);
	void onCardsReceived(ArrayList<PaymentCardDto> cards, JsonResponse errors);
	boolean isActive();
}
