/*
 * Login screen: it fills the fields from the private "user" preferences when a saved email and key
 * both exist. On the login tap it copies the typed values into DataManager's statics, saves or
 * clears them according to the remember box, then opens MainActivity2 and finishes. The
 * credentials must be in DataManager before the new activity starts, because later screens and the
 * VPN service read them from there.
 */
package app.telnelix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class LoginMainActivity extends Activity {
    EditText username;
    EditText password;
    CheckBox remember;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        username = findViewById(R.id.user);
        password = findViewById(R.id.pass);
        remember = findViewById(R.id.remember);
        Button login = findViewById(R.id.loginbtn);

        final SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
        // Both keys must be present; a file with only one of them leaves the fields empty and the
        // box unchecked.
        if (pref.contains("email") && pref.contains("key")) {
            username.setText(pref.getString("email", ""));
            password.setText(pref.getString("key", ""));
            remember.setChecked(true);
        }

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataManager.username = username.getText().toString();
                DataManager.password = password.getText().toString();
                if (remember.isChecked()) {
                    pref.edit().putString("email", DataManager.username).putString("key", DataManager.password).commit();
                } else {
                    // Unchecked removes both keys, and commit writes synchronously, so the next
                    // launch finds nothing to prefill.
                    pref.edit().remove("email").remove("key").commit();
                }
                startActivity(new Intent(LoginMainActivity.this, MainActivity2.class));
                // Finishing removes the login screen, so back from the home screen does not return
                // to it.
                finish();
            }
        });
    }
}
