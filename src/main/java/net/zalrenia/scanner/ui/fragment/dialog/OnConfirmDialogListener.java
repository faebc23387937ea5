package net.zalrenia.scanner.ui.fragment.dialog;

/**
 * Callback for components that want the result of a confirmation dialog.
 */
public interface OnConfirmDialogListener {

    /**
     * Called with the dialog's result.
     * @param confirmed whether the dialog was confirmed
     */
    void onConfirmResult(boolean confirmed);
}
