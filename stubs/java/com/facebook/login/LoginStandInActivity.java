// Stand-in for the Facebook login screen (Facebook cannot be reached here): takes an e-mail, a first
// and a last name and returns them as the person who signed in; Cancel returns nobody.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * Builds its form in code with fixed view ids and shows the permissions that the login button
 * passed. OK requires a well-formed e-mail and a first name, then returns the person as JSON;
 * Cancel or Back finishes without a result, so the caller sees a cancelled login with no data.
 */
public class LoginStandInActivity extends Activity {
    public static final int ID_EMAIL = 1;
    public static final int ID_FIRST_NAME = 2;
    public static final int ID_LAST_NAME = 3;
    public static final int ID_OK = 4;
    public static final int ID_CANCEL = 5;
    static final String EXTRA_PERSON = "person";
    public static final String EXTRA_PERMISSIONS = "permissions";

    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("Log in with Facebook");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(title);
        TextView asks = new TextView(this);
        asks.setText("The app asks for: " + getIntent().getStringExtra(EXTRA_PERMISSIONS));
        root.addView(asks);

        EditText email = field(ID_EMAIL, "E-mail", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText first = field(ID_FIRST_NAME, "First name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        EditText last = field(ID_LAST_NAME, "Last name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        Button ok = new Button(this);
        ok.setId(ID_OK);
        ok.setText("OK");
        ok.setOnClickListener(v -> finishWithPerson(email, first, last));
        root.addView(ok);
        Button cancel = new Button(this);
        cancel.setId(ID_CANCEL);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        root.addView(cancel);
        setContentView(root);
    }

    private EditText field(int id, String hint, int variation) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        root.addView(field);
        return field;
    }

    private void finishWithPerson(EditText email, EditText first, EditText last) {
        String mail = email.getText().toString().trim();
        String firstName = first.getText().toString().trim();
        String lastName = last.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            email.setError("Enter an e-mail address");
            return;
        }
        if (firstName.isEmpty()) {
            first.setError("Enter a first name");
            return;
        }
        // One id for each e-mail, so the same person signs in as the same account.
        UUID id = UUID.nameUUIDFromBytes(mail.toLowerCase(Locale.US).getBytes(StandardCharsets.UTF_8));
        try {
            // Masking the sign bit keeps the id a non-negative decimal number.
            JSONObject person = new JSONObject()
                    .put("id", Long.toString(id.getMostSignificantBits() & Long.MAX_VALUE))
                    .put("email", mail)
                    .put("first_name", firstName)
                    .put("last_name", lastName)
                    .put("name", (firstName + " " + lastName).trim())
                    // No picture is given here: the picture's address is empty.
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", "")));
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PERSON, person.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        finish();
    }
}
