/*
 * Shared helpers for the app's screens, all static. They validate form input and set errors on the
 * given EditText, read and write user data in one private SharedPreferences file, and send form
 * POSTs to fixed web-service endpoints. They also check a download table against files on disk and
 * compute donation totals from tax, discount and shipping rules. The preference methods each
 * reopen the file through the shared sp field, so they may be called in any order. logout is the
 * one method that clears both the question table and every stored preference.
 */
package shree.dakshina.murti.shreedakshinamurti.help;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import shree.dakshina.murti.shreedakshinamurti.MainActivity;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.Table.TableDownloadManager;
import shree.dakshina.murti.shreedakshinamurti.Table.TableQuestion;
import shree.dakshina.murti.shreedakshinamurti.donation.DonateActivity;
import shree.dakshina.murti.shreedakshinamurti.model.StateName;
import shree.dakshina.murti.shreedakshinamurti.question.QuestionListActivity;
import shree.dakshina.murti.shreedakshinamurti.testimonial.TestimonialActivity;

public class Utility {

    /**
     * Reassigned by every preference method right before use, so no method depends on an earlier
     * call having set it.
     */
    private static SharedPreferences sp;

    private static boolean filelocal;

    public static final boolean TESTING_MODE = true;

    private static String currentDateTime;

    /**
     * Endpoint addresses for the web services, all under one base path; callers pass one of them
     * to postForm together with a JSONObject of form fields.
     */
    public static final String URL_LOGIN = "https://services.example/sdm/webservices/sdm/user_login";
    public static final String URL_REGISTER = "https://services.example/sdm/webservices/sdm/registerUser";
    public static final String URL_GET_BANNER = "https://services.example/sdm/webservices/sdm/sliderImages";
    public static final String URL_GET_COMPANY_DETAIL = "https://services.example/sdm/webservices/sdm/getCompanyDetails";
    public static final String URL_GET_HOROSCOPE = "https://services.example/sdm/webservices/sdm/getHoroscop";
    public static final String URL_GET_THOUGHT = "https://services.example/sdm/webservices/sdm/getThoughts";
    public static final String URL_GET_TESTIMONIAL = "https://services.example/sdm/webservices/sdm/getTestimonials";
    public static final String URL_GET_NEWS_EVENT = "https://services.example/sdm/webservices/sdm/getNewAndEvents";
    public static final String URL_QUESTION_LIST = "https://services.example/sdm/webservices/sdm/getUserQuestion";
    public static final String URL_MY_DONATE = "https://services.example/sdm/webservices/sdm/userDonations";
    public static final String URL_ADD_QUESTION = "https://services.example/sdm/webservices/sdm/addQuestion";
    public static final String URL_ADD_TESTIMONIAL = "https://services.example/sdm/webservices/sdm/addTestimonials";
    public static final String URL_DONATE_TYPE = "https://services.example/sdm/webservices/sdm/donationItems";
    public static final String URL_ADD_DONATE = "https://services.example/sdm/webservices/sdm/createDonation";
    public static final String URL_UPDATE_MY_PROFILE = "https://services.example/sdm/webservices/sdm/updateUserProfile";
    public static final String URL_CHANGE_PASSWORD = "https://services.example/sdm/webservices/sdm/changeUserPassword";
    public static final String URL_UPDATE_DETAIL = "https://services.example/sdm/webservices/sdm/compliteUserProfile";
    public static final String URL_ALBUM_LIST = "https://services.example/sdm/webservices/sdm/getAlbums";
    public static final String URL_IMAGE_LIST = "https://services.example/sdm/webservices/sdm/getImageGallary";
    public static final String URL_FORGOTE_PASSWORD = "https://services.example/sdm/webservices/sdm/forgetPassword";
    public static final String URL_CHANGE_PROFILE_PIC = "https://services.example/sdm/webservices/sdm/setUserProfilePicture";
    public static final String URL_CONTACT_US = "https://services.example/sdm/webservices/sdm/contactInfo";
    public static final String URL_ABOUT_US = "https://services.example/sdm/webservices/sdm/aboutInformation";

