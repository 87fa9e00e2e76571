/*
 * Lets callers show or hide a loading indicator on the implementing screen.
 */
package com.zenvoto.mobile_terminal.activities;

public interface VisibilityListener
{
    void hideLoading();

    void showLoading();
}
