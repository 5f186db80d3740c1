// Stand-in for androidx's minified activity result contracts. Kind 1 requests several
// permissions (String[] in, Map<String, Boolean> out), kind 2 starts an activity for a result
// (Intent in, c.a_2 out), kind 3 starts an intent sender (registered here, never launched).
package X;

public final class F {
    public final int kind;

    public F(int kind) {
        this.kind = kind;
    }
}
