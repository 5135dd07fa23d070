// Stand-in for the alert dialog library's animation styles; the stand-in dialog ignores them.
// Plain stand-in, no network.
package br.com.joinersa.oooalertdialog;

public enum Animation {
    POP
}
