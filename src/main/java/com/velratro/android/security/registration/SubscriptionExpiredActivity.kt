/*
 * Shows the subscription_pause screen, where touching the link text opens a web page through an
 * ACTION_VIEW intent and the continue handler closes the screen.
 */
package com.velratro.android.security.registration

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.velratro.android.security.R

class SubscriptionExpiredActivity : AppCompatActivity(), View.OnTouchListener {

    val link =
        "https://vendor.example/ru/hme/antivirus/?utm_source=vendor&amp;utm_medium=installer-commercial&amp;utm_campaign=activation"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subscription_pause)
        findViewById<TextView>(R.id.txt_subscription_link).setOnTouchListener(this)
    }

    /**
     * The single View parameter fits the signature an XML onClick attribute requires.
     */
    fun onContinueClicked(view: View) {
        finish()
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            // The page opens on finger-down, so a press that slides away still launches it.
            MotionEvent.ACTION_DOWN -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data =
                    Uri.parse("https://vendor.example/ru/home/antivirus/?utm_source=vendor&utm_medium=installer-commercial&urm_campaign=activation")
                startActivity(intent)
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false
    }
}
