package net.zalrenia.scanner.processor

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import net.zalrenia.scanner.domain.Result
import net.zalrenia.scanner.domain.ScannerLog

/**
 * Tells the outcome of a scan by a tone and a vibration: one short beep for success, two beeps for
 * a scan that needs the operator's attention, and a long error tone for a failure.
 */
class ScanNotifyProcessor(context: Context) {

    private val toneGenerator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME)

    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

    fun scan(result: Result) {
        when (result.event) {
            ScannerLog.Event.SCAN_LINK,
            ScannerLog.Event.SCAN_OK,
            ScannerLog.Event.SCAN_OK_AGAIN -> notify(ToneGenerator.TONE_PROP_BEEP, 150, longArrayOf(0, 100))
            ScannerLog.Event.SCAN_DUPLICATE,
            ScannerLog.Event.SCAN_CONFIRM,
            ScannerLog.Event.SCAN_LINK_RELOAD,
            ScannerLog.Event.SCAN_LINK_FIRST -> notify(ToneGenerator.TONE_PROP_BEEP2, 300, longArrayOf(0, 100, 100, 100))
            else -> notify(ToneGenerator.TONE_SUP_ERROR, 600, longArrayOf(0, 500))
        }
    }

    private fun notify(tone: Int, toneDuration: Int, pattern: LongArray) {
        toneGenerator.startTone(tone, toneDuration)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(VibrationEffect.createWaveform(pattern, -1))
        } else {
            @Suppress("DEPRECATION")
            vibrator?.vibrate(pattern, -1)
        }
    }
}
