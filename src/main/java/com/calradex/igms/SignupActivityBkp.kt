/*
 * Runs a sign-up screen that collects a user's details, fills cascading country, state and
 * district pickers from an XML web service, registers the user and then verifies an OTP. onCreate
 * reads the device id and starts a chain of asynchronous OkHttp calls. The session reply stores
 * mySessionId and fetches countries; choosing India fetches states, and choosing a state fetches
 * districts. Each reply is parsed into code/name pairs that back a list dialog, and each selection
 * sets the my*code fields that RegisterUser later sends with the form text. Parsed reply messages
 * decide whether the OTP dialog opens or LoginActivity starts.
 */
package com.calradex.igms

import android.Manifest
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
import android.view.View
import android.widget.AdapterView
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

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

@Suppress("DEPRECATION")
class SignupActivityBkp : AppCompatActivity() {

    private var btnLogin: Button? = null

    /**
     * Shared by all three picker setups; each funCustomSpinner call points it at its own field, so
     * it holds the view from the most recent setup.
     */
    private var textViewSpinner: TextView? = null
    /**
     * Holds the picker dialog most recently opened; each click on a picker field replaces it with
     * a new Dialog, and the item listener dismisses whatever this field holds at that moment.
     */
    private var dialog: Dialog? = null
    /**
     * Holds names only, in the same order as myCountryDataList, so a position picked in the dialog
     * indexes straight into the pair list; the state and district lists follow the same rule.
     */
    private var arrayList_country : ArrayList<String> = ArrayList<String>()
    private var arrayList_state : ArrayList<String> = ArrayList<String>()
    private var arrayList_district : ArrayList<String> = ArrayList<String>()

    /**
     * Pairs of (code, name) parsed from the getCountries reply: the code is sent to the server and
     * the name is shown. It is assigned only after a successful reply.
     */
    private lateinit var myCountryDataList : List<Pair<String, String>>
    /**
     * Cleared to an empty list whenever a country is chosen, and replaced by each getStates reply.
     */
    private lateinit var myStateDataList : List<Pair<String, String>>
    /**
     * Cleared when a country or a state is chosen, and replaced by each getDist reply.
     */
    private lateinit var myDistrictDataList : List<Pair<String, String>>

    private lateinit var edtName: EditText
    private lateinit var edtGender: EditText
    private lateinit var edtEmail: EditText
    private lateinit var edtMobile: EditText
    private lateinit var edtPassword: EditText
    private lateinit var edtPassword2: EditText
    private lateinit var edtAddress1: EditText
    private lateinit var edtAddress2: EditText
    private lateinit var edtAddress3: EditText

    private lateinit var edtCountrycode: EditText
    private lateinit var edtStatecode: EditText
    private lateinit var edtDistrictcode: EditText
    private lateinit var edtPincode: EditText
    private lateinit var btnSignUp: Button

    /**
     * Set from the Ping reply, or to an empty string when that reply is unsuccessful, unparseable
     * or has no sessionId; sent as SID on every later request except OTP verification.
     */
    private lateinit var mySessionId: String
    /**
     * Set only by showGenderDropdown, to m, f or o.
     */
    private lateinit var myGender: String
    /**
     * Codes sent on submit. Picking a country sets this and resets the state and district codes to
     * empty strings, and picking a state resets the district code, so a lower level never keeps a
     * code from an earlier parent choice.
     */
    private lateinit var myCountrycode: String
    private lateinit var myStatecode: String
    private lateinit var myDistrictcode: String
    private lateinit var myMobile: String
    /**
     * Filled from the OTP dialog just before verifyOTPFromAPI reads it.
     */
    private lateinit var myOTP: String
    /**
     * Last message parsed from a RegisterUser or VeriFyOTP reply, stored as text; a null message
     * becomes the string null.
     */
    private lateinit var mySubmitMessage: String

    private val BASE_URL = "http://203.0.113.10/MobileWS/service1.asmx"
    /**
     * Each request builder joins the http scheme, this host, path1, path2 and finally the method
     * name as the last path segment.
     */
    private val host = "203.0.113.10"
    private val path1 = "MobileWS"
    private val path2 = "service1.asmx"

    /**
     * Sent as the auth query parameter on every request.
     */
    private lateinit var authAPI: String
    /**
     * Set from Settings.Secure.ANDROID_ID by readDeviceId, and sent as deviceId, DID or DeviceId
     * depending on the method.
     */
    private lateinit var deviceId : String

