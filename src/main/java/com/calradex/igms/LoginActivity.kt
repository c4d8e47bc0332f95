/*
 * Runs the login screen. It checks the mobile and password fields, then drives a chain of four GET
 * calls to one web service, each started from the previous call's OkHttp callback. The chain
 * fetches a salt for the mobile, has the server hash the typed password, has it hash that hash
 * joined with the salt, and sends the mobile with the final hash to the login call. Activity
 * fields carry values between steps, so each step relies on the step before it having stored its
 * result. Every reply is XML whose text is read from one named element. The login reply then opens
 * the terms screen, shows an error, or starts an OTP check that uses a dialog and one more service
 * call.
 */
package com.calradex.igms

import android.Manifest.permission.READ_PHONE_STATE
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import java.io.IOException
import java.io.StringReader
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Screen entry and owner of the whole login chain. Its fields are the only state shared between
 * the asynchronous steps.
 */
class LoginActivity : AppCompatActivity() {
    private val host = "api.pgportal.gov.in"
    private val path1 = "mobileapi"
    private val path2 = "service1.asmx"
    /**
     * Sent as the auth query parameter on the salt, login and OTP calls. The two hashing calls
     * send no auth parameter.
     */
    private val authAPI = "iosws"
    private val proto = "https"

    /**
     * Written only by the OTP reply handler.
     */
    private lateinit var mySubmitMessage: String
    /**
     * Server-side hash of the typed password. The first hashing reply sets it, and it is joined
     * with the salt before the second hashing call.
     */
    private lateinit var mySHA256Password: String
    /**
     * Final hash sent as the Password parameter of the login call. It must be set before
     * submitFormAndGetResultFromAPI runs, and the chain ensures this by calling that method only
     * from the reply that sets it.
     */
    private lateinit var mySHA256Password2: String
    /**
     * Starts empty so a salt can always be appended. After a salt reply it holds the trimmed
     * sessionId text, or the text null when the reply carried none.
     */
    private var myPingSalt = ""
    /**
     * Filled from the OTP dialog just before verifyOTPFromAPI reads it.
     */
    private lateinit var myOTP: String
    /**
     * Mobile number used in request URLs. Several reply handlers overwrite it with the untrimmed
     * field text.
     */
    private lateinit var myMobile: String
    private lateinit var myPassword: String

    /**
     * Only this code is handled in onRequestPermissionsResult.
     */
    private val READ_PHONE_STATE_REQUEST_CODE = 123
    private val WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 124
    private lateinit var deviceId: String

