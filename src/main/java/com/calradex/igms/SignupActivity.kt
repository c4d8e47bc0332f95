/*
 * Runs a sign-up screen that talks to a remote web service through HTTPS GET requests and reads
 * the XML replies with pull parsers. On start it takes the Android ID as the device id and chains
 * three calls. A Ping call returns a session id, which triggers a country list. Picking India
 * triggers a state list, and each state choice triggers a district list; each list fills a
 * searchable picker dialog. On submit the form is checked locally, the password goes to a hashing
 * call, and the returned text feeds a RegisterUser call whose reply leads to an OTP dialog and a
 * VeriFyOTP call. Session id, chosen codes, gender code and hashed password live in activity
 * fields; earlier steps set them and later steps read them.
 */
package com.calradex.igms

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.util.Xml
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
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
 * Activity that owns the whole sign-up flow; every network callback and dialog handler writes back
 * into its fields, so the fields act as the state passed between steps.
 */
class SignupActivity : AppCompatActivity() {
    /**
     * EditText handles are lateinit and get bound, sometimes more than once, by onCreate, the
     * submit click handler and the picker handlers; each must be bound before it is first read.
     */
    private lateinit var edtName: EditText
    private lateinit var edtEmail: EditText
    private lateinit var edtMobile: EditText
    private lateinit var edtPassword: EditText
    private lateinit var edtPassword2: EditText
    private lateinit var edtGender: EditText
    private lateinit var edtAddress1: EditText
    private lateinit var edtAddress2: EditText
    private lateinit var edtAddress3: EditText
    private lateinit var edtCountrycode: EditText
    private lateinit var edtStatecode: EditText
    private lateinit var edtDistrictcode: EditText
    private lateinit var edtPincode: EditText
    private lateinit var btnSignUp: Button
    private lateinit var btnLogin: Button
    /**
     * Filled only by the Submit button of the OTP dialog, just before verifyOTPFromAPI reads it.
     */
    private lateinit var myOTP: String
    /**
     * One-letter gender code, "m", "f" or "o", set only by the popup menu handler in
     * showGenderDropdown and sent as the Gender parameter at registration.
     */
    private lateinit var myGender: String
    private lateinit var myMobile: String
    /**
     * Session id returned by the Ping call; it is set to an empty string when that call's reply is
     * unusable. The country, state, district and registration calls send it as SID.
     */
    private lateinit var mySessionId: String
    private lateinit var mySubmitMessage: String
    /**
     * Trimmed Message text returned by the hashing call; it is sent as both Password and
     * ConfirmPass at registration.
     */
    private lateinit var mySHA256Password: String
    private lateinit var mySHA256Password2: String
    /**
     * Code of the chosen country, taken from the first element of the matching pair in
     * myCountryDataList.
     */
    private lateinit var myCountrycode: String
    /**
     * State and district codes are reset to an empty string when a parent level is picked again,
     * so an older child code is not sent after its parent changes.
     */
    private lateinit var myStatecode: String
    private lateinit var myDistrictcode: String
    /**
     * Pairs of code and display name in the order the server returned them; the picker lists are
     * built by mapping these in the same order, so a list index also indexes this list.
     */
    private lateinit var myCountryDataList: List<Pair<String, String>>
    private lateinit var deviceId:String
    private lateinit var  myStateDataList: List<Pair<String, String>>
    private lateinit var myDistrictDataList: List<Pair<String, String>>


    /**
     * The request URLs are built from these parts: scheme proto and host, then path segments path1
     * and path2, then a method name such as Ping, getCountries, getStates, getDist,
     * SHA256Password, RegisterUser or VeriFyOTP.
     */
    private val host="api.pgportal.gov.in"
    private val path1="mobileapi"
    private val path2="service1.asmx"
    /**
     * Sent as the auth query parameter on the Ping, list, registration and OTP calls; the hashing
     * call does not send it.
     */
    private val authAPI="iosws"
    private val proto="https"

    /**
     * Shared by all three pickers. Each funCustomSpinner method points it at its own field, and
     * the item-click handlers read it when an item is tapped, not when the listener is set up.
     */
    private var textViewSpinner: TextView? = null
    /**
     * Display names only; the codes stay in the matching Pair lists and are looked up by the same
     * index.
     */
    private var arrayList_country = arrayListOf<String>()
    private var arrayList_state = arrayListOf<String>()
    private var arrayList_district= arrayListOf<String>()
    /**
     * The picker dialog currently open; each tap on a picker field replaces it with a new Dialog,
     * and the item handler dismisses it.
     */
    private var dialog: Dialog? = null


