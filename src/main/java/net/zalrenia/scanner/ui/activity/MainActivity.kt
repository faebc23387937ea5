/*
 * Hosts the app's single screen: it swaps scanner, search, ticket detail and settings fragments in
 * one container, driven by the bottom bar, the options menu, hardware keys and incoming intents.
 * Startup waits for the runtime permissions and Google Play services. Once they are ready, initApp
 * adds the scanner fragment and starts the security provider install. Every write to
 * activeFragment passes through checkScannerInactiveState. Leaving the scanner hides it and arms a
 * five-minute RxJava timer that removes its fragment, and returning to it cancels the timer.
 * MainPresenter receives tab events and runs ticket synchronization, reporting back through the
 * MainView callbacks that drive a progress dialog and a result banner.
 */
package net.zalrenia.scanner.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.crashlytics.FirebaseCrashlytics
import net.zalrenia.scanner.App
import net.zalrenia.scanner.R
import net.zalrenia.scanner.databinding.ActivityMainBinding
import net.zalrenia.scanner.domain.Result
import net.zalrenia.scanner.domain.TicketWithTimeslot
import net.zalrenia.scanner.domain.exception.ProviderInstallerNotAvailableException
import net.zalrenia.scanner.mvp.presenter.MainPresenter
import net.zalrenia.scanner.mvp.presenter.ScannerPresenter
import net.zalrenia.scanner.mvp.presenter.SearchPresenter
import net.zalrenia.scanner.mvp.presenter.ZebraScannerPresenter
import net.zalrenia.scanner.mvp.view.MainView
import net.zalrenia.scanner.mvp.view.ScannerView
import net.zalrenia.scanner.provider.PermissionsProvider
import net.zalrenia.scanner.ui.activity.base.BasePresenterActivity
import net.zalrenia.scanner.ui.fragment.BaseScannerFragment
import net.zalrenia.scanner.ui.fragment.SearchFragment
import net.zalrenia.scanner.ui.fragment.SettingsFragment
import net.zalrenia.scanner.ui.fragment.TicketDetailFragment
import net.zalrenia.scanner.ui.fragment.base.BaseFragment
import net.zalrenia.scanner.ui.fragment.dialog.ConfirmDialogFragment
import net.zalrenia.scanner.ui.fragment.dialog.InputEditTextDialogFragment
import net.zalrenia.scanner.ui.fragment.dialog.TextDialogFragment
import net.zalrenia.scanner.ui.fragment.dialog.UpdateAvailableDialogFragment
import net.zalrenia.scanner.ui.widget.BottomBarItem
import net.zalrenia.scanner.ui.widget.OnOptionsMenuItemClickListener
import net.zalrenia.scanner.utils.RxUtils
import net.zalrenia.scanner.utils.UiUtils
import nucleus.factory.RequiresPresenter
import rx.Observable
import rx.Subscription
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The Nucleus annotation names MainPresenter as the presenter that BasePresenterActivity exposes
 * as presenter. onCreate hands it to the bottom bar as the tab listener, and the receivers and
 * dialogs call into it.
 */
