package shree.dakshina.murti.shreedakshinamurti.nevigation;

import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

/**
 * Shows the address, phone and e-mail fetched from the contact service, the address in Hindi when
 * Hindi is chosen and a Hindi address is given. Back and Up go to MainActivity.
 */
public class ContactUsActivity extends AboutUsActivity {

    @Override
    int layout() {
        return R.layout.activity_contact_us;
    }

    @Override
    String url() {
        return Utility.URL_CONTACT_US;
    }

    @Override
    void show(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("contact");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject contact = jsonArray.optJSONObject(i);
            ((TextView) findViewById(R.id.tvaddress)).setText(hindiOr(contact, "contact_address"));
            ((TextView) findViewById(R.id.tvphone)).setText(Utility.checknull(contact.optString("contact_phone")));
            ((TextView) findViewById(R.id.tvemail)).setText(Utility.checknull(contact.optString("contact_email")));
        }
    }
}
