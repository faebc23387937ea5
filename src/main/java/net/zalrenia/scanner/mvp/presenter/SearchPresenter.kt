/*
 * Searches tickets as the user types and shows matches in a list adapter and the view. onSearch
 * pushes each query into a subject, and the chain built in onCreate debounces it, normalizes it,
 * looks it up in the database and filters the result through isFromCurrentTimeslot. The filtered
 * list is then delivered to the current view. onSearchClear lowers the isSearching flag, which
 * drops results still in flight. onCreate must run before onSearch, because a PublishSubject does
 * not replay queries sent before the chain subscribes.
 */
package net.zalrenia.scanner.mvp.presenter

import android.os.Bundle
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import net.zalrenia.scanner.App
import net.zalrenia.scanner.domain.TicketWithTimeslot
import net.zalrenia.scanner.interactor.CheckInStorageInteractor
import net.zalrenia.scanner.interactor.DatabaseInteractor
import net.zalrenia.scanner.isFromCurrentTimeslot
import net.zalrenia.scanner.mvp.presenter.base.BaseRxPresenter
import net.zalrenia.scanner.mvp.view.TicketsView
import net.zalrenia.scanner.ui.adapter.TicketsAdapter
import net.zalrenia.scanner.ui.fragment.SearchFragment
import net.zalrenia.scanner.ui.fragment.base.BaseFragment
import net.zalrenia.scanner.ui.widget.OnSearchListener
import net.zalrenia.scanner.utils.UiUtils
import rx.Observable
import rx.functions.Action2
import rx.subjects.PublishSubject

/**
 * Presenter for searching tickets.
 */
class SearchPresenter : BaseRxPresenter<TicketsView>(), OnSearchListener {

    companion object {
        /**
         * Returns the fragment that hosts this presenter's search UI.
         */
        fun newInstance(): BaseFragment = SearchFragment()
    }

    @Inject lateinit var checkInStorage: CheckInStorageInteractor

    @Inject lateinit var databaseInteractor: DatabaseInteractor

    private val searchSubject = PublishSubject.create<CharSequence>()

    /**
     * This flag gates delivery: results emitted while it is false are discarded.
     */
    var isSearching: Boolean = false

    /**
     * Holds the last delivered result list, and ticketsLoaded replaces its contents.
     */
    val adapter: TicketsAdapter = TicketsAdapter()

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        // Injection has to come before the chain below, because isFromCurrentTimeslot reads both
        // injected fields as soon as it is called.
        App.appComponent.inject(this)

        // Buffering keeps fast typing from overflowing, and the debounce only passes a query after
        // 650 ms without a newer one, so only the pause-ending text is searched.
        val findTickets = searchSubject.onBackpressureBuffer()
                .debounce(650, TimeUnit.MILLISECONDS)
                .flatMap(::findTickets)

        // The subscription is registered with add, so it belongs to the presenter's subscriptions
        // rather than being held here.
        add(
                findTickets.isFromCurrentTimeslot(databaseInteractor, checkInStorage)
                        .compose(applyIoThread())
                        .compose(deliverLatestCache())
                        .filter { isSearching }
                        .subscribe({
                            // split hands the view and the list to ticketsLoaded; on error it only
                            // prints the stack trace.
                            it.split(::ticketsLoaded, Action2<TicketsView, Throwable> { _, e -> e.printStackTrace() })
                        }, {
                            logCrash(it)
                        })
        )
    }

    /**
     * defer runs normalization separately for each query at subscription time.
     */
    private fun findTickets(query: CharSequence): Observable<List<TicketWithTimeslot>> = Observable.defer {
        Observable.just(UiUtils.normalize(query))
    }.flatMap { databaseInteractor.findTicketsByQuery(it!!) }
            // A failed lookup ends this query only, so later searches still run.
            .doOnError(Throwable::printStackTrace).onErrorResumeNext(Observable.empty())

    /**
     * [OnSearchListener.onSearch] that delegates search to [findTickets] and adapter updating.
     */
    override fun onSearch(search: CharSequence?, hardSearch: Boolean) {
        searchSubject.onNext(search)
        // The flag is set after the query is pushed, which is still well before the debounced
        // result can arrive.
        isSearching = true

        // Only a hard search hides the keyboard, and only if a view is attached at that moment.
        if (hardSearch) {
            add(
                    viewIfExists()
                            .subscribe(TicketsView::hideKeyboard, {
                                logCrash(it)
                            })
            )
        }
    }

    /**
     * [OnSearchListener.onSearchClear] that notifies the [TicketsView].
     */
    override fun onSearchClear() {
        // Any lookup already running still completes, but its result is filtered out.
        isSearching = false

        add(
                viewIfExists()
                        .subscribe(TicketsView::searchCleared, {
                            logCrash(it)
                        })
        )
    }

    /**
     * The adapter is updated before the view is told, so the view sees the new data when notified.
     */
    private fun ticketsLoaded(ticketsView: TicketsView, data: List<TicketWithTimeslot>) {
        adapter.setData(data)

        ticketsView.ticketsLoaded(data)
    }
}
