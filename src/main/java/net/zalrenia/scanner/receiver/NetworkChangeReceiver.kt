/*
 * Turns connectivity broadcasts into a debounced stream of online states and keeps the connected
 * flag and the Firebase Realtime Database connection in step with it. onReceive reads the active
 * network and pushes the result into a subject. listenChanges then sends a true value through an
 * AsyncTask that confirms it after about 1.55 seconds, while a false value is applied at once.
 * connected is written in doOnNext, before the debounce, so it can change even for states that
 * debounce later drops.
 */
package net.zalrenia.scanner.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.util.Log
import com.google.firebase.database.FirebaseDatabase
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import rx.Emitter
import rx.Observable
import rx.subjects.PublishSubject

class NetworkChangeReceiver(client: OkHttpClient) : BroadcastReceiver() {

    /**
     * A PublishSubject drops values sent before listenChanges is subscribed, so broadcasts
     * received earlier leave no trace.
     */
    private val stateChangedSubject: PublishSubject<Boolean> = PublishSubject.create()

    var connected: Boolean = false

    override fun onReceive(context: Context, data: Intent) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // Missing active network info counts as disconnected.
        val isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected
        Log.d("CONNECTIVITY_CHANGE", "isConnected: $isConnected")
        notifyOnlineStateActivated(isConnected)
    }

    /**
     * A true state is emitted only after checkInternetConnection finishes; false passes straight
     * through, clearing connected and taking Firebase offline at once. Debounce emits a state only
     * after 10 seconds with no newer one, so quick flaps give one value.
     */
    fun listenChanges(): Observable<Boolean> =
        stateChangedSubject.flatMap {
            if (it) checkInternetConnection()
            else Observable.just(it).doOnNext {
                connected = it
                FirebaseDatabase.getInstance().goOffline()
            }
        }.debounce(10L, TimeUnit.SECONDS)

    private fun checkInternetConnection(): Observable<Boolean> {
        return Observable.create<Boolean>({
            // Each true value starts a new task, and flatMap merges their results, so overlapping
            // checks can each emit.
            InternetAvailableTask(it).execute(null)
        }, Emitter.BackpressureMode.LATEST)
                .doOnNext {
                    connected = it
                    if (connected) FirebaseDatabase.getInstance().goOnline()
                    else FirebaseDatabase.getInstance().goOffline()
                }
    }

    private fun notifyOnlineStateActivated(isConnected: Boolean) {
        stateChangedSubject.onNext(isConnected)
    }

    companion object {
        /**
         * doInBackground returns true whether the sleep finishes or throws. onPostExecute runs on
         * the main thread, maps a null result to false and completes the emitter so the inner
         * observable ends.
         */
        class InternetAvailableTask(val emitter: Emitter<Boolean>) : AsyncTask<Any, Any, Boolean>() {
            override fun doInBackground(vararg params: Any?): Boolean {
                return try {
                    Thread.sleep(1550L)
                    true
                } catch (e: Exception) {
                    Log.e("CONNECTIVITY_CHANGE", "Internet Fail", e)
                    true
                }
            }

            override fun onPostExecute(result: Boolean?) {
                super.onPostExecute(result)
                emitter.onNext(result ?: false)
                emitter.onCompleted()
            }
        }
    }
}
