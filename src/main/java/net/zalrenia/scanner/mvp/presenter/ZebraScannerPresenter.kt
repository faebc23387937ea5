/*
 * Receives scanner data and forwards the first scanned item's data string to scanSubject, ignoring
 * any scan whose result is not SUCCESS.
 */
package net.zalrenia.scanner.mvp.presenter

import com.symbol.emdk.barcode.ScanDataCollection
import com.symbol.emdk.barcode.Scanner
import com.symbol.emdk.barcode.ScannerResults
import net.zalrenia.scanner.App
import net.zalrenia.scanner.ui.fragment.ZebraScannerFragment
import net.zalrenia.scanner.ui.fragment.base.BaseFragment

class ZebraScannerPresenter : ScannerPresenter(), Scanner.DataListener {
    override fun injectSelf() {
        App.appComponent.inject(this)
    }

    override fun onData(scanDataCollection: ScanDataCollection) {
        // Failed scans are dropped without notifying anyone, and only the first entry of scanData
        // is used.
        if (scanDataCollection.result != ScannerResults.SUCCESS) return
        scanSubject.onNext(scanDataCollection.scanData[0].data)
    }

    companion object {

        const val TAG = "ZebraScannerPresenter"

        fun newInstance(): BaseFragment = ZebraScannerFragment()
    }
}
