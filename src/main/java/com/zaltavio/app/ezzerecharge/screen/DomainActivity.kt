/*
 * Asks for the backend domain, prefilled from the saved user. When the field passes validation, it
 * stores the trimmed text on the user, persists the user and replaces itself with the login
 * screen, so Back does not return here.
 */
package com.zaltavio.app.ezzerecharge.screen

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.zaltavio.app.ezzerecharge.R
import com.zaltavio.app.ezzerecharge.extras.ValidationUtility
import com.zaltavio.app.qreader.ParentActivity

class DomainActivity : ParentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_domain)
        setChildView()
        val domain = findViewById<EditText>(R.id.ed_domain)
        domain.setText(user.domain)
        findViewById<Button>(R.id.domain_continue).setOnClickListener {
            if (ValidationUtility.edittextValidator(domain)) {
                user.domain = domain.text.toString().trim()
                saveUserInSharedPreference()
                openActivityWithFinish(LoginActivity::class.java)
            }
        }
    }

    override fun setChildView() {
        // Reaches the layout's root view through the domain field and hands it to the parent's
        // setChildView overload.
        setChildView(findViewById<EditText>(R.id.ed_domain).rootView)
    }
}
