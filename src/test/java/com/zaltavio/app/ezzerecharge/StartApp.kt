/*
 * Follows the splash screen to the login screen, then prints the login screen's class name and
 * each visible text in its view tree.
 */
package com.zaltavio.app.ezzerecharge

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.zaltavio.app.ezzerecharge.screen.LoginActivity
import com.zaltavio.app.ezzerecharge.screen.SplashActivity
import org.junit.Test

/** The start command (README): the stand-in backend, then SplashActivity, then the screen it reaches. */
class StartApp : AppTestBase() {

    @Test
    fun start() {
        val screen = next(launch(SplashActivity::class.java), LoginActivity::class.java)
        println("Screen reached: " + screen.javaClass.simpleName)
        texts(screen.window.decorView).forEach { println("  $it") }
    }

    /**
     * Walks the tree depth first, and a hidden view drops its whole subtree. EditText must be
     * tested before TextView, which it extends: it prints as its bracketed hint followed by its
     * text, even when both are empty, while blank TextViews are skipped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> listOf()
        view is EditText -> listOf("[${view.hint ?: ""}] ${view.text}")
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }
}
