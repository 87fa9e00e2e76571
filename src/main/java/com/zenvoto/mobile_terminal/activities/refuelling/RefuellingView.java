/*
 * Callbacks for status replies, cancel failures, stopping the poll and screen-activity checks.
 */
package com.zenvoto.mobile_terminal.activities.refuelling;

public interface RefuellingView {
    void onStatusReceived(String status);

    boolean isActive();

    void stopPolling();

    void onCancelFailed(String errorMessage);
}
