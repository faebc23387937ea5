/*
 * Drives the main screen. It routes bottom bar taps to the view, mirrors Firebase's connection
 * flag into App, and checks the server for a newer app version. It also keeps the local database
 * in step with live Firebase changes for the current check-in. Work is tracked as restartable
 * streams: LIVE_CHANGES starts in onCreate, while NETWORK_CHANGES starts only through
 * listenForNetworkChanges. Each network change updates the offline notification and posts the
 * scanner state. A reconnect also pushes ticket scans that were stored while offline.
 */
package net.zalrenia.scanner.mvp.presenter

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import javax.inject.Inject
import net.zalrenia.scanner.App
import net.zalrenia.scanner.R
import net.zalrenia.scanner.domain.NetworkType
import net.zalrenia.scanner.domain.ScannerState
import net.zalrenia.scanner.factory.FirebaseReferenceFactory
import net.zalrenia.scanner.helper.NotificationHelper
import net.zalrenia.scanner.helper.NotificationHolder
import net.zalrenia.scanner.interactor.ApiInteractor
import net.zalrenia.scanner.interactor.CheckInStorageInteractor
import net.zalrenia.scanner.interactor.DatabaseInteractor
import net.zalrenia.scanner.interactor.ScannerInfo
import net.zalrenia.scanner.mvp.presenter.base.BaseRxPresenter
import net.zalrenia.scanner.mvp.view.MainView
import net.zalrenia.scanner.processor.TicketSynchronizer
import net.zalrenia.scanner.processor.TimestampFormatter
import net.zalrenia.scanner.receiver.NetworkChangeReceiver
import net.zalrenia.scanner.ui.widget.OnTabSelectedListener
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Presenter of the main screen: bottom bar tabs, update check, database refresh, network state and
 * the live Firebase changes of the loaded check-in.
 */
class MainPresenter : BaseRxPresenter<MainView>(), OnTabSelectedListener {

    companion object {
        /**
         * These are ids for restartable, start and stop.
         */
        private const val NETWORK_CHANGES = 1
        private const val LIVE_CHANGES = 2

        /**
         * The bottom bar index of the menu tab.
         */
        private const val TAB_MENU = 2
    }

    /**
     * lateinit fields are filled by inject in onCreate, so using them earlier throws.
     */
    @Inject lateinit var context: Context
    @Inject lateinit var api: ApiInteractor
    @Inject lateinit var db: DatabaseInteractor
    @Inject lateinit var checkInStorageInteractor: CheckInStorageInteractor
    @Inject lateinit var ticketSynchronizer: TicketSynchronizer
    @Inject lateinit var scannerInfo: ScannerInfo
    @Inject lateinit var networkReceiver: NetworkChangeReceiver
    @Inject lateinit var timestampFormatter: TimestampFormatter
    @Inject lateinit var refFactory: FirebaseReferenceFactory

