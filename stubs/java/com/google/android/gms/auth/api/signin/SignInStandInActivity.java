// Stand-in for the Google Sign-In screen (Play services is absent here): takes an e-mail and a name
// and returns them as the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * Unlike Google Sign-In, whose account id belongs to the Google account, the id at 133 is a
 * name-based UUID of the lowercased e-mail, so the same address in any letter case always gets the
 * same id.
 */
public class SignInStandInActivity extends Activity {
    public static final int ID_EMAIL = 1;
    public static final int ID_NAME = 2;
    public static final int ID_OK = 3;
    static final String EXTRA_ID = "id";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_NAME = "displayName";

    private EditText email;
    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Sign in with Google");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(title);

        email = new EditText(this);
        email.setId(ID_EMAIL);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(email);

        name = new EditText(this);
        name.setId(ID_NAME);
        name.setHint("Name");
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        root.addView(name);

        Button ok = new Button(this);
        ok.setId(ID_OK);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAccount();
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    private void finishWithAccount() {
        String mail = email.getText().toString().trim();
        String person = name.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            email.setError("Enter an e-mail address");
            return;
        }
        if (person.isEmpty()) {
            name.setError("Enter a name");
            return;
        }
        String id = UUID.nameUUIDFromBytes(mail.toLowerCase(Locale.US).getBytes(StandardCharsets.UTF_8)).toString();
        Intent data = new Intent()
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_EMAIL, mail)
                .putExtra(EXTRA_NAME, person);
        setResult(RESULT_OK, data);
        finish();
    }
}