    /**
     * The lint suppression covers the findViewById calls on ids that the checker cannot match to
     * activity_signup.
     */
    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)



        // Fresh lists on each creation, so names from a previous instance never reach the
        // adapters.
        arrayList_country = arrayListOf<String>()
        arrayList_state = arrayListOf<String>()
        arrayList_district= arrayListOf<String>()

        // Request code 1 here must match the check in onRequestPermissionsResult. When the
        // permission is only being requested, deviceId stays unset for now, but the session fetch
        // below still runs; the grant callback starts it a second time.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Permission not granted, request it
            ActivityCompat.requestPermissions(this,arrayOf(Manifest.permission.READ_PHONE_STATE),1)
            Log.i("MYDRAG", "ActivityCompat.requestPermissions")
        } else {
            // Permission already granted, use the Android ID as device id
            Log.i("MYDRAG", "Already granted ActivityCompat.requestPermissions")
            // Settings.Secure.ANDROID_ID is a per-device string; it goes out as deviceId on Ping
            // and as DID on later calls.
            deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            Log.i("MYDRAG  device Id", deviceId)
        }




        // edtGender is bound only here, while the submit handler rebinds the other fields, so the
        // gender view must exist in activity_signup when the activity is created.
        edtEmail=findViewById(R.id.edt_email)
        edtPassword=findViewById(R.id.edt_password)
        edtPassword2=findViewById(R.id.edt_password2)
        edtGender=findViewById(R.id.edt_gender)

        btnSignUp = findViewById(R.id.btn_Signup)
        // Starts the chain Ping, then countries, then (after the user picks India) states, then
        // districts; nothing later in the form works until this chain has filled the country list.
        getStartingSessionIdFromAPI()




        // Each tap rebinds the form views and runs the local checks. Only when all checks pass
        // does it start the hashing request, whose callback then sends the registration.
        btnSignUp.setOnClickListener { view->
            edtName=findViewById(R.id.edt_name )
            edtEmail=findViewById(R.id.edt_email )
            edtMobile=findViewById(R.id.edt_mobile )
            edtPassword=findViewById(R.id.edt_password )
            edtPassword2=findViewById(R.id.edt_password2 )
            edtAddress1=findViewById(R.id.edt_address1 )
            edtCountrycode=findViewById(R.id.edt_countrycode)

            edtStatecode=findViewById(R.id.edt_statecode)
            edtDistrictcode=findViewById(R.id.edt_districtcode)

            edtPincode=findViewById(R.id.edt_pincode)
            edtAddress2=findViewById(R.id.edt_address2 )
            edtAddress3=findViewById(R.id.edt_address3 )

            // Checked in this order, and checking stops at the first empty one, so only that field
            // shows an error. State, district, pincode and the second and third address lines are
            // optional.
            val fields = listOf(
                edtName,
                edtGender,
                edtEmail,
                edtMobile,
                edtPassword,
                edtPassword2,
                edtAddress1,
                edtCountrycode
            )

            // areMandatoryFieldsEmpty returns true on any failed check, not only on empty fields,
            // so the negation means every check passed.
            if (!areMandatoryFieldsEmpty(fields)){
                Log.i("MYDRAG", "-----OnClickSubmit Btn------")
                // The raw, untrimmed password text is sent to the hashing call; its callback then
                // reads the mobile field and goes on to registration.
                getSHA256PasswordFromAPI(edtPassword.text.toString())

            }


        }


    }


    /**
     * Reacts only to request code 1 when the first result is granted. It then reads the Android ID
     * and restarts the session fetch. On a denial nothing further happens here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            getStartingSessionIdFromAPI()
        }
    }

    /**
     * Casts the tapped view to EditText and opens the gender menu anchored to it. The chosen label
     * is written into the field and also mapped to the one-letter code kept in myGender.
     */
    fun showGenderDropdown(view: View) {
        val editText = view as EditText
        val popupMenu = PopupMenu(this, editText)
        val inflater: MenuInflater = popupMenu.menuInflater
        inflater.inflate(R.menu.gender_dropdown_menu, popupMenu.menu)

        // Set a click listener for menu items
        popupMenu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.male -> {
                    editText.setText("Male")
                    true
                }

                R.id.female -> {
                    editText.setText("Female")
                    true
                }

                R.id.others -> {
                    editText.setText("Others")
                    true
                }

                else -> false
            }
            // The mapping reads the field text after the when block, so "Male" gives "m" and
            // "Female" gives "f". Anything else, including "Others" or text typed before any menu
            // choice, gives "o". The listener always returns true, whatever the when block
            // returned.
            if (editText.text.toString().equals("Male")) {
                myGender="m"
            }
            else if (editText.text.toString().equals("Female")) {
                myGender="f"
            }
            else{
                myGender="o"
            }
            true
        }

        popupMenu.show()

    }


        /**
         * Returns true at the first failed rule and sets an error on that field. The rules run in
         * this order: a blank mandatory field, a password under 8 characters, a mismatch between
         * the two passwords, and a state or district filled for a country other than India. It
         * returns false only when all rules pass.
         */
        private fun areMandatoryFieldsEmpty(fields: List<EditText>): Boolean {

            for (field in fields) {
                // The trim makes a field holding only spaces count as empty, so "   " fails the
                // check.
                if (field.text.toString().trim().length==0) {
                    field.error = "Please fill the mandatory field"

                    return true
                }
            }

            // EditText.length() counts characters as typed: 7 characters fail and exactly 8 pass.
            if (edtPassword.length() < 8) {
                edtPassword.error = "Password is required & should have more than 8 characters"
                return true
            }

            val password = edtPassword.text.toString()
            val password2 = edtPassword2.text.toString()

            // Plain string inequality, so a difference in case or a trailing space counts as a
            // mismatch.
            if (password != password2) {
                edtPassword2.error = "Password and Confirm password do not match. They should be the same."
                return true
            }

            // Compares the country field text with exactly "India", the same literal the country
            // picker uses to decide whether states are fetched.
            if(!edtCountrycode.text.toString().equals("India")){

                if (edtStatecode.text.toString().length > 0 ) {
                    edtStatecode.error = "States can be selected only for India"
                    return true
                }

                if (edtDistrictcode.text.toString().length > 0 ) {
                    edtDistrictcode.error = "Districts can be selected only for India"
                    return true
                }

            }

            return false
        }

    /**
     * Back navigation opens LoginActivity and then finishes this activity, so the sign-up screen
     * is not left on the back stack.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish() // Close the current activity

    }

    /**
     * Used for the reply to VeriFyOTP. On OK, a trimmed message equal to the duplicate-email text
     * reopens the OTP dialog; any other message opens LoginActivity. Inside the lambda, this
     * refers to the activity.
     */
    private fun showAlertDialog(title: String, message: String) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(title)
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss() // Dismiss the dialog when OK is clicked

            println("-------Test---- "+message)
            // contentEquals needs an exact, case-sensitive match after trimming, so any wording
            // change on the server side sends the user to the login screen instead.
            if(message.trim().contentEquals("Someone already registered with this E-mail")){
                println("-------Test---- ")
                showOTPEditDialog(this)

            }
            else{
                startActivity(Intent(this, LoginActivity::class.java))
            }


        }
        val alertDialog = alertDialogBuilder.create()

        alertDialog.show()
    }

    /**
     * Used for the reply to RegisterUser. It differs from showAlertDialog only in also reopening
     * the OTP dialog for the exact text "Successful". For example, the caller's substitute text
     * "Registration Successful" matches neither case, so OK opens LoginActivity.
     */
    private fun showAlertDialogOTP(title: String, message: String) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(title)
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss() // Dismiss the dialog when OK is clicked

            println("-------Test---- "+message)
            if(message.trim().contentEquals("Someone already registered with this E-mail")){
                println("-------Test---- ")
                showOTPEditDialog(this)

            } else if (message.trim().contentEquals("Successful")) {
                showOTPEditDialog(this)
            }
            else{
                startActivity(Intent(this, LoginActivity::class.java))
            }


        }
        val alertDialog = alertDialogBuilder.create()

        alertDialog.show()
    }


    /**
     * Builds the name list from myCountryDataList and sets a tap listener on the country field.
     * The listener opens a searchable dialog with a ListView of country names. It runs from the
     * getCountries callback, after myCountryDataList has been set.
     */
    private fun funCustomSpinnerCountry() {
        textViewSpinner = findViewById<TextView>(R.id.edt_countrycode)
        arrayList_country = ArrayList(myCountryDataList.map { it.second })
        // Binding edtCountrycode here lets the isClickable guard in the listener work even before
        // the submit handler has ever bound it.
        edtCountrycode=findViewById(R.id.edt_countrycode)

        textViewSpinner?.setOnClickListener {

            // After India is picked the field is made non-clickable, and any other choice disables
            // it, so a country can be chosen only once per screen.
            if (!edtCountrycode.isClickable) {
                return@setOnClickListener
            }

            dialog = Dialog(this).apply {
                setContentView(R.layout.layout_searchable_spinner_country)
            }

            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            dialog?.show()

            val editText = dialog?.findViewById<EditText>(R.id.editText_of_searchableSpinner_country)

            val listView = dialog?.findViewById<ListView>(R.id.listView_of_searchableSpinner_country)


            val adapter = ArrayAdapter(
                this,
                androidx.appcompat.R.layout.support_simple_spinner_dropdown_item,
                arrayList_country
            )

            // The !! throws if the dialog layout lacks this ListView id; the tap handler does not
            // catch it.
            listView!!.adapter = adapter

            // The index i is both the adapter position and the position in myCountryDataList,
            // because arrayList_country was mapped from that list in the same order.
            listView.setOnItemClickListener { adapterView, view, i, l ->

                textViewSpinner?.text = adapter.getItem(i)
                // Clears state and district data and codes before branching. A changed country
                // then cannot carry earlier state or district codes, and the lateinit code fields
                // have a value before registration reads them.
                myStateDataList= emptyList()
                myDistrictDataList= emptyList()
                myCountrycode = myCountryDataList[i].first
                myDistrictcode = ""
                myStatecode = ""
                // Rebinds the state, district and pincode views here, because the India branch
                // leads to getIndianStatesFromAPI and then funCustomSpinnerIndianStates, which
                // read edtStatecode.
                edtCountrycode = findViewById(R.id.edt_countrycode)
                edtStatecode = findViewById(R.id.edt_statecode)
                edtDistrictcode = findViewById(R.id.edt_districtcode)
                edtPincode = findViewById(R.id.edt_pincode)

                val inputText = textViewSpinner?.text.toString()
                // Compares the text just written into textViewSpinner. At this point that field is
                // the country field, since only the country setup has run.
                if(inputText=="India"){
                    edtCountrycode.isActivated=false
                    edtCountrycode.isActivated=false
                    edtCountrycode.isClickable = false
                    edtCountrycode.isFocusable= false
                    edtCountrycode.isFocusableInTouchMode= false
                    Toast.makeText(this, "Selected: ${adapter.getItem(i)}", Toast.LENGTH_SHORT).show()
                    // Fetches the state list; its callback builds the state picker, so the state
                    // field does nothing until that reply arrives.
                    getIndianStatesFromAPI()


                }
                else {
                    // For any other country the field is disabled, and the state, district and
                    // pincode views are hidden with GONE. Their codes stay empty, and the pincode
                    // text is still sent at registration.
                    edtCountrycode.isEnabled = false
                    edtCountrycode.isActivated=false
                    edtStatecode.setVisibility(View.GONE)
                    edtDistrictcode.setVisibility(View.GONE)
                    edtPincode.setVisibility(View.GONE)
                }

                dialog?.dismiss()
            }

        }

    }

    /**
     * Maps myStateDataList to names and sets the tap listener on the state field. It runs from the
     * getStates callback, and the listener follows the same dialog pattern as the country picker.
     */
    private fun funCustomSpinnerIndianStates() {
        textViewSpinner = findViewById<TextView>(R.id.edt_statecode)
        arrayList_state = ArrayList(myStateDataList.map { it.second })

        textViewSpinner?.setOnClickListener {

            // edtStatecode was bound in the country item handler before states were requested, so
            // it is initialised by the time this listener runs.
            if (!edtStatecode.isClickable) {
                return@setOnClickListener
            }

            dialog = Dialog(this). apply {
                setContentView(R.layout.layout_searchable_spinner_state)
            }

            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            dialog?.show()

            val editText = dialog?.findViewById<EditText>(R.id.editText_of_searchableSpinner_state)

            val listView = dialog?.findViewById<ListView>(R.id.listView_of_searchableSpinner_state)


            val adapter = ArrayAdapter(
                this,
                androidx.appcompat.R.layout.support_simple_spinner_dropdown_item,
                arrayList_state
            )

            listView!!.adapter = adapter

            listView.setOnItemClickListener { adapterView, view, i, l ->

                textViewSpinner?.text = adapter.getItem(i)

                // Picking a state clears the district list and code, then stores the chosen state
                // code by the same index.
                myDistrictDataList= emptyList()
                myDistrictcode= ""
                myStatecode=myStateDataList[i].first
                edtStatecode=findViewById(R.id.edt_statecode)


                // edtName is bound here only so its typeface can be copied onto the locked state
                // field.
                edtName = findViewById(R.id.edt_name)

                // Locks the state field after one choice, so the isClickable guard above ignores
                // later taps.
                edtStatecode.isActivated=false
                edtStatecode.isClickable = false
                edtStatecode.isFocusable= false
                edtStatecode.isFocusableInTouchMode= false

                edtStatecode.setTypeface(edtName.typeface)

                Toast.makeText(this, "Selected: ${adapter.getItem(i)}", Toast.LENGTH_SHORT).show()
                // Passes the chosen state code as sttCode; the reply's callback builds the
                // district picker.
                getIndianStateDistrictsFromAPI(myStateDataList[i].first)
                dialog?.dismiss()
            }

        }

    }

    /**
     * Maps myDistrictDataList to names and sets the district tap listener. It has no isClickable
     * guard, so the district can be picked again any number of times.
     */
    private fun funCustomSpinnerIndianStateDistricts() {
        textViewSpinner = findViewById<TextView>(R.id.edt_districtcode)
        arrayList_district= ArrayList(myDistrictDataList.map { it.second })

        textViewSpinner?.setOnClickListener {

            dialog = Dialog(this). apply {
                setContentView(R.layout.layout_searchable_spinner_district)
            }

            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            dialog?.show()

            val editText = dialog?.findViewById<EditText>(R.id.editText_of_searchableSpinner_district)

            val listView = dialog?.findViewById<ListView>(R.id.listView_of_searchableSpinner_district)


            val adapter = ArrayAdapter(
                this,
                androidx.appcompat.R.layout.support_simple_spinner_dropdown_item,
                arrayList_district
            )

            listView!!.adapter = adapter

            listView.setOnItemClickListener { adapterView, view, i, l ->

                textViewSpinner?.text = adapter.getItem(i)

                // Only the district code is stored; nothing downstream depends on it except the
                // DistrictCode parameter at registration.
                myDistrictcode=myDistrictDataList[i].first

                Toast.makeText(this, "Selected: ${adapter.getItem(i)}", Toast.LENGTH_SHORT).show()

                dialog?.dismiss()
            }

        }

    }



    @SuppressLint("MissingPermission")
    private fun readImei1() {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Get IMEI number using READ_PHONE_STATE permission
            val imei = telephonyManager.imei
            if (imei != null) {
                // Use the obtained IMEI
                deviceId=imei
                Log.i("Log", "DeviceId="+deviceId)
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun readImei() {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val imei = telephonyManager.imei
        deviceId=imei
    }



    /**
     * Skips the call and shows an alert when NetworkUtils reports no network. Otherwise it sends a
     * GET to the Ping method with deviceId and auth, and the reply arrives on an OkHttp background
     * thread. A sessionId element in the XML is stored in mySessionId and triggers
     * getCountriesFromAPI. A reply without that element, a non-success status or a parse error
     * stores an empty string instead. A transport failure only logs.
     */
    private fun getStartingSessionIdFromAPI() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Log.i("MYDRAG", "No internet. Please check your internet connectivity.")
            showAlert("No internet. Please check your internet connectivity.")
            return
        }
        try {
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)      // Connection timeout
                .readTimeout(30, TimeUnit.SECONDS)         // Read timeout
                .writeTimeout(30, TimeUnit.SECONDS)        // Write timeout
                .build()

            // HttpUrl.Builder percent-encodes each query value, so device ids or form text with
            // spaces or symbols stay intact in the URL.
            val url = HttpUrl.Builder()
                .scheme(proto)
                .host(host)
                .addPathSegment(path1)
                .addPathSegment(path2)
                .addPathSegment("Ping")
                .addQueryParameter("deviceId", deviceId)
                .addQueryParameter("auth", authAPI)
                .build()


            Log.i("MYDRAG", "-------------------------------  " + url)
            // Ensure the URL is not null
            if (url != null) {
                // Build the Request with the URL

                val request = Request.Builder()
                    .url(url)   // Set the request URL
                    .get()      // Set the HTTP method to GET
                    .build()

                // Execute the request asynchronously
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Log.i("MYDRAG","-------------------------------"+e+".printStackTrace()")
                        e.printStackTrace()
                    }

                    // This runs on an OkHttp worker thread, so any UI code reached from here runs
                    // on that thread too.
                    override fun onResponse(call: Call, response: Response) {
                        if (response.isSuccessful) {
                            val responseBody = response.body?.string() // Get the response body as a string

                            Log.i("MYDRAG","-------------------------------"+responseBody)
                            try {
                                // Initialize XmlPullParser
                                val factory = XmlPullParserFactory.newInstance()
                                val parser = factory.newPullParser()
                                parser.setInput(StringReader(responseBody))

                                // Variables to hold values
                                var sessionId: String? = null

                                // Iterate through XML
                                var eventType = parser.eventType
                                // Walks every parser event; at each sessionId start tag it steps
                                // once to the text event and keeps that text. If the tag appears
                                // more than once, the last value wins.
                                while (eventType != XmlPullParser.END_DOCUMENT) {
                                    when (eventType) {
                                        XmlPullParser.START_TAG -> {
                                            when (parser.name) {
                                                "sessionId" -> {
                                                    // Extract the value of sessionId
                                                    parser.next() // Move to the text inside the tag
                                                    sessionId = parser.text
                                                }
                                            }
                                        }
                                    }
                                    eventType = parser.next() // Move to the next element
                                }

                                // Print the extracted values
                                if (sessionId != null ) {
                                    println("Session ID: $sessionId")
                                    mySessionId=sessionId
                                    // The country request is sent only after a session id exists,
                                    // because it carries that id as SID.
                                    getCountriesFromAPI()
                                } else {
                                    // Handle missing values
                                    println("Session ID not found in XML.")
                                    mySessionId=""

                                }

                            } catch (e: Exception) {
                                mySessionId=""
                                e.printStackTrace()
                            }

                        } else {
                            mySessionId=""
                            Log.i("MYDRAG","-------------------------------Nooooo")
                            response.close()

                        }
                    }
                })
            }

        }catch(e:Exception){
            e.printStackTrace()
            mySessionId=""
            Log.i("MYDRAG","Enter the Dragon err1  ", e.cause)
        }
    }


    /**
     * Requests the country list with DID, auth and SID. A successful reply is parsed into
     * code–name pairs and handed to funCustomSpinnerCountry. A non-success status only logs and
     * closes the response.
     */
    private fun getCountriesFromAPI() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Log.i("MYDRAG", "No internet. Please check your internet connectivity.")
            showAlert("No internet. Please check your internet connectivity.")
            return
        }
        try {
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)      // Connection timeout
                .readTimeout(30, TimeUnit.SECONDS)         // Read timeout
                .writeTimeout(30, TimeUnit.SECONDS)        // Write timeout
                .build()

            val url = HttpUrl.Builder()
                .scheme(proto)
                .host(host)
                .addPathSegment(path1)
                .addPathSegment(path2)
                .addPathSegment("getCountries")
                .addQueryParameter("DID", deviceId)
                .addQueryParameter("auth", authAPI)
                .addQueryParameter("SID", mySessionId)
                .build()


            Log.i("MYDRAG", "-------------------------------  " + url)
            // Ensure the URL is not null
            if (url != null) {
                // Build the Request with the URL

                val request = Request.Builder()
                    .url(url)   // Set the request URL
                    .get()      // Set the HTTP method to GET
                    .build()

                // Execute the request asynchronously
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Log.i("MYDRAG","-------------------------------"+e+".printStackTrace()")
                        e.printStackTrace()
                    }

                    override fun onResponse(call: Call, response: Response) {
                        if (response.isSuccessful) {
                            // A missing body becomes four spaces. That parses to an empty list,
                            // because parseCountriesXml catches its own errors, so the picker
                            // opens with no rows.
                            val responseBody = response.body?.string()?:"    " // Get the response body as a string

                            Log.i("MYDRAG","-------------------------------"+responseBody)

                            try {
                                myCountryDataList=parseCountriesXml(responseBody)
                                funCustomSpinnerCountry()
                            }
                            catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else {
                            Log.i("MYDRAG","-------------------------------Nooooo")
                            response.close()

                        }
                    }
                })
            }

        }catch(e:Exception){
            e.printStackTrace()
            Log.i("MYDRAG","Enter the Dragon err4  ", e.cause)
        }



    }

    /**
     * Collects one pair each time a Table element closes, using the latest country_code and
     * country_name texts. For example, a Table with code "X" and name "Y" adds the pair ("X",
     * "Y"). The two values are not reset between Tables, so a Table missing a tag repeats the
     * previous value. A parse error ends the loop, and the rows gathered so far are returned.
     */
    fun parseCountriesXml(xmlData: String): List<Pair<String, String>> {
        val countryList = mutableListOf<Pair<String, String>>()
        try {
            val parser = Xml.newPullParser()
            // Use false to not support namespaces
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(StringReader(xmlData))

            var eventType = parser.eventType
            var countryCode = ""
            var countryName = ""

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        when (parser.name) {
                            "country_code" -> countryCode = parser.nextText()
                            "country_name" -> countryName = parser.nextText()
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "Table") {
                            countryList.add(countryCode to countryName)
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return countryList

    }

    /**
     * Requests states with DID, auth, SID and a fixed countryCode value; it does not use
     * myCountrycode. It is called only from the India branch of the country picker, and its
     * callback builds the state picker.
     */
    private fun getIndianStatesFromAPI() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Log.i("MYDRAG", "No internet. Please check your internet connectivity.")
            showAlert("No internet. Please check your internet connectivity.")
            return
        }
        try {
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)      // Connection timeout
                .readTimeout(30, TimeUnit.SECONDS)         // Read timeout
                .writeTimeout(30, TimeUnit.SECONDS)        // Write timeout
                .build()

            val url = HttpUrl.Builder()
                .scheme(proto)
                .host(host)
                .addPathSegment(path1)
                .addPathSegment(path2)
                .addPathSegment("getStates")
                .addQueryParameter("DID", deviceId)
                .addQueryParameter("auth", authAPI)
                .addQueryParameter("SID", mySessionId)
                .addQueryParameter("countryCode", "001")
                .build()


            Log.i("MYDRAG", "-------------------------------  " + url)
            // Ensure the URL is not null
            if (url != null) {
                // Build the Request with the URL

                val request = Request.Builder()
                    .url(url)   // Set the request URL
                    .get()      // Set the HTTP method to GET
                    .build()

                // Execute the request asynchronously
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Log.i("MYDRAG","-------------------------------"+e+".printStackTrace()")
                        e.printStackTrace()
                    }

                    override fun onResponse(call: Call, response: Response) {
                        if (response.isSuccessful) {
                            val responseBody = response.body?.string()?:"    " // Get the response body as a string

                            Log.i("MYDRAG","-------------------------------"+responseBody)
                            try {
                                myStateDataList=parseStatesXml(responseBody)
                                funCustomSpinnerIndianStates()
                            }
                            catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else {
                            Log.i("MYDRAG","-------------------------------Nooooo")
                            response.close()

                        }
                    }
                })
            }

        }catch(e:Exception){
            e.printStackTrace()
            Log.i("MYDRAG","Enter the Dragon err2  ", e.cause)
        }



    }

    /**
     * Same walk as parseCountriesXml, using state_code and state_name inside each Table. It
     * returns the partial list if parsing fails partway.
     */
    fun parseStatesXml(xmlData: String): List<Pair<String, String>> {
        val stateList = mutableListOf<Pair<String, String>>()
        try {
            val parser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(StringReader(xmlData))
            var eventType = parser.eventType
            var stateCode = ""
            var stateName = ""

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        when (parser.name) {
                            "state_code" -> stateCode = parser.nextText()
                            "state_name" -> stateName = parser.nextText()
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "Table") {
                            stateList.add(stateCode to stateName)
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return stateList
    }

    /**
     * Requests the districts of the given state code as sttCode, together with DID, auth and SID.
     * A successful reply is parsed and passed to funCustomSpinnerIndianStateDistricts.
     */
    private fun getIndianStateDistrictsFromAPI(stateCode:String) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Log.i("MYDRAG", "No internet. Please check your internet connectivity.")
            showAlert("No internet. Please check your internet connectivity.")
            return
        }
        try {
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)      // Connection timeout
                .readTimeout(30, TimeUnit.SECONDS)         // Read timeout
                .writeTimeout(30, TimeUnit.SECONDS)        // Write timeout
                .build()

            val url = HttpUrl.Builder()
                .scheme(proto)
                .host(host)
                .addPathSegment(path1)
                .addPathSegment(path2)
                .addPathSegment("getDist")
                .addQueryParameter("DID", deviceId)
                .addQueryParameter("auth", authAPI)
                .addQueryParameter("SID", mySessionId)
                .addQueryParameter("sttCode", stateCode)
                .build()


            Log.i("MYDRAG", "-------------------------------  " + url)
            // Ensure the URL is not null
            if (url != null) {
                // Build the Request with the URL

                val request = Request.Builder()
                    .url(url)   // Set the request URL
                    .get()      // Set the HTTP method to GET
                    .build()

                // Execute the request asynchronously
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Log.i("MYDRAG","-------------------------------"+e+".printStackTrace()")
                        e.printStackTrace()
                    }

                    override fun onResponse(call: Call, response: Response) {
                        if (response.isSuccessful) {
                            val responseBody = response.body?.string()?:"    " // Get the response body as a string

                            Log.i("MYDRAG","-------------------------------"+responseBody)
                            try {
                                myDistrictDataList=parseDistrictsXml(responseBody)
                                funCustomSpinnerIndianStateDistricts()
                            }
                            catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else {
                            Log.i("MYDRAG","-------------------------------Nooooo")
                            response.close()

                        }
                    }
                })
            }

        }catch(e:Exception){
            e.printStackTrace()
            Log.i("MYDRAG","Enter the Dragon err3  ", e.cause)
        }



    }

    /**
     * Same walk as the other list parsers, using distcode and distname per Table. Values carry
     * over between Tables when a tag is missing.
     */
    fun parseDistrictsXml(xmlData: String): List<Pair<String, String>> {
        val districtList = mutableListOf<Pair<String, String>>()
        try {
            val parser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(StringReader(xmlData))
            var eventType = parser.eventType
            var districtCode = ""
            var districtName = ""

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        when (parser.name) {
                            "distcode" -> districtCode = parser.nextText()
                            "distname" -> districtName = parser.nextText()
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "Table") {
                            districtList.add(districtCode to districtName)
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return districtList
    }

    /**
     * Plain one-button alert used for the no-network case; OK only dismisses it, and no screen
     * change follows.
     */
    fun showAlert(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("CPGRAMS")
        builder.setMessage(message)
        builder.setPositiveButton("OK") { dialog, which ->
            // Handle OK button click
            dialog.dismiss() // Dismiss the dialog
        }
        val dialog = builder.create()
        dialog.show()
    }


    /**
     * Sends the plain password as testPassword to the SHA256Password method without auth or SID. A
     * successful reply is parsed for its Message text, stored as mySHA256Password, and
     * registration is then submitted. A failure or non-success status stops the flow with only a
     * log entry.
     */
    private fun getSHA256PasswordFromAPI(testPassword:String) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showAlert("No internet. Please check your internet connectivity.")
            return
        }
        try {
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)      // Connection timeout
                .readTimeout(30, TimeUnit.SECONDS)         // Read timeout
                .writeTimeout(30, TimeUnit.SECONDS)        // Write timeout
                .build()


            val url = HttpUrl.Builder()
                .scheme(proto)
                .host(host)
                .addPathSegment(path1)
                .addPathSegment(path2)
                .addPathSegment("SHA256Password")
                .addQueryParameter("testPassword", testPassword)
                .build()

            // Log only the path; the query carries the plain password
            Log.i("MYDRAG", "-------------getSHA256PasswordFromAPI------------------  " + url.encodedPath)
            // Ensure the URL is not null
            if (url != null) {
                // Build the Request with the URL

                val request = Request.Builder()
                    .url(url)   // Set the request URL
                    .get()      // Set the HTTP method to GET
                    .build()

                // Execute the request asynchronously
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Log.i("MYDRAG","------------getSHA256PasswordFromAPIException-------------------"+e+".printStackTrace()")
                        e.printStackTrace()
                    }

                    override fun onResponse(call: Call, response: Response) {
                        if (response.isSuccessful) {
                            val responseBody = response.body?.string()?:"    " // Get the response body as a string

                            try {
                                // Reads the mobile field before registering. Registration reads
                                // the same field again when it builds its URL.
                                myMobile=edtMobile.text.toString()
                                // If no Message element is found, the safe call yields null and
                                // toString() turns that into the four-letter text "null", which is
                                // then sent as the password value.
                                mySHA256Password=parseSHA256PasswordXml(responseBody)?.trim().toString()
                                submitFormAndGetResultFromAPI()


                            }
                            catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else {
                            Log.i("MYDRAG","-------------------------------Nooooo")
                            response.close()

                        }
                    }
                })
            }

        }catch(e:Exception){
            e.printStackTrace()
            Log.i("MYDRAG","Enter the Dragon err2  ", e.cause)
        }



    }

    /**
     * The parser is namespace-aware, so name gives the local part and a prefixed Message tag still
     * matches. It steps once past the start tag to read the text; the last Message wins, and it
     * returns null on a parse error or when no Message tag exists.
     */
    fun parseSHA256PasswordXml(xmlString: String): String? {
        try {
            val parserFactory = XmlPullParserFactory.newInstance()
            parserFactory.isNamespaceAware = true
            val parser = parserFactory.newPullParser()
            parser.setInput(StringReader(xmlString))
            var message: String? = null
            var eventType = parser.eventType

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if (parser.name == "Message") {
                            parser.next()
                            message = parser.text
                        }
                    }
                }
                eventType = parser.next()
            }

            return message
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * Sends every form value as a query parameter of RegisterUser. DID and DeviceId both carry
     * deviceId, and Password and ConfirmPass both carry the returned hash. Optional fields go out
     * as empty strings. The state and district codes are the empty strings left by the country
     * picker unless a state or district was chosen.
     */
    private fun submitFormAndGetResultFromAPI() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Log.i("MYDRAG", "No internet. Please check your internet connectivity.")
            showAlert("No internet. Please check your internet connectivity.")
            return
        }



        try {
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)      // Connection timeout
                .readTimeout(30, TimeUnit.SECONDS)         // Read timeout
                .writeTimeout(30, TimeUnit.SECONDS)        // Write timeout
                .build()

            val url = HttpUrl.Builder()
                .scheme(proto)
                .host(host)
                .addPathSegment(path1)
                .addPathSegment(path2)
                .addPathSegment("RegisterUser")
                .addQueryParameter("DID", deviceId)
                .addQueryParameter("DeviceId", deviceId)
                .addQueryParameter("auth", authAPI)
                .addQueryParameter("SID", mySessionId)
                .addQueryParameter("Name", edtName.text.toString())
                .addQueryParameter("Gender", myGender)
                .addQueryParameter("Email", edtEmail.text.toString())
                .addQueryParameter("Mobile", edtMobile.text.toString())
                .addQueryParameter("Password", mySHA256Password)
                .addQueryParameter("ConfirmPass", mySHA256Password)
                .addQueryParameter("Address1", edtAddress1.text.toString())
                .addQueryParameter("Address2", edtAddress2.text.toString())
                .addQueryParameter("Address3", edtAddress3.text.toString())
                .addQueryParameter("countryCode", myCountrycode)
                .addQueryParameter("StateCode", myStatecode)
                .addQueryParameter("DistrictCode", myDistrictcode)
                .addQueryParameter("PinCode", edtPincode.text.toString())
                .build()

            // Log only the path; the query carries the password hash and the user's details
            Log.i("MYDRAG", "-------------Submit Signup------------------  " + url.encodedPath)
            // Ensure the URL is not null
            if (url != null) {
                // Build the Request with the URL

                val request = Request.Builder()
                    .url(url)   // Set the request URL
                    .get()      // Set the HTTP method to GET
                    .build()



                // Execute the request asynchronously
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Log.i("MYDRAG","-------------------------------"+e+".printStackTrace()")
                        e.printStackTrace()
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // Read the body here, off the main thread; use closes it
                        val responseBody = response.use { if (it.isSuccessful) it.body?.string()?:"    " else "    " }
                        // Dialogs and Toasts must be created on the main thread, so the rest of
                        // the handling is posted there. The status code can still be read after
                        // use has closed the response body.
                        runOnUiThread {
                            if (response.isSuccessful) {

                                Log.i("MYDRAG","-------------------------------"+responseBody)

                                try {
                                    myMobile= edtMobile.text.toString()
                                    val myData = parseSubmitFormAndGetResultXml(responseBody)
                                    mySubmitMessage=myData.toString()
                                    println("++++++${mySubmitMessage}")
                                    // Exactly one server text, the default-password notice, is
                                    // shown as "Registration Successful"; any other Message, or
                                    // "null" when none was found, is shown as it stands.
                                    showAlertDialogOTP("CPGRAMS", if (myData.toString()=="Registered mobile number is your default password") "Registration Successful" else myData.toString())
                                }
                                catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            } else {
                                Log.i("MYDRAG","-------------------------------Nooooo")

                            }
                        }

                    }
                })
            }

        }catch(e:Exception){
            e.printStackTrace()
            Log.i("MYDRAG","Enter the Dragon err5  ", e.cause)
        }



    }

    fun parseSubmitFormAndGetResultXml(xmlString: String): String? {
        try {
            val parserFactory = XmlPullParserFactory.newInstance()
            parserFactory.isNamespaceAware = true
            val parser = parserFactory.newPullParser()
            parser.setInput(StringReader(xmlString))
            var message: String? = null
            var eventType = parser.eventType

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if (parser.name == "Message") {
                            parser.next()
                            message = parser.text
                        }
                    }
                }
                eventType = parser.next()
            }

            println(message.toString())
            return message
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * Sends Mobile, the entered OTP and auth to VeriFyOTP, with no DID or SID. On the main thread
     * the reply's Message is shown in a Toast and then passed to showAlertDialog, which decides
     * between reopening the OTP dialog and opening LoginActivity.
     */
    private fun verifyOTPFromAPI() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Log.i("MYDRAG", "No internet. Please check your internet connectivity.")
            showAlert("No internet. Please check your internet connectivity.")
            return
        }

        try {
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)      // Connection timeout
                .readTimeout(30, TimeUnit.SECONDS)         // Read timeout
                .writeTimeout(30, TimeUnit.SECONDS)        // Write timeout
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

            Log.i("MYDRAG", "-------------VeriFy OTP------------------  " + url)
            // Ensure the URL is not null
            if (url != null) {
                // Build the Request with the URL

                val request = Request.Builder()
                    .url(url)   // Set the request URL
                    .get()      // Set the HTTP method to GET
                    .build()



                // Execute the request asynchronously
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Log.i("MYDRAG","-------------------------------"+e+".printStackTrace()")
                        e.printStackTrace()
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // Read the body here, off the main thread; use closes it
                        val responseBody = response.use { if (it.isSuccessful) it.body?.string()?:"    " else "    " }
                        runOnUiThread {
                            if (response.isSuccessful) {

                                Log.i("MYDRAG","-------------------------------"+responseBody)

                                try {
                                    myMobile=edtMobile.text.toString()
                                    val myData = parseVerifyOTPXml(responseBody)
                                    mySubmitMessage=myData.toString()
                                    println("++++++${mySubmitMessage}")

                                    Toast.makeText(this@SignupActivity, "OTP: "+myData, Toast.LENGTH_SHORT).show()
                                    showAlertDialog("CPGRAMS", myData.toString())
                                }
                                catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            } else {
                                Log.i("MYDRAG","-------------------------------Nooooo")

                            }
                        }

                    }
                })
            }

        }catch(e:Exception){
            e.printStackTrace()
            Log.i("MYDRAG","Enter the Dragon err6  ", e.cause)
        }



    }

    /**
     * Same Message-extraction walk as parseSubmitFormAndGetResultXml, returning the last Message
     * text, or null if there is none or parsing fails.
     */
    fun parseVerifyOTPXml(xmlString: String): String? {
        try {
            val parserFactory = XmlPullParserFactory.newInstance()
            parserFactory.isNamespaceAware = true
            val parser = parserFactory.newPullParser()
            parser.setInput(StringReader(xmlString))
            var message: String? = null
            var eventType = parser.eventType

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if (parser.name == "Message") {
                            parser.next()
                            message = parser.text
                        }
                    }
                }
                eventType = parser.next()
            }

            println(message.toString())
            return message
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }



    /**
     * Inflates the OTP layout with no parent and shows it in an AlertDialog. Submit stores the
     * text in myOTP before calling verifyOTPFromAPI, and that order matters because the verify
     * call reads myOTP. Cancel only dismisses and leaves myOTP unchanged.
     */
    fun showOTPEditDialog(context: Context) {
        // Inflate the custom layout
        val dialogView = LayoutInflater.from(context).inflate(R.layout.otp_dialog_layout, null)
        // The reference is taken before the dialog exists; the Submit lambda keeps it and reads
        // its text when the button is pressed.
        val editTextOTP = dialogView.findViewById<EditText>(R.id.editTextOTP)

        // Create the AlertDialog using the custom layout
        val alertDialog = AlertDialog.Builder(context)
            .setTitle("Enter OTP")
            .setView(dialogView)
            .setPositiveButton("Submit") { dialog, _ ->
                myOTP=editTextOTP.text.toString()
                dialog.dismiss()
                // Called after dismiss, so a reply that reopens the OTP dialog shows a new dialog
                // rather than the one just closed.
                verifyOTPFromAPI()
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
            .create()

        // Show the AlertDialog
        alertDialog.show()
    }




}
