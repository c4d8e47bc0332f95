/*
 * Gates the step after login on a ticked checkbox. Submit with the box ticked passes the login
 * reply XML from this screen's intent on to SelectMinistriesActivity and closes this screen.
 * Unticked, it only shows a toast.
 */
package com.calradex.igms

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

class GrTermsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grterms)
        val checkBox = findViewById<CheckBox>(R.id.checkBox)

        findViewById<Button>(R.id.btn_Submit).setOnClickListener {
            if (checkBox.isChecked) {
                val goToMinistries = Intent(this, SelectMinistriesActivity::class.java)
                // The login reply is passed on unchanged; if the incoming intent lacks it,
                // getStringExtra gives null and that is what goes on.
                goToMinistries.putExtra("XML_RESPONSE_FROM_LOGIN", intent.getStringExtra("XML_RESPONSE_FROM_LOGIN"))
                finish()
                startActivity(goToMinistries)
            } else {
                Toast.makeText(this, "Please tick the box to accept the terms", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
