// Stand-in for the alert dialog library's animation styles; the stand-in dialog ignores them.
// Plain stand-in, no network.
package a.a.a.a;

public enum a_2 {
    POP
}
