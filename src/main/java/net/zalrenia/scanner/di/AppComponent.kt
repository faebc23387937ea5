/*
 * Declares the Dagger root graph that joins AppModule and NetworkModule. It is created once from
 * an App instance through its factory and then fills the injected fields of presenters, the ticket
 * synchronizer and the scan UI delegate. Dagger does not construct those objects itself.
 */
package net.zalrenia.scanner.di

import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import net.zalrenia.scanner.App
import net.zalrenia.scanner.factory.FirebaseReferenceFactory
import net.zalrenia.scanner.mvp.presenter.CameraScannerPresenter
import net.zalrenia.scanner.mvp.presenter.MainPresenter
import net.zalrenia.scanner.mvp.presenter.PdfPresenter
import net.zalrenia.scanner.mvp.presenter.SearchPresenter
import net.zalrenia.scanner.mvp.presenter.SettingsPresenter
import net.zalrenia.scanner.mvp.presenter.TicketDetailPresenter
import net.zalrenia.scanner.mvp.presenter.TicketListPresenter
import net.zalrenia.scanner.mvp.presenter.ZebraScannerPresenter
import net.zalrenia.scanner.processor.TicketSynchronizer
import net.zalrenia.scanner.ui.delegate.ScanUiDelegate

@Component(modules = arrayOf(AppModule::class, NetworkModule::class))
@Singleton
interface AppComponent {

    /**
     * Provision method: callers with no injection target can pull the singleton factory straight
     * from the graph.
     */
    fun firebaseRefFactory(): FirebaseReferenceFactory

    fun inject(cameraScannerPresenter: CameraScannerPresenter)
    fun inject(mainPresenter: MainPresenter)
    fun inject(pdfPresenter: PdfPresenter)
    fun inject(searchPresenter: SearchPresenter)
    fun inject(settingsPresenter: SettingsPresenter)
    fun inject(ticketDetailPresenter: TicketDetailPresenter)
    fun inject(ticketListPresenter: TicketListPresenter)
    fun inject(zebraScannerPresenter: ZebraScannerPresenter)

    fun inject(ticketSynchronizer: TicketSynchronizer)
    fun inject(scanUiDelegate: ScanUiDelegate)

    @Component.Factory
    interface Factory {
        // @BindsInstance puts this App into the graph, where AppModule derives Context from it.
        fun create(@BindsInstance app: App): AppComponent
    }
}
