/*
 * Shows the login layout from activity_login_activity when created.
 */
package xyz.bralenix.animetv.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import xyz.kicu.animetv.R

class LoginActivity : BaseActivity() {

    companion object {
    }

    private val tag =LoginActivity::class.java.simpleName


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_activity)
    }

    /**
     * The public (View) signature is the form Android needs for a method named in a layout's
     * onClick attribute.
     */
    fun loginWithPhoneNumber(v:View) {

    }

    fun loginWithEmail(v:View) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }
}
