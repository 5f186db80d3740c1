// Stand-in for androidx's minified ComponentActivity: a LifecycleOwner that calls its observers
// on each lifecycle step, and k, which registers an activity result contract and its callback.
// A launcher's request number is its registration's index; the answer reaches the callback
// through onRequestPermissionsResult (kind 1) or onActivityResult (kind 2).
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.lifecycle.f_2;
import androidx.lifecycle.u_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ComponentActivity extends Activity implements u_2 {
    private final List<f_2> observers = new ArrayList<>();
    private final List<X.F> contracts = new ArrayList<>();
    private final List<c.b_2> callbacks = new ArrayList<>();

    public final void addObserver(f_2 observer) {
        observers.add(observer);
    }

    public final c.f_2 k(X.F contract, c.b_2 callback) {
        contracts.add(contract);
        callbacks.add(callback);
        return new c.f_2(this, contracts.size() - 1);
    }

    /** Starts the request of the contract registered under requestCode. */
    public final void launch(int requestCode, Object input) {
        if (contracts.get(requestCode).kind == 1) {
            requestPermissions((String[]) input, requestCode);
        } else {
            startActivityForResult((Intent) input, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbacks.get(requestCode).a(new c.a_2(resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Map<String, Boolean> granted = new LinkedHashMap<>();
        for (int i = 0; i < permissions.length; i++) {
            granted.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        callbacks.get(requestCode).a(granted);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observers.forEach(observer -> observer.b(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        observers.forEach(observer -> observer.e(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        observers.forEach(observer -> observer.a(this));
    }

    @Override
    protected void onPause() {
        observers.forEach(observer -> observer.d(this));
        super.onPause();
    }

    @Override
    protected void onStop() {
        observers.forEach(observer -> observer.f(this));
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        observers.forEach(observer -> observer.c(this));
        super.onDestroy();
    }
}
