/*
 * Shows, in a single text view, the string that MainActivity put into the launching intent.
 */
package mg.araka.araka.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import mg.araka.araka.R;

public class DisplayMessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_message);
        Intent intent = getIntent();
        // Reads the extra under MainActivity.EXTRA_MESSAGE, so the sender must use that same key.
        String message = intent.getStringExtra(MainActivity.EXTRA_MESSAGE);


        TextView textView = findViewById(R.id.textView2);
        textView.setText(message);

    }
}
