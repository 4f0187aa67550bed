/*
 * Stores the user and a list of mobile numbers as Gson strings in the app's private preferences
 * file. Each read decodes the stored string again. Each write encodes the whole object or list
 * again.
 */
package com.zaltavio.app.ezzerecharge.extras

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaltavio.app.ezzerecharge.model.User

class SharedPreferences(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val gson = Gson()

    val user: User
        get() = gson.fromJson(preferences.getString(USER, null), User::class.java) ?: User()

    fun saveUser(user: User) {
        // apply writes in the background and returns no result.
        preferences.edit().putString(USER, gson.toJson(user)).apply()
    }

    val mobileNumbers: ArrayList<String>?
        get() = gson.fromJson(preferences.getString(MOBILE_NUMBERS, null), object : TypeToken<ArrayList<String>>() {}.type)

    // Adds the number to the saved ones; false when it was there already or could not be written
    fun saveMobileNumbers(number: String): Boolean {
        val numbers = mobileNumbers ?: ArrayList()
        if (numbers.contains(number)) return false
        numbers.add(number)
        // commit writes at once and returns whether the write succeeded.
        return preferences.edit().putString(MOBILE_NUMBERS, gson.toJson(numbers)).commit()
    }

    companion object {
        private const val PREFERENCES = "ezzerecharge"
        private const val USER = "user"
        private const val MOBILE_NUMBERS = "mobile_numbers"
    }
}