    /**
     * Returns true only when string is non-empty; TextUtils.isEmpty treats null as empty, so null
     * gives false. Unlike checkinput, it never touches the EditText.
     */
    public static boolean checkinputsimple(Context context, EditText et, String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same test as checkinputsimple, but on failure it also shows the required-field error on et
     * and moves focus there, so the user lands on the first empty field checked.
     */
    public static boolean checkinput(Context context, EditText et, String string) {
        if (TextUtils.isEmpty(string)) {
            et.setError(context.getString(R.string.error_field_required));
            et.requestFocus();
            return false;
        } else {
            return true;
        }
    }
        /**
         * Maps "" and any casing of "null" to "", and returns any other text unchanged.
         * equalsIgnoreCase(null) is always false, so that test never matches. A null argument
         * throws NullPointerException at the first call on it.
         */
        public static String checknull(String string){
        if (string.equalsIgnoreCase("") || string.equalsIgnoreCase("null") || string.equalsIgnoreCase(null) || string.length()==0)
            return "";
        else
            return string;
    }

    /**
     * The only test is for an '@' anywhere, so "a@" passes and "user.example" fails with the
     * invalid-email error on et.
     */
    public static boolean isEmailValid(Context context,EditText et, String email) {
        if (!email.contains("@")) {
            et.setError(context.getString(R.string.error_invalid_email));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Accepts any password of four or more characters; for example "abc" fails and "abcd" passes.
     */
    public static boolean isPasswordValid(Context context,EditText et,String password) {
        if (password.length() < 4) {
            et.setError(context.getString(R.string.error_invalid_password));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks only the length, so any ten characters pass, letters included; the parameter name
     * does not reflect that it is a contact number.
     */
    public static boolean isContactValid(Context context,EditText et,String password) {
        if (password.length() != 10) {
            et.setError(context.getString(R.string.error_invalid_contactno));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Lets one field hold either an email or a phone number. Any value with '@' is accepted as an
     * email with no further check. Otherwise it must be all digits and exactly ten long. "98765"
     * and "98765abcde" both fail with the contact error. "" matches the digit pattern but fails
     * the length test.
     */
    public static boolean isEmailContactValid(Context context,EditText et,String value) {
        if (!value.contains("@")) {
            if(value.matches("^[0-9]*$")){
                if (value.length()==10)
                    return true;
                else {
                    et.setError(context.getString(R.string.error_invalid_contactno));
                    return false;
                }
            }else{
                et.setError(context.getString(R.string.error_invalid_contactno));
                return false;
            }
        } else{
            return true;
        }
    }

    /**
     * The Handler is bound to the calling thread's Looper, so this must be called from a thread
     * that has one, usually the UI thread. The toast shows on the next pass of that loop.
     * Prefixing "" makes a null msg display as "null" instead of failing.
     */
    public static void maketoast(final Context context, final String msg) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "" + msg, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Stores a string under the on_success key. Every key and the file name here are
     * String.valueOf of a generated resource id, so they are the id's decimal digits, not the
     * resource text. The getters below read those same digits back.
     */
    public static void setonsuccess(Context context,String string){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(String.valueOf(R.string.on_success), string);
        edit.apply();
    }
    /**
     * Returns "" when nothing has been stored.
     */
    public static String getonsuccess(Context context){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        return sp.getString(String.valueOf(R.string.on_success), "");
    }
    /**
     * Deletes all question rows, then clears the whole preferences file. Clearing everything also
     * resets the first-time flag, so getisfirstime returns true again, and the language code falls
     * back to "en".
     */
    public static void logout (Context context){
        TableQuestion tableQuestion = new TableQuestion(context);
        tableQuestion.open();
        tableQuestion.delete_all();
        tableQuestion.close();

        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        sp.edit().clear().apply();
    }

    /**
     * Each set/get pair below follows the same pattern: apply writes asynchronously, but a
     * following get in the same process already sees the value, and an unset key reads as "".
     */
    public static void setuserid(Context context,String string){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(String.valueOf(R.string.user_id), string);
        edit.apply();
    }
    public static String getuserid(Context context){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        return sp.getString(String.valueOf(R.string.user_id), "");
    }


    public static void setUserProfileImage(Context context,String string){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(String.valueOf(R.string.user_profile_image), string);
        edit.apply();
    }
    public static String getUserProfileImage(Context context){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        return sp.getString(String.valueOf(R.string.user_profile_image), "");
    }

    public static void setusermail(Context context,String string){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(String.valueOf(R.string.user_mail), string);
        edit.apply();
    }
    public static String getusermail(Context context){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        return sp.getString(String.valueOf(R.string.user_mail), "");
    }
    public static void setuserphone(Context context,String string){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(String.valueOf(R.string.user_phone), string);
        edit.apply();
    }
    public static String getuserphone(Context context){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        return sp.getString(String.valueOf(R.string.user_phone), "");
    }

    public static void setusername(Context context,String string){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(String.valueOf(R.string.user_name), string);
        edit.apply();
    }
    public static String getusername(Context context){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        return sp.getString(String.valueOf(R.string.user_name), "");
    }

    /**
     * Writes the given string as is under the password key in the same private preferences file.
     */
    public static void setuserpassword(Context context,String string){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(String.valueOf(R.string.user_password), string);
        edit.apply();
    }
    public static String getuserpassword(Context context){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        return sp.getString(String.valueOf(R.string.user_password), "");
    }
    public static void setuserzodiac(Context context,String string){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(String.valueOf(R.string.user_zodiac), string);
        edit.apply();
    }
    public static String getuserzodiac(Context context){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        return sp.getString(String.valueOf(R.string.user_zodiac), "");
    }

    /**
     * Builds an application/x-www-form-urlencoded body in the order keys() yields. Both key and
     * value are URL-encoded as UTF-8, and the separator '&' goes before every pair but the first.
     * Example: {"a":"x y","b":1} gives "a=x+y&b=1". Values become text through toString, so a
     * nested object is sent as its JSON text. An empty object gives "".
     */
    public static String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
            Object value = params.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }

    /**
     * POSTs params as a form to url and gives the answer's body, or null when the server answers
     * with a status other than 200. Throws when the server can't be reached.
     */
    public static String postForm(String url, JSONObject params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each time out after eight seconds, and the timeout surfaces as an
        // exception to the caller.
        conn.setReadTimeout(8000);
        conn.setConnectTimeout(8000);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        // The body must be fully written and closed before getResponseCode, because asking for the
        // status is what completes the request.
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(getPostDataString(params));
        writer.flush();
        writer.close();
        os.close();
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        // readLine drops line terminators, so a multi-line reply comes back joined into a single
        // line.
        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            sb.append(line);
        }
        in.close();
        return sb.toString();
    }

    /**
     * Returns false for "" and any casing of "null", and true for all other text. The
     * null-argument comparison is always false, and a null string throws NullPointerException.
     */
    public static boolean isnotnull(String string) {
        if (!string.equalsIgnoreCase("null") && !string.equalsIgnoreCase(null) && !string.equalsIgnoreCase("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a fresh list on every call with 32 entries, ids 1475 to 1506 in order. Every entry
     * shares 99 as its second value and 1 as its last.
     */
    public static List<StateName> getstatelist() {
        List<StateName> list = new ArrayList<StateName>();
        list.add(new StateName(1475, 99, "Andaman and Nicobar Islands", "AN", 1));
        list.add(new StateName(1476, 99, "Andhra Pradesh", "AP", 1));
        list.add(new StateName(1477, 99, "Arunachal Pradesh", "AR", 1));
        list.add(new StateName(1478, 99, "Assam", "AS", 1));
        list.add(new StateName(1479, 99, "Bihar", "BI", 1));
        list.add(new StateName(1480, 99, "Chandigarh", "CH", 1));
        list.add(new StateName(1481, 99, "Dadra and Nagar Haveli", "DA", 1));
        list.add(new StateName(1482, 99, "Daman and Diu", "DM", 1));
        list.add(new StateName(1483, 99, "Delhi", "DE", 1));
        list.add(new StateName(1484, 99, "Goa", "GO", 1));
        list.add(new StateName(1485, 99, "Gujarat", "GU", 1));
        list.add(new StateName(1486, 99, "Haryana", "HA", 1));
        list.add(new StateName(1487, 99, "Himachal Pradesh", "HP", 1));
        list.add(new StateName(1488, 99, "Jammu and Kashmir", "JA", 1));
        list.add(new StateName(1489, 99, "Karnataka", "KA", 1));
        list.add(new StateName(1490, 99, "Kerala", "KE", 1));
        list.add(new StateName(1491, 99, "Lakshadweep Islands", "LI", 1));
        list.add(new StateName(1492, 99, "Madhya Pradesh", "MP", 1));
        list.add(new StateName(1493, 99, "Maharashtra", "MA", 1));
        list.add(new StateName(1494, 99, "Manipur", "MN", 1));
        list.add(new StateName(1495, 99, "Meghalaya", "ME", 1));
        list.add(new StateName(1496, 99, "Mizoram", "MI", 1));
        list.add(new StateName(1497, 99, "Nagaland", "NA", 1));
        list.add(new StateName(1498, 99, "Orissa", "OR", 1));
        list.add(new StateName(1499, 99, "Pondicherry", "PO", 1));
        list.add(new StateName(1500, 99, "Punjab", "PU", 1));
        list.add(new StateName(1501, 99, "Rajasthan", "RA", 1));
        list.add(new StateName(1502, 99, "Sikkim", "SI", 1));
        list.add(new StateName(1503, 99, "Tamil Nadu", "TN", 1));
        list.add(new StateName(1504, 99, "Tripura", "TR", 1));
        list.add(new StateName(1505, 99, "Uttar Pradesh", "UP", 1));
        list.add(new StateName(1506, 99, "West Bengal", "WB", 1));

        return list;
    }

    /**
     * Holds the same 32 ids as getstatelist, as text and in the same order, so position i here
     * belongs with entry i there.
     */
    public static List<String> getstatecode() {
        List<String> list = new ArrayList<String>();
        list.add("1475");
        list.add("1476");
        list.add("1477");
        list.add("1478");
        list.add("1479");
        list.add("1480");
        list.add("1481");
        list.add("1482");
        list.add("1483");
        list.add("1484");
        list.add("1485");
        list.add("1486");
        list.add("1487");
        list.add("1488");
        list.add("1489");
        list.add("1490");
        list.add("1491");
        list.add("1492");
        list.add("1493");
        list.add("1494");
        list.add("1495");
        list.add("1496");
        list.add("1497");
        list.add("1498");
        list.add("1499");
        list.add("1500");
        list.add("1501");
        list.add("1502");
        list.add("1503");
        list.add("1504");
        list.add("1505");
        list.add("1506");
        return list;
    }

    /**
     * Picks the activity to open from its simple class name. Any name not listed falls back to
     * MainActivity, so the result is never null. A null string throws NullPointerException at the
     * switch.
     */
    public static Intent returnintent(Context context,String string){
        Intent intent = null;
        switch (string){
            case "MainActivity":
                intent = new Intent(context,MainActivity.class);
                break;
            case "TestimonialActivity":
                intent = new Intent(context,TestimonialActivity.class);
                break;
            case "QuestionListActivity":
                intent = new Intent(context,QuestionListActivity.class);
                break;
            case "DonateActivity":
                intent = new Intent(context,DonateActivity.class);
                break;
            default:
                intent = new Intent(context,MainActivity.class);
                break;
        }
        return intent;
    }

    /**
     * Looks up every local path recorded for the online address string. Rows whose file is gone
     * from disk are deleted as a side effect. If several files exist, the last one in cursor order
     * wins. The result is "" when none exists.
     */
    public static String getfilelocal(Context context,String string){
        String result="";
        TableDownloadManager tableDownloadManager = new TableDownloadManager(context);
        tableDownloadManager.open();
        Cursor query_local_path = tableDownloadManager.select_local_path_where_online_path(string);
        if (query_local_path.moveToFirst()) {
            do {
                File file = new File(query_local_path.getString(0));
                if (file.exists()){
                    result = query_local_path.getString(0);
                }else{
                    tableDownloadManager.deleteRow(query_local_path.getString(0));
                }
            } while (query_local_path.moveToNext());
        }
        query_local_path.close();
        tableDownloadManager.close();
        return result;
    }

    /**
     * Same lookup and pruning of missing files as getfilelocal, but only reports whether at least
     * one recorded file still exists.
     */
    public static boolean isfileexist(Context context,String string) {
        boolean chk=false;
        TableDownloadManager tableDownloadManager = new TableDownloadManager(context);
        tableDownloadManager.open();
        Cursor query_local_path = tableDownloadManager.select_local_path_where_online_path(string);
        if (query_local_path.moveToFirst()) {
            do {
                File file = new File(query_local_path.getString(0));
                if (file.exists()){
                    chk= true;
                }else{
                    tableDownloadManager.deleteRow(query_local_path.getString(0));
                }
            } while (query_local_path.moveToNext());
        }
        query_local_path.close();
        tableDownloadManager.close();
        return chk;
    }
    /**
     * The name depends only on the current time at second resolution, in the form
     * Downloadedfile_yyyyMMdd_HHmmss.mp3. Two calls within the same second give the same name.
     */
    public static String getoutputfilename(String string) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Downloadedfile_" + timeStamp + ".mp3";
        return imageFileName;
    }

    /**
     * Loads the font from assets on each call and throws if the asset is missing.
     */
    public static Typeface gettypeface(Context context){
        return Typeface.createFromAsset(context.getAssets(), "fonts/DroidHindi.ttf");
    }

    public static void setisfirstime(Context context,boolean isfirst){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(String.valueOf(R.string.is_first_time), isfirst);
        edit.apply();
    }

    /**
     * Defaults to true when the flag was never stored or logout cleared it.
     */
    public static boolean getisfirstime(Context context){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        return sp.getBoolean(String.valueOf(R.string.is_first_time), true);
    }

    public static void settempLanguagecode(Context context,String code){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(String.valueOf(R.string.temp_lng_code), code);
        edit.apply();
    }

    /**
     * Defaults to "en" when no code is stored.
     */
    public static String gettempLanguagecode(Context context){
        sp = context.getSharedPreferences(String.valueOf(R.string.shared_database_name), Context.MODE_PRIVATE);
        return sp.getString(String.valueOf(R.string.temp_lng_code), "en");
    }

    /**
     * Puts plain text on the system clipboard under the label "Copied Text", replacing whatever
     * was there.
     */
    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Returns 0 for blank, unparseable or null input. A null reaches trim, and the resulting
     * NullPointerException is caught as an Exception. parseDouble ignores surrounding spaces, so "
     * 12.5 " gives 12.5.
     */
    public static double getdoble(String string){
        double result=0;
        try {
            if (string.trim().length()>0){
                result = Double.parseDouble(string);
            }else{
                result=0;
            }
        }catch (Exception e){
            e.printStackTrace();
            result=0;
        }
        return result;
    }
    /**
     * Returns 0 for blank, unparseable or null input. parseInt does not trim, so " 12 " passes the
     * blank check but fails to parse and gives 0, and "12.5" also gives 0.
     */
    public static int getint(String string){
        int result=0;
        try {
            if (string.trim().length()>0){
                result = Integer.parseInt(string);
            }else{
                result=0;
            }
        }catch (Exception e){
            e.printStackTrace();
            result=0;
        }
        return result;
    }

    /**
     * Returns the total with the percentage tax added. For example, 200 at 18 gives 36 tax and
     * 236. A null argument throws on unboxing.
     */
    public static double applytax(Double totalvalue,Double taxrate){
        double totaltaxvalue = totalvalue * taxrate / 100;
        return totalvalue + totaltaxvalue;
    }

    /**
     * "Fix" subtracts the rate as an amount and "Percent" subtracts that share of the total; any
     * other status leaves the total unchanged. For example, 200 with Fix 25 gives 175, and with
     * Percent 10 gives 180. Nothing stops a result below zero.
     */
    public static double applydiscount(Double totalvalue,String discountstatus,double discountrate){
        double totalservaluewithoudis=totalvalue;
        if (discountstatus.equalsIgnoreCase("Fix")){
            totalservaluewithoudis=totalservaluewithoudis-discountrate;
        }else if (discountstatus.equalsIgnoreCase("Percent")){
            totalservaluewithoudis=totalservaluewithoudis-(totalservaluewithoudis*discountrate/100);
        }
        return totalservaluewithoudis;
    }

    /**
     * Returns only the discount amount that applydiscount subtracts. For example, Percent 10 on
     * 200 gives 20, and Fix returns the rate whatever the total is.
     */
    public static double getdiscount(Double totalvalue,String discountstatus,double discountrate){
        double discountvalue=0;
        if (discountstatus.equalsIgnoreCase("Fix")){
            discountvalue=discountrate;
        }else if (discountstatus.equalsIgnoreCase("Percent")){
            discountvalue=(totalvalue*discountrate/100);
        }else{
            discountvalue=0;
        }
        return discountvalue;
    }

    /**
     * Returns only the tax amount that applytax adds, for example 36 for 200 at 18.
     */
    public static double gettax(Double totalvalue,Double taxrate){
        double totaltaxvalue = totalvalue * taxrate / 100;
        return totaltaxvalue;
    }

    //shipping value start here
    public static double getshipping(Double totalvalue,String shippingstatus,double shippingrate,String shippingone,double increment,double extraamount){
        // "Fix" charges the rate once, and "Percent" charges that share of totalvalue. "multiply"
        // ignores the total and charges per increment of extraamount. Any other status charges
        // nothing.
        double totalshippingvalue=0;
        if (shippingstatus.equalsIgnoreCase("Fix")){
            totalshippingvalue=shippingrate;
        }else if (shippingstatus.equalsIgnoreCase("Percent")){
            totalshippingvalue=(totalvalue*shippingrate/100);
        }else if (shippingstatus.equalsIgnoreCase("multiply")){
            // one shipping rate per started increment of the extra amount
            double base_ammount = 0;
            double incrementAmt = increment;
            double base_additional_amount = extraamount;
            // The loop ends only when increment is positive or extraamount is not above zero. For
            // example, extraamount 250 with increment 100 and rate 40 runs three times: 250, 150,
            // then 50 remain above zero, which gives 120. An extraamount of 0 gives 0.
            while (base_additional_amount > 0) {
                base_ammount = base_ammount + shippingrate;
                base_additional_amount = base_additional_amount - incrementAmt;
            }
            totalshippingvalue=base_ammount;
        }else{
            totalshippingvalue=0;
        }
        return totalshippingvalue;
    }
    //shipping value end here

    public static String getCurrentDate() {
        // Formats today's date in the device's default time zone, with day, month and four-digit
        // year separated by dashes.
        String dateFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date d1 = new Date();
        return sdf.format(d1);
    }

}
