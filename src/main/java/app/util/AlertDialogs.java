/*
 * Static factories that inflate one of several custom dialog layouts, fill in title and content
 * text, and wire optional buttons to caller-supplied click listeners. Each factory returns an
 * AlertDialog that is created but not shown and that is non-cancelable. Apart from
 * createInfoDialog, the buttons get plain View.OnClickListeners that know nothing of the dialog. A
 * caller must therefore keep the returned dialog and dismiss it from inside its own listener. The
 * two-text-button factories stack the buttons vertically when both labels are present and either
 * one exceeds a length limit read from resources.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.genol.genolgcard.R;

public class AlertDialogs {

    /**
     * Builds a single-OK info dialog through AlertDialog.Builder. Unlike the other factories, its
     * button dismisses the dialog by itself.
     */
    public static AlertDialog createInfoDialog(Context context, String title, String content, int imageId) {
        AlertDialog.Builder alertBuilder;

        alertBuilder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        // The view is inflated without a parent and then handed to the dialog through setView, so
        // the dialog decides its final size.
        View dialogView = li.inflate(R.layout.info_alert_view, null);

        TextView titleTV = dialogView.findViewById(R.id.alert_title_tv);
        titleTV.setText(title);

        TextView contentTV = dialogView.findViewById(R.id.alert_content_tv);
        contentTV.setText(content);

        // -1 means "no image": the layout's own image view is left as it is. Any other value is
        // loaded as a drawable resource id.
        if(imageId != -1) {
            ImageView imageIV = dialogView.findViewById(R.id.alert_image_iv);
            imageIV.setImageDrawable(context.getResources().getDrawable(imageId));
        }


        // Not cancelable, so back presses and outside touches do not close the dialog. Only the OK
        // button closes it, and that button's handler dismisses it.
        alertBuilder
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok_text), (dialogInterface, id) -> {
                    dialogInterface.dismiss();
                });

        return alertBuilder.create();
    }

    /**
     * Two text buttons plus a title, content and an image. A button only becomes visible and
     * clickable when its listener is non-null.
     */
    public static AlertDialog createTextImageDialog(Context context, String title, String content, int imageId,
                                          String buttonLeftText, View.OnClickListener listener_left,
                                          String buttonRightText, View.OnClickListener listener_right) {
        AlertDialog alertDialog;
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.custom_alert_dialog_image, null);
        // The dialog is created before its view is set. The view is attached further down, before
        // the dialog is returned.
        alertDialog = new AlertDialog.Builder(context).create();

        LinearLayout buttons = dialogView.findViewById(R.id.alert_buttons_container);
        Button leftButton = dialogView.findViewById(R.id.alert_positive_button);
        Button rightButton = dialogView.findViewById(R.id.alert_negative_button);

        // With a null listener, the button keeps whatever visibility and label the layout gives
        // it. With a non-null listener but a null text, the layout's default label stays.
        if (listener_left != null) {
            leftButton.setVisibility(View.VISIBLE);
            if (buttonLeftText != null) {
                leftButton.setText(buttonLeftText);
            }

            leftButton.setOnClickListener(listener_left);
        }

        if (listener_right != null) {
            rightButton.setVisibility(View.VISIBLE);
            if (buttonRightText != null) {
                rightButton.setText(buttonRightText);
            }

            rightButton.setOnClickListener(listener_right);
        }

        ((TextView)dialogView.findViewById(R.id.alert_dialog_title)).setText(title);
        ((TextView)dialogView.findViewById(R.id.alert_dialog_content)).setText(content);
        ((ImageView)dialogView.findViewById(R.id.description_image)).setImageResource(imageId);

        // Example: if the limit were 10, the labels "Cancel" (6) and "Open settings" (13) would
        // stack vertically. If either label is null, the buttons never stack, whatever the other
        // label's length.
        int minTextForButton = context.getResources().getInteger(R.integer.max_button_text_length);
        if (buttonLeftText != null && buttonRightText != null && (buttonLeftText.length() > minTextForButton || buttonRightText.length() > minTextForButton)) {
            buttons.setOrientation(LinearLayout.VERTICAL);
            // Both stacked buttons share one params object that asks for wrap-content size with
            // end gravity.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
            leftButton.setLayoutParams(params);
            rightButton.setLayoutParams(params);
        }

        // Cancelable is off, so a button listener has to dismiss the returned dialog itself.
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        return alertDialog;
    }

    /**
     * Variant with two image buttons. Each button's image id is applied only when that button's
     * listener is non-null, so the image id is ignored when the listener is null.
     */
    public static AlertDialog createImageButtonDialog(Context context, String title, String content,
                                                      int imageBtnLeftId, View.OnClickListener listener_left,
                                                      int imageBtnRightId, View.OnClickListener listener_right) {
        AlertDialog alertDialog;
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.custom_alert_dialog_2_image_btn, null);
        alertDialog = new AlertDialog.Builder(context).create();

        LinearLayout buttons = dialogView.findViewById(R.id.alert_buttons_container);
        ImageButton btnLeftButton = dialogView.findViewById(R.id.alert_positive_image_button);
        ImageButton btnRightButton = dialogView.findViewById(R.id.alert_negative_image_button);

        if (listener_left != null) {
            btnLeftButton.setVisibility(View.VISIBLE);

            btnLeftButton.setImageResource(imageBtnLeftId);
            btnLeftButton.setOnClickListener(listener_left);
        }

        if (listener_right != null) {
            btnRightButton.setVisibility(View.VISIBLE);

            btnRightButton.setImageResource(imageBtnRightId);
            btnRightButton.setOnClickListener(listener_right);
        }

        ((TextView)dialogView.findViewById(R.id.alert_dialog_title)).setText(title);
        ((TextView)dialogView.findViewById(R.id.alert_dialog_content)).setText(content);

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        return alertDialog;
    }

    /**
     * Same button rules as createTextImageDialog, without the image. On long labels it only
     * switches the container orientation; it does not touch the buttons' layout params.
     */
    public static AlertDialog createTwoButtonDialog(Context context, String title, String content,
                                                           String buttonLeftText, View.OnClickListener listener_left,
                                                           String buttonRightText, View.OnClickListener listener_right) {
        AlertDialog alertDialog;
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.custom_alert_dialog_2_btn, null);
        alertDialog = new AlertDialog.Builder(context).create();

        LinearLayout buttons = dialogView.findViewById(R.id.alert_buttons_container);
        Button leftButton = dialogView.findViewById(R.id.alert_positive_button);
        Button rightButton = dialogView.findViewById(R.id.alert_negative_button);

        if (listener_left != null) {
            leftButton.setVisibility(View.VISIBLE);
            if (buttonLeftText != null) {
                leftButton.setText(buttonLeftText);
            }

            leftButton.setOnClickListener(listener_left);
        }

        if (listener_right != null) {
            rightButton.setVisibility(View.VISIBLE);
            if (buttonRightText != null) {
                rightButton.setText(buttonRightText);
            }

            rightButton.setOnClickListener(listener_right);
        }

        ((TextView)dialogView.findViewById(R.id.alert_dialog_title)).setText(title);
        ((TextView)dialogView.findViewById(R.id.alert_dialog_content)).setText(content);

        // A label longer than the resource limit, with both labels present, turns the button row
        // into a column.
        int minTextForButton = context.getResources().getInteger(R.integer.max_button_text_length);
        if (buttonLeftText != null && buttonRightText != null && (buttonLeftText.length() > minTextForButton || buttonRightText.length() > minTextForButton)) {
            buttons.setOrientation(LinearLayout.VERTICAL);
        }

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        return alertDialog;
    }

    /**
     * Two-button dialog for a layout that has two separate content paragraphs. It applies the same
     * visibility, label and stacking rules as createTwoButtonDialog.
     */
    public static AlertDialog createLocationDialog(Context context, String title, String contentFirst, String contentSecond,
                                                   String buttonLeftText, View.OnClickListener listener_left,
                                                   String buttonRightText, View.OnClickListener listener_right) {
        AlertDialog alertDialog;
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.custom_alert_dialog_activate_location_steps, null);
        alertDialog = new AlertDialog.Builder(context).create();

        LinearLayout buttons = dialogView.findViewById(R.id.alert_buttons_container);
        Button leftButton = dialogView.findViewById(R.id.alert_positive_button);
        Button rightButton = dialogView.findViewById(R.id.alert_negative_button);

        if (listener_left != null) {
            leftButton.setVisibility(View.VISIBLE);
            if (buttonLeftText != null) {
                leftButton.setText(buttonLeftText);
            }

            leftButton.setOnClickListener(listener_left);
        }

        if (listener_right != null) {
            rightButton.setVisibility(View.VISIBLE);
            if (buttonRightText != null) {
                rightButton.setText(buttonRightText);
            }

            rightButton.setOnClickListener(listener_right);
        }

        ((TextView)dialogView.findViewById(R.id.alert_dialog_title)).setText(title);
        ((TextView)dialogView.findViewById(R.id.alert_dialog_first_content)).setText(contentFirst);
        ((TextView)dialogView.findViewById(R.id.alert_dialog_second_content)).setText(contentSecond);

        int minTextForButton = context.getResources().getInteger(R.integer.max_button_text_length);
        if (buttonLeftText != null && buttonRightText != null && (buttonLeftText.length() > minTextForButton || buttonRightText.length() > minTextForButton)) {
            buttons.setOrientation(LinearLayout.VERTICAL);
        }

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        return alertDialog;
    }

    /**
     * Three optional buttons plus a card name line. Each button is shown only if its listener is
     * non-null.
     */
    public static AlertDialog createThreeButtonDialog(Context context, String title, String content, String card_name,
                                                             String buttonLeftText, View.OnClickListener listener_left,
                                                             String buttonMiddleText, View.OnClickListener listener_middle,
                                                             String buttonRightText, View.OnClickListener listener_right) {
        AlertDialog alertDialog;
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.custom_alert_dialog_3_btn, null);
        alertDialog = new AlertDialog.Builder(context).create();

        LinearLayout buttons = dialogView.findViewById(R.id.alert_buttons_container);
        Button leftButton = dialogView.findViewById(R.id.alert_first_button);
        Button middleButton = dialogView.findViewById(R.id.alert_second_button);
        Button rightButton = dialogView.findViewById(R.id.alert_third_button);

        if (listener_left != null) {
            leftButton.setVisibility(View.VISIBLE);
            if (buttonLeftText != null) {
                leftButton.setText(buttonLeftText);
            }

            leftButton.setOnClickListener(listener_left);
        }

        if (listener_middle != null) {
            middleButton.setVisibility(View.VISIBLE);
            if (buttonMiddleText != null) {
                middleButton.setText(buttonMiddleText);
            }

            middleButton.setOnClickListener(listener_middle);
        }

        if (listener_right != null) {
            rightButton.setVisibility(View.VISIBLE);
            if (buttonRightText != null) {
                rightButton.setText(buttonRightText);
            }

            rightButton.setOnClickListener(listener_right);
        }

        ((TextView)dialogView.findViewById(R.id.alert_dialog_title)).setText(title);
        ((TextView)dialogView.findViewById(R.id.alert_dialog_content)).setText(content);
        ((TextView)dialogView.findViewById(R.id.alert_card_name)).setText(card_name);

        // Unlike the two-button factories, this one always stacks the buttons vertically,
        // regardless of label length.
        buttons.setOrientation(LinearLayout.VERTICAL);

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        return alertDialog;
    }
}
