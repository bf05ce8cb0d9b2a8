/*
 * Closes as soon as it is created, returning result code 1000 to whichever activity started it,
 * without showing anything.
 */
package brividor.pinpoints.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class FileRemoveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setResult(1000);
        finish();
    }
}
