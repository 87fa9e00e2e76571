/*
 * Context extension functions that read, write and remove one user setting by key, each handing
 * the receiver and key straight to the matching PrefsUtils getter, saver or remover, with no
 * conversion of its own.
 */
package com.zenvoto.mobile_terminal.util

import android.content.Context
import app.util.PrefsUtils

// The user preferences, kept through PrefsUtils in the app's one preferences file.

fun Context.getUserPrefsValue(key: String): String = PrefsUtils.getString(this, key)

fun Context.getUserPrefsIntValue(key: String): Int = PrefsUtils.getInt(this, key)

fun Context.getUserPrefsBoolValue(key: String): Boolean = PrefsUtils.getBoolean(this, key)

/**
 * The only setter that takes null; what a null value leaves stored is decided by
 * PrefsUtils.saveString.
 */
fun Context.setUserPrefsValue(key: String, value: String?) = PrefsUtils.saveString(this, key, value)

fun Context.setUserPrefsIntValue(key: String, value: Int) = PrefsUtils.saveInt(this, key, value)

fun Context.setUserPrefsBoolValue(key: String, value: Boolean) = PrefsUtils.saveBoolean(this, key, value)

fun Context.removeUserPref(key: String) = PrefsUtils.removePref(this, key)
