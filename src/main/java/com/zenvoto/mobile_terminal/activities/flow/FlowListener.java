package com.zenvoto.mobile_terminal.activities.flow;

import app.model.JsonResponse;
import app.model.UserProfile;

public interface FlowListener {

    boolean isActive();
    void onPumpUpdate(UserProfile tokenProfile, JsonResponse jsonResp);
    void onStationUpdate(UserProfile tokenProfile, JsonResponse jsonResp);
}
