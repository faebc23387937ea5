/*
 * Loads tickets of one state page by page from the database, keeps only those that pass the
 * current-timeslot check, and feeds them into a shared TicketsAdapter and the attached view. Call
 * order matters: onCreate injects dependencies and subscribes to the synchronizer, then init reads
 * the state argument and registers and starts the LOAD_DATA restartable. Each later start, from
 * loadMoreItems or a finished synchronization, reruns the same query with the current page value.
 */
package net.zalrenia.scanner.mvp.presenter

import android.os.Bundle
import androidx.fragment.app.Fragment
import javax.inject.Inject
import net.zalrenia.scanner.App
import net.zalrenia.scanner.domain.TicketWithTimeslot
import net.zalrenia.scanner.interactor.CheckInStorageInteractor
import net.zalrenia.scanner.interactor.DatabaseInteractor
import net.zalrenia.scanner.interactor.DatabaseInteractorImpl
import net.zalrenia.scanner.isFromCurrentTimeslot
import net.zalrenia.scanner.mvp.presenter.base.BaseRxPresenter
import net.zalrenia.scanner.mvp.view.TicketListView
import net.zalrenia.scanner.processor.TicketSynchronizer
import net.zalrenia.scanner.ui.adapter.TicketsAdapter
import net.zalrenia.scanner.ui.fragment.TicketListFragment
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class TicketListPresenter : BaseRxPresenter<TicketListView>() {

    companion object {

        /**
         * Restartable id shared by registerObserving, loadMoreItems and the synchronizer
         * subscription.
         */
        private const val LOAD_DATA = 1

        private const val ARG_STATE = "arg_state"

        /**
         * Builds the fragment and stores the state under ARG_STATE, where init reads it back.
         */
        fun newInstance(state: String): Fragment {
            val fragment = TicketListFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_STATE, state)
            }
            return fragment
        }

    }

    @Inject
    lateinit var databaseInteractor: DatabaseInteractor

    @Inject
    lateinit var ticketSynchronizer: TicketSynchronizer

    @Inject
    lateinit var checkInStorage: CheckInStorageInteractor

    var state: String? = null
        private set

    val adapter = TicketsAdapter()

    /**
     * One-based page number; loadMoreItems raises it and the LOAD_DATA query reads it each time
     * the restartable starts.
     */
    private var page = 1

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        App.appComponent.inject(this)

        // Every synchronizer emission reloads the current page on the main thread, which picks up
        // data that the synchronizing filter dropped.
        add(ticketSynchronizer.synchronizeSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ start(LOAD_DATA) }, this::logCrash))
    }

    fun init(arguments: Bundle, savedInstanceState: Bundle?) {
        // The view was restored from a bundle but this presenter was not, so it already holds its
        // page and registered load.
        if (savedInstanceState != null && !isFromSavedState) {
            return
        }

        page = 1

        val argState = arguments.getString(ARG_STATE)
        state = argState
        argState?.let { registerObserving(it) }
    }

    fun loadMoreItems() {
        page++

        start(LOAD_DATA)
    }

    private fun registerObserving(state: String) {
        restartable(LOAD_DATA, {
            // Wrapping the query in flatMap defers it, so page is read when the restartable starts
            // rather than when it is registered.
            Observable.just(1)
                    .flatMap { databaseInteractor.ticketsByState(state, page) }
                    .isFromCurrentTimeslot(databaseInteractor, checkInStorage)
                    .filter { !ticketSynchronizer.isSynchronizing }
                    .compose(applyIoThread())
                    .compose(deliverLatestCache())
                    .subscribe({ delivery ->
                        delivery.split({ view, tickets -> ticketsLoaded(view, tickets) },
                                { view, throwable -> ticketFailed(view, throwable) })
                    }, { logCrash(it) })
        })

        start(LOAD_DATA)
    }

    private fun ticketsLoaded(view: TicketListView, tickets: List<TicketWithTimeslot>) {
        // Page 1 replaces the adapter contents; later pages are appended once. A page delivered
        // again (a re-attached view, a reload after a change) is already in the adapter.
        if (page > 1) {
            // For example, on page 2 tickets are appended only while the adapter holds at most one
            // PAGE_LIMIT of items.
            if (adapter.itemCount <= (page - 1) * DatabaseInteractorImpl.PAGE_LIMIT) adapter.appendData(tickets)
        } else {
            adapter.setData(tickets)
        }

        view.ticketsLoaded(tickets, page)
    }

    private fun ticketFailed(view: TicketListView, throwable: Throwable) {
        throwable.printStackTrace()
        view.ticketsFailed(throwable)
    }

}
