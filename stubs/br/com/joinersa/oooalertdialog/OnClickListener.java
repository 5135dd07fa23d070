// Stand-in for the alert dialog library's button listener. Plain stand-in, no network.
package br.com.joinersa.oooalertdialog;

public interface OnClickListener {
    /** Runs when its button is tapped, before the dialog closes. */
    void onClick();
}
