/*
 * Lets a settings screen read and change the scanner's configuration and keep it in sync with the
 * server. Each edit writes into the shared injected ScannerInfo and then goes through
 * saveSettings. The server's reply is stored back into ScannerInfo before the number, note and
 * owner are redrawn. obtainSettings loads the server settings and creates them first if they are
 * missing. It also fetches the note of the stored current check-in, if there is one. Dependencies
 * are injected in init, before any method can run.
 */
package net.zalrenia.scanner.mvp.presenter

import android.text.TextUtils
import javax.inject.Inject
import net.zalrenia.scanner.App
import net.zalrenia.scanner.interactor.ApiInteractor
import net.zalrenia.scanner.interactor.CheckInStorageInteractor
import net.zalrenia.scanner.interactor.ScannerInfo
import net.zalrenia.scanner.mvp.presenter.base.BaseRxPresenter
import net.zalrenia.scanner.mvp.view.SettingsView
import retrofit2.HttpException
import rx.Observable

class SettingsPresenter : BaseRxPresenter<SettingsView>() {
	@Inject
	lateinit var apiInteractor: ApiInteractor
	@Inject
	lateinit var checkInStorageInteractor: CheckInStorageInteractor
	@Inject
	lateinit var scannerInfo: ScannerInfo

	init {
		App.appComponent.inject(this)
	}

	/**
	 * Changes only the in-memory id and redraws the number; nothing is sent to the server here.
	 */
	fun setupNumber(text: CharSequence) {
		scannerInfo.internalId = text.toString()
		showNumber()
	}

	fun validatePassword(text: CharSequence?): Boolean {
		// A null input gives false, because the safe call yields null, which never equals the
		// literal.
		return text?.toString() == "1204"
	}

	fun setupGoOutAsOwner(code: Int) {
		scannerInfo.isGoOutOwner = true
		scannerInfo.goOutOwnership = code
		saveSettings()
	}

	/**
	 * Clears the local owner data before saving, so the view shows empty values once the server
	 * answers.
	 */
	fun setupNoOwner() {
		scannerInfo.isGoOutOwner = false
		scannerInfo.goOutOwnership = 0
		scannerInfo.holder = null
		scannerInfo.internalId = null
		scannerInfo.note = null
		saveSettings()
	}

	fun obtainSettings() {
		add(apiInteractor.obtainSettings(scannerInfo.scannerId.toString())
				.onErrorResumeNext {
					// Settings don't exist yet on the server: create them, then load again
					if (it is HttpException && it.code() == 404) {
						apiInteractor.saveSettings()
								.flatMap { apiInteractor.obtainSettings(scannerInfo.scannerId.toString()) }
					} else {
						// Any other error passes through unchanged and ends in logCrash.
						Observable.error(it)
					}
				}
				.doOnNext(scannerInfo::save)
				.compose(applyIoThread())
				.subscribe({
					showSettings()
				}, ::logCrash))

		// The note request runs independently of the settings request, and both call showSettings,
		// so the view may redraw twice in either order.
		val currentCheckInId = checkInStorageInteractor.currentCheckInId
		if (!TextUtils.isEmpty(currentCheckInId)) {
			// The !! holds because TextUtils.isEmpty is also true for null.
			add(apiInteractor.scannerNote(currentCheckInId!!.toLong())
					.compose(applyIoThread())
					.doOnNext { scannerInfo.note = it.note }
					.subscribe({ showSettings() }, ::logCrash))
		}
	}

	private fun showSettings() {
		showNumber()
		showNote()
		showOwner()
	}

	private fun showNumber() {
		add(viewIfExists().subscribe({ it.showNumber(scannerInfo.internalId) }, ::logCrash))
	}

	private fun showOwner() {
		add(viewIfExists()
				.subscribe({ it.showOwner(scannerInfo.holder, scannerInfo.isGoOutOwner) }, ::logCrash))
	}

	private fun showNote() {
		add(viewIfExists().subscribe({ it.showNote(scannerInfo.note) }, ::logCrash))
	}

	private fun saveSettings() {
		// The server's response, not the local edit, is stored through scannerInfo.save before the
		// view is redrawn.
		add(apiInteractor.saveSettings()
				.doOnNext(scannerInfo::save)
				.compose(applyIoThread())
				.subscribe({ showSettings() }, ::logCrash))
	}
}
