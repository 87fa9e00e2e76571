/*
 * Turns a transaction's server status string into an Intent for MainActivity. The Intent's extras
 * name the fragment to show under FRAGMENT_IN_FLOW, plus the station, pump, match code or
 * transaction data that fragment needs. The status is first mapped to a small integer, and a
 * second switch then fills a Bundle for that state. Unknown statuses, and states missing data they
 * require, fall back to the stations tabs screen. The stored preferences request_mileage,
 * payment_type_value and ignore_pin_flag decide which fragment some in-progress states resume at.
 */
package com.zenvoto.mobile_terminal.activities.flow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.MainActivity;

import app.model.ChargingStation;
import app.model.Pump;
import app.util.PaymentConstants;
import app.util.PrefsUtils;

/**
 * All its methods are static and it keeps no fields.
 */
public class IntentRouter {

    /**
     * jsonStatus must be non-null, since switching on a null String throws NullPointerException.
     * station, pump, evseId and directId may be null and reach the extras only when the checks
     * below allow.
     */
    public static Intent createFlowIntent(Activity activity, String jsonStatus, String transactionGuid,
                                          String transactionMatchCode, ChargingStation station, Pump pump, String evseId, String directId) {
        Bundle args = new Bundle();
        // Only requestMileage is initialised here; fuelCardPayment is assigned solely in the
        // PUMP_RESERVED branch.
        boolean fuelCardPayment, requestMileage = PrefsUtils.getBoolean(activity, "request_mileage");
        // Every path returns this same Intent; routeToStationsTabs writes into it rather than
        // creating a new one.
        Intent ret = new Intent(activity, MainActivity.class);

        // Matching is exact and case-sensitive, and -1 marks any other string, which the second
        // switch sends to the stations tabs. For example, "STARTED" gives 4 and "started" gives
        // -1.
        int transactionState;
        switch (jsonStatus) {
            case "INDOOR_RESERVED":
                transactionState = 0;
                break;
            case "WAITING_FOR_MOBILEAUTH_RESPONSE":
                transactionState = 1;
                break;
            case "WAITING_FOR_RECEIPT":
                transactionState = 2;
                break;
            case "PUMP_RESERVED":
                transactionState = 3;
                break;
            case "STARTED":
                transactionState = 4;
                break;
            case "TRIGGER_PULLED":
                transactionState = 5;
                break;
            case "OCHP_STARTED":
                transactionState = 6;
                break;
            case "CHARGING_IN_PROGRESS":
                transactionState = 7;
                break;
            case "COMPLETED":
                transactionState = 8;
                break;
            case "RECEIPT_RECEIVED":
                transactionState = 9;
                break;
            default:
                transactionState = -1;
        }
        switch (transactionState) {
            case 0: {
                // The indoor states need a match code; an empty one or the literal text "null"
                // counts as missing.
                if (TextUtils.isEmpty(transactionMatchCode) || transactionMatchCode.equals("null")) {
                    routeToStationsTabs(ret, args);
                    return ret;
                }
                args.putSerializable("selected_station", station);
                args.putString("transaction_match_code", transactionMatchCode);
                args.putString("environment_in_use", "indoor");
                args.putString("FRAGMENT_IN_FLOW", "QRCODE_FRAGMENT");
                break;
            }
            case 1: {
                if (TextUtils.isEmpty(transactionMatchCode) || transactionMatchCode.equals("null")) {
                    routeToStationsTabs(ret, args);
                    return ret;
                }
                args.putSerializable("selected_station", station);
                args.putString("transaction_match_code", transactionMatchCode);
                args.putString("environment_in_use", "indoor");
                // With mileage requested the user resumes at mileage entry, otherwise at PIN
                // entry. This case returns directly instead of breaking, with the same result as
                // the shared tail.
                if (!requestMileage) {
                    args.putString("FRAGMENT_IN_FLOW", "PIN_CODE_FRAGMENT");
                } else {
                    args.putString("FRAGMENT_IN_FLOW", "MILEAGE_FRAGMENT");
                }
                ret.putExtras(args);
                return ret;
            }
            case 2: {
                if (TextUtils.isEmpty(transactionMatchCode) || transactionMatchCode.equals("null")) {
                    routeToStationsTabs(ret, args);
                    return ret;
                }
                args.putSerializable("selected_station", station);
                args.putString("transaction_match_code", transactionMatchCode);
                args.putString("environment_in_use", "indoor");
                // This flag is what separates this resume from the WAITING_FOR_MOBILEAUTH_RESPONSE
                // one, which opens the same PIN fragment.
                args.putBoolean("waiting_for_receipt", true);
                args.putString("FRAGMENT_IN_FLOW", "PIN_CODE_FRAGMENT");
                break;
            }
            case 3: {
                // A pump reservation is resumed only for fuel-card payment; any other stored
                // payment type goes to the stations tabs.
                fuelCardPayment =
                        PrefsUtils.getString(activity, "payment_type_value").equals(PaymentConstants.PaymentType.FUEL_CARD_PAYMENT.name()) ? true : false;
                if (fuelCardPayment) {
                    // Station and pump are stored only as a pair: if either is null neither is
                    // added, yet a flow fragment is still chosen.
                    if (station != null && pump != null) {
                        args.putSerializable("selected_station", station);
                        args.putSerializable("selected_pump", pump);
                    }
                    boolean ignorePin = PrefsUtils.getBoolean(activity, "ignore_pin_flag");
                    // With no mileage step and ignore_pin_flag set, no screen is left to resume,
                    // so the stations tabs are shown. When mileage is requested, the PIN flag is
                    // not consulted.
                    if (!requestMileage) {
                        if (ignorePin) {
                            routeToStationsTabs(ret, args);
                            return ret;
                        }
                        args.putString("FRAGMENT_IN_FLOW", "PIN_CODE_FRAGMENT");
                    } else {
                        args.putString("FRAGMENT_IN_FLOW", "MILEAGE_FRAGMENT");
                    }
                    ret.putExtras(args);
                    return ret;
                } else {
                    routeToStationsTabs(ret, args);
                    return ret;
                }
            }
            case 4: {
                if (station != null && pump != null) {
                    args.putSerializable("selected_station", station);
                    args.putSerializable("selected_pump", pump);
                }
                // The status text comes from a string resource, so it follows the app's locale.
                args.putString("status", activity.getResources().getString(R.string.started_status));
                args.putString("transactionGuid", transactionGuid);
                args.putString("FRAGMENT_IN_FLOW", "REFUELLING_FRAGMENT");
                break;
            }
            case 5: {
                if (station != null && pump != null) {
                    args.putSerializable("selected_station", station);
                    args.putSerializable("selected_pump", pump);
                }
                args.putString("status", activity.getResources().getString(R.string.trigger_pulled_status));
                args.putString("transactionGuid", transactionGuid);
                args.putString("FRAGMENT_IN_FLOW", "REFUELLING_FRAGMENT");
                break;
            }
            // OCHP_STARTED and CHARGING_IN_PROGRESS share one branch, marked with
            // is_charging_point.
            case 6:
            case 7: {
                // Unlike the fuel branches, pump is stored whenever station is present, even if
                // pump is null.
                if (station != null) {
                    args.putSerializable("selected_station", station);
                    args.putSerializable("selected_pump", pump);
                }
                // evseId and directId are left out when null, empty or the text "null", so their
                // keys are then absent from the extras.
                if (evseId != null && !evseId.equals("") && !evseId.equals("null")) {
                    args.putString("evseId", evseId);
                }
                args.putBoolean("is_charging_point", true);
                // The charging states reuse the trigger-pulled status text.
                args.putString("status", activity.getResources().getString(R.string.trigger_pulled_status));
                args.putString("transactionGuid", transactionGuid);
                if (directId != null && !directId.equals("") && !directId.equals("null")) {
                    args.putString("directId", directId);
                }
                args.putString("FRAGMENT_IN_FLOW", "REFUELLING_FRAGMENT");
                break;
            }
            case 8: {
                if (station != null && pump != null) {
                    args.putSerializable("selected_station", station);
                    args.putSerializable("selected_pump", pump);
                }
                args.putString("status", activity.getResources().getString(R.string.completed_status));
                args.putString("transactionGuid", transactionGuid);
                args.putString("FRAGMENT_IN_FLOW", "REFUELLING_FRAGMENT");
                break;
            }
            // RECEIPT_RECEIVED carries no station, pump or transaction data, only the fragment
            // name.
            case 9: {
                args.putString("FRAGMENT_IN_FLOW", "RECEIPT_FRAGMENT");
                break;
            }
            default:
                routeToStationsTabs(ret, args);
                return ret;
        }
        // The shared tail for states that break out of the switch attaches the bundle to the
        // Intent.
        ret.putExtras(args);
        return ret;
    }

    // Fallback: show the stations tabs screen.
    private static Intent routeToStationsTabs(Intent ret, Bundle args) {
        // Anything already put into args is kept, such as the station and pump added in the
        // PUMP_RESERVED branch. Only the fragment name is set here.
        args.putString("FRAGMENT_IN_FLOW", "STATIONS_VIEW_TABS_FRAGMENT");
        ret.putExtras(args);
        return ret;
    }
}