    /**
     * Mirrors Firebase's own connection state into App.appIsConnectedToFirebase.
     */
    private val connectionListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            // A null or false value counts as disconnected.
            App.instance.appIsConnectedToFirebase = snapshot.getValue(Boolean::class.java) == true
        }

        override fun onCancelled(error: DatabaseError) {
            logCrash(error.toException())
        }
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        App.appComponent.inject(this)

        // The same listener object is removed in onDestroy. Registering it without removing it
        // would keep the presenter alive.
        refFactory.connectionState().addValueEventListener(connectionListener)

        // Registered here but not started. It runs between listenForNetworkChanges and
        // stopListenForNetworkChanges.
        restartable(NETWORK_CHANGES) {
            networkReceiver.listenChanges()
                    .compose(applyComputationThread<Boolean>())
                    .subscribe({ networkChanged(it) }, { logCrash(it) })
        }

        // Each newly stored check-in moves the listeners to its ids. Ticket changes are queued for
        // the database's batch writer; the rest is saved as it comes.
        restartable(LIVE_CHANGES) {
            // An empty id list is filtered out, so it does not cancel the listeners of the
            // previous check-in. Only a non-empty list switches them.
            checkInStorageInteractor.currentId
                    .map { it.allData() }
                    .filter { it.isNotEmpty() }
                    .switchMap { ids ->
                        Observable.merge(
                                api.listeningForTicketsChange(ids).doOnNext { db.handleChange(it) },
                                api.listeningForCheckInChange(ids).observeOn(Schedulers.io()).doOnNext { db.saveCheckIn(it) },
                                api.listeningForDealChange(ids).observeOn(Schedulers.io()).doOnNext { db.saveDeals(it) },
                                api.listeningForDiscountChange(ids).observeOn(Schedulers.io()).doOnNext { db.saveDiscounts(it) },
                                api.listeningForSeatBlockChange(ids).observeOn(Schedulers.io()).doOnNext { db.saveSeatBlocks(it) }
                        )
                    }
                    .subscribe({ }, { logCrash(it) })
        }
        // Starts at once, unlike NETWORK_CHANGES.
        start(LIVE_CHANGES)

        // A newer app version on the server raises the update flag that isUpdateAvailable reads.
        add(api.scannerVersion()
                .compose(applyIoThread())
                .subscribe({ version ->
                    version.android?.toIntOrNull()?.let {
                        // For example, a server value of "42" against a local version of 41 sets
                        // the flag to true. A missing or non-numeric value leaves the flag as it
                        // was.
                        scannerInfo.isUpdateAvailable = it > scannerInfo.scannerVersion
                    }
                }, { logCrash(it) }))
    }

    override fun onDestroy() {
        refFactory.connectionState().removeEventListener(connectionListener)
        super.onDestroy()
    }

    /**
     * The first two tabs switch screens and the third opens the menu, which leaves the selection
     * where it was.
     */
    override fun tabSelected(selectedTab: Int, previous: Int, wasSelected: Boolean): Boolean {
        // Only the view action goes through this subscription. The return value below does not
        // wait for it.
        add(viewIfExists().subscribe({
            when {
                selectedTab == TAB_MENU -> it.showMenu()
                wasSelected -> it.tabReselected(selectedTab)
                else -> it.itemSelected(selectedTab)
            }
        }, { logCrash(it) }))
        // For example, tab 0 or 1 returns true, and tab 2 returns false.
        return selectedTab != TAB_MENU
    }

    fun isUpdateAvailable(): Boolean = scannerInfo.isUpdateAvailable

    fun postponeUpdate() {
        scannerInfo.postponeUpdate()
    }

    fun synchronizeTickets() {
        // The view is told the work started before the synchronization is subscribed.
        publish { it.synchronizeTicketsStarted() }
        // The ids are read once, when this is called. A check-in stored later does not affect this
        // run.
        add(ticketSynchronizer.synchronizeTickets(checkInStorageInteractor.currentCheckInWithAdditionals.allData())
                .toObservable()
                .compose(applyIoThread())
                .subscribe({
                    publish { it.synchronizeTicketsFinished() }
                }, { error ->
                    logCrash(error)
                    publish { it.synchronizeTicketsFailed() }
                }))
    }

    /**
     * Pushes the scan state of tickets changed while offline to Firebase and stores them as synced.
     */
    fun synchronizeScannedTicketsToFirebase() {
        // The read happens at subscription time, inside the stream, not on the caller's thread. If
        // nothing is pending, the empty list is filtered out and nothing is pushed.
        add(Observable.fromCallable { db.retrieveNotSyncedTickets() }
                .filter { it.isNotEmpty() }
                .doOnNext { tickets ->
                    tickets.forEach {
                        api.setTicketState(it.barcodeSave!!, it.timestamp.toString(), it.scanned, it.checkInIds)
                    }
                    // Runs only after every ticket in the batch has been pushed.
                    db.insertTicketsSync(tickets)
                }
                .compose(applyIoThread())
                .subscribe({ }, { logCrash(it) }))
    }

    fun listenForNetworkChanges() {
        start(NETWORK_CHANGES)
    }

    fun stopListenForNetworkChanges() {
        stop(NETWORK_CHANGES)
    }

    private fun networkChanged(connected: Boolean) {
        if (connected) {
            // On reconnect, the offline notification is removed and any pending offline scans are
            // sent.
            NotificationHelper.dismissNotification(context, App.NOTIFICATION_ID_OFFLINE)
            synchronizeScannedTicketsToFirebase()
        } else {
            // The notification is ongoing, so it stays until a reconnect dismisses it.
            NotificationHelper.publishNotification(context, App.GENERAL_NOTIFICATION_CHANNEL, App.NOTIFICATION_ID_OFFLINE,
                    NotificationHolder(context.getString(R.string.notification_offline_title),
                            context.getString(R.string.notification_offline_message),
                            onGoing = true))
        }
        // The state is posted on every change, whether the device went online or offline.
        api.postScannerState(ScannerState(scannerInfo.batteryLevel(), scannerInfo.scannerVersion,
                timestampFormatter.currentTimestamp(), checkInStorageInteractor.currentCheckInId, networkType(connected)))
    }

    private fun networkType(connected: Boolean): NetworkType {
        if (!connected) return NetworkType.NONE
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // When connected, a Wi-Fi active network gives WIFI. Any other type, or no active network,
        // gives CELLULAR.
        return if (connectivityManager.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI) NetworkType.WIFI else NetworkType.CELLULAR
    }
}
