/*
 * Robolectric tests for the Kotlin extension helpers: flow error handling, a coroutine countdown,
 * view-model creation, layout params, dp and sp conversion, and throttled clicks. Every test
 * shares one themed activity, built when the class is created. Tests that post work to the main
 * thread drive the shadow main looper by hand to run it.
 */
package com.alderel.base.ext.util

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.appcompat.R
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class UtilsktxTest {
    /**
     * A minimal AndroidViewModel, so that createAndroidVM has a class to build.
     */
    class VM(app: Application) : AndroidViewModel(app)

    /**
     * The theme is set before setup because AppCompatActivity needs an AppCompat theme during
     * onCreate.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.Theme_AppCompat) }.setup().get()
    private val main = shadowOf(Looper.getMainLooper())

    @Test fun flowCatchErrorAndNext() = runBlocking {
        val failing = flow { emit(1); emit(2); error("boom") }
        val seen = mutableListOf<Any>()
        // The values 1 and 2 are collected before the error, so catchError adds "boom" after them.
        failing.catchError { seen += it.message!! }.collect { seen += it }
        // The test only reaches the assert if next does not pass the error on.
        failing.next { seen += it }
        assertEquals(listOf(1, 2, "boom", 1, 2), seen)
    }

    @Test fun countDownTicksOnMainThenFinishes() {
        val ticks = mutableListOf<Int>()
        var finished = false
        countDownCoroutines(2, { assertTrue(Looper.getMainLooper().isCurrentThread); ticks += it }, { finished = true })
        // Polls at most 500 times, 20 ms apart, idling the main looper so that ticks posted to it
        // run.
        repeat(500) { if (!finished) { main.idle(); Thread.sleep(20) } }
        // A count of 2 gives three ticks, from 2 down to 0.
        assertEquals(listOf(2, 1, 0), ticks)
        assertTrue(finished)
    }

    @Test fun activityAndFragmentViewModels() {
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        val vm = activity.createAndroidVM(VM::class.java)
        assertSame(vm, activity.createAndroidVM(VM::class.java))
        val own = fragment.createAndroidVM(VM::class.java)
        assertNotSame(vm, own)
        assertSame(own, fragment.createAndroidVM(VM::class.java))
        // A fragment that is not attached to an activity makes createAndroidVM throw.
        assertThrows(Exception::class.java) { Fragment().createAndroidVM(VM::class.java) }
    }

    @Test fun layoutParamsFollowParent() {
        val view = View(activity).also(ConstraintLayout(activity)::addView)
        // The parent is a ConstraintLayout, so the params take its type, with width 3 and height
        // 4.
        assertEquals(4, (view.generateLayoutParams(3, 4) as ConstraintLayout.LayoutParams).height)
        assertEquals(5, View(activity).generateLayoutParams(5, 6) { w, h -> ConstraintLayout.LayoutParams(w, h) }!!.width)
        // With no parent and no factory, the result is null.
        assertNull(View(activity).generateLayoutParams(5, 6))
    }

    /**
     * At xhdpi the density is 2, so 10 becomes 20 for both dp and sp.
     */
    @Test fun dpAndSpScaleByDensity() = assertEquals(listOf(20, 20, 20f, 20f), listOf(10.dp, 10.sp, 10f.dp, 10f.sp))

    @Test fun throttleBlocksClicksUntilDelay() {
        val view = View(activity).also(activity::setContentView)
        var clicks = 0
        view.setThrottleListener(500) { clicks++ }
        view.performClick()
        assertEquals(1, clicks)
        // The click disables the view until the 500 ms delay has run on the main looper.
        assertFalse(view.isClickable)
        main.idleFor(Duration.ofMillis(500))
        assertTrue(view.isClickable)
    }
}
