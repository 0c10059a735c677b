/*
 * Base activity that shows a loading dialog, queues fragment and dialog work while paused and
 * replays it after resume, handles runtime permission requests, and can keep the window in
 * immersive full screen. The running flag is true from onResume and false from onPause. It decides
 * whether setDeferredFragment, changeFragment and changeBackStackFragment act at once or append to
 * deferredFragmentTransactions, which onPostResume drains in call order. onCreate broadcasts an
 * activity-open action and then registers for it, so activities already registered close their
 * loading dialogs. requestPermission stores its arguments in fields, which the result callbacks
 * and the denial dialog read back later.
 */
package com.solbenex.livelifecycle.core.base

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.solbenex.livelifecycle.core.R
import com.solbenex.livelifecycle.core.dialog.LoadingDialog
import com.solbenex.livelifecycle.core.listener.OnDeferredListener
import com.solbenex.livelifecycle.core.listener.OnPresetListener
import com.solbenex.livelifecycle.core.util.DeferredFragmentTransaction
import com.solbenex.livelifecycle.core.util.Util
import java.util.ArrayDeque

/**
 * Activity BaseClass
 *
 * @property isFullScreen 풀스크린 여부
 */
open class BaseAppCompatActivity(var isFullScreen: Boolean = false) : AppCompatActivity(),
    OnPresetListener {

    /**
     * Running trigger
     */
    private var running = true
    /**
     * Set once in onCreate from whether the device reports a BACK key.
     */
    private var isPhysicalKey = false
    /**
     * FIFO queue: add appends at the tail and remove takes from the head, so queued actions replay
     * in the order they were requested.
     */
    private val deferredFragmentTransactions = ArrayDeque<DeferredFragmentTransaction>()

    /**
     * One dialog instance is reused by startLoading and stopLoading and is configured through
     * setLoadingDialogDrawable and setLoadingText.
     */
    private val loadingDialog = LoadingDialog(null, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An OK result with an empty Intent is set up front, so a caller using
        // startActivityForResult receives OK unless a subclass sets another result.
        setResult(Activity.RESULT_OK, Intent())

        isPhysicalKey =
            KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)

        /**
         * FullScreen Mode Setup
         */
        window.decorView.setOnSystemUiVisibilityChangeListener { setFullScreen() }
        // 다른 Activity 에 열림을 알린 뒤 수신 등록
        sendBroadcast(Intent(getString(R.string.receiver_activityOpen)))
        // The matching unregisterReceiver is in onDestroy.
        registerReceiver(activityOpenReceiver, IntentFilter(getString(R.string.receiver_activityOpen)))
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The flags are applied again on every focus change, in addition to the system UI
        // visibility listener set in onCreate.
        setFullScreen()
    }

    override fun onResume() {
        super.onResume()
        setFullScreen()
        // running becomes true only here, before onPostResume runs, so the drain loop below
        // executes actions directly.
        running = true
    }

    override fun onPostResume() {
        super.onPostResume()
        // Pending Transaction Commit
        while (!deferredFragmentTransactions.isEmpty()) {
            // A drained action that calls setDeferredFragment again runs immediately, because
            // running is already true, so the loop cannot refill itself.
            deferredFragmentTransactions.remove().commit()
        }
    }

    override fun onPause() {
        super.onPause()
        // From here until the next onResume, fragment changes and loading dialog actions are
        // queued instead of executed.
        running = false
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(activityOpenReceiver)
    }

    /**
     * startActivityForResult Signal Recive
     */
    private val actionStartView = 100
    /**
     * Request code for the app settings screen; onActivityResult rechecks the stored permissions
     * when that screen returns.
     */
    private val actionPermission = 109
    private val activityOpenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Any activity-open broadcast closes this activity's loading dialog, and the close is
            // deferred if this activity is paused.
            stopLoading()
        }
    }

    interface OnPermissionListener {
        fun onGrantPermission()
    }

    interface OnDialogButtonClickListener {
        fun onPositiveButton()
        fun onNegativeButton()
    }

    private var onPermissionListener: OnPermissionListener? = null
    private var onShowDialogListener: OnDialogButtonClickListener? = null
    /**
     * Stays 0; it is used both as the requestPermissions code and as the filter in
     * onRequestPermissionsResult.
     */
    private var permissionRequestCode = 0
    private var permissions: Array<String>? = null
    private var permissionContentText: String? = null
    /**
     * requestPermission resets this to permissionContentText. When it is null, the first denial
     * fills it with a generated message that lasts until the next request.
     */
    private var deniedMessage: String? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            if (Util.verifyPermissions(grantResults)) {
                onPermissionListener?.onGrantPermission()
            } else {
                var permissionText = ""
                for (i in permissions.indices) {
                    // Joins the names with commas, e.g. ["a", "b", "c"] becomes "a, b, c".
                    if (i > 0) permissionText += ", "
                    permissionText += permissions[i]
                }
                // The text given to requestPermission is shown when there is one. Otherwise the
                // message is built from the names.
                deniedMessage ?: run {
                    deniedMessage = getString(R.string.not_allow_permission, permissionText)
                }
                // The run block above has made deniedMessage non-null by this point.
                permissionDialogShow(this, deniedMessage!!)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            actionStartView -> {
                // A result for request code 100 only closes the loading dialog.
                stopLoading()
            }
            actionPermission -> {
                this.permissions?.let {
                    // Only the granted case calls back; if permission is still denied after
                    // returning from settings, nothing happens.
                    val isGranted = Util.checkPermission(this, it)
                    if (isGranted) {
                        onPermissionListener?.onGrantPermission()
                    }
                }
            }
        }
    }

    /**
     * Loading Pop
     */
    override fun startLoading() {
        setDeferredFragment(object : OnDeferredListener {
            override fun onAction() {
                // Runs at once when running, or from onPostResume after the next resume.
                loadingDialog.show(supportFragmentManager)
            }
        })
    }

    /**
     * Loading 닫기
     */
    override fun stopLoading() {
        setDeferredFragment(object : OnDeferredListener {
            override fun onAction() {
                loadingDialog.dismiss()
            }
        })
    }

    /**
     * 액티비티 종료
     */
    override fun finishActivity() {
        finish()
    }

    /**
     * DataBinding ContentView
     *
     * @param lifecycleOwner true : contentView Binding + LifecycleOwner, false : contentView Binding
     */
    fun <T : ViewDataBinding> contentViewDataBinding(
        layoutId: Int,
        lifecycleOwner: Boolean = true
    ): T {
        // The binding is created as the base type, and the generic T is applied only by the cast
        // below.
        val binding = DataBindingUtil.setContentView<ViewDataBinding>(this, layoutId)
        if (lifecycleOwner) {
            binding.lifecycleOwner = this
        }
        // The cast is unchecked because of erasure, so a wrong T fails with ClassCastException
        // where the caller uses the result.
        @Suppress("UNCHECKED_CAST")
        return binding as T
    }


    /**
     * ViewModel Provider
     */
    fun <T : ViewModel> viewModel(
        modelClass: Class<T>
    ): T = ViewModelProvider(this)
        .get(modelClass)

    /**
     * Same as above, but instances are built by the given factory.
     */
    fun <T : ViewModel> viewModel(
        modelClass: Class<T>,
        factory: ViewModelProvider.Factory
    ): T = ViewModelProvider(this, factory)
        .get(modelClass)

    /**
     * DialogShow Method
     * [message]
     */
    private fun permissionDialogShow(context: Context, message: String) {
        val permissionDialog = AlertDialog.Builder(context)
        permissionDialog.setMessage(message)
        permissionDialog.setPositiveButton(
            getString(R.string.dialog_permission_ok_button),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                    var isShowRationale = false
                    // shouldShowRequestPermissionRationale exists only from API 23. Below that,
                    // isShowRationale stays false and the settings branch is taken.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        this@BaseAppCompatActivity.permissions?.let {
                            for (permission in it) {
                                if (shouldShowRequestPermissionRationale(permission)) {
                                    isShowRationale = true
                                }
                            }
                        }
                    }

                    // If any permission can still show the system prompt, the request is repeated
                    // with the stored arguments. Otherwise the app's details settings screen
                    // opens, and its return is handled under actionPermission.
                    if (isShowRationale) {
                        // Passing permissionContentText again also resets deniedMessage to it.
                        requestPermission(
                            permissions,
                            permissionContentText,
                            onPermissionListener,
                            onShowDialogListener
                        )
                    } else {
                        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivityForResult(intent, actionPermission)
                    }
                    // The positive callback fires in both branches, after the request or settings
                    // launch has been started.
                    onShowDialogListener?.onPositiveButton()
                }
            })
        permissionDialog.setNegativeButton(getString(R.string.dialog_permission_cancel_button), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                onShowDialogListener?.onNegativeButton()
            }
        })
        permissionDialog.show()
    }


    /**
     * FullScreen Method
     */
    fun setFullScreen() {
        if (isFullScreen) {
            // IMMERSIVE_STICKY lets swiped-in bars hide again on their own. When isFullScreen is
            // false, the current flags are left untouched.
            window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    /**
     * Setting LoadingDialog Drawable
     */
    fun setLoadingDialogDrawable(loadingDrawable: Drawable) = loadingDialog.setLoadingDrawable(loadingDrawable)

    /**
     * Setting LoadingDialog Text
     */
    fun setLoadingText(loadingText: String) = loadingDialog.setLoadingText(loadingText)

    /**
     * Defered Listener, running 상태가 아니면 onPostResume 에서 콜백실행합니다.
     */
    fun setDeferredFragment(listener: OnDeferredListener) {
        // While not running, the listener is wrapped as a DeferredFragmentTransaction whose commit
        // simply calls onAction.
        if (running) {
            listener.onAction()
        } else {
            val deferredFragmentTransaction = object : DeferredFragmentTransaction() {
                override fun commit() {
                    listener.onAction()
                }
            }
            deferredFragmentTransactions.add(deferredFragmentTransaction)
        }
    }


    /**
     * Fragment 교체, running 상태가 아니면 onPostResume 에서 실행
     *
     * @param resId Fragment 를 넣을 뷰
     * @param tag tag
     */
    fun changeFragment(
        @IdRes
        resId: Int,
        fragment: Fragment,
        tag: String? = null
    ) {
        // resId, fragment and tag are captured by the queued object, so the same fragment instance
        // is used when the transaction replays.
        if (running) {
            supportFragmentManager.beginTransaction()
                .replace(resId, fragment, tag)
                .commit()
        } else {
            val deferredFragmentTransaction = object : DeferredFragmentTransaction() {
                override fun commit() {
                    supportFragmentManager.beginTransaction().replace(resId, fragment, tag)
                        .commit()
                }
            }
            deferredFragmentTransactions.add(deferredFragmentTransaction)
        }
    }

    /**
     * Fragment 교체 후 BackStack 추가, running 상태가 아니면 onPostResume 에서 실행
     *
     * @param resId Fragment 를 넣을 뷰
     * @param tag tag
     */
    fun changeBackStackFragment(
        @IdRes
        resId: Int,
        fragment: Fragment,
        tag: String? = null
    ) {
        // addToBackStack(null) lets the back button undo this replacement, in both the immediate
        // and the deferred path.
        if (running) {
            supportFragmentManager.beginTransaction()
                .replace(resId, fragment, tag)
                .addToBackStack(null)
                .commit()
        } else {
            val deferredFragmentTransaction = object : DeferredFragmentTransaction() {
                override fun commit() {
                    supportFragmentManager.beginTransaction().replace(resId, fragment, tag)
                        .addToBackStack(null)
                        .commit()
                }
            }
            deferredFragmentTransactions.add(deferredFragmentTransaction)
        }
    }

    /**
     * 권한요청 메소드
     */
    fun requestPermission(
        permissions: Array<String>?,
        permissionContentText: String?,
        permissionListener: OnPermissionListener?,
        onShowDialogListener: OnDialogButtonClickListener? = null
    ) {
        this.permissions = permissions
        this.permissionContentText = permissionContentText
        this.deniedMessage = permissionContentText
        this.onShowDialogListener = onShowDialogListener
        this.onPermissionListener = permissionListener
        // With null permissions, the fields are still overwritten, but nothing is requested and no
        // callback fires.
        permissions?.let {
            val isGranted = Util.checkPermission(this, it)
            if (isGranted) {
                onPermissionListener?.onGrantPermission()
            } else {
                // The answer arrives in onRequestPermissionsResult with request code 0. There, an
                // all-granted result calls the listener, and any denial shows the dialog.
                ActivityCompat.requestPermissions(this, it, permissionRequestCode)
            }
        }
    }
}
