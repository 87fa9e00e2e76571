/*
 * Shows the user's card number as an EAN-13 barcode and lets the user request a bonus-point
 * summary for it. When the view is created and on each swipe-to-refresh, it asks CardsRequest for
 * the user's cards and passes itself as the BonusCallback. onCardsReceived shows the first card's
 * number if it is valid, falls back to a number stored in preferences otherwise, and shows the
 * error view if that number is also invalid. The bonus button sends the displayed number to
 * BonusPointsLoader, whose HTML reply arrives in onHtmlReceived and is shown in a dialog. The host
 * activity must implement ScreenView and VisibilityListener, and the loading indicator shown
 * before each request is hidden in the matching callback.
 */
package com.zenvoto.mobile_terminal.activities.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.request.BonusPointsLoader;
import app.api.request.CardsRequest;
import app.model.JsonResponse;
import app.model.PaymentCardDto;
import app.util.AlertDialogs;
import app.util.CardNumberValidator;
import app.util.PrefsUtils;

import com.genol.genolgcard.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.zenvoto.mobile_terminal.activities.ScreenView;
import com.zenvoto.mobile_terminal.activities.VisibilityListener;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.ArrayList;

public class BarcodeFragment extends Fragment implements BonusCallback {

	private TextView errorText;
	private ImageView barcodeImage;
	private TextView barcodeText;
	private Button bonusButton;

	private Activity activity;
	/**
	 * Kept in a field so the dialog's own OK lambda can reach it; the field is assigned before the
	 * dialog is shown, so it is set by the time the button is pressed.
	 */
	private AlertDialog dialog;

	@Override
	public void onStart() {
		super.onStart();

		if (activity != null) {
			((ScreenView) activity).setBackButtonVisibility(View.GONE);
			((ScreenView) activity).showMessage(getString(R.string.bonus_points));
		}
	}

	/**
	 * A null number leaves the current image and text unchanged, and a WriterException is only
	 * logged. Callers check the number with CardNumberValidator first.
	 */
	private void showBarcode(String number) {
		if (number != null) {
			MultiFormatWriter writer = new MultiFormatWriter();
			try {
				// 200 by 72 is the requested pixel size of the barcode.
				BitMatrix bitMatrix = writer.encode(number, BarcodeFormat.EAN_13, 200, 72);
				BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
				Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
				barcodeImage.setImageBitmap(bitmap);
				barcodeText.setText(number);
				// Hides the error view and shows the barcode image and bonus button again.
				setErrorVisible(false);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
	}

	private void showFetchFailedDialog() {
		dialog = AlertDialogs.createTwoButtonDialog(activity,
				getResources().getString(R.string.fail_to_get_fleet_cards_title),
				getResources().getString(R.string.fail_to_get_fleet_cards_body),
				activity.getResources().getString(R.string.ok_text),
				(v) -> dialog.dismiss(),
				null,
				null
		);
		dialog.show();
	}

	private void refreshCards() {
		// The matching hideLoading call is in onCardsReceived.
		if (activity != null)
			((VisibilityListener) activity).showLoading();
		CardsRequest.getUserCards(getContext(), this);
	}

	private void loadSavedBarcode() {
		// Fallback number stored under "username_current_user", the same key
		// ChangePasswordFragment removes after a password change.
		String savedBarcode = PrefsUtils.getString(activity, "username_current_user");
		if (CardNumberValidator.isValid(savedBarcode)) {
			showBarcode(savedBarcode);
		} else {
			setErrorVisible(true);
		}
	}

	/**
	 * The barcode text view is not toggled, so it keeps the last number shown.
	 */
	private void setErrorVisible(boolean isError) {
		errorText.setVisibility((isError) ? View.VISIBLE : View.GONE);
		bonusButton.setVisibility((isError) ? View.GONE : View.VISIBLE);
		barcodeImage.setVisibility((isError) ? View.GONE : View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ean_code, container, false);

		errorText = (TextView) v.findViewById(R.id.ean_error_text_view);
		barcodeImage = (ImageView) v.findViewById(R.id.ean13_image_view);
		barcodeText = (TextView) v.findViewById(R.id.ean13_text_code);
		bonusButton = (Button) v.findViewById(R.id.bonus_points_btn);

		final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.cards_sw_to_ref);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Stops the swipe spinner at once, because refreshCards shows the activity's own
				// loading indicator instead.
				refreshLayout.setRefreshing(false);
				refreshCards();
			}
		});

		bonusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchBonusPoints(v);
			}
		});

		refreshCards();

		return v;
	}

	public void fetchBonusPoints(View view) {
		if (activity != null)
			((VisibilityListener) activity).showLoading();
		// Sends whatever number the barcode text currently shows, so it depends on showBarcode
		// having run.
		BonusPointsLoader.fetchBonusPoints(getContext(), this, barcodeText.getText().toString());
	}

	@Override
	public void onHtmlReceived(String html, JsonResponse errors) {
		// Results are ignored if the fragment had no activity when it was created. A null html
		// shows an error message, and any other value is rendered in a WebView.
		if (activity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			if (html == null)
				builder.setMessage(R.string.error_getting_html_response);
			else {
				WebView webView = new WebView(getActivity());
				// Wraps the returned fragment in a minimal page whose style adds a 36px top margin
				// and centers the text.
				String htmlText = String.format("<html><head><style type=\"text/css\">body{margin-top:36px;text-align:center;font-weight:400;}</style></head><body>%s</body></html>", html);
				webView.loadData(htmlText, "text/html", "utf8");
				builder.setView(webView);
			}
			builder.setPositiveButton(R.string.ok_text, (dialog, which) -> dialog.dismiss());
			builder.show();
			((VisibilityListener) activity).hideLoading();
		}
	}

	@Override
	public void onCardsReceived(ArrayList<PaymentCardDto> cards, JsonResponse errors) {
		if (activity != null) {
			((VisibilityListener) activity).hideLoading();
			// A null list means the fetch failed, so the saved number is shown together with a
			// failure dialog. An empty list, or a first card that is null or invalid, falls back
			// to the saved number without a dialog.
			if (cards != null) {
				if (!cards.isEmpty()) {
					PaymentCardDto card = cards.get(0);
					if (card != null && CardNumberValidator.isValid(card.getNumber()))
						showBarcode(card.getNumber());
					else {
						loadSavedBarcode();
					}
				} else {
					loadSavedBarcode();
				}
			} else {
				loadSavedBarcode();
				showFetchFailedDialog();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public boolean isActive() {
		return isAdded();
	}
}
