/*
 * Keeps string settings in a private SharedPreferences file named after applicationId.
 * loadSettings must run first: until then, saveData and clearData do nothing and getData returns
 * null. Writes use apply, so they show in memory at once and reach disk in the background.
 */
package com.gardato.arnavisensorconfigurator.service

import android.app.Activity
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences

import com.gardato.arnavisensorconfigurator.service.AppInfoService.applicationId

object LocalStorageService {
    private var appLocalSettings: SharedPreferences? = null

    fun loadSettings(activity: Activity) {
        appLocalSettings = activity.getSharedPreferences(applicationId, MODE_PRIVATE)
    }

    fun saveData(key: String, value: String)
    {
        appLocalSettings?.edit()?.putString(key, value)?.apply()
    }

    fun getData(key: String) : String?
    {
        return appLocalSettings?.getString(key, null)
    }

    fun clearData(key: String)
    {
        appLocalSettings?.edit()?.remove(key)?.apply()
    }
}
