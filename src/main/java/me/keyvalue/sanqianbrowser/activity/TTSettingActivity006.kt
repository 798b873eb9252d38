/*
 * Declares an activity with no behavior of its own, which the main screen's menu starts.
 */
package me.keyvalue.sanqianbrowser.activity

class TTSettingActivity006 : android.app.Activity()
