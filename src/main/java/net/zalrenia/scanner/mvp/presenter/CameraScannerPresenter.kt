package net.zalrenia.scanner.mvp.presenter

import net.zalrenia.scanner.App

/**
 * Presenter which controls the scanner from camera.
 */
class CameraScannerPresenter : ScannerPresenter() {

    /**
     * Fills this presenter's injected fields from the application component.
     */
    override fun injectSelf() {
        App.appComponent.inject(this)
    }

}
