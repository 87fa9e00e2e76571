/*
 * Exposes the integer IDs of the app's string resources, taken from the generated R class, as
 * public static final fields under one class in app.resources. Most fields copy their R.string
 * value in the field initializer. Five are declared without a value and assigned once in the
 * static block when the class is initialized. The class has no methods or instances and holds no
 * other state.
 */
package app.resources;

import com.genol.genolgcard.R;

/** Resource IDs: string resources. */
public final class StringIds {

    /**
     * Each field from here on copies one R.string ID under the same name. If a resource is renamed
     * or removed, the matching reference here stops compiling, so this class has to be edited
     * together with the resource files. If the copied R field is itself a constant, the Java
     * compiler treats these fields as constants too and inlines their values into calling code.
     */
    public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
    public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
    public static final int abc_action_mode_done = R.string.abc_action_mode_done;
    public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
    public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
    public static final int abc_capital_off = R.string.abc_capital_off;
    public static final int abc_capital_on = R.string.abc_capital_on;
    public static final int abc_menu_alt_shortcut_label = R.string.abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label = R.string.abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label = R.string.abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label = R.string.abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label = R.string.abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label = R.string.abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label = R.string.abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label = R.string.abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label = R.string.abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label = R.string.abc_prepend_shortcut_label;
    public static final int abc_search_hint = R.string.abc_search_hint;
    public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
    public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
    public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
    public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
    public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
    public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
    public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
    public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
    public static final int accessibility_fingerprint_dialog_help_area = R.string.accessibility_fingerprint_dialog_help_area;
    public static final int app_name = R.string.app_name;
    public static final int confirm_device_credential_password = R.string.confirm_device_credential_password;
    public static final int connection_problem_network_description = R.string.connection_problem_network_description;
    public static final int connection_problem_network_headline = R.string.connection_problem_network_headline;
    public static final int default_error_msg = R.string.default_error_msg;
    public static final int fingerprint_dialog_touch_sensor = R.string.fingerprint_dialog_touch_sensor;
    public static final int fingerprint_error_hw_not_available = R.string.fingerprint_error_hw_not_available;
    public static final int fingerprint_error_hw_not_present = R.string.fingerprint_error_hw_not_present;
    public static final int fingerprint_error_lockout = R.string.fingerprint_error_lockout;
    public static final int fingerprint_error_no_fingerprints = R.string.fingerprint_error_no_fingerprints;
    public static final int fingerprint_error_user_canceled = R.string.fingerprint_error_user_canceled;
    public static final int fingerprint_not_recognized = R.string.fingerprint_not_recognized;
    public static final int general_cancel = R.string.general_cancel;
    public static final int general_close = R.string.general_close;
    public static final int generic_error_user_canceled = R.string.generic_error_user_canceled;
    public static final int internal_desc_generic = R.string.internal_desc_generic;
    public static final int payment_method_sepa = R.string.payment_method_sepa;
    public static final int search_menu_title = R.string.search_menu_title;
    public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
    public static final int try_again = R.string.try_again;

    /**
     * These three are blank finals. Java requires the static block to assign each of them exactly
     * once. A missing or repeated assignment is a compile error. Because they are never constant
     * variables, callers read their values at run time.
     */
    public static final int biometric_prompt_subtitle;
    public static final int biometric_prompt_title;
    public static final int payment_methods_chooser_sepa;

    /**
     * This group is set in initializers like the fields above. Its declaration order has no effect
     * on behaviour, because none of these fields reads another.
     */
    public static final int pwa_pay = R.string.pwa_pay;
    public static final int pwa_payment_method = R.string.pwa_payment_method;
    public static final int pwa_total_amount = R.string.pwa_total_amount;
    public static final int pwa_security_code = R.string.pwa_security_code;
    public static final int pwa_successful = R.string.pwa_successful;
    public static final int pwa_try_again = R.string.pwa_try_again;

    /**
     * These two follow the same blank-final rule as the three above. The static block assigns them
     * with message before title. That order is harmless, since neither assignment depends on the
     * other.
     */
    public static final int pwa_security_dialog_title;
    public static final int pwa_security_dialog_message;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // This block runs once, when the class is first initialized, so any code that reads a
        // StringIds field sees these values already set. Each name here must match a field
        // declared above and a resource in R.string, or the class will not compile.
        biometric_prompt_subtitle = R.string.biometric_prompt_subtitle;
        biometric_prompt_title = R.string.biometric_prompt_title;
        payment_methods_chooser_sepa = R.string.payment_methods_chooser_sepa;
        pwa_security_dialog_message = R.string.pwa_security_dialog_message;
        pwa_security_dialog_title = R.string.pwa_security_dialog_title;
    }

}
