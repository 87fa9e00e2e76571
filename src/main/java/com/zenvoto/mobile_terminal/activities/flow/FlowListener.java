/*
 * Callbacks for a flow: an active-state query and handlers for guest and regular login results.
 */
package com.zenvoto.mobile_terminal.activities.flow;

import app.model.JsonResponse;
import app.model.UserProfile;

public interface FlowListener {

    boolean isActive();
    void onGuestLoginResult(UserProfile tokenProfile, JsonResponse jsonResp);
    void onLoginResult(UserProfile tokenProfile, JsonResponse jsonResp);
}
