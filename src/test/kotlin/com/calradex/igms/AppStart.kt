package com.calradex.igms

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.io.FileOutputStream

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: the README's start command runs it, the test command does not. It starts the launcher
 * activity that the manifest names, as the phone's launcher does, writes its first screen to
 * target/start.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        phoneWithPermissionGranted()
        val app = RuntimeEnvironment.getApplication()
        // The manifest's launcher entry is looked up rather than a class named here, so a new
        // launcher activity needs no change in this file.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, resume and its first layout, so the
        // decor view has a size to draw.
        val screen = Robolectric.buildActivity(launcher, launch).setup().get().window.decorView

        // createBitmap throws when the width or height is zero, that is, when the first layout
        // gave the window no size.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        FileOutputStream("target/start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${launcher.simpleName} written to target/start.png; its texts:")
        printTexts(screen)
    }

    private fun printTexts(view: View) {
        // An empty text is replaced by its hint. Only the TextView's own visibility is checked, so
        // texts inside a hidden group are still printed.
        if (view is TextView && view.visibility == View.VISIBLE) println("  " + (view.text.ifEmpty { view.hint } ?: ""))
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
