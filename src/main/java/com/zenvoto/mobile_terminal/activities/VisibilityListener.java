package com.zenvoto.mobile_terminal.activities;

public interface VisibilityListener
{
    void show();

    void hide();

    default void hideLoading() { show(); }
}
