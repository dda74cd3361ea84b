/*
 * Lets the user revisit ad consent. onCreate opens the private "pref_ads" preferences and asks the
 * consent SDK to refresh consent info for one publisher id. The result arrives later in a
 * callback. If the location is in the EEA or unknown, a custom dialog is shown whose buttons store
 * "ads_const" as 0 or 1 and then finish the activity. Otherwise 0 is stored at once and the
 * activity stays open. If the update fails, nothing is shown or stored.
 */
package data.manager.data.usage.track.data.radiants;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import data.manager.data.usage.track.data.R;

public class ChangeConsent_Activity     extends AppCompatActivity {


    TextView txtConcent;
    SharedPreferences spref;
    /**
     * One editor serves both the callback and the dialog buttons. Each write uses commit, which
     * saves synchronously before the next step.
     */
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_consent);
        spref = getSharedPreferences("pref_ads",MODE_PRIVATE);
        editor = spref.edit();
        txtConcent = findViewById(R.id.txtConcent);

        ConsentInformation consentInformation = ConsentInformation.getInstance(ChangeConsent_Activity.this);
        String[] publisherIds = {"pub-0000000000000000"};
        // txtConcent and editor must already be set here because the listener uses them when the
        // update returns.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // The dialog is shown only for EEA or unknown locations, and not once the screen
                // is closing. Everywhere else 0 is written without asking.
                if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                    txtConcent.setText("You are in EEA Country ");
                    if (!isFinishing()) {
                        showConsentDialog();
                    }
                }else
                {
                    txtConcent.setText("You are not in EEA Country ");
                    editor.putInt("ads_const",0);
                    editor.commit();
                }
            }

            // Failure is ignored: the label keeps its layout text, no value is written and no
            // dialog appears.
            @Override
            public void onFailedToUpdateConsentInfo(String s) {


            }
        });
    }

    private void showConsentDialog() {

        final Dialog dialogs = new Dialog(ChangeConsent_Activity.this);
        dialogs.setContentView(R.layout.consent_form_radiantapp);
        // A transparent window background leaves only what the layout draws visible.
        dialogs.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Only outside touches are blocked; a back press can still cancel the dialog, which writes
        // nothing and leaves the activity open.
        dialogs.setCanceledOnTouchOutside(false);
        LinearLayout lineyes = dialogs.findViewById(R.id.lin_yes);
        LinearLayout lineno = dialogs.findViewById(R.id.lin_no);
        TextView txtPrivacy = dialogs.findViewById(R.id.txt_privacy);
        // Html.fromHtml renders the anchor as styled text. The tap is handled by the listener
        // below, which opens the in-app policy screen.
        txtPrivacy.setText(Html.fromHtml("<a href='https://privacy.example/policy'>Learn how our partners will collect and use data under our Privacy Policy.</a>"));
        txtPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChangeConsent_Activity.this, Privacy_Policy_activity.class);
                // CLEAR_TOP makes an existing Privacy_Policy_activity in the task come forward
                // with the activities above it removed. The dialog stays open behind it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        lineyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // "Yes" stores 0, the same value written for users outside the EEA; "No" below
                // stores 1.
                editor.putInt("ads_const",0);
                editor.commit();
                dialogs.dismiss();
               finish();
            }
        });
        lineno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putInt("ads_const",1);
                editor.commit();
                dialogs.dismiss();
                finish();
            }
        });

        dialogs.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() is called after the default back handling, so the screen closes without any
        // consent value being written.
        finish();
    }

}
