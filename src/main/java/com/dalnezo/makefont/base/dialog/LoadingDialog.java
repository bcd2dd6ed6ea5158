package com.dalnezo.makefont.base.dialog;

/**
 * Loading dialog of the base activity and fragment: keeps a message and tells whether it shows.
 */
public abstract class LoadingDialog extends BaseDialogFragment {
    private CharSequence message;

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public CharSequence getMessage() {
        return message;
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }
}
