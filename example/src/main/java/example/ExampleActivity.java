/*
 * Builds a screen with a text field above a Send button, in a vertical layout set as the content
 * view. Each click logs a "send" event whose one property, "text", holds the field's text at that
 * moment.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;

import app.session.UserX;

/**
 * A text field and a button; a click logs the field's text as a custom event.
 */
public class ExampleActivity extends Activity {
    /**
     * Package-visible, because RunExample reads both views to tap them.
     */
    EditText field;
    Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        field = new EditText(this);
        button = new Button(this);
        button.setText("Send");
        button.setOnClickListener(v -> {
            HashMap<String, String> properties = new HashMap<>();
            properties.put("text", field.getText().toString());
            UserX.getApi().logEvent("send", properties);
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(field);
        layout.addView(button);
        setContentView(layout);
    }
}
