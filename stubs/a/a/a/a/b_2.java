// Stand-in for the alert dialog library's button listener. Plain stand-in, no network.
package a.a.a.a;

public interface b_2 {
    /** Runs when its button is tapped, before the dialog closes. */
    void a();
}