    /**
     * Sets up the permission check, the gender field and the submit button, and starts the session
     * request; every network result arrives later through callbacks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        authAPI = "YOUR_AUTH_TOKEN"

        // Start as empty lists; each funCustomSpinner call replaces them with names from its
        // reply.
        arrayList_country  = ArrayList<String>()
        arrayList_state  = ArrayList<String>()
        arrayList_district = ArrayList<String>()

        // Check if READ_PHONE_STATE permission is granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED) {
            // Request permission
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), 1)
            Log.i("MYDRAG", "ActivityCompat.requestPermissions")
        } else {
            // Permission already granted

            Log.i("MYDRAG", "Already granted ActivityCompat.requestPermissions")
            // With the permission already held, deviceId is set here before the session request
            // below reads it; otherwise onRequestPermissionsResult sets it after a grant and sends
            // the session request again.
            readDeviceId()
        }


        edtEmail = findViewById<EditText>(R.id.edt_email)
        edtPassword = findViewById<EditText>(R.id.edt_password)
        edtPassword2 = findViewById<EditText>(R.id.edt_password2)
        edtGender = findViewById<EditText>(R.id.edt_gender)

        btnSignUp  = findViewById<Button>(R.id.btn_Signup)

        // Starts the chain of session, then countries. It runs whether or not the permission was
        // granted, and a later grant repeats it.
        getSartingSessionIdFromAPI()

        // The fields are looked up again on each click, so every lateinit EditText read by the
        // check and by the request is set before submitFormAndGetResultFromAPI runs.
        btnSignUp.setOnClickListener {

            edtName  = findViewById<EditText>(R.id.edt_name)
            edtEmail = findViewById<EditText>(R.id.edt_email)
            edtPassword = findViewById<EditText>(R.id.edt_password)
            edtPassword2 = findViewById<EditText>(R.id.edt_password2)
            edtAddress1 = findViewById<EditText>(R.id.edt_address1)

            edtCountrycode = findViewById<EditText>(R.id.edt_countrycode)
            edtStatecode = findViewById<EditText>(R.id.edt_statecode)
            edtDistrictcode = findViewById<EditText>(R.id.edt_districtcode)
            edtPincode = findViewById<EditText>(R.id.edt_pincode)

            edtAddress2 = findViewById<EditText>(R.id.edt_address2)
            edtAddress3 = findViewById<EditText>(R.id.edt_address3)

            edtMobile = findViewById<EditText>(R.id.edt_mobile)

            val editTextList = listOf(
                edtName,
                edtGender,
                edtEmail,
                edtMobile,
                edtPassword,
                edtPassword2,
                edtAddress1,
                edtCountrycode
            )

            // Nothing is sent when any check fails; the failing field shows its error instead.
            if (!areMandatoryFieldsEmpty(editTextList)) {
                submitFormAndGetResultFromAPI()
            }
        }

    }

    /**
     * Shows a three-item gender menu anchored to the tapped field, writes the label into it and
     * sets myGender. The view passed in must be an EditText, or the cast throws.
     */
    fun showGenderDropdown(view: View) {

        val textView = view as EditText

        val popup = PopupMenu(this, textView)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.gender_dropdown_menu, popup.menu)

        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.male -> {
                    textView.setText("Male")
                }
                R.id.female -> {
                    textView.setText("Female")
                }
                R.id.others -> {
                    textView.setText("Others")
                }
            }

            // The code comes from the field text, not the item. Male gives m and Female gives f.
            // Any other text gives o, including an empty field when the clicked item matches none
            // of the three ids.
            if (textView.text.toString() == "Male") {
                myGender = "m"
            }else if (textView.text.toString() == "Female") {
                myGender = "f"
            }else{
                myGender = "o"
            }

            // Returning true marks the click as handled.
            true
        }

        popup.show()
    }

    /**
     * Returns true, meaning the form must not be sent, at the first failing rule, so at most one
     * field gets an error per check. Rules run in order: listed fields non-empty after trimming,
     * password length, password match, then the country rule.
     */
    private fun areMandatoryFieldsEmpty(fields: List<EditText>): Boolean {
        for (editText in fields) {
            val text = editText.text.toString().trim()

            if (text.isEmpty()) {
                editText.error = "Please fill the mandatory field"
                return true
            }
        }

        // Counts the untrimmed text: a 7-character password is refused and an 8-character one
        // passes.
        if (edtPassword.length() < 8) {
            edtPassword.error = "Password is required & should have more than 8 characters"
            return true
        }

        val password1 = edtPassword.text.toString()
        val password2 = edtPassword2.text.toString()

        // Compared exactly, without trimming, so a trailing space in only one field counts as a
        // mismatch.
        if (password1 != password2) {
            edtPassword2.error = "Password and Confirm password do not match. They should be the same."
            return true
        }


        // Check if countrycode is India, only then statecode and districtcode can be entered
        if (edtCountrycode.text.toString() != "India" ) {

            if (edtStatecode.text.toString().length > 0) {
                edtStatecode.error = "States can be selected only for India"
                return true
            }
            if (edtDistrictcode.text.toString().length > 0) {
                edtDistrictcode.error = "Districts can be selected only for India"
                return true
            }
        }

        return false
    }

    /**
     * Back always opens LoginActivity and finishes this screen, rather than simply popping the
     * stack.
     */
    override fun onBackPressed() {
        // Go back to the login screen
        startActivity(Intent(this, LoginActivity::class.java))
        finish()

    }

    /**
     * Used for the OTP verification reply. OK reopens the OTP dialog only when the trimmed message
     * is exactly the duplicate-email text; any other message opens LoginActivity.
     */
    private fun showAlertDialog(title: String, message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
            println("-------Test---- " + message)
            if (message.trim().contentEquals("Someone already registered with this E-mail")) {
                println("-------Test---- ")
                showOTPEditDialog(this)
            }else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        builder.create().show()
    }


    /**
     * Used for the registration reply. After trimming, the duplicate-email text or exactly
     * Successful opens the OTP dialog. Any other text, including the string null from an unparsed
     * reply, opens LoginActivity.
     */
    private fun showAlertDialogOTP(title: String, message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
            println("-------Test---- " + message)
            if (message.trim().contentEquals("Someone already registered with this E-mail")) {
                println("-------Test---- ")
                showOTPEditDialog(this)
            }else if (message.trim().contentEquals("Successful")) {
                showOTPEditDialog(this)
            }else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        builder.create().show()
    }

    /**
     * Wires the country field to a list dialog built from myCountryDataList. It must run after
     * that list is set, which getCountriesFromAPI does just before calling it.
     */
    private fun funCustomSpinnerCountry()
    {
        textViewSpinner = findViewById<TextView>(R.id.edt_countrycode)
        arrayList_country = ArrayList(myCountryDataList.map { it.second })

        edtCountrycode = findViewById<EditText>(R.id.edt_countrycode)

        textViewSpinner?.setOnClickListener {
            // After India is chosen the field is made non-clickable, so further taps return here
            // and the choice cannot be reopened.
            if (!edtCountrycode.isClickable){
                return@setOnClickListener
            }
            dialog = Dialog(this)
            dialog?.setContentView(R.layout.layout_searchable_spinner_country)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            dialog?.show()


            var editText_of_searchableSpinner = dialog?.findViewById<EditText>(R.id.editText_of_searchableSpinner_country)
            // The cast throws if the dialog layout has no ListView with this id.
            var listView_of_searchableSpinner = dialog?.findViewById<View>(R.id.listView_of_searchableSpinner_country) as ListView

            // Built fresh on each open from arrayList_country, so it shows the names captured when
            // this setup last ran.
            var adapter_listview_searchable_spinner : ArrayAdapter<String> =
                ArrayAdapter<String>(this,
                    androidx.appcompat.R.layout.support_simple_spinner_dropdown_item,
                    arrayList_country)
            listView_of_searchableSpinner.setAdapter(adapter_listview_searchable_spinner)


            listView_of_searchableSpinner.onItemClickListener =
                AdapterView.OnItemClickListener { adapterView, view, position, l ->
                    textViewSpinner?.text = adapter_listview_searchable_spinner.getItem(position)

                    // A new country discards any previously loaded states and districts and their
                    // codes.
                    myStateDataList = emptyList()
                    myDistrictDataList = emptyList()
                    // The position matches the pair list because the adapter holds the names in
                    // the same order and is not filtered.
                    myCountrycode = myCountryDataList[position].first
                    myDistrictcode = ""
                    myStatecode = ""

                    edtCountrycode = findViewById<EditText>(R.id.edt_countrycode)
                    edtStatecode = findViewById<EditText>(R.id.edt_statecode)
                    edtDistrictcode = findViewById<EditText>(R.id.edt_districtcode)
                    edtPincode = findViewById<EditText>(R.id.edt_pincode)

                    // India triggers the states request. Every other country hides state, district
                    // and pin code, which fits the rule in areMandatoryFieldsEmpty that those stay
                    // empty.
                    if (textViewSpinner?.text.toString() == "India" ) {
                        edtCountrycode.isActivated = false
                        edtCountrycode.isActivated = false
                        edtCountrycode.isClickable = false
                        edtCountrycode.isFocusable = false
                        edtCountrycode.isFocusableInTouchMode = false

                        Toast.makeText(
                            this,
                            "Selected: " + adapter_listview_searchable_spinner.getItem(position),
                            Toast.LENGTH_SHORT
                        ).show()

                        getIndianStatesFromAPI()
                    }else {
                        // A disabled view receives no clicks, so the country choice is fixed here
                        // too.
                        edtCountrycode.isEnabled = false
                        edtCountrycode.isActivated = false
                        edtStatecode.visibility = View.GONE
                        edtDistrictcode.visibility = View.GONE
                        edtPincode.visibility = View.GONE
                    }

                    // Dismisses whatever dialog the field holds at this moment, which is the one
                    // opened by the latest picker click.
                    dialog?.dismiss()
                }
        }
    }
    /**
     * Follows the country picker's pattern for states: names come from myStateDataList, the
     * position maps into the pair list, and a choice locks the field and requests its districts.
     */
    private fun funCustomSpinnerIndianStates()
    {
        textViewSpinner = findViewById<TextView>(R.id.edt_statecode)
        arrayList_state = ArrayList(myStateDataList.map { it.second })

        textViewSpinner?.setOnClickListener {
            if (!edtStatecode.isClickable){
                return@setOnClickListener
            }
            dialog = Dialog(this)
            dialog?.setContentView(R.layout.layout_searchable_spinner_state)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            dialog?.show()


            var editText_of_searchableSpinner = dialog?.findViewById<EditText>(R.id.editText_of_searchableSpinner_state)
            var listView_of_searchableSpinner = dialog?.findViewById<View>(R.id.listView_of_searchableSpinner_state) as ListView

            var adapter_listview_searchable_spinner : ArrayAdapter<String> =
                ArrayAdapter<String>(this,
                    androidx.appcompat.R.layout.support_simple_spinner_dropdown_item,
                    arrayList_state)
            listView_of_searchableSpinner.setAdapter(adapter_listview_searchable_spinner)


            listView_of_searchableSpinner.onItemClickListener =
                AdapterView.OnItemClickListener { adapterView, view, position, l ->
                    textViewSpinner?.text = adapter_listview_searchable_spinner.getItem(position)

                    // Choosing a state drops districts from an earlier state before the new
                    // request returns.
                    myDistrictDataList = emptyList()
                    myDistrictcode = ""
                    myStatecode = myStateDataList[position].first

                    edtStatecode = findViewById<EditText>(R.id.edt_statecode)
                    edtName = findViewById<EditText>(R.id.edt_name)

                    edtStatecode.isActivated = false
                    edtStatecode.isClickable = false
                    edtStatecode.isFocusable = false
                    edtStatecode.isFocusableInTouchMode = false
                    // Copies the name field's typeface onto the now read-only state field.
                    edtStatecode.typeface = edtName.typeface

                    Toast.makeText(
                        this,
                        "Selected: " + adapter_listview_searchable_spinner.getItem(position),
                        Toast.LENGTH_SHORT
                    ).show()

                    // Sends the state's code, not its shown name, as sttCode.
                    getIndianStateDistrictsFromAPI(myStateDataList[position].first)

                    dialog?.dismiss()
                }
        }
    }

    /**
     * District picker built from myDistrictDataList. Unlike the other two, its click listener has
     * no clickable check and the field is not locked, so the district can be picked again.
     */
    private fun funCustomSpinnerIndianStateDistricts()
    {
        textViewSpinner = findViewById<TextView>(R.id.edt_districtcode)
        arrayList_district  = ArrayList(myDistrictDataList.map { it.second })

        textViewSpinner?.setOnClickListener {
            dialog = Dialog(this)
            dialog?.setContentView(R.layout.layout_searchable_spinner_district)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            dialog?.show()


            var editText_of_searchableSpinner = dialog?.findViewById<EditText>(R.id.editText_of_searchableSpinner_district)
            var listView_of_searchableSpinner = dialog?.findViewById<View>(R.id.listView_of_searchableSpinner_district) as ListView

            var adapter_listview_searchable_spinner : ArrayAdapter<String> =
                ArrayAdapter<String>(this,
                    androidx.appcompat.R.layout.support_simple_spinner_dropdown_item,
                    arrayList_district)
            listView_of_searchableSpinner.setAdapter(adapter_listview_searchable_spinner)


            listView_of_searchableSpinner.onItemClickListener =
                AdapterView.OnItemClickListener { adapterView, view, position, l ->
                    textViewSpinner?.text = adapter_listview_searchable_spinner.getItem(position)

                    // Only the district code changes; nothing further is requested.
                    myDistrictcode = myDistrictDataList[position].first

                    Toast.makeText(
                        this,
                        "Selected: " + adapter_listview_searchable_spinner.getItem(position),
                        Toast.LENGTH_SHORT
                    ).show()

                    dialog?.dismiss()
                }
        }
    }

    /**
     * Handles request code 1 from onCreate. Only a first result of granted reads the id and
     * restarts the session request; a denial changes nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            readDeviceId()
            getSartingSessionIdFromAPI()
        }
    }

    /**
     * Uses the IMEI as deviceId when the phone-state permission is held and the IMEI is not null;
     * otherwise deviceId keeps its earlier value.
     */
    private fun readImei1() {
        val mngr = this.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val imei = mngr.imei
            if (imei != null) {
                deviceId = imei
                Log.i("Log", "DeviceId=" + imei)
            }
        }
    }

    private fun readDeviceId() {
        // Reading ANDROID_ID needs no runtime permission.
        deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * GETs the Ping method with deviceId and auth, and reads sessionId from the XML reply into
     * mySessionId. Only when a session id is found does it chain getCountriesFromAPI. Every
     * failure path except onFailure sets mySessionId to an empty string.
     */
    private fun getSartingSessionIdFromAPI() {
        try {
            val client = OkHttpClient()

            // Build URL safely using HttpUrl.Builder
            val urlBuilder = HttpUrl.Builder()
                .scheme("http")
                .host(host)
                .addPathSegment(path1)
                .addPathSegment(path2)
                .addPathSegment("Ping")

            urlBuilder.addQueryParameter("deviceId", deviceId)
            urlBuilder.addQueryParameter("auth", authAPI)


            val url = urlBuilder.build()
            Log.i("MYDRAG", "-------------------------------  " + url)

            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            // enqueue returns at once; the callbacks run later on an OkHttp background thread, not
            // the main thread.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.i("MYDRAG", "-------------------------------$e.printStackTrace()")
                    e.printStackTrace()
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        // Read the XML response as plain text
                        val xmlResponse = response.body?.string()
                        Log.i("MYDRAG", "-------------------------------" + xmlResponse)
                        try {
                            var sessionId: String? = null
                            val factory = XmlPullParserFactory.newInstance()
                            val xpp = factory.newPullParser()

                            // A null body makes this throw, and the catch below turns that into an
                            // empty session id.
                            xpp.setInput(StringReader(xmlResponse!!))

                            var eventType = xpp.eventType
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                if (eventType == XmlPullParser.START_TAG) {
                                    // The text of the last sessionId element wins. An empty
                                    // element yields null text, because the parser then sits on
                                    // the end tag, and that counts as not found.
                                    if (xpp.name == "sessionId") {
                                        xpp.next() // Move to text content
                                        sessionId = xpp.text
                                    }
                                }
                                eventType = xpp.next()
                            }

                            if (sessionId != null) {
                                println("Session ID: $sessionId")
                                mySessionId = sessionId
                                // Countries are requested only once a session id exists, since
                                // that request sends it as SID.
                                getCountriesFromAPI()
                            } else {
                                println("Session ID not found in XML.")
                                mySessionId  = ""
                            }
                        } catch (e: Exception) {
                            mySessionId  = ""
                            e.printStackTrace()
                        }
                    } else {
                        mySessionId  = ""
                        Log.i("MYDRAG", "-------------------------------Nooooo")
                        response.close()
                    }
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
            mySessionId  = ""
            Log.i("MYDRAG", "Enter the Dragon err1  ", e.cause)
        }
    }


    /**
     * GETs getStates with a fixed countryCode value rather than myCountrycode. It parses the reply
     * into myStateDataList and builds the state picker from it.
     */
    private fun getIndianStatesFromAPI() {
        try {
            val client = OkHttpClient()

            // Build URL safely using HttpUrl.Builder

            val urlBuilder = HttpUrl.Builder()
                .scheme("http")
                .host(host)
                .addPathSegment(path1)
                .addPathSegment(path2)
                .addPathSegment("getStates")


            urlBuilder.addQueryParameter("DID", deviceId)
            urlBuilder.addQueryParameter("auth", authAPI)
            urlBuilder.addQueryParameter("SID", mySessionId)
            urlBuilder.addQueryParameter("countryCode", "001")



            val url = urlBuilder.build()
            Log.i("MYDRAG", "-------------------------------  " + url)

            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.i("MYDRAG", "-------------------------------$e.printStackTrace()")
                    e.printStackTrace()

                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        // Read the XML response as plain text
                        val xmlResponse = response.body?.string() ?: "    "
                        Log.i("MYDRAG", "-------------------------------$xmlResponse")

                        try {

                            // Parse XML and set up the state list
                            myStateDataList = parseStatesXml(xmlResponse)

                           // Must follow the assignment above, because it reads myStateDataList.
                           funCustomSpinnerIndianStates()


                        } catch (e: Exception) {
                            e.printStackTrace()

                        }

                    } else {

                        Log.i("MYDRAG", "-------------------------------Nooooo")
                        response.close()

                    }
                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("MYDRAG", "Enter the Dragon err1  ", e.cause)

        }
    }

    /**
     * Collects one (state_code, state_name) pair per closing Table tag; for example, a Table
     * holding state_code A1 and state_name North gives (A1, North). The values are not reset
     * between tables, so a Table missing a tag reuses the previous one's value. A parse error
     * returns the pairs gathered so far.
     */
    fun parseStatesXml(xmlData: String): List<Pair<String, String>> {
        val stateList = mutableListOf<Pair<String, String>>()

        try {
            val parser: XmlPullParser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(StringReader(xmlData))

            var eventType = parser.eventType
            var currentCode = ""
            var currentName = ""

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        when (parser.name) {
                            "state_code" -> currentCode = parser.nextText()
                            "state_name" -> currentName = parser.nextText()
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "Table") {
                            stateList.add(Pair(currentCode, currentName))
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
     * Works like the states request but calls getDist, sends the chosen state's code as sttCode
     * and fills myDistrictDataList before building the district picker.
     */
    private fun getIndianStateDistrictsFromAPI(stateCode: String) {
        try {
            val client = OkHttpClient()

            // Build URL safely using HttpUrl.Builder

            val urlBuilder = HttpUrl.Builder()
                .scheme("http")
                .host(host)
                .addPathSegment(path1)
                .addPathSegment(path2)
                .addPathSegment("getDist")

            urlBuilder.addQueryParameter("DID", deviceId)
            urlBuilder.addQueryParameter("auth", authAPI)
            urlBuilder.addQueryParameter("SID", mySessionId)
            urlBuilder.addQueryParameter("sttCode", stateCode)


            val url = urlBuilder.build()
            Log.i("MYDRAG", "-------------------------------  " + url)

            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.i("MYDRAG", "-------------------------------$e.printStackTrace()")
                    e.printStackTrace()

                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        // Read the XML response as plain text
                        val xmlResponse = response.body?.string() ?: "    "
                        Log.i("MYDRAG", "-------------------------------$xmlResponse")

                        try {

                            // Parse XML and set up the district list
                            myDistrictDataList = parseDistrictsXml(xmlResponse)

                           funCustomSpinnerIndianStateDistricts()

                        } catch (e: Exception) {
                            e.printStackTrace()

                        }

                    } else {

                        Log.i("MYDRAG", "-------------------------------Nooooo")
                        response.close()

                    }
                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("MYDRAG", "Enter the Dragon err1  ", e.cause)

        }
    }

    /**
     * Walks the XML like parseStatesXml, but reads distcode and distname.
     */
    fun parseDistrictsXml(xmlData: String): List<Pair<String, String>> {
        val districtList = mutableListOf<Pair<String, String>>()

        try {
            val parser: XmlPullParser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(StringReader(xmlData))

            var eventType = parser.eventType
            var currentCode = ""
            var currentName = ""

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        when (parser.name) {
                            "distcode" -> currentCode = parser.nextText()
                            "distname" -> currentName = parser.nextText()
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "Table") {
                            districtList.add(Pair(currentCode, currentName))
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
     * Shows the message in a dialog whose OK only dismisses it; unlike the other alert helpers, it
     * leads to no further screen.
     */
    fun showAlert(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.apply {
            setTitle("Response")
            setMessage(message)
            setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss() // closes the dialog
            }
            create().show()
        }
    }

    /**
     * GETs getCountries with DID, auth and SID, parses the reply into myCountryDataList, then sets
     * up the country picker.
     */
    private fun getCountriesFromAPI() {
        try {
            val client = OkHttpClient()

            // Build URL safely using HttpUrl.Builder

            val urlBuilder = HttpUrl.Builder()
                .scheme("http")
                .host(host)
                .addPathSegment(path1)
                .addPathSegment(path2)
                .addPathSegment("getCountries")


            urlBuilder.addQueryParameter("DID", deviceId)
            urlBuilder.addQueryParameter("auth", authAPI)
            urlBuilder.addQueryParameter("SID", mySessionId)


            val url = urlBuilder.build()
            Log.i("MYDRAG", "-------------------------------  " + url)

            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.i("MYDRAG", "-------------------------------$e.printStackTrace()")
                    e.printStackTrace()

                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        // Read the XML response as plain text
                        val xmlResponse = response.body?.string() ?: "    "
                        Log.i("MYDRAG", "-------------------------------$xmlResponse")

                        try {

                            // Parse XML and set up the country list
                            myCountryDataList = parseCountriesXml(xmlResponse)

                            funCustomSpinnerCountry()

                        } catch (e: Exception) {
                            e.printStackTrace()

                        }

                    } else {

                        Log.i("MYDRAG", "-------------------------------Nooooo")
                        response.close()

                    }
                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("MYDRAG", "Enter the Dragon err1  ", e.cause)

        }
    }

    /**
     * Walks the XML like parseStatesXml, but reads country_code and country_name; the code is what
     * submit later sends as countryCode.
     */
    fun parseCountriesXml(xmlData: String): List<Pair<String, String>> {
        val countryList = mutableListOf<Pair<String, String>>()

        try {
            val parser: XmlPullParser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(StringReader(xmlData))

            var eventType = parser.eventType
            var currentCode = ""
            var currentName = ""

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        when (parser.name) {
                            "country_code" -> currentCode = parser.nextText()
                            "country_name" -> currentName = parser.nextText()
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "Table") {
                            countryList.add(Pair(currentCode, currentName))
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
     * Sends the form text, the gender code and the picker codes as query parameters of a GET to
     * RegisterUser. It then shows the parsed Message and passes it to showAlertDialogOTP.
     */
    private fun submitFormAndGetResultFromAPI() {
        try {
            val client = OkHttpClient()

            // Build URL safely using HttpUrl.Builder
            val urlBuilder = HttpUrl.Builder()
                .scheme("http")
                .host(host)
                .addPathSegment(path1)
                .addPathSegment(path2)
                .addPathSegment("RegisterUser")

            // The device id goes out under both DID and DeviceId.
            urlBuilder.addQueryParameter("DID", deviceId)
            urlBuilder.addQueryParameter("DeviceId", deviceId)

            urlBuilder.addQueryParameter("auth", authAPI)
            urlBuilder.addQueryParameter("SID", mySessionId)
            urlBuilder.addQueryParameter("Name", edtName.text.toString())
            urlBuilder.addQueryParameter("Gender", myGender)
            urlBuilder.addQueryParameter("Email", edtEmail.text.toString())
            urlBuilder.addQueryParameter("Mobile", edtMobile.text.toString())
            urlBuilder.addQueryParameter("Password", edtPassword.text.toString())
            urlBuilder.addQueryParameter("ConfirmPass", edtPassword2.text.toString())
            urlBuilder.addQueryParameter("Address1", edtAddress1.text.toString())
            urlBuilder.addQueryParameter("Address2", edtAddress2.text.toString())
            urlBuilder.addQueryParameter("Address3", edtAddress3.text.toString())
            // State and district codes are empty strings when none was chosen, for example for a
            // country other than India.
            urlBuilder.addQueryParameter("countryCode", myCountrycode)
            urlBuilder.addQueryParameter("StateCode", myStatecode)
            urlBuilder.addQueryParameter("DistrictCode", myDistrictcode)
            urlBuilder.addQueryParameter("PinCode", edtPincode.text.toString())



            val url = urlBuilder.build()
            // Passwords are left out of the log
            Log.i("MYDRAG", "-------------Submit Signup------------------  " +
                url.newBuilder().removeAllQueryParameters("Password").removeAllQueryParameters("ConfirmPass").build())

            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.i("MYDRAG", "-------------------------------$e.printStackTrace()")
                    e.printStackTrace()
                }

                override fun onResponse(call: Call, response: Response) {

                    // Read the body here, off the main thread; use closes it
                    val xmlResponse = response.use { if (it.isSuccessful) it.body?.string() ?: "    " else "    " }

                    // Switches to the main thread because the toast and dialog below touch views.
                    runOnUiThread {
                        // isSuccessful only checks the status code, so it still works after use
                        // has closed the response.
                        if (response.isSuccessful) {

                            Log.i("MYDRAG", "-------------------------------$xmlResponse")

                        try {
                            // Parse XML and display message
                            myMobile = edtMobile.text.toString()
                            // Is null when the reply has no Message or fails to parse, and
                            // toString then turns it into the text null.
                            val textResultMessage = parseSubmitFormAndGetResultXml(xmlResponse)
                            mySubmitMessage = textResultMessage.toString()

                            // Show toast with the parsed result

                            println("++++++" + mySubmitMessage)
                            Toast.makeText(this@SignupActivityBkp, "Sign Up: " + textResultMessage, Toast.LENGTH_SHORT).show()

                            // The reply text picks the next step: the OTP dialog or LoginActivity.
                            showAlertDialogOTP("CPGRAMS",textResultMessage.toString() )


                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {

                        Log.i("MYDRAG", "-------------------------------Nooooo")

                    }
                    }
                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("MYDRAG", "Enter the Dragon err1  ", e.cause)

        }
    }

    /** Returns the text of the last Message element in the response **/
    fun parseSubmitFormAndGetResultXml(xmlString: String): String? {
        // Namespace-aware, so parser.name is the local name and a prefixed Message tag still
        // matches.
        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()

            parser.setInput(StringReader(xmlString))

            var eventType = parser.eventType
            var message: String? = null

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "Message" -> {
                            // Steps to the element's text; an empty Message yields null because
                            // the parser is then on the end tag.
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
     * GETs VeriFyOTP with auth, the mobile field and myOTP only; no session id or device id is
     * sent. The parsed Message goes to showAlertDialog, which may reopen the OTP dialog.
     */
    private fun verifyOTPFromAPI() {
        try {
            val client = OkHttpClient()

            // Build URL safely using HttpUrl.Builder
            val urlBuilder = HttpUrl.Builder()
                .scheme("http")
                .host(host)
                .addPathSegment(path1)
                .addPathSegment(path2)
                .addPathSegment("VeriFyOTP")

            urlBuilder.addQueryParameter("auth", authAPI)
            urlBuilder.addQueryParameter("Mobile", edtMobile.text.toString())
            // myOTP must already have been set by showOTPEditDialog before this call.
            urlBuilder.addQueryParameter("OTP", myOTP)



            val url = urlBuilder.build()
            // The OTP is left out of the log
            Log.i("MYDRAG", "-------------VeriFy OTP------------------  " +
                url.newBuilder().removeAllQueryParameters("OTP").build())

            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.i("MYDRAG", "-------------------------------$e.printStackTrace()")
                    e.printStackTrace()
                }

                override fun onResponse(call: Call, response: Response) {

                    // Read the body here, off the main thread; use closes it
                    val xmlResponse = response.use { if (it.isSuccessful) it.body?.string() ?: "    " else "    " }

                    runOnUiThread {
                        if (response.isSuccessful) {

                            Log.i("MYDRAG", "-------------------------------$xmlResponse")

                            try {
                                // Parse XML and display message
                                myMobile = edtMobile.text.toString()
                                val textResultMessage = parseVerifyOTPXml(xmlResponse)
                                mySubmitMessage = textResultMessage.toString()

                                // Show toast with the parsed result

                                println("++++++" + mySubmitMessage)
                                Toast.makeText(this@SignupActivityBkp, "OTP: " + textResultMessage, Toast.LENGTH_SHORT)
                                    .show()

                                // Unlike the registration reply, Successful here leads to
                                // LoginActivity, because showAlertDialog reopens the OTP dialog
                                // only for the duplicate-email message.
                                showAlertDialog("CPGRAMS",textResultMessage.toString() )


                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else {

                            Log.i("MYDRAG", "-------------------------------Nooooo")

                        }
                    }
                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("MYDRAG", "Enter the Dragon err1  ", e.cause)

        }
    }

    /** Returns the text of the last Message element in the response **/
    fun parseVerifyOTPXml(xmlString: String): String? {
        // Parses the reply the same way as parseSubmitFormAndGetResultXml.
        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()

            parser.setInput(StringReader(xmlString))

            var eventType = parser.eventType
            var message: String? = null

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "Message" -> {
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
     * Asks for the OTP in a dialog. Submit stores the text in myOTP before calling
     * verifyOTPFromAPI, and Cancel only closes the dialog, leaving the user on this screen.
     */
    fun showOTPEditDialog(context: Context) {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        val dialogView = inflater.inflate(R.layout.otp_dialog_layout, null)
        val editText = dialogView.findViewById<EditText>(R.id.editTextOTP)

        AlertDialog.Builder(context)
            .setTitle("Enter OTP")
            .setView(dialogView)
            .setPositiveButton("Submit") { dialog, _ ->
                myOTP  = editText.text.toString()
                dialog.dismiss()
                verifyOTPFromAPI()
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

}
