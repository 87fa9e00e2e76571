/*
 * Turns a numeric result code into a localized message for the user by mapping each known code to
 * a string resource and resolving it through the given Context. Both known and unknown codes get
 * their number appended in brackets, while the code -999 yields a combined server-error text with
 * no number. isNumeric is an independent helper that reports whether a string parses as a Java
 * int.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

import com.genol.genolgcard.R;

/**
 * Stateless holder of static helpers.
 */
public class ErrorMessages {
    /**
     * Requires a non-null Context, because every branch reads its Resources. errorMessage holds
     * only the resource id of the chosen string, and errorMessageTitle holds the resolved text
     * that is returned once the code suffix is added. Codes are matched exactly, so a code without
     * a case, such as 1024 or 1025, falls to the default branch.
     */
    public static String getErrorMessage(int data, Context c) {
        int errorMessage;
        String errorMessageTitle;
        // Case order does not matter in a switch. The cases are grouped by code range rather than
        // sorted; for example, 104 appears before 102.
        switch (data) {
            // The three-digit codes 100, 102, 104, 115, 116, 117, 122, 185, 186, 193 and 199 each
            // map one-to-one to a dedicated string resource. Any other value in that range gets
            // the unknown-error title.
            case 100:
                errorMessage = R.string.do_not_honour_100;
                // getString resolves against the Context's current configuration, so the text
                // follows the locale the app is running in.
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 104:
                errorMessage = R.string.restricted_card_error_body_104;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 102:
                errorMessage = R.string.suspected_fraud_error_body_102;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 185:
                errorMessage = R.string.product_not_allowed_error_body_185;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 186:
                errorMessage = R.string.pin_tries_exceeded_error_body_186;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 115:
                errorMessage = R.string.requested_function_not_supported_error_body_115;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 116:
                errorMessage = R.string.insufficient_funds_error_body_116;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 117:
                errorMessage = R.string.incorrect_pin_error_body_117;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 122:
                errorMessage = R.string.security_violation_error_body_122;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 193:
                errorMessage = R.string.validation_failed_error_body_193;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 199:
                errorMessage = R.string.aborted_error_body_199;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            // Codes 390, 391, 392, 393 and 396 each have their own string. 394 and 395 have no
            // case and end up in the default branch.
            case 390:
                errorMessage = R.string.unknown_pump_error_body_390;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 391:
                errorMessage = R.string.pump_in_use_error_body_391;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 392:
                errorMessage = R.string.faulty_pump_error_body_392;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 393:
                errorMessage = R.string.wrong_location_error_body_393;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 396:
                errorMessage = R.string.pump_not_available_error_body_396;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            // In the 900s, only 904, 906, 909, 921, 922, 948 and 949 have strings, and any other
            // 9xx value gets the unknown-error title.
            case 904:
                errorMessage = R.string.format_error_error_body_904;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 906:
                errorMessage = R.string.cutover_error_body_906;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 909:
                errorMessage = R.string.system_malfunction_error_body_909;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 921:
                errorMessage = R.string.security_error_error_body_921;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 922:
                errorMessage = R.string.sequence_error_body_922;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 948:
                errorMessage = R.string.device_unavailable_error_body_948;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 949:
                errorMessage = R.string.logged_out_error_body_949;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            // The four-digit codes 1001 through 1023 form one continuous block with a string each.
            // They are followed by the isolated codes 1026, 1037 and 1041, so values in between,
            // such as 1030, go to the default branch.
            case 1001:
                errorMessage = R.string.user_has_no_card_fail_body_1001;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1002:
                errorMessage = R.string.user_has_multiple_cards_fail_body_1002;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1003:
                errorMessage = R.string.terminal_not_found_fail_body_1003;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1004:
                errorMessage = R.string.user_has_active_transaction_fail_body_1004;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1005:
                errorMessage = R.string.error_send_request_to_sma_fail_body_1005;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1006:
                errorMessage = R.string.reserve_pump_error_fail_body_1006;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1007:
                errorMessage = R.string.pump_number_parsing_fail_body_1007;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1008:
                errorMessage = R.string.user_has_no_active_transaction_fail_body_1008;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1009:
                errorMessage = R.string.error_save_response_from_sma_fail_body_1009;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1010:
                errorMessage = R.string.unknown_pump_fail_body_1010;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1011:
                errorMessage = R.string.logged_out_server_fail_body_1011;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1012:
                errorMessage = R.string.mobile_auth_fail_body_1012;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1013:
                errorMessage = R.string.sma_not_found_in_pool_fail_body_1013;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1014:
                errorMessage = R.string.reserve_pump_webapi_fail_body_1014;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1015:
                errorMessage = R.string.authorize_pump_webapi_fail_body_1015;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1016:
                errorMessage = R.string.reserve_pump_wcf_fail_body_1016;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1017:
                errorMessage = R.string.authorize_card_pump_wcf_fail_body_1017;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1018:
                errorMessage = R.string.database_not_reserved_fail_body_1018;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1019:
                errorMessage = R.string.database_not_started_fail_body_1019;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1020:
                errorMessage = R.string.mppa_timeout_wait_fail_body_1020;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1021:
                errorMessage = R.string.already_exist_request_fail_body_1021;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1022:
                errorMessage = R.string.user_not_authorized_fail_body_1022;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1023:
                errorMessage = R.string.webapi_timeout_wait_status_change_fail_body_1023;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1026:
                errorMessage = R.string.webapi_timeout_wait_status_change_fail_body_1026;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1037:
                errorMessage = R.string.transaction_aborted_fail_body_1037;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            case 1041:
                errorMessage = R.string.card_is_inactive_body_1041;
                errorMessageTitle = c.getResources().getString(errorMessage);
                break;
            // -999 is the only code whose text is built from two strings: the server error title
            // and the JSON error text joined with ": ". It is also the only code left without a
            // bracketed number by the check after the switch.
            case -999:
                errorMessage = R.string.json_error_text;
                errorMessageTitle = c.getResources().getString(R.string.server_error_title) + ": " + c.getResources().getString(errorMessage);
                break;
            // The default branch leaves errorMessage unassigned, which compiles because
            // errorMessage is never read after the switch. An unknown code such as 555 returns the
            // unknown-error title followed by " [555]".
            default:
                errorMessageTitle = c.getResources().getString(R.string.unknown_error_title);
                break;
        }
        // For example, code 116 yields its resolved string plus " [116]". Negative codes other
        // than -999 also get the suffix, such as " [-1]".
        if (data != -999) {
            errorMessageTitle = errorMessageTitle + " [" + data + "]";
        }
        return errorMessageTitle;
    }
    /**
     * Accepts exactly what Integer.parseInt accepts: an optional sign followed by decimal digits
     * within int range. "42" and "-7" give true. "", "4.2", " 42" and "3000000000" give false
     * because parseInt throws NumberFormatException, as it also does for null.
     */
    public static boolean isNumeric(String strNum) {
        try {
            Integer.parseInt(strNum);
        } catch (NumberFormatException ex) {
            return false;
        }
        return true;
    }
}
