/*
 * Drives ExampleActivity under Robolectric to check what it inherits from BaseAppCompatActivity.
 * The areas covered are the loading dialog, permission requests and the dialog shown on denial,
 * fragment changes held while paused, full-screen flags, data binding, view models and finishing.
 * JUnit makes a new instance for each test, so each test gets its own resumed activity and fresh
 * counters from the field initialisers. Work that the code posts to the main looper runs only when
 * a test calls idle, so assertions follow an idle where that matters.
 */
package com.solbenex.livelifecycle.core.base

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.solbenex.livelifecycle.core.dialog.LoadingDialog
import com.solbenex.livelifecycle.core.listener.OnDeferredListener
import com.solbenex.livelifecycle.example.ExampleActivity
import com.solbenex.livelifecycle.example.ExampleViewModel
import com.solbenex.livelifecycle.example.Fruit
import com.solbenex.livelifecycle.example.R
import com.solbenex.livelifecycle.example.databinding.ActivityExampleBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BaseAppCompatActivityTest {
    /**
     * setup() takes the activity through create, start and resume, so tests begin in the resumed
     * state.
     */
    private val controller = Robolectric.buildActivity(ExampleActivity::class.java).setup()
    private val activity: ExampleActivity = controller.get()

    /**
     * Runs every task queued on the main looper, so posted work is done before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads through controller.get() rather than activity so that after recreate it searches the
     * new activity's fragments; singleOrNull gives null when no LoadingDialog is present.
     */
    private fun loading() = controller.get().supportFragmentManager.fragments.filterIsInstance<LoadingDialog>().singleOrNull()

    @Test
    fun startLoadingShowsTheDialogAndStopLoadingTakesItAway() {
        // stopLoading with nothing showing must do nothing and leave no dialog.
        activity.stopLoading()
        assertNull(loading())

        activity.startLoading()
        assertTrue(loading()!!.dialog!!.isShowing)
        // With no text or drawable set, the content holds one child, the progress bar that index 0
        // reads below.
        assertEquals(1, (loading()!!.requireView() as LinearLayout).childCount)
        activity.stopLoading()
        assertNull(loading())

        // Once text and drawable are set, the next startLoading shows the drawable on the
        // ProgressBar at index 0 and the text at index 1.
        val drawable = ColorDrawable()
        activity.setLoadingText("Loading fruits")
        activity.setLoadingDialogDrawable(drawable)
        activity.startLoading()
        val content = loading()!!.requireView() as LinearLayout
        assertSame(drawable, (content.getChildAt(0) as ProgressBar).indeterminateDrawable)
        assertEquals("Loading fruits", (content.getChildAt(1) as TextView).text)

        // Rotated while it shows: the new activity's stopLoading leaves no dialog behind
        controller.recreate()
        // After recreate, controller.get() is the new instance, and its stopLoading must still
        // clear the dialog shown before rotation.
        controller.get().stopLoading()
        assertNull(loading())
    }

    @Test
    fun loadingWaitsWhilePausedAndRunsInOrderOnResume() {
        // While paused, stop and start are both held and nothing shows. On resume they run in call
        // order, stop then start, so a dialog remains; the reverse order would leave none.
        controller.pause()
        activity.stopLoading()
        activity.startLoading()
        assertNull(loading())
        controller.resume()
        assertNotNull(loading())
    }

    @Test
    fun anotherActivityOpeningOrResult100StopsLoading() {
        activity.startLoading()
        // Creating a second activity, then idling, is expected to make the first stop its loading
        // dialog.
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        idle()
        assertNull(loading())

        activity.startLoading()
        // The test expects result code 101 to leave the dialog up and 100 to take it away.
        shadowOf(activity).callOnActivityResult(101, Activity.RESULT_OK, null)
        assertNotNull(loading())
        shadowOf(activity).callOnActivityResult(100, Activity.RESULT_OK, null)
        assertNull(loading())
    }

    /**
     * Counters shared by the listener objects below; each test starts them at zero.
     */
    private var granted = 0
    private var positive = 0
    private var negative = 0
    private val listener = object : BaseAppCompatActivity.OnPermissionListener {
        override fun onGrantPermission() {
            granted++
        }
    }
    private val buttons = object : BaseAppCompatActivity.OnDialogButtonClickListener {
        override fun onPositiveButton() {
            positive++
        }

        override fun onNegativeButton() {
            negative++
        }
    }

    @Test
    fun requestPermissionCallsTheListenerOnlyWhenGranted() {
        val application = shadowOf(activity.application)
        application.grantPermissions(CAMERA)
        // CAMERA is already granted, so the listener runs at once and no system request is
        // recorded.
        activity.requestPermission(arrayOf(CAMERA), null, listener)
        assertEquals(1, granted)
        assertNull(shadowOf(activity).lastRequestedPermission)

        // RECORD_AUDIO is not granted, so both permissions are asked for together and the listener
        // waits for an answer.
        activity.requestPermission(arrayOf(CAMERA, RECORD_AUDIO), null, listener)
        assertEquals(listOf(CAMERA, RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(1, granted)

        // Back from the app's settings
        shadowOf(activity).callOnActivityResult(109, Activity.RESULT_CANCELED, null)
        // Result 109 rechecks the permissions: one is still denied, so there is no call. Once
        // RECORD_AUDIO is granted, the same result calls the listener, and the count goes from 1
        // to 2. The result code is ignored, as both calls pass RESULT_CANCELED.
        assertEquals(1, granted)
        application.grantPermissions(RECORD_AUDIO)
        shadowOf(activity).callOnActivityResult(109, Activity.RESULT_CANCELED, null)
        assertEquals(2, granted)
    }

    /**
     * Requests the permissions, answers them all as denied, and returns the dialog the activity
     * shows in reply. Callers pass one permission, matching the single result in the answer.
     */
    private fun deny(vararg permissions: String, text: String? = null): AlertDialog {
        activity.requestPermission(arrayOf(*permissions), text, listener, buttons)
        val request = shadowOf(activity).lastRequestedPermission
        // Answered as the system's prompt answers, which also ends the pending request
        val denied = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_DENIED))
        // Routes the answer through the activity-result path with the permission-request prefix,
        // so the activity sees it as a permission result and not a plain activity result.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, denied)
        // Drops the permission prompt from the queue of started activities, so a later
        // nextStartedActivityForResult returns only what a dialog button starts.
        shadowOf(activity).clearNextStartedActivities()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * AlertDialog shows its message in android.R.id.message; the !! fails the test if that view is
     * absent.
     */
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun AlertDialog.click(button: Int) {
        getButton(button).performClick()
        // Idles so that work posted by the click finishes before the caller asserts.
        idle()
    }

    @Test
    fun deniedPermissionDialogOpensSettingsAsksAgainOrCancels() {
        // With no rationale flag, the message is not_allow_permission formatted with the
        // permission. Positive opens this app's details settings with request code 109, the code
        // rechecked above.
        val dialog = deny(CAMERA)
        assertEquals(activity.getString(com.solbenex.livelifecycle.core.R.string.not_allow_permission, CAMERA), dialog.message())
        dialog.click(DialogInterface.BUTTON_POSITIVE)
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.action)
        assertEquals(Uri.fromParts("package", activity.packageName, null), settings.intent.data)
        assertEquals(109, settings.requestCode)
        assertEquals(1, positive)

        val other = deny(RECORD_AUDIO)
        assertEquals(activity.getString(com.solbenex.livelifecycle.core.R.string.not_allow_permission, RECORD_AUDIO), other.message())
        // Negative only counts; it starts nothing.
        other.click(DialogInterface.BUTTON_NEGATIVE)

        // With the rationale flag set and custom text, the dialog shows that text, and positive
        // asks the system again. That is seen as a new lastRequestedPermission and a
        // REQUEST_PERMISSIONS intent.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true)
        val again = deny(RECORD_AUDIO, text = "The example records no sound")
        assertEquals("The example records no sound", again.message())
        val before = shadowOf(activity).lastRequestedPermission
        again.click(DialogInterface.BUTTON_POSITIVE)
        assertNotSame(before, shadowOf(activity).lastRequestedPermission)
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertEquals(2, positive)

        // Totals: two positive clicks, one negative click and no grants, since every answer was a
        // denial.
        assertEquals(listOf(2, 1, 0), listOf(positive, negative, granted))
    }

    @Test
    fun fragmentChangesWaitWhilePaused() {
        val fragmentManager = activity.supportFragmentManager
        val first = Fragment()
        // changeFragment replaces without a back stack entry, and changeBackStackFragment adds
        // one; idle runs the transactions.
        activity.changeFragment(android.R.id.content, first)
        idle()
        assertSame(first, fragmentManager.findFragmentById(android.R.id.content))
        assertEquals(0, fragmentManager.backStackEntryCount)

        val second = Fragment()
        activity.changeBackStackFragment(android.R.id.content, second)
        idle()
        assertSame(second, fragmentManager.findFragmentById(android.R.id.content))
        assertEquals(1, fragmentManager.backStackEntryCount)

        var actions = 0
        val action = object : OnDeferredListener {
            override fun onAction() {
                actions++
            }
        }
        // When resumed, the deferred action runs at once.
        activity.setDeferredFragment(action)
        assertEquals(1, actions)

        // While paused, both changes and the action are held, so second stays in place and actions
        // stays 1. On resume they run in order, so fourth ends up shown, the back stack reaches 2
        // (only fourth added an entry) and the action has run twice.
        controller.pause()
        val third = Fragment()
        val fourth = Fragment()
        activity.changeFragment(android.R.id.content, third)
        activity.changeBackStackFragment(android.R.id.content, fourth)
        activity.setDeferredFragment(action)
        idle()
        assertSame(second, fragmentManager.findFragmentById(android.R.id.content))
        assertEquals(1, actions)
        controller.resume()
        idle()
        assertSame(fourth, fragmentManager.findFragmentById(android.R.id.content))
        assertEquals(2, fragmentManager.backStackEntryCount)
        assertEquals(2, actions)
    }

    @Test
    fun fullScreenSetsImmersiveFlagsOnResume() {
        // No flags before full screen is asked for.
        assertEquals(0, activity.window.decorView.systemUiVisibility)
        activity.isFullScreen = true
        // The flags are applied on resume, so the activity is paused and resumed after
        // isFullScreen is set.
        controller.pause().resume()
        val immersive = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        assertEquals(immersive, activity.window.decorView.systemUiVisibility)
    }

    @Test
    fun contentViewDataBindingSetsTheLifecycleOwnerUnlessAskedNot() {
        // The binding's root becomes the first child of android.R.id.content. The owner is the
        // activity by default and null when false is passed.
        val binding = activity.contentViewDataBinding<ActivityExampleBinding>(R.layout.activity_example)
        assertSame(activity, binding.lifecycleOwner)
        assertSame(binding.root, activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        assertNull(activity.contentViewDataBinding<ActivityExampleBinding>(R.layout.activity_example, false).lifecycleOwner)
    }

    @Test
    fun viewModelKeepsOneInstanceAndUsesTheFactory() {
        // Two calls return the same instance from the activity's store.
        assertSame(activity.viewModel(ExampleViewModel::class.java), activity.viewModel(ExampleViewModel::class.java))
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = Fruit("Kiwi") as T
        }
        // A factory that is passed in is used to create the model, as the name Kiwi shows.
        assertEquals("Kiwi", activity.viewModel(Fruit::class.java, factory).name)
    }

    @Test
    fun finishActivityFinishesWithResultOk() {
        // The result is already RESULT_OK before finishActivity is called; the call then leaves
        // the activity finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        activity.finishActivity()
        assertTrue(activity.isFinishing)
    }
}
