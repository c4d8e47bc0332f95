/*
 * Shows the chosen ministry as "name (code)" from its intent extras. Back does not pop the stack:
 * it opens SelectMinistriesActivity with the login reply XML and finishes this screen.
 */
package com.calradex.igms

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // If either extra is missing, the heading shows the text "null" there, because string
        // templates print null that way.
        findViewById<TextView>(R.id.textViewHeading).text =
            "${intent.getStringExtra("MINISTRY_NAME")} (${intent.getStringExtra("MINISTRY_CODE")})"
    }

    override fun onBackPressed() {
        val goToMinistries = Intent(this, SelectMinistriesActivity::class.java)
        goToMinistries.putExtra("XML_RESPONSE_FROM_LOGIN", intent.getStringExtra("XML_RESPONSE_FROM_LOGIN"))
        finish()
        startActivity(goToMinistries)
    }
}
