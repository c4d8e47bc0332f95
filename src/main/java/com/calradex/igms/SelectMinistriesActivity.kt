/*
 * Lets a signed-in user pick a ministry, either from a fixed grid of ten logo tiles or from a
 * searchable list fetched from a remote service, and then opens MainActivity with that choice.
 * onCreate builds the grid, sets deviceId once the phone-state permission is held, pulls
 * identifiers out of the login XML passed in the intent, and starts the network chain. That chain
 * is two OkHttp calls in sequence: Ping yields a session id kept in mySessionId, and its callback
 * then calls getOrgCode, whose XML becomes code–name pairs shown through
 * funCustomSpinnerMinistries on the UI thread. Both selection paths forward the same login XML
 * extra plus a ministry code and name, then finish this activity.
 */
package com.calradex.igms

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.util.Xml
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
 * HTTP callbacks write mySessionId and myMinistriesDataList from OkHttp's worker threads, and all
 * view work is pushed back to the main thread with runOnUiThread.
 */
class SelectMinistriesActivity : AppCompatActivity() {
    /**
     * Set only from ANDROID_ID; reading it before either assignment site has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var deviceId: String
    /**
     * Parts of both endpoint URLs, assembled as scheme, host, path1, path2 and then the method
     * name, with authAPI sent as the auth query parameter.
     */
    private val host = "api.pgportal.gov.in"
    private val path1 = "mobileapi"
    private val path2 = "service1.asmx"
    private val authAPI = "iosws"
    private val proto = "https"


    /**
     * Raw login XML, kept so onRequestPermissionsResult can tell whether a login arrived and
     * onBackPressed can hand it back; empty means none was received.
     */
    private var myLoginRecievedString: String = ""

    /**
     * Filled in onCreate from the login XML; each is an empty string when its tag is missing or
     * the XML cannot be parsed.
     */
    private lateinit var myLoginSessionId: String
    private lateinit var myLoginUserCode: String
    private lateinit var myLoginUserId: String

    /**
     * Session id returned by Ping; cleared to empty on each failure path of that call and read
     * when building the getOrgCode URL.
     */
    private lateinit var mySessionId: String
    /**
     * Backing list for the searchable dialog's adapter; funCustomSpinnerMinistries makes it the
     * same instance as arrayList_ministries.
     */
    private var arrayList: ArrayList<String> = ArrayList()

    /**
     * Code–name pairs from getOrgCode in response order; assigned on an OkHttp thread just before
     * funCustomSpinnerMinistries is posted, which is the only reader.
     */
    lateinit var myMinistriesDataList: List<Pair<String, String>>

    /**
     * Code of the ministry picked in the dropdown, passed on as MINISTRY_CODE.
     */
    private var myMinistriesCode: String = ""
    private var btnSubmit: Button? = null


    /**
     * A fresh dialog is created on every tap of the dropdown text view.
     */
    private var dialog: Dialog? = null