@RequiresPresenter(MainPresenter::class)
class MainActivity : BasePresenterActivity<MainPresenter>(),
    MainView,
    OnOptionsMenuItemClickListener,
    ProviderInstaller.ProviderInstallListener {

    companion object {

        /**
         * Bundle key under which onSaveInstanceState stores the bottom bar index. onCreate reads
         * it back, falling back to 0.
         */
        const val ARG_ITEM_SELECTED = "arg_item_selected"
        /**
         * Request code for the Play services error dialog. onActivityResult calls initApp(true)
         * when a RESULT_OK comes back with this code.
         */
        const val RC_HANDLE_GMS = 9001
        /**
         * Request code for the runtime permission request. onRequestPermissionsResult does not
         * compare it; it checks the number of permissions instead.
         */
        private const val RC_HANDLE_CAMERA_PERM = 2
        private const val TAG = "MainActivity"
        /**
         * Request code for the provider installer's error dialog. onActivityResult uses it to set
         * retryProviderInstall.
         */
        private const val ERROR_DIALOG_REQUEST_CODE = 1
        /**
         * 5 × 60 = 300 seconds that the scanner may stay hidden before its fragment is removed.
         */
        private const val INACTIVITY_TIME_SECONDS = 5L * 60L
    }

    /**
     * Assigned at the start of onCreate; reading it before that throws, as with any lateinit
     * property.
     */
    private lateinit var binding: ActivityMainBinding

    /**
     * Bottom bar index restored from saved state. When the activity is recreated, initApp replays
     * it through itemSelected instead of re-adding the scanner.
     */
    private var itemSelected: Int = 0
    /**
     * The debug scan entry in onCreate is wired only when this is false.
     */
    private val isReleaseBuild = true
    /**
     * Handle of the pending inactivity delay. Null means no timer is armed, which
     * startInactivityCounter checks so that it never arms a second one.
     */
    private var inactivityTimer: Subscription?= null

    /**
     * Flag for retrying GMS install.
     */
    private var retryProviderInstall: Boolean = false
    /**
     * Set only by initApp. While it is false, each onResume asks for the permissions again.
     */
    private var permissionsAllowed = false

    /**
     * Indicates whether a dialog for asking for permissions needed to run the app is
     * currently showing. Needed to do not show the dialog multiple times.
     */
    private var permissionDialogShowing: Boolean = false
    /**
     * Tag of the fragment treated as in front. The setter passes the old and new values to
     * checkScannerInactiveState before storing, so each assignment can start or stop the
     * inactivity timer.
     */
    private var activeFragment: String? = null
    set(value) {
        checkScannerInactiveState(field, value)
        field = value
    }

    /**
     * Identifier of scanner fragment that should be used in app.
     * App can load 2 different versions, {@link ScannerPresenter} which is default and {@link ZebraScannerPresenter}
     * for Zebra devices
     */
    private var activeScanner: String = if (App.isZebraPhone()) {
        "ZebraScannerPresenter"
    } else {
        "ScannerPresenter"
    }
    /**
     * Non-null only while a synchronization started through synchronizeTicketsStarted is running.
     * Both finish callbacks dismiss and clear it.
     */
    private var refreshTicketsDialog : ProgressDialog? = null

    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated first because setupBottomBar, setupPermissionView and every listener below read
        // binding.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupWindow()
        setupBottomBar()

        // Only wires the settings button; whether the permission view is visible is decided later,
        // by the permission result.
        setupPermissionView()

        // Keyboard detection: the coordinator shrinks when the soft keyboard opens, so root height
        // minus coordinator height approximates the keyboard. Example: with a 2000 px root and a
        // 1200 px coordinator the gap is 800 px, which exceeds 200 dp (600 px at density 3), so
        // the bar is hidden.
        binding.widgetCoordinator.viewTreeObserver.addOnGlobalLayoutListener {
            val screenHeight = binding.widgetCoordinator.rootView.height
            // Calculate the height of keyboard
            val keypadHeight = screenHeight - binding.widgetCoordinator.height
            val layoutParams = binding.viewFragmentContainer.layoutParams
            // Only margin-aware layout params can carry a bottom margin. Otherwise layoutMargin is
            // null and the margin updates below are skipped.
            val layoutMargin = if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams
            } else {
                null
            }

            if (keypadHeight > UiUtils.dpToPx(this, 200f)) {
                // Keyboard shown
                binding.viewBottomMenu.visibility = View.GONE
                layoutMargin?.bottomMargin = 0
            } else {
                // keyboard hidden
                binding.viewBottomMenu.visibility = View.VISIBLE
                // Reserves the bar's height so that the fragment content does not sit underneath
                // it.
                layoutMargin?.bottomMargin = binding.viewBottomMenu.height
            }
        }

        // Tab clicks go straight to the presenter, which calls back itemSelected or tabReselected.
        binding.viewBottomMenu.setOnTabSelectedListener(presenter)
        binding.layoutMenu.onOptionsMenuItemClickListener = this

        // The debug entry lets a barcode be typed in and fed to the scanner as if it had been
        // read.
        if (!isReleaseBuild) {
            binding.layoutMenu.enableDebug {
                openDebugMenu()
            }
        }

        // After the back stack changes, the bar is resynced to whatever now fills the container.
        // The scanner and search cases also run showScanner or showSearch, so that activeFragment
        // and the timer follow.
        supportFragmentManager.addOnBackStackChangedListener {
            val fragment = supportFragmentManager.findFragmentById(R.id.view_fragment_container)

            // An empty container or non-BaseFragment content leaves the bar as it is.
            if (fragment !is BaseFragment) {
                return@addOnBackStackChangedListener
            }

            when (fragment) {
                is BaseScannerFragment<*> -> {
                    binding.viewBottomMenu.selectView(0)
                    showScanner()
                }
                is SearchFragment -> {
                    binding.viewBottomMenu.selectView(1)
                    showSearch()
                }
                is TicketDetailFragment -> {
                    // Ticket detail belongs to the search tab; activeFragment is not touched here.
                    binding.viewBottomMenu.selectView(1)
                }
                is SettingsFragment -> binding.viewBottomMenu.selectView(2)
            }

        }

        // A missing bundle and a missing key both fall back to tab 0.
        itemSelected = savedInstanceState?.getInt(ARG_ITEM_SELECTED, 0) ?: 0

        // Because of short-circuiting, Play services are checked only once both permissions are
        // granted. When they are not ready, hasCorrectGooglePlayServices also shows the resolution
        // dialog. A fresh start passes true and a recreation passes false.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
            && hasCorrectGooglePlayServices()) {
            initApp(savedInstanceState == null)
        } else {
            requestCameraPermission()
        }
        // Handled after initApp, whose addAllFragments executes its transaction at once, so a scan
        // or load intent can already find the scanner fragment.
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Intents delivered to the running activity go through the same action dispatch as the
        // launch intent.
        handleIntent(intent)
    }

    private fun openDebugMenu() {
        val dialog = InputEditTextDialogFragment.create("Debug test scan", null, "Barcode value")

        dialog.onInputChangeDialogListener = object : InputEditTextDialogFragment.OnInputChangeDialogListener {
            override fun onInputChanged(dialog: Dialog, value: CharSequence?) {
                // Feeds the typed value to the current scanner fragment exactly as a scan intent
                // would.
                scanBarcode(value?.toString())
                binding.layoutMenu.hide()
            }

            override fun onDismiss(dialog: DialogInterface) {
                binding.layoutMenu.hide()
            }
        }

        dialog.show(supportFragmentManager, "InputEditTextDialogFragment")
    }

    private fun handleIntent(intent: Intent?) {
        // Actions and extra keys are read from string resources, so senders must use the same
        // values. A null or unknown action does nothing.
        when (intent?.action) {
            getString(R.string.action_load) -> {
                val checkInIdKey = getString(R.string.argument_checkIn)
                val hashKey = getString(R.string.argument_hash)
                // A missing id becomes 0, which loadCheckIn drops; a missing hash becomes an empty
                // string.
                loadCheckIn(intent.getLongExtra(checkInIdKey, 0), intent.getStringExtra(hashKey) ?: "")
            }
            getString(R.string.action_scan) -> {
                val barcodeKey = getString(R.string.argument_barcode)
                scanBarcode(intent.getStringExtra(barcodeKey))
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a response covering exactly as many permissions as PermissionsProvider requests is
        // handled; any other count is ignored. If a rationale is still due, the request is
        // repeated. If all permissions are granted, the app starts. Otherwise the settings
        // shortcut view is shown.
        if (permissions.size == PermissionsProvider.requestPermissions().size) {
            if (shouldShowPermissionRequest(permissions)) {
                requestCameraPermission()
            } else if (areResultsOk(permissions)) {
                hidePermissionView()
                initApp(true)
            } else {
                showPermissionView()
            }
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        if (retryProviderInstall) {
            //We can now safely retry installation.
            ProviderInstaller.installIfNeededAsync(applicationContext, this)
        }
        // Cleared on every resume, so one error-dialog result triggers at most one retry.
        retryProviderInstall = false
    }

    /**
     * To prevent right holder to use the app without permissions
     */
    override fun onResume() {
        super.onResume()

        // This repeats on each resume until initApp runs, so returning from the system settings
        // page checks the permissions again.
        if (!permissionsAllowed) {
            requestCameraPermission()
        }

        // Checked on every resume. The dialog's postpone action goes to presenter.postponeUpdate.
        if (presenter.isUpdateAvailable()) {
            showAvailableUpdateDialog()
        }

        // The sync broadcast must match both the action and the category. It is received only
        // between onResume and onPause.
        val filter = IntentFilter()
        filter.addAction("syncTickets")
        filter.addCategory("master")
        registerReceiver(syncTicketsReceiver,filter)
    }

    override fun onPause() {
        super.onPause()
        // Mirrors the registration in onResume; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(syncTicketsReceiver)
    }


    override fun onStart() {
        super.onStart()
        // The network receiver lives from onStart to onStop, a wider span than the sync receiver's
        // resume-to-pause.
        connectNetworkReceiver()
    }

    override fun onStop() {
        super.onStop()
        disconnectNetworkReceiver()
    }

    override fun onDestroy() {
        // A pending inactivity timer would otherwise outlive the activity.
        stopInactivityCounter()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK starts the app. Any other result leaves permissionsAllowed false, so the
        // next onResume requests permissions again.
        if (requestCode == RC_HANDLE_GMS && resultCode == Activity.RESULT_OK) {
            initApp(true)
        }
        // Back from the provider installer's error dialog: onPostResume retries the install.
        if (requestCode == ERROR_DIALOG_REQUEST_CODE) {
            retryProviderInstall = true
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the bar's current index, which initApp later replays through itemSelected.
        outState.putInt(ARG_ITEM_SELECTED, binding.viewBottomMenu.getCurrentItem())
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        // Runs after the default back handling. When ticket detail was in front, the keyboard used
        // there is closed and activeFragment is cleared.
        super.onBackPressed()
        if ("TicketDetailFragment" == activeFragment) {
            hideKeyboard()
            activeFragment = null
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true for volume keys while a scanner is in front keeps the system from
        // changing the volume.
        if (isScannerActiveFragment()) {
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                // Volume keys are consumed while the scanner is active, they are handled in onKeyUp
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // When App.isZebraPhone() is true, the L2 key switches between the two scanner fragments
        // while a scanner is in front.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_L2 && App.isZebraPhone() && isScannerActiveFragment()) {
            toggleScannerFragment()
            return true
        } else if (isScannerActiveFragment()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                (supportFragmentManager.findFragmentByTag(activeScanner) as? ScannerView)?.toggleFlashlight()
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }
    //endregion

    //region Implementations
    fun showResult(result: Result) {
        // The result widget is filled before it is made visible.
        binding.widgetScanResult.showScanResult(result)
        binding.widgetScanResult.show()
    }

    fun showTicketDetail(ticket: TicketWithTimeslot) {
        // Clearing the back stack first leaves ticket detail as the only entry, so back returns
        // straight to the content underneath.
        popOldFragments()
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = TicketDetailFragment.newInstance(ticket.ticket)
        transaction.add(R.id.view_fragment_container,
            fragment,
            "TicketDetailFragment")
        transaction.show(fragment)
        // onShow is called right away, before the transaction is committed.
        fragment.onShow()
        transaction.addToBackStack("TicketDetailFragment")
        // Going through the setter, so leaving the scanner here hides it and starts the inactivity
        // timer.
        activeFragment = "TicketDetailFragment"
        // Ticket detail is highlighted under the search tab, index 1.
        binding.viewBottomMenu.selectView(1)
        transaction.commit()
    }

    // region OnOptionsMenuItemClickListener
    override fun onSettingsClicked() {
        showSettingsScreen()
        binding.layoutMenu.hide()
    }

    override fun onDatabaseRefreshClicked() {
        val dialog = TextDialogFragment.create(getString(R.string.database_refresh_confirm_title),
                                               getString(R.string.database_refresh_confirm_message),
                                               getString(R.string.database_refresh_confirm_button),
                                               getString(R.string.database_refresh_confirm_button_negative))
        dialog.onTextDialogListener = object : TextDialogFragment.OnTextDialogListener {
            override fun onConfirm(dialog: DialogInterface) {
                // Progress and outcome come back through synchronizeTicketsStarted,
                // synchronizeTicketsFinished and synchronizeTicketsFailed.
                presenter.synchronizeTickets()
                binding.layoutMenu.hide()
                dialog.dismiss()
            }

            override fun onDismiss(dialog: DialogInterface) {

            }
        }
        // Not cancelable, so only the dialog's own buttons close it.
        dialog.isCancelable = false
        dialog.show(supportFragmentManager, ConfirmDialogFragment.TAG)
    }

    override fun onCloseClicked() {
        binding.layoutMenu.hide()
    }

    override fun onManualClicked() {
        val intent = Intent(this, PdfActivity::class.java)
        // PdfActivity receives the manual location as the intent data.
        intent.data = localizedManualUri()
        binding.layoutMenu.hide()
        startActivity(intent)
    }
    // endregion

    // region MainView
    override fun loginFailed() {

    }

    override fun loginSuccess() {

    }

    /**
     * Index 0 shows the scanner and index 1 shows search. Any other index only clears the back
     * stack here.
     */
    override fun itemSelected(itemId: Int) {
        popOldFragments()
        when (itemId) {
            0 -> {
                showScanner()
            }
            1 -> showSearch()
        }
    }

    override fun showMenu() {
        binding.layoutMenu.show()
    }

    override fun synchronizeTicketsStarted() {
        // This progress dialog cannot be cancelled, so it stays until one of the two finish
        // callbacks dismisses it.
        refreshTicketsDialog = ProgressDialog(this).also {
            it.setMessage(getString(R.string.synchronizing_tickets))
            it.setCancelable(false)
            it.show()
        }
    }

    override fun synchronizeTicketsFinished() {
        // Dismisses only a dialog that is still showing; the reference is cleared in either case.
        refreshTicketsDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            refreshTicketsDialog = null
        }
        // The success banner appears whether or not a progress dialog was open.
        binding.widgetScanResult.showResult(R.string.synchronize_ticket_success, true)
    }

    override fun synchronizeTicketsFailed() {
        refreshTicketsDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            refreshTicketsDialog = null
        }
        binding.widgetScanResult.showResult(R.string.synchronize_ticket_failed, false)
    }

    override fun tabReselected(selectedTab: Int) {
        // The lookup uses activeFragment as the tag, so reselected reaches the search fragment
        // only while search is the active fragment.
        if (selectedTab == 1) {
            (supportFragmentManager.findFragmentByTag(activeFragment) as? SearchFragment)?.reselected()
        }
    }
    // endregion

    override fun onProviderInstalled() {
    }

    /**
     * Called when installIfNeededAsync fails. Recoverable codes get the Play services dialog, and
     * its result comes back to onActivityResult with ERROR_DIALOG_REQUEST_CODE. A cancelled dialog
     * or an unrecoverable code is recorded to Crashlytics.
     */
    override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
        if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
            // Recoverable error. Show a dialog prompting the user to
            // install/update/enable Google Play services.
            GooglePlayServicesUtil.showErrorDialogFragment(
                errorCode,
                this,
                ERROR_DIALOG_REQUEST_CODE) {
                // The dialog is cancelled
                onProviderInstallerNotAvailable()
            }

        } else {
            // Google Play services is not available.
            onProviderInstallerNotAvailable()
        }
    }

    /**
     * Starts counting inactivity on scanner. This means that if scanner fragment is not used for given amount of time
     * it will be removed from view to use resources more carefully
     */
    private fun startInactivityCounter() {
        Log.d("FRAGMENT_LIFECYCLE", "Starting timer")
        // Arms only when no timer is pending, so repeated calls keep the first deadline.
        if (inactivityTimer == null) {
            // Emits once after INACTIVITY_TIME_SECONDS, with scheduling set by
            // RxUtils.applyComputationThread, and then removes the scanner. Errors go to
            // presenter.logCrash.
            inactivityTimer = Observable.just(1)
                    .delay(INACTIVITY_TIME_SECONDS, TimeUnit.SECONDS)
                    .compose(RxUtils.applyComputationThread())
                    .subscribe({
                                  removeScannerFragment(it.toInt())
                               }, presenter::logCrash)
        }
    }

    /**
     * Stops inactivity counting
     */
    private fun stopInactivityCounter() {
        Log.d("FRAGMENT_LIFECYCLE", "Stopping timer")

        // Unsubscribing cancels the pending delay. The handle is cleared either way, so the next
        // start creates a fresh timer.
        inactivityTimer?.takeUnless { it.isUnsubscribed }?.unsubscribe()
        inactivityTimer = null
    }

    /**
     * Removes scanner fragment from view
     */
    private fun removeScannerFragment(time: Int) {
        Log.d("FRAGMENT_LIFECYCLE", "Removing fragment")
        // The handle is cleared so that a later startInactivityCounter can arm a new timer.
        inactivityTimer = null

        // Commits with state loss allowed because the timer may fire after state has been saved.
        // showScanner re-adds the fragment when it later finds the tag missing.
        val fragment = supportFragmentManager.findFragmentByTag(activeScanner)

        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                                  .remove(fragment)
                                  .commitAllowingStateLoss()
        }
    }

    /**
     * Starts or stops closing counting based on active fragment.
     *
     * @param old identifier of view that was active before navigation
     * @param current identifier of view where user is navigating
     */
    private fun checkScannerInactiveState(old: String?, current: String?): Unit {
        // The old value is tested first. Leaving the scanner hides it and starts the timer; only
        // otherwise does entering the scanner show it and stop the timer. Example:
        // ScannerPresenter to SearchFragment starts the timer, SearchFragment to ScannerPresenter
        // stops it, and SearchFragment to SettingsFragment does nothing.
        when {
            old == activeScanner -> {
                val oldScanner = supportFragmentManager.findFragmentByTag(activeScanner) as? BaseFragment
                oldScanner?.onHide()
                startInactivityCounter()
            }
            current == activeScanner -> {
                val currentFragment = supportFragmentManager.findFragmentByTag(activeScanner) as? BaseFragment
                currentFragment?.onShow()
                stopInactivityCounter()
            }
        }
    }
    //endregion 

    //region Private
    /**
     * Checks whether a rationale should be shown for any of the given permissions
     *
     * @param permissions permissions that was asked by app
     */
    private fun shouldShowPermissionRequest(permissions: Array<String>): Boolean {
        // ORs the rationale flag over all permissions, so one permission that needs a rationale is
        // enough; an empty array gives false.
        var shouldShow = false
        for (permission in permissions) {
            shouldShow = shouldShow or ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
        }
        return shouldShow
    }

    /**
     * Gets manual URI for user's language if available
     */
    private fun localizedManualUri(): Uri {
        // Only the language part of the default locale is used, so de_AT and de_DE both map to the
        // German manual. Every other language gets the English link.
        val language = Locale.getDefault().language
        val url = when (language) {
            "cs" -> getString(R.string.manual_link_cs)
            "de" -> getString(R.string.manual_link_de)
            "pl" -> getString(R.string.manual_link_pl)
            "sk" -> getString(R.string.manual_link_sk)
            else -> getString(R.string.manual_link_en)
        }
        return Uri.parse(url)
    }

    private fun onProviderInstallerNotAvailable() {
        // Recorded as a non-fatal exception; the app keeps running.
        FirebaseCrashlytics.getInstance().recordException(ProviderInstallerNotAvailableException())
    }

    //region Permissions
    /**
     * Displays view that tries to simplify permission management
     */
    private fun showPermissionView() {
        binding.viewPermissions.visibility = View.VISIBLE
    }

    private fun hidePermissionView() {
        binding.viewPermissions.visibility = View.GONE
    }

    private fun setupPermissionView() {
        // Opens this app's system details page, where the user can grant permissions by hand.
        // onResume checks again on return.
        binding.btnApprove.setOnClickListener {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        }
    }
    //endregion

    private val syncTicketsReceiver = object : BroadcastReceiver() {
        // Any matching broadcast received while resumed triggers the presenter's upload of scanned
        // tickets; the intent's content is not read.
        override fun onReceive(context: Context?, intent: Intent?) {
            presenter.synchronizeScannedTicketsToFirebase()
        }
    }

    /** Toggles between 2 scanner versions (normal camera scanner and Zebra version)
     */
    private fun toggleScannerFragment() {
        // Removing the old scanner, switching the tag and adding the new fragment happen in one
        // transaction, committed once.
        val transaction = supportFragmentManager.beginTransaction()
        removeFragment(transaction, supportFragmentManager.findFragmentByTag(activeScanner))
        // Changing activeScanner before addAllFragments makes it create and tag the other fragment
        // type.
        activeScanner = if (activeScanner == "ScannerPresenter") {
            "ZebraScannerPresenter"
        } else {
            "ScannerPresenter"
        }
        addAllFragments(transaction)
        // addAllFragments has already shown the new fragment; this call also removes the search
        // fragment from the same transaction.
        showScanner(transaction)
        transaction.commit()
    }

    private fun isScannerActiveFragment(): Boolean {
        // The ZebraScannerPresenter tag counts only when App.isZebraPhone() is true; elsewhere
        // only the ScannerPresenter tag enables the key handling.
        return activeFragment == "ScannerPresenter"
                || (App.isZebraPhone() && activeFragment == "ZebraScannerPresenter")
    }

    /**
     * Sets all window params
     */
    private fun setupWindow() {
        // Keeps the display on while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun addAllFragments(transaction: FragmentTransaction): FragmentTransaction {
        // The new scanner is shown and onShow called before commit. Setting activeFragment to the
        // scanner tag stops any pending inactivity timer.
        addScannerFragment(transaction).apply {
            transaction.show(this)
            onShow()
            activeFragment = activeScanner
        }

        return transaction
    }

    private fun addAllFragments() {
        val transaction = supportFragmentManager.beginTransaction()
        addAllFragments(transaction).commitAllowingStateLoss()
        // Run now, so an intent handled right after initApp finds the scanner fragment.
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * Builds the fragment type that matches activeScanner and adds it under that tag, the same tag
     * every later lookup uses.
     */
    private fun addScannerFragment(transaction: FragmentTransaction): BaseFragment = (if (activeScanner == "ScannerPresenter") ScannerPresenter.newInstance() else ZebraScannerPresenter.newInstance()).also {
        transaction.add(R.id.view_fragment_container, it, activeScanner)
    }

    private fun showScanner() {
        val transaction = supportFragmentManager.beginTransaction()
        // Re-adds the scanner when the inactivity timer has removed it or it was never added.
        if (supportFragmentManager.findFragmentByTag(activeScanner) == null) {
            Log.d("Main Activity", "Adding scanner fragment")
            addScannerFragment(transaction)
        }
        showScanner(transaction)

        transaction.commit()
    }

    /**
     * Shared by the tab path and the toggle. It marks the scanner active, which stops the timer,
     * and removes the search fragment entirely. It shows the scanner only if the manager already
     * holds it.
     */
    private fun showScanner(fragmentTransaction: FragmentTransaction): FragmentTransaction {
        activeFragment = activeScanner
        removeFragment(fragmentTransaction, supportFragmentManager.findFragmentByTag("SearchFragment"))
        (supportFragmentManager.findFragmentByTag(activeScanner) as? BaseFragment)?.also {
            fragmentTransaction.show(it)
            it.onShow()
        }
        return fragmentTransaction
    }

    private fun showSearch() {
        // Set first, so the setter hides the scanner and starts the inactivity timer before this
        // transaction is built.
        activeFragment = "SearchFragment"
        val transaction = supportFragmentManager.beginTransaction()
        (supportFragmentManager.findFragmentByTag(activeScanner) as? BaseFragment)?.also {
            // The scanner is hidden, not removed, so it stays until the timer removes it.
            transaction.hide(it)
        }
        val searchFragment = supportFragmentManager.findFragmentByTag("SearchFragment")
        if (searchFragment != null) {
            transaction.show(searchFragment)
        } else {
            // Search is created when it is missing. Because showScanner removes it, coming back to
            // search builds a new instance.
            transaction.add(R.id.view_fragment_container, SearchPresenter.newInstance(), "SearchFragment")
            supportFragmentManager.findFragmentByTag(activeFragment)?.also {
                transaction.detach(it)
            }
        }
        transaction.commit()
    }

    /**
     * Null is skipped, so callers can pass lookup results directly.
     */
    private fun removeFragment(t: FragmentTransaction, f: Fragment?) {
        f?.also {
            t.remove(it)
        }
    }

    private fun requestCameraPermission() {
        Log.d(TAG, "Camera permission is not granted. Requesting permission")

        // When PermissionsProvider.shouldShowRequestPermissionsRationale returns true, the system
        // request is made at once. Otherwise an explanation dialog comes first.
        if (PermissionsProvider.shouldShowRequestPermissionsRationale(this)) {
            ActivityCompat.requestPermissions(this, PermissionsProvider.requestPermissions(), RC_HANDLE_CAMERA_PERM)
            return
        }

        // The flag keeps onResume and repeated calls from stacking dialogs; only the confirm
        // button clears it.
        if (!permissionDialogShowing) {
            permissionDialogShowing = true
            Log.d(TAG, "SHOWING DIALOG")

            val dialog = TextDialogFragment.create(getString(R.string.permission_missing_dialog_title),
                                                   getString(R.string.permission_missing_dialog_message),
                                                   getText(R.string.permission_missing_dialog_positive),
                                                   getText(R.string.permission_missing_dialog_negative))
            // Not cancelable, and its onDismiss closes the activity.
            dialog.isCancelable = false
            dialog.onTextDialogListener = object : TextDialogFragment.OnTextDialogListener {
                override fun onConfirm(dialog: DialogInterface) {
                    dialog.dismiss()
                    permissionDialogShowing = false
                    ActivityCompat.requestPermissions(this@MainActivity, PermissionsProvider.requestPermissions(), RC_HANDLE_CAMERA_PERM)
                }

                override fun onDismiss(dialog: DialogInterface) {
                    finish()
                }

            }
            // Committed with state loss allowed, since this can run from permission result
            // callbacks as well as from onCreate and onResume.
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(dialog, "InputEditTextDialogFragment")
            transaction.commitAllowingStateLoss()
        }
    }

    private fun hasCorrectGooglePlayServices(): Boolean {
        // Any code other than SUCCESS shows the Play services error dialog, and its result returns
        // with RC_HANDLE_GMS.
        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext)
        if (code != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS).show()
            return false
        }
        return true
    }

    private fun areResultsOk(permissions: Array<String>): Boolean {
        // ANDs the granted state over the array; an empty array counts as granted.
        var isOk = true
        for (permission in permissions) {
            isOk = isOk and (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
        }
        return isOk
    }

    private fun setupBottomBar() {
        val item1 = BottomBarItem(this, R.drawable.ic_bb_camera)
        val item2 = BottomBarItem(this, R.drawable.ic_bb_search)
        val item3 = BottomBarItem(this, R.drawable.ic_bb_more)

        // This order fixes the indices used throughout: 0 camera, 1 search, 2 more.
        binding.viewBottomMenu.setItems(Arrays.asList(item1, item2, item3))
    }

    private fun popOldFragments() {
        val manager = supportFragmentManager
        // Pops synchronously one entry at a time until the stack is empty, so callers add onto a
        // clean stack. Each pop also fires the back stack listener set in onCreate.
        while (manager.backStackEntryCount > 0) {
            manager.popBackStackImmediate()
        }
    }

    private fun initApp(firstRun: Boolean) {
        Log.d(TAG, "Init App")
        // Marks permissions as handled, so onResume stops requesting them.
        permissionsAllowed = true
        // Asynchronous provider update; the outcome arrives in onProviderInstalled or
        // onProviderInstallFailed.
        ProviderInstaller.installIfNeededAsync(applicationContext, this)
        if (firstRun) {
            // A fresh start adds the scanner. A recreated activity replays the saved tab instead.
            addAllFragments()
        } else {
            itemSelected(itemSelected)
        }
    }

    private fun showAvailableUpdateDialog() {
        val dialog = UpdateAvailableDialogFragment.newInstance()
        // Postponing is the only action wired here, and the dialog cannot be cancelled.
        dialog.postponeAction = { presenter.postponeUpdate() }
        dialog.isCancelable = false
        dialog.show(supportFragmentManager, "UpdateAvailable")
    }

    private fun showSettingsScreen() {
        // Same pattern as showTicketDetail: a clean back stack with settings as its single entry.
        popOldFragments()
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = SettingsFragment.newInstance()
        transaction.add(R.id.view_fragment_container,
            fragment,
            "SettingsFragment")
        transaction.show(fragment)
        fragment.onShow()
        transaction.addToBackStack("SettingsFragment")
        // Going through the setter, so leaving the scanner for settings starts the inactivity
        // timer.
        activeFragment = "SettingsFragment"
        binding.viewBottomMenu.selectView(2)
        transaction.commit()
    }

    private fun connectNetworkReceiver() {
        // The receiver registration and the presenter's listening start together here and stop
        // together in disconnectNetworkReceiver.
        registerReceiver(presenter.networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        presenter.listenForNetworkChanges()
    }

    private fun disconnectNetworkReceiver() {
        unregisterReceiver(presenter.networkReceiver)
        presenter.stopListenForNetworkChanges()
    }

    override fun fragmentHandleTitle(): Boolean = false

    private fun loadCheckIn(checkInId: Long?, hash: String) {
        // Acts only when a scanner fragment fills the container; otherwise the request is dropped.
        val fragment = supportFragmentManager.findFragmentById(R.id.view_fragment_container)
        if (fragment == null || fragment !is BaseScannerFragment<*>) {
            return
        }

        // Ids of 0 or less, including the default for a missing extra, are ignored. Otherwise a
        // check-in URL is pushed into scanSubject as if it had been scanned. Example: id 42 with
        // hash abc yields ...checkin.xml?hash=abc&checkInId=42 on App.scannerEnvironment.
        checkInId?.takeIf { it > 0 }?.also {
            fragment.presenter.scanSubject.onNext("https://${App.scannerEnvironment}/services/reporting/checkin.xml?hash=$hash&checkInId=$it")
        }
    }

    private fun scanBarcode(barcode: String?) {
        val fragment = supportFragmentManager.findFragmentById(R.id.view_fragment_container)
        if (fragment == null || fragment !is BaseScannerFragment<*>) {
            return
        }

        // A null barcode is ignored; any other string, including an empty one, is passed on.
        barcode?.also {
            fragment.presenter.scanSubject.onNext(it)
        }
    }

    private fun findScannerFragment(action: (BaseScannerFragment<*>) -> Unit) {
        // Runs action only when the container currently holds a BaseScannerFragment.
        val fragment = supportFragmentManager.findFragmentById(R.id.view_fragment_container)
        if (fragment == null || fragment !is BaseScannerFragment<*>) {
            return
        }

        action.invoke(fragment)
    }
}