    /**
     * Each login click looks these views up again.
     */
    lateinit var edtMobile: EditText
    lateinit var edtPassword: EditText
    private lateinit var btnLogin: Button
    private lateinit var btnSignUp: Button
    /**
     * Wires the two buttons and asks for the phone-state permission each time the screen is
     * created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        edtMobile = findViewById<EditText>(R.id.edt_mobile)
        edtPassword = findViewById<EditText>(R.id.edt_password)
        btnLogin = findViewById<Button>(R.id.btn_Login)

        btnSignUp = findViewById<Button>(R.id.btn_Signup)

        // A click shows the progress bar and validates the fields. Only a valid form starts the
        // network chain. The bar is hidden here when validation fails, and later by the login
        // reply.
        btnLogin.setOnClickListener(View.OnClickListener {
            edtMobile = findViewById<EditText>(R.id.edt_mobile)
            edtPassword = findViewById<EditText>(R.id.edt_password)
            var progressBar = findViewById<ProgressBar>(R.id.progressBar)
            progressBar.visibility = View.VISIBLE

            var mandatoryFields = listOf(
                edtMobile,
                edtPassword,
            )
            // Stored before the salt call because getPingSaltFromAPI builds its URL from this
            // field, not from the view.
            myMobile = edtMobile.text.trim().toString()

            // Example: a filled mobile with a 7-character password makes this true, so no request
            // is sent and the bar is hidden again.
            if (areMandatoryFieldsEmpty(mandatoryFields)) {
                println("Mandatory fields empty")
                progressBar.visibility = View.INVISIBLE
            } else {
                // The login goes on once PingSalt has given the salt
                getPingSaltFromAPI()
                println(edtMobile.text.toString())
            }

        })

        // Finishes this screen before opening sign-up, so pressing back on sign-up does not return
        // here.
        btnSignUp.setOnClickListener(View.OnClickListener {
            var goToSignup = Intent(this, SignupActivity::class.java)
            finish()
            startActivity(goToSignup)
        })
        checkAndRequestPermission()
    }

    /**
     * Asks for READ_PHONE_STATE with code 123 when it is missing, and reads the device id at once
     * when it is already granted. A granted answer comes back through onRequestPermissionsResult.
     */
    private fun checkAndRequestPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(READ_PHONE_STATE),
                READ_PHONE_STATE_REQUEST_CODE
            )
        } else {
            readDeviceId()
        }
    }

    /**
     * Reacts only to code 123. grantResults[0] is the answer for READ_PHONE_STATE, the single
     * permission requested. An empty array, which Android returns when the request is cancelled,
     * counts as a denial and shows the alert.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == READ_PHONE_STATE_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                readDeviceId()
            } else {
                showAlert("Permission denied. Please give appropriate permissions to the App")
            }
        }
    }
    /**
     * Stores the ANDROID_ID setting in deviceId when READ_PHONE_STATE is held. Otherwise it asks
     * again with request code 1. A result for code 1 falls outside the branch handled in
     * onRequestPermissionsResult, so no read follows it.
     */
    @SuppressLint("HardwareIds")
    private fun readDeviceId() {

        //Check Permission
        if (ActivityCompat.checkSelfPermission(this, READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(READ_PHONE_STATE), 1)
            Log.i("MYDRAG", "ActivityCompat.requestPermissions" )
        } else {
            Log.i("MYDRAG", "Already granted ActivityCompat.requestPermissions" )
            // Fetch the Device ID
            deviceId =
                Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            Log.i("MYDRAG  device Id", deviceId)
        }
    }
    @SuppressLint("HardwareIds")
    private fun getIMEI1() {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        deviceId = telephonyManager.imei
        showAlert("deviceId: "+deviceId)
    }
    /**
     * Stores both inputs and moves to the first hashing step. It is called only from the salt
     * reply, so myPingSalt is already set by the time the chain joins hash and salt.
     */
    private fun login(mobile: String, password: String) {
        Log.i("MDRAG", "QQQQQQQQQQQQQQQQQQQQQQQQQQQQ")
        myMobile = mobile
        myPassword = password

        // Runs on the OkHttp callback thread, because login is reached from a reply handler.
        getSHA256PasswordFromAPI(myPassword)

    }
    /**
     * Asks before leaving. finishAffinity also closes the activities below this one in the task
     * that share its affinity. The dialog cannot be cancelled, so only Yes or No closes it.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle("Exit App")
            .setMessage("Are you sure you want to exit the app?")
            .setPositiveButton("Yes") { _, _ ->
                finish() // Exit the activity
                finishAffinity()
            }
            .setNegativeButton("No") { dialog, _ ->
                dialog.dismiss() // Dismiss the dialog
            }
            .setCancelable(false) // Prevent dismissing the dialog by tapping outside
            .show()
    }
    /**
     * Returns true at the first field that is blank after trimming, and marks only that field, so
     * a second empty field gets its error on a later click. The length check uses the untrimmed
     * password: 7 characters fail and 8 pass. Eight spaces are caught by the blank test first.
     */
    private fun areMandatoryFieldsEmpty(mandatoryFields: List<EditText>): Boolean {
        mandatoryFields.forEach { if (it.text.toString().trim().isNullOrEmpty()) {
            it.error = "Please fill the mandatory field"
            return true
        }
        }
        if (edtPassword.length() < 8) {
            edtPassword.error = "Password is required & should have more than 8 characters"
            return true
        }
        return false
    }

    /**
     * Last step of the chain: sends the mobile and the final hash to UserLogin and routes on the
     * reply's Message text. It is reached from the second hashing reply, so dialogs and the
     * progress-bar change below are posted with runOnUiThread.
     */
    private fun submitFormAndGetResultFromAPI() {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            showAlert("No internet. Please check your internet connectivity.")
            return
        }

        try {
            // The login call gets 60-second limits, twice the 30 seconds used by the other calls.
            val client = OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS) // Set connect timeout to 60 seconds
                .readTimeout(60, TimeUnit.SECONDS)    // Optional: Set read timeout
                .writeTimeout(60, TimeUnit.SECONDS)   // Optional: Set write timeout
                .build()

            val url = HttpUrl.Builder()
                .scheme(proto)
                .host(host)
                .addPathSegment(path1)
                .addPathSegment(path2)
                .addPathSegment("UserLogin")
                .addQueryParameter("auth", authAPI)
                .addQueryParameter("UserId", myMobile)
                .addQueryParameter("Password", mySHA256Password2)
                .build()

            // The password hash is kept out of the log
            Log.i("MYDRAG", "-------------Submit Login form------------------  "+url.newBuilder().removeAllQueryParameters("Password").build())

        if (url != null) {
            val request = Request.Builder()
                .url(url)
                .get()
                .build()
            // enqueue returns at once. The reply or the failure arrives later on an OkHttp thread.
            client.newCall(request).enqueue(object : Callback {
                // A failed request is only logged, so the chain ends here with no change on
                // screen.
                override fun onFailure(call: Call, e: IOException) {
                    Log.i("MYDRAG", "-------------------------------" + e + ".printStackTrace()")
                    e.printStackTrace()

                }

                override fun onResponse(call: Call, response: Response) {

                    if (response.isSuccessful) {
                        // string() reads the whole body. The four-space fallback has no Message
                        // element, so parsing gives null and the reply ends in the generic failure
                        // alert.
                        val myForm = response.body?.string() ?: "    "
                        Log.i("MYDRAG", "-------------------------------" + myForm)
                        try {
                            myMobile = edtMobile.text.toString()
                            // The parse result may be null. toString below turns null into the
                            // text null, which matches none of the exact branches.
                            val myMessage = parseSubmitFormAndGetResultXml(myForm)
                            println("+++2+++" + myMessage)
                            // Hide the ProgressBar after successful submission
                            var progressBar = findViewById<ProgressBar>(R.id.progressBar)
                            // The bar is looked up again and hidden on the main thread before
                            // routing, so every successful HTTP reply hides it.
                            runOnUiThread { progressBar.visibility = View.INVISIBLE }
                            // Branches are tried in order on the trimmed Message text. Wrong
                            // Password shows the error alert. User Not Activated opens the OTP
                            // dialog. A value such as 12345 counts as a number and opens the terms
                            // screen. Any other text still opens that screen when the raw reply
                            // contains the typed mobile. Everything else shows the failure alert.
                            if (myMessage.toString().trim() == "Wrong Password") {
                                runOnUiThread {
                                    showAlert("Wrong Mobile number or Password. Please try to Login again")
                                }

                            } else if (myMessage.toString().trim() == "User Not Activated") {
                                runOnUiThread {
                                    // showAlertDialogOTP matches this fixed text to open the OTP
                                    // dialog, so it must stay identical to the string compared
                                    // there.
                                    showAlertDialogOTP("CPGRAMS","Someone already registered with this E-mail")
                                }

                            } else if (isNumber(myMessage.toString().trim())) {
                                println("JJJJJJJJJJJJJJJJJJJJJJJJJJJJJJJ " + myMessage)
                                var goToGrTerms = Intent(this@LoginActivity,GrTermsActivity::class.java)
                                // The full XML reply, not just the parsed message, is passed on
                                // under this key for the next screen.
                                goToGrTerms.putExtra("XML_RESPONSE_FROM_LOGIN",myForm)
                                // Finishing before the next screen starts means back from that
                                // screen skips the login screen.
                                finish()
                                startActivity(goToGrTerms)
                            } else if (myForm.contains(myMobile)) {
                                println("KKKKKKKKKKK:  " + myMessage)
                                var goToGrTerms = Intent(this@LoginActivity,GrTermsActivity::class.java)
                                goToGrTerms.putExtra("XML_RESPONSE_FROM_LOGIN",myForm)
                                finish()
                                startActivity(goToGrTerms)
                            } else {
                                runOnUiThread {
                                    showAlert("Login failed. Please try again.")
                                }

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        // A non-2xx status closes the response and ends the chain without any
                        // message on screen.
                        Log.i("MYDRAG", "-------------------------------Nooooo")
                        response.close()
                    }
                }
            })
        } // Else url null
        } catch (err: Exception) {
            // Failures while building the client, URL or call land here. They are logged, and
            // nothing is sent.
            err.printStackTrace()
            Log.i("MYDRAG", "Enter the Dragon err1  ", err.cause)
        }
    }

    /**
     * True for any text Kotlin can read as a Double. For example, "42", "-3.5" and "1e3" pass,
     * while "" and "abc" do not.
     */
    public fun isNumber(str: String): Boolean {
        return str.toDoubleOrNull() != null
    }

    /**
     * Opens the OTP dialog for either of two exact message texts and shows a retry alert for
     * anything else.
     */
    private fun showAlertDialogOTP(title: String, message: String) {
        println("-------Test---- " + message)
        // contentEquals compares the whole trimmed text, so a message with extra words around it
        // falls through to the retry alert.
        if (message.trim().contentEquals("Someone already registered with this E-mail")) {
            println("-------Test---- ")
            showOTPEditDialog(this@LoginActivity)
        } else if (message.trim().contentEquals("Successful")) {
            showOTPEditDialog(this@LoginActivity)
        } else {
            showAlert("Please try to login again.")
        }
    }

    /**
     * Inflates the OTP layout with no parent, because the dialog attaches it through setView.
     * Submit stores the typed code in myOTP before calling verifyOTPFromAPI, which reads that
     * field. Cancel only closes the dialog.
     */
    fun showOTPEditDialog(context: Context) {
        println("=====showOTPEditDialog in login")
        val dialogView = LayoutInflater.from(context).inflate(R.layout.otp_dialog_layout, null)
        val editTextOTP = dialogView.findViewById<EditText>(R.id.editTextOTP)

        AlertDialog.Builder(context)
            .setTitle("Enter OTP recieved by Email/SMS")
            .setView(dialogView)
            .setPositiveButton("Submit") { dialog, which ->
                myOTP = editTextOTP.text.toString()
                dialog.dismiss()

                verifyOTPFromAPI()
            }
            .setNegativeButton("Cancel") { dialog, which ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * Sends the mobile and the typed OTP to VeriFyOTP and shows the reply's Message in a dialog.
     * It is started from a dialog button on the main thread, and its reply handling is posted back
     * to the main thread.
     */
    private fun verifyOTPFromAPI() {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Log.i("MYDRAG", "No internet. Please check your internet connectivity.")
            showAlert("No internet. Please check your internet connectivity.")
            return
        }

        try {
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS) // Increase timeout to 30 seconds
                .readTimeout(30, TimeUnit.SECONDS)    // Optional: Set read timeout
                .writeTimeout(30, TimeUnit.SECONDS)   // Optional: Set write timeout
                .build()

            val url = HttpUrl.Builder()
                .scheme(proto)
                .host(host)
                .addPathSegment(path1)
                .addPathSegment(path2)
                .addPathSegment("VeriFyOTP")
                .addQueryParameter("auth", authAPI)
                .addQueryParameter("Mobile", edtMobile.text.toString())
                .addQueryParameter("OTP", myOTP)
                .build()

            Log.i("MYDRAG", "-------------VeriFy OTP------------------  "+url)

            if (url != null) {
                val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Log.i(
                            "MYDRAG",
                            "-------------------------------" + e + ".printStackTrace()"
                        )
                        e.printStackTrace()

                    }

                    override fun onResponse(call: Call, response: Response) {

                        // Read the body here, off the main thread; use closes it
                        val myForm = response.use { if (it.isSuccessful) it.body?.string() ?: "    " else "    " }
                        runOnUiThread {
                            // The status can still be read after use has closed the response,
                            // because the status does not depend on the body.
                            if (response.isSuccessful) {
                                Log.i("MYDRAG", "-------------------------------" + myForm)

                                try {
                                    myMobile = edtMobile.text.toString()
                                    val myMessage =
                                        parseVerifyOTPXml(myForm)

                                    mySubmitMessage = myMessage.toString()
                                    println("++++++"+mySubmitMessage)

                                    Toast.makeText(this@LoginActivity, "OTP: " + myMessage, Toast.LENGTH_SHORT).show()
                                    // The OK button of this dialog decides what happens next, in
                                    // showAlertDialog.
                                    showAlertDialog("CPGRAMS", myMessage.toString())

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                Log.i("MYDRAG", "-------------------------------Nooooo")
                            }

                        }
                    }
                })
            } // Else url null
        } catch (err: Exception) {
            err.printStackTrace()
            Log.i("MYDRAG", "Enter the Dragon err6  ", err.cause)
        }
    }

    /**
     * Returns the text right after the last Message start tag, or null when there is none or the
     * XML fails to parse. With namespace awareness, name is the local part, so a prefixed Message
     * element still matches.
     */
    fun parseVerifyOTPXml(xmlString: String): String? {
        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            var parser = factory.newPullParser()
            parser.setInput(StringReader(xmlString))

            var eventType = parser.eventType
            var myMessage: String? = null

            // Each matching start tag overwrites the result, so when there are two Message
            // elements the second one wins.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.name.equals("Message")) {
                        // Moves onto the element's text. The loop's own next() below then steps
                        // past it.
                        parser.next()
                        myMessage = parser.text
                    }
                }
                eventType = parser.next()
            }
            println(""+myMessage.toString())
            return myMessage
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Shows the OTP result with one OK button. On OK, the exact already-registered text reopens
     * the OTP dialog, and any other text starts a fresh LoginActivity on top of this one.
     */
    private fun showAlertDialog(title: String, message: String) {

        val builder = AlertDialog.Builder(this)
        builder.apply {
            setTitle(title)
            setMessage(message)
            setPositiveButton("OK") { dialog, which ->
                // Handle the button click
                dialog.dismiss()
                println("-------Test---- " + message)
                if (message.trim().contentEquals("Someone already registered with this E-mail")) {
                    println("-------Test---- ")
                    showOTPEditDialog(this@LoginActivity)
                } else {

                    startActivity(Intent(this@LoginActivity,LoginActivity::class.java))
                }
            }
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Applies the same Message reading rule as parseVerifyOTPXml, here to the login reply.
     */
    fun parseSubmitFormAndGetResultXml(xmlString: String): String? {
        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            var parser = factory.newPullParser()
            parser.setInput(StringReader(xmlString))

            var eventType = parser.eventType
            var mySubmitFormAndGetResultXmlMessage: String? = null

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.name.equals("Message")) {
                        parser.next()
                        mySubmitFormAndGetResultXmlMessage = parser.text
                    }
                }
                eventType = parser.next()
            }
            println(""+mySubmitFormAndGetResultXmlMessage.toString())
            return mySubmitFormAndGetResultXmlMessage
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
    /**
     * First hashing step: sends the typed password to SHA256Password and keeps the Message text as
     * the hash. It runs on an OkHttp thread because the salt reply reaches it.
     */
    private fun getSHA256PasswordFromAPI(testPassword: String) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            showAlert("No internet. Please check your internet connectivity.")
            return
        }

        try {
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS) // Increase timeout to 30 seconds
                .readTimeout(30, TimeUnit.SECONDS)    // Optional: Set read timeout
                .writeTimeout(30, TimeUnit.SECONDS)   // Optional: Set write timeout
                .build()

            val url = HttpUrl.Builder()
                .scheme(proto)
                .host(host)
                .addPathSegment(path1)
                .addPathSegment(path2)
                .addPathSegment("SHA256Password")
                .addQueryParameter("testPassword", testPassword)
                .build()

            // The plain password is kept out of the log
            Log.i("MYDRAG", "-------------getSHA256PasswordFromAPI------------------  "+url.newBuilder().removeAllQueryParameters("testPassword").build())
            if (url != null) {
                val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Log.i(
                            "MYDRAG",
                            "------------getSHA256PasswordFromAPIException-------------------" + e + ".printStackTrace()"
                        )
                        e.printStackTrace()

                    }

                    override fun onResponse(call: Call, response: Response) {

                        if (response.isSuccessful) {
                            val myForm = response.body?.string() ?: "    "
                            try {
                                myMobile = edtMobile.text.toString()
                                // With no Message element the hash becomes the text null. The
                                // trimmed salt is then appended: hash ab12 with salt xyz gives
                                // ab12xyz, which is what the second hashing call receives.
                                mySHA256Password= parseSHA256PasswordXml(myForm)?.trim().toString()
                                val mySalted256Password = mySHA256Password.trim()+myPingSalt.trim()
                                // Blocks this OkHttp thread for 300 ms before the next request is
                                // queued.
                                Thread.sleep(300)
                                getSHA256PasswordPingSaltFromAPI(mySalted256Password)

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else {
                            Log.i("MYDRAG", "-------------------------------Nooooo")
                            response.close()
                        }
                    }
                })
            } // Else url null
        } catch (err: Exception) {
            err.printStackTrace()
            Log.i("MYDRAG", "Enter the Dragon err2  ", err.cause)
        }

    }
    /**
     * Same Message reading rule as the other parsers. The result is the hash text.
     */
    fun parseSHA256PasswordXml(xmlString: String): String? {
        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            var parser = factory.newPullParser()
            parser.setInput(StringReader(xmlString))

            var eventType = parser.eventType
            var mySHA256Password: String? = null

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.name.equals("Message")) {
                        parser.next()
                        mySHA256Password = parser.text
                    }
                }
                eventType = parser.next()
            }
            return mySHA256Password
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Second hashing step: sends hash plus salt to the same SHA256Password operation, stores the
     * result as the final hash, and starts the login call from the reply thread.
     */
    private fun getSHA256PasswordPingSaltFromAPI(testPassword: String) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showAlert("No internet. Please check your internet connectivity.")
            return
        }

        try {
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS) // Increase timeout to 30 seconds
                .readTimeout(30, TimeUnit.SECONDS)    // Optional: Set read timeout
                .writeTimeout(30, TimeUnit.SECONDS)   // Optional: Set write timeout
                .build()

            val url = HttpUrl.Builder()
                .scheme(proto)
                .host(host)
                .addPathSegment(path1)
                .addPathSegment(path2)
                .addPathSegment("SHA256Password")
                .addQueryParameter("testPassword", testPassword)
                .build()

            // The password hash is kept out of the log
            Log.i("MYDRAG", "-------------getSHA256PasswordPingSaltFromAPI------------------  "+url.newBuilder().removeAllQueryParameters("testPassword").build())
            if (url != null) {
                val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Log.i(
                            "MYDRAG",
                            "-------------------------------" + e + ".printStackTrace()"
                        )
                        e.printStackTrace()

                    }

                    override fun onResponse(call: Call, response: Response) {

                        if (response.isSuccessful) {
                            val myForm = response.body?.string() ?: "    "
                            try {
                                myMobile = edtMobile.text.toString()
                                // Must be set before submitFormAndGetResultFromAPI below, which
                                // reads it to build the Password parameter.
                                mySHA256Password2= parseSHA256PasswordPingSaltXml(myForm)?.trim().toString()

                                Thread.sleep(300)
                                submitFormAndGetResultFromAPI()

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else {
                            Log.i("MYDRAG", "-------------------------------Nooooo")
                            response.close()
                        }
                    }
                })
            } // Else url null
        } catch (err: Exception) {
            err.printStackTrace()
            Log.i("MYDRAG", "Enter the Dragon err3  ", err.cause)
        }

    }

    /**
     * Same reading rule, applied to the salted hash reply.
     */
    fun parseSHA256PasswordPingSaltXml(xmlString: String): String? {
        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            var parser = factory.newPullParser()
            parser.setInput(StringReader(xmlString))

            var eventType = parser.eventType
            var mySHA256Password2: String? = null

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.name.equals("Message")) {
                        parser.next()
                        mySHA256Password2 = parser.text
                    }
                }
                eventType = parser.next()
            }
            return mySHA256Password2
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * First network step after validation: asks PingSalt for the salt of the stored mobile, then
     * hands the field texts to login from the reply thread.
     */
    private fun getPingSaltFromAPI() {
            if (!NetworkUtils.isNetworkAvailable(this)) {
            showAlert("No internet. Please check your internet connectivity.")
            return
        }

        try {
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS) // Increase timeout to 30 seconds
                .readTimeout(30, TimeUnit.SECONDS)    // Optional: Set read timeout
                .writeTimeout(30, TimeUnit.SECONDS)   // Optional: Set write timeout
                .build()

            val url = HttpUrl.Builder()
                .scheme(proto)
                .host(host)
                .addPathSegment(path1)
                .addPathSegment(path2)
                .addPathSegment("PingSalt")
                .addQueryParameter("auth", authAPI)
                .addQueryParameter("mobile", myMobile)
                .build()

            Log.i("MYDRAG", "-------------Submit Ping Salt------------------  "+url)
            if (url != null) {
                val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Log.i(
                            "MYDRAG",
                            "-------------------------------" + e + ".printStackTrace()"
                        )
                        e.printStackTrace()

                    }

                    override fun onResponse(call: Call, response: Response) {

                        if (response.isSuccessful) {
                            val myForm = response.body?.string() ?: "    "
                            Log.i("MYDRAG", "-------------------------------" + myForm)
                            try {
                                myMobile = edtMobile.text.toString()
                                var myPING_SALT = parsePingSaltXml(myForm)
                                println("++++++"+myPING_SALT)
                                // A reply without sessionId leaves the text null here, and that
                                // text is then appended as the salt.
                                myPingSalt= myPING_SALT?.trim().toString()
                                println(myPingSalt)
                                // The password is read from its field at reply time, not when the
                                // button was clicked.
                                login(edtMobile.text.toString(), edtPassword.text.toString())
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else {
                            Log.i("MYDRAG", "-------------------------------Nooooo")
                            response.close()
                        }
                    }
                })
            } // Else url null
        } catch (err: Exception) {
            err.printStackTrace()
            Log.i("MYDRAG", "Enter the Dragon err4  ", err.cause)
        }

    }

    /**
     * Unlike the other parsers, this one reads the sessionId element. The last one found wins, and
     * null is returned when there is none or parsing fails.
     */
    fun parsePingSaltXml(xmlString: String): String? {
        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            var parser = factory.newPullParser()
            parser.setInput(StringReader(xmlString))

            var eventType = parser.eventType
            var myPingSalt: String? = null

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.name.equals("sessionId")) {
                        parser.next()
                        myPingSalt = parser.text
                    }
                }
                eventType = parser.next()
            }
            println(""+myPingSalt.toString())
            return myPingSalt
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    //Generic function to show alert
    fun showAlert(message: String) {
        val builder = AlertDialog.Builder(this@LoginActivity)
        builder.setTitle("CPGRAMS")
        builder.setMessage(message)
        builder.setPositiveButton(
            "OK"
        ) { dialog, which ->
            // Handle the "OK" button click here
            dialog.dismiss()

        }
        val dialog = builder.create()
        dialog.show()
    }
}