    private var arrayList_ministries: ArrayList<String> = ArrayList<String>()  // empty list to store names


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_ministries)
        // Ministry logos, in grid order
        val images = listOf(
            R.drawable.min1_deabd,
            R.drawable.min2_molbr,
            R.drawable.min3_cbodt,
            R.drawable.min4_post,
            R.drawable.min5_dotel,
            R.drawable.min6_minha,
            R.drawable.min7_dourd,
            R.drawable.min8_dopat,
            R.drawable.min9_dhlth,
            R.drawable.min10_deaid
        )

        // Get the default display
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The width read here is only printed; the column count comes from calculateNoOfColumns.
        @Suppress("DEPRECATION")
        val defaultDisplay = windowManager.defaultDisplay

        // Get the width of the screen
        @Suppress("DEPRECATION")
        val width = defaultDisplay.width
        println("width: $width)")


        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(this, calculateNoOfColumns(150))
        // One tile per drawable, so the grid has as many tiles as images has entries; the labels
        // and ministry codes elsewhere are matched to these positions.
        recyclerView.adapter = MinistriesAdapter(images)


        // Request code 1 must match the check in onRequestPermissionsResult, which repeats the
        // ANDROID_ID lookup and the Ping call after a grant.
        if (ActivityCompat.checkSelfPermission(
                this,
                android.Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(android.Manifest.permission.READ_PHONE_STATE),
                1
            )
            Log.i("MYDRAG", "ActivityCompat.requestPermissions")
        } else {
            Log.i("MYDRAG", "Already granted ActivityCompat.requestPermissions")
            // deviceId is assigned here, where the phone-state permission is already granted, or
            // in onRequestPermissionsResult once the user grants it; the Ping and getOrgCode URLs
            // both read it.
            deviceId =
                Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            Log.i("MYDRAG  device Id", deviceId)
        }

        val extras = intent.extras
        if (extras != null) {
            val loginString = extras.getString("XML_RESPONSE_FROM_LOGIN")  // received string is from login page
            if (loginString != null) {
                myLoginRecievedString = loginString
                // A null from a helper becomes an empty string, so all three lateinit fields are
                // set whenever a login string exists.
                myLoginSessionId = GetSessionIdFromLoginXML(loginString) ?: ""
                myLoginUserCode = GetUserCodeFromLoginXML(loginString) ?: ""
                myLoginUserId = GetUserIdFromLoginXML(loginString) ?: ""

                // If the permission is still pending, deviceId is unset here; the exception this
                // raises is caught inside the call, mySessionId is left empty, and
                // onRequestPermissionsResult starts the chain again after a grant.
                getStartingSessionIdForOrgsFromAPI()
            }


        } else {
            // With no extras there is no login data, so no network call is made and the dropdown
            // is never filled.
            Toast.makeText(this, "Please login & try again", Toast.LENGTH_LONG).show()
        }

    }



    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant for request code 1 is handled; a denial leaves deviceId unset and the chain
        // is not retried.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            // Runs the chain only when onCreate saw a login string.
            if (myLoginRecievedString.isNotEmpty()) getStartingSessionIdForOrgsFromAPI()
        }
    }

    /**
     * Converts the screen width to dp and divides by the wanted column width, rounding to nearest.
     * Example: 1080px at density 2.75 is about 392.7dp; 392.7 / 150 = 2.62, plus 0.5 gives 3.12,
     * so 3 columns. A screen under 75dp wide gives 0.
     */
    private fun calculateNoOfColumns(columnWidthDp: Int): Int {
        val displayMetrics: DisplayMetrics = this.getResources().getDisplayMetrics()
        val screenWidthDp: Float = displayMetrics.widthPixels / displayMetrics.density
        return (screenWidthDp / columnWidthDp + 0.5).toInt() // +0.5 for correct rounding to int.
    }

    /**
     * Inner class, so a tile click can call the activity's onMinistryClick directly.
     */
    private inner class MinistriesAdapter(private val images: List<Int>) :
        RecyclerView.Adapter<MinistriesAdapter.MinistryViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MinistryViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.grid_item, parent, false)
            return MinistryViewHolder(view)
        }

        override fun onBindViewHolder(holder: MinistryViewHolder, position: Int) {
            // position indexes both images and the label branches below, so both must keep the
            // same order as the codes in onMinistryClick.
            holder.imageView.setImageResource(images[position])
            when (position) {
                0 -> {
                    holder.textView.text = " Financial Services (Banking Division) "
                }

                1 -> {
                    holder.textView.text = " Labour and Employment "
                }

                2 -> {
                    holder.textView.text = " Central Board of Direct Taxes (Income Tax) "
                }

                3 -> {
                    holder.textView.text = " Posts "
                }

                4 -> {
                    holder.textView.text = " Telecommunications "
                }

                5 -> {
                    holder.textView.text = " Home Affairs "
                }

                6 -> {
                    holder.textView.text = " Housing and Urban Affairs "
                }

                7 -> {
                    holder.textView.text = " Personnel and Training "
                }

                8 -> {
                    holder.textView.text = " Health & Family Welfare "
                }

                9 -> {
                    holder.textView.text = " Financial Services (Insurance Division) "
                }
            }
            // Stored on every bind because holders are recycled; onMinistryClick reads the
            // position back from the tag rather than from the holder.
            holder.itemView.tag = position
            println("1111111111111111-  ${holder.itemView.tag}")
            holder.itemView.setOnClickListener {

                println("1111111111111113-  ${it.tag}")
                onMinistryClick(it)
            }
        }
        override fun getItemCount(): Int = images.size
        inner class MinistryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView: ImageView = itemView.findViewById(R.id.imageView)
            val textView: TextView = itemView.findViewById(R.id.textView)

        }

    }

    /**
     * Maps a tapped tile to a ministry name and code and opens MainActivity. Tag 0 becomes tile 1,
     * so tag 3 becomes tile 4 and sends DPOST. A non-Int tag shows an error toast; missing intent
     * extras make the tap do nothing.
     */
    fun onMinistryClick(view: View) {
        val position = view.tag
        println("------0000--$position")
        if (position is Int) {
            val tileNumber = position + 1
            val extras = intent.extras
            if (extras != null) {
                val myRecievedString =
                    extras.getString("XML_RESPONSE_FROM_LOGIN")  // received string is from login page

                val mainIntent = Intent(this, MainActivity::class.java)
                mainIntent.putExtra("XML_RESPONSE_FROM_LOGIN", myRecievedString)

                // A tile number outside 1–10 matches no branch, and MainActivity still opens with
                // only the login extra.
                when (tileNumber) {
                    1 -> {
                        mainIntent.putExtra("MINISTRY_NAME", "Department of Financial Services (Banking Division)")
                        mainIntent.putExtra("MINISTRY_CODE", "DEABD")
                    }

                    2 -> {
                        mainIntent.putExtra("MINISTRY_NAME", "Ministry of Labour and Employment")
                        mainIntent.putExtra("MINISTRY_CODE", "MOLBR")
                    }

                    3 -> {
                        mainIntent.putExtra("MINISTRY_NAME", "Central Board of Direct Taxes (Income Tax)")
                        mainIntent.putExtra("MINISTRY_CODE", "CBODT")
                    }

                    4 -> {
                        mainIntent.putExtra("MINISTRY_NAME", "Department of Posts")
                        mainIntent.putExtra("MINISTRY_CODE", "DPOST")
                    }

                    5 -> {
                        mainIntent.putExtra("MINISTRY_NAME", "Department of Telecommunications")
                        mainIntent.putExtra("MINISTRY_CODE", "DOTEL")
                    }

                    6 -> {
                        mainIntent.putExtra("MINISTRY_NAME", "Ministry of Home Affairs")
                        mainIntent.putExtra("MINISTRY_CODE", "MINHA")
                    }

                    7 -> {
                        mainIntent.putExtra("MINISTRY_NAME", "Ministry of Housing and Urban Affairs")
                        mainIntent.putExtra("MINISTRY_CODE", "DOURD")
                    }

                    8 -> {
                        mainIntent.putExtra("MINISTRY_NAME", "Department of Personnel and Training")
                        mainIntent.putExtra("MINISTRY_CODE", "DOPAT")
                    }

                    9 -> {
                        mainIntent.putExtra("MINISTRY_NAME", "Department of Health and Family Welfare")
                        mainIntent.putExtra("MINISTRY_CODE", "DOHFW")
                    }

                    10 -> {
                        mainIntent.putExtra("MINISTRY_NAME", "Department of Financial Services (Insurance Division)")
                        mainIntent.putExtra("MINISTRY_CODE", "DEAID")
                    }
                }
                // finish() only schedules removal, so startActivity after it still runs; this
                // screen is dropped from the back stack.
                finish()
                startActivity(mainIntent)
            }

        } else {
            Toast.makeText(this, "Error Ministry clicked", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Walks every event of the login XML and keeps the text after the last sessionid start tag, so
     * a later match overwrites an earlier one. The match is case-sensitive and, with namespace
     * awareness on, compares the local name. An empty element yields null because next() lands on
     * its end tag. Any parse error is printed and null returned.
     */
    private fun GetSessionIdFromLoginXML(xmlString: String): String? {
        try {
            val factory: XmlPullParserFactory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val xpp: XmlPullParser = factory.newPullParser()
            xpp.setInput(StringReader(xmlString))

            var output: String? = null

            var eventType = xpp.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.name == "sessionid") {
                        xpp.next()
                        output = xpp.text
                    }
                }
                eventType = xpp.next()
            }
            println(output.toString())
            return output
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Same walk as GetSessionIdFromLoginXML, keyed on the UserCode element.
     */
    private fun GetUserCodeFromLoginXML(xmlString: String): String? {

        try {
            val factory: XmlPullParserFactory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val xpp: XmlPullParser = factory.newPullParser()
            xpp.setInput(StringReader(xmlString))

            var output: String? = null

            var eventType = xpp.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.name == "UserCode") {
                        xpp.next()
                        output = xpp.text
                    }
                }
                eventType = xpp.next()
            }
            println(output.toString())
            return output
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Same walk again, keyed on the Mobile element, whose text becomes myLoginUserId.
     */
    private fun GetUserIdFromLoginXML(xmlString: String): String? {

        try {
            val factory: XmlPullParserFactory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val xpp: XmlPullParser = factory.newPullParser()
            xpp.setInput(StringReader(xmlString))

            var output: String? = null

            var eventType = xpp.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.name == "Mobile") {
                        xpp.next()
                        output = xpp.text
                    }
                }
                eventType = xpp.next()
            }
            println(output.toString())
            return output
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * First step of the chain: checks connectivity, then sends a GET to Ping with deviceId and
     * auth as query parameters. enqueue runs the request on OkHttp's dispatcher thread, so this
     * returns at once and the result arrives in the callback.
     */
    private fun getStartingSessionIdForOrgsFromAPI() {

        if (!NetworkUtils.isNetworkAvailable(this)) {

            Log.i("MYDRAG", "No internet. Please check your internet connectivity.")
            // showAlert builds a dialog, which works here because both callers, onCreate and
            // onRequestPermissionsResult, run on the main thread.
            showAlert("No internet. Please check your internet connectivity.")
            return
        }

        try {
            // A new client with 30-second connect, read and write timeouts is built for each call.
            val client = OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
                .build()

            val httpUrl = HttpUrl.Builder().scheme(proto).host(host).addPathSegment(path1)
                .addPathSegment(path2).addPathSegment("Ping").addQueryParameter("deviceId", deviceId)
                .addQueryParameter("auth", authAPI).build()

            Log.i("MYDRAG", "-------------------------------  " + httpUrl)

            if (httpUrl != null) {

                val request = Request.Builder().url(httpUrl).get().build()
                client.newCall(request).enqueue(object : Callback {
                    // A network failure is only logged; mySessionId keeps its previous value and
                    // getOrgCode is never called.
                    override fun onFailure(call: Call, e: IOException) {
                        Log.i("MYDRAG", "-------------------------------" + e + ".printStackTrace()")

                        e.printStackTrace()
                    }

                    override fun onResponse(call: Call, response: Response) {
                        if (response.isSuccessful) {
                            // string() reads the whole body and closes it; a null body makes
                            // StringReader throw below, which the catch turns into an empty
                            // session id.
                            val responseString =
                                response.body?.string()         //this is final response String
                            Log.i("MYDRAG", "-------------------------------" + responseString)

                            // Read the session id from the Ping response
                            try {
                                // This factory is not namespace-aware, and the tag looked for is
                                // sessionId with a capital I, unlike the login parser's sessionid;
                                // the last match wins.
                                val factory = XmlPullParserFactory.newInstance()
                                val parser = factory.newPullParser()
                                parser.setInput(StringReader(responseString))
                                var eventType = parser.eventType
                                var sessionId: String? = null
                                while (eventType != XmlPullParser.END_DOCUMENT) {
                                    if (eventType == XmlPullParser.START_TAG) {
                                        if (parser.name == "sessionId") {
                                            parser.next()
                                            sessionId = parser.text
                                        }
                                    }
                                    eventType = parser.next()
                                }
                                if (sessionId != null) {
                                    println("Session ID: $sessionId")
                                    mySessionId = sessionId


                                    // Calling Get Orgs from API

                                    getOrgsFromAPI(mySessionId)

                                } else {
                                    println("Session ID not found in XML.")
                                    mySessionId = ""
                                }
                            } catch (e: Exception) {
                                mySessionId = ""
                                e.printStackTrace()
                            }

                        } else {
                            // A non-2xx reply clears the session and closes the response to
                            // release its connection.
                            mySessionId = ""
                            Log.i("MYDRAG", "-------------------------------Nooooo")
                            response.close()
                        }
                    }
                })
            }
        } catch (e: Exception) {
            // Catches errors thrown while building the client, URL or request, including reading
            // deviceId before it is set; exceptions inside the callbacks never reach here.
            e.printStackTrace()
            mySessionId = ""
            Log.i("MYDRAG", "Enter the Dragon err1  ", e.cause)
        }
    }

    /**
     * Second step of the chain, called from the Ping callback on an OkHttp thread. It hops to the
     * UI thread to build and enqueue the getOrgCode request; the reply is parsed on an OkHttp
     * thread and the dropdown is wired on the UI thread. With no network it returns silently,
     * without the alert the first step shows.
     */
    private fun getOrgsFromAPI(sessionId: String) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            return
        }

        this@SelectMinistriesActivity.runOnUiThread {       //This function ensures that the code within its block is executed on the main UI thread

            try {
                val client = OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
                    .build()

                val httpUrl = HttpUrl.Builder().scheme(proto).host(host).addPathSegment(path1)
                    .addPathSegment(path2).addPathSegment("getOrgCode")
                    .addQueryParameter("type", "min")
                    .addQueryParameter("auth", authAPI)
                    .addQueryParameter("SID", mySessionId)
                    .addQueryParameter("DID", deviceId).build()

                Log.i("MYDRAG", "-------------getOrgCode------------------  " + httpUrl)

                if (httpUrl != null) {

                    val request = Request.Builder().url(httpUrl).get().build()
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
                                // A null body becomes a few spaces, which parseMinistriesXml turns
                                // into an empty list, so the dropdown opens with no entries.
                                val responseString = response.body?.string() ?: "    "
                                Log.i("MYDRAG", "-------------------------------" + responseString)


                                try {

                                    val listOrganizations = parseMinistriesXml(responseString)

                                    println("++++++" + listOrganizations)

                                    // Written on the OkHttp thread before the post below, so
                                    // funCustomSpinnerMinistries sees the new list.
                                    myMinistriesDataList = listOrganizations


                                    // .first = code & .second = name

                                    this@SelectMinistriesActivity.runOnUiThread {
                                        // Dialog and view work has to run on the main thread,
                                        // hence the hop back.
                                        funCustomSpinnerMinistries()
                                    }

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                Log.i("MYDRAG", "-------------------------------Nooooo")
                                response.close()
                            }
                        }
                    })
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.i("MYDRAG", "Enter the Dragon err2  ", e.cause)
            }
        }
    }


    /**
     * Turns getOrgCode XML into (org_code, org_name) pairs, one per closing Table tag. Example: a
     * Table holding org_code A1 and org_name Alpha adds (A1, Alpha). The two variables are not
     * reset between tables, so a Table missing one tag repeats the previous table's value. On a
     * parse error the pairs gathered so far are returned.
     */
    fun parseMinistriesXml(xmlData: String): List<Pair<String, String>> {
        val ministriesList = mutableListOf<Pair<String, String>>()
        var orgCode = ""
        var orgName = ""
        try {
            val parser = Xml.newPullParser()
            // With namespace processing off, tag names are compared as written, prefix included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(StringReader(xmlData))
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        // nextText returns the element's text and leaves the parser on its end
                        // tag, so next() below moves past it.
                        when (parser.name) {
                            "org_code" -> orgCode = parser.nextText()
                            "org_name" -> orgName = parser.nextText()
                        }
                    }

                    XmlPullParser.END_TAG -> {
                        if (parser.name == "Table") {
                            ministriesList.add(orgCode to orgName)
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ministriesList

    }

    /**
     * One-button dialog; must be called on the main thread.
     */
    fun showAlert(message: String) {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("CPGRAMS")
        dialogBuilder.setMessage(message)
        dialogBuilder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
        }
        val alertDialog = dialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Opens the searchable list when tapped and then shows the chosen ministry name.
     */
    private var textViewSpinner: TextView? = null
    private var defaultBackgroundColor: ColorStateList? = null
    private var edtMinistries: EditText? = null
    private var edtSubject: EditText? = null
    private var edtMessage: EditText? = null
    private var webView: WebView? = null



    private var capturedImageUri: Uri? = null
    private var hasAttachments: Boolean = false
    private val attachedFiles: MutableList<Attachment> = mutableListOf()

    private var isRecording = false
    private var mediaRecorder: MediaRecorder? = null
    private var mediaPlayer: MediaPlayer? = null



    /**
     * Pairs a display file name with its content Uri.
     */
    data class Attachment(val filename: String, val uri: Uri)

    private val bhashiniApiUrl = "https://dhruva-api.bhashini.gov.in/services/inference/pipeline"
    private val REQUEST_PERMISSIONS_CODE = 123


    /**
     * Fills the dropdown from myMinistriesDataList and arms the text view: each tap opens a new
     * dialog with a filter box and a list. Typing filters the adapter; picking an item resolves
     * the ministry code and opens MainActivity with the login XML, code and name. Must run on the
     * main thread after myMinistriesDataList is assigned.
     */
    fun funCustomSpinnerMinistries() {

        // Only names go into the adapter; codes are recovered from myMinistriesDataList on
        // selection.
        arrayList_ministries =
            myMinistriesDataList.map { it.second }.toCollection(ArrayList())    // names only
        arrayList = arrayList_ministries
        textViewSpinner = findViewById<TextView>(R.id.text_view_for_dropdown)

        textViewSpinner?.setOnClickListener { view ->

            val context: Context = this


            dialog = Dialog(context)
            dialog!!.setContentView(R.layout.layout_searchable_spinner)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))


            dialog?.show()


            val editText =
                dialog?.findViewById<EditText>(R.id.editText_of_searchableSpinner)

            val listview =
                dialog?.findViewById<ListView>(R.id.listView_of_searchableSpinner)

            // ArrayAdapter's default filter keeps items whose text, or any space-separated word in
            // it, starts with the typed text, ignoring case; typing home keeps Ministry of Home
            // Affairs.
            val adapter: ArrayAdapter<String> =
                ArrayAdapter<String>(
                    context,
                    androidx.appcompat.R.layout.support_simple_spinner_dropdown_item,
                    arrayList
                )


            listview!!.setAdapter(adapter)

            // Filter the list as the user types
            editText?.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {

                }

                override fun onTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                    // Filtering runs asynchronously, so the list can lag a keystroke behind the
                    // box.
                    adapter.getFilter().filter(charSequence)

                }

                override fun afterTextChanged(editable: Editable) {}
            })

            // position indexes the adapter's current, possibly filtered, items, not
            // myMinistriesDataList.
            listview.setOnItemClickListener { _, _, position, _ ->

                textViewSpinner?.text = adapter.getItem(position)

                // The position refers to the filtered list, so look the code up by name
                val selectedName = adapter.getItem(position)
                // The first pair with a matching name wins, so duplicate names resolve to the
                // earlier code. Example: after typing home the only row is at position 0; the name
                // lookup finds that ministry's own code, while index 0 of the full list would give
                // the first ministry's. The index fallback is used only when no name matches.
                myMinistriesCode = myMinistriesDataList.firstOrNull { it.second == selectedName }?.first
                    ?: myMinistriesDataList[position].first

                Toast.makeText(
                    context,
                    "Selected: ${adapter.getItem(position)}",
                    Toast.LENGTH_SHORT
                ).show()

                dialog?.dismiss()

                val extras = intent.extras
                // Without extras the dialog closes but nothing else happens.
                if (extras != null) {

                    var myRecievedString =
                        extras.getString("XML_RESPONSE_FROM_LOGIN")  // received string is from login page

                    val mainIntent = Intent(context, MainActivity::class.java)

                    mainIntent.putExtra("XML_RESPONSE_FROM_LOGIN", myRecievedString)

                    // MINISTRY CODE
                    mainIntent.putExtra("MINISTRY_CODE", myMinistriesCode)
                    mainIntent.putExtra("MINISTRY_NAME", adapter.getItem(position))


                    finish()
                    startActivity(mainIntent)
                }


            } // on ministry click
        }
    }

    /**
     * Back goes to GrTermsActivity rather than the previous screen, handing over the stored login
     * XML, which is empty if none was received, and closing this one.
     */
    override fun onBackPressed() {
        val intent = Intent(this, GrTermsActivity::class.java)
        intent.putExtra("XML_RESPONSE_FROM_LOGIN", myLoginRecievedString)
        finish()
        startActivity(intent)
    }


}
