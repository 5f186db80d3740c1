// Stand-in for androidx's minified ActivityResult: a result code and its data.
package c;

import android.content.Intent;

public final class a_2 {
    public final int d;
    public final Intent e;

    public a_2(int resultCode, Intent data) {
        this.d = resultCode;
        this.e = data;
    }
}
