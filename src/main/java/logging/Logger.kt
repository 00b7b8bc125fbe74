package logging

import android.util.Log

/**
 * Writes to logcat under the tag "Adrop::" followed by the owning class's simple name.
 */
class Logger(cls: Class<*>) {
    private val tag = "Adrop::" + cls.simpleName

    fun log(message: String) {
        Log.d(tag, message)
    }

    fun error(message: String) {
        Log.e(tag, message)
    }
}
