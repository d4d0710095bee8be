/*
 * Dialog that lists the chosen services, shows their summed price and hour count, lets the user
 * pick a date and time, and then posts the order. onCreate reads the name and price lists from
 * Global, so the owning Activity must be passed to the constructor and those lists must be set
 * before show(). The send button starts SendOrder on a background thread. SendOrder issues a GET
 * request and hands the reply to ShowOrderReply on the main thread, which shows a toast and, on
 * success, closes the owning Activity.
 */
package torronia.com.agozali;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SendAdminMemoDialog extends Dialog implements View.OnClickListener {
    private static final String PREFS_NAME = "Login";
    private static final String URL_PostOrder = "http://backend.example/agozalik/PostOrder.php?id=";
    public Button btnsendmemo;
    private static String LOG_TAG = "CardViewActivity";
    /**
     * Sum of the integer prices, accumulated in onCreate and sent later as the total query
     * parameter.
     */
    int Total;
    public Activity c;
    ListView list;
    TextView tvRequiredTime;
    TextView tvTotalAmount;
    TextView tvdate;
    TextView tvtime;

    public SendAdminMemoDialog(Activity a) {
        super(a);
        this.c = a;
    }

    public SendAdminMemoDialog() {
        super(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_send_admin_memo_dialog);
        this.btnsendmemo = findViewById(R.id.btnsendmemo);
        this.tvdate = findViewById(R.id.tvdate);
        this.tvtime = findViewById(R.id.tvtime);
        this.tvTotalAmount = findViewById(R.id.tvTotalAmount);
        this.tvRequiredTime = findViewById(R.id.tvTime);
        this.tvdate.setOnClickListener(this);
        this.tvtime.setOnClickListener(this);
        this.list = findViewById(R.id.list);
        this.btnsendmemo.setOnClickListener(this);
        ArrayList<String> newlist = new ArrayList<>();
        // The application context must be a Global instance, or this cast throws
        // ClassCastException.
        Global gbl = (Global) this.c.getApplicationContext();
        ArrayList<String> price = gbl.getServicepricelist();
        ArrayList<String> name = gbl.getServicenamelist();
        // The loop runs over the name list's size and indexes the price list with the same i, so a
        // shorter price list throws IndexOutOfBoundsException. Each price must be a plain integer
        // string or parseInt throws NumberFormatException. For example, prices 200 and 150 give a
        // Total of 350.
        for (int i = 0; i < name.size(); i++) {
            String serviceprice = price.get(i);
            String servicename = name.get(i);
            String n = serviceprice + "\n" + servicename;
            newlist.add(n);
            this.Total += Integer.parseInt(serviceprice);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this.c, android.R.layout.simple_expandable_list_item_1, newlist);
        this.list.setAdapter(adapter);
        // Every selected service adds its own price and one hour
        int size = price.size();
        this.tvTotalAmount.setText("Total Amount :" + this.Total);
        this.tvRequiredTime.setText("Required Time :" + size + "hrs");
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference because this dialog is the single listener for the button
        // and both text fields.
        if (v == this.btnsendmemo) {
            PostMemo();
        } else if (v == this.tvdate) {
            Calendar cal = Calendar.getInstance();
            int mYear = cal.get(Calendar.YEAR);
            int mMonth = cal.get(Calendar.MONTH);
            int mDay = cal.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this.c, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // DatePicker months are zero-based, so March arrives as 2 and is written as 3.
                    // Neither month nor day is zero-padded.
                    SendAdminMemoDialog.this.tvdate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                }
            }, mYear, mMonth, mDay);
            datePickerDialog.show();
        } else if (v == this.tvtime) {
            Calendar cal = Calendar.getInstance();
            int mHour = cal.get(Calendar.HOUR_OF_DAY);
            int mMinute = cal.get(Calendar.MINUTE);
            TimePickerDialog timePickerDialog = new TimePickerDialog(this.c, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // hourOfDay runs from 0 to 23 even though the picker shows a 12-hour clock,
                    // and minutes are not padded, so 2:05 pm is written as 14:5.
                    SendAdminMemoDialog.this.tvtime.setText(hourOfDay + ":" + minute);
                }
            }, mHour, mMinute, false);
            timePickerDialog.show();
        }
    }

    /**
     * Network I/O may not run on the main thread, so SendOrder runs on a new thread. Only
     * IOException is caught, and its toast is posted to the main looper.
     */
    private void PostMemo() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SendAdminMemoDialog.this.SendOrder();
                } catch (IOException e) {
                    Log.e(SendAdminMemoDialog.LOG_TAG, "Cannot retrive cities", e);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SendAdminMemoDialog.this.c, "Fail...Try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Builds the GET URL from the stored user id, the picked date and time, the service ids and
     * Total. It reads the whole response body and only then posts the parsing to the main thread.
     */
    protected void SendOrder() throws IOException {
        HttpURLConnection conn = null;
        final StringBuilder json = new StringBuilder();
        try {
            SharedPreferences myPrefs = this.c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // If no id was saved in the Login prefs, getString returns null and the URL carries
            // the text null.
            String register_user_id = myPrefs.getString("id", null);
            Global gbl = (Global) this.c.getApplicationContext();
            // Only the id list is URL-encoded, so its commas become %2C and ",3,7" is sent as
            // %2C3%2C7. A null id list makes encode throw NullPointerException, which is not
            // caught here.
            String encodedServiceIds = URLEncoder.encode(gbl.getServiceIds(), "UTF-8");
            String date = this.tvdate.getText().toString();
            String time = this.tvtime.getText().toString();
            String t = String.valueOf(this.Total);
            URL url = new URL(URL_PostOrder + register_user_id + "&date=" + date + "&time=" + time + "&servicesid=" + encodedServiceIds + "&total=" + t);
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            // Reads in 1024-char chunks until read returns -1. Each step appends only the chars
            // actually read, so a short final chunk adds no leftover buffer contents.
            char[] buff = new char[1024];
            while (true) {
                int read = in.read(buff);
                if (read == -1) {
                    break;
                }
                json.append(buff, 0, read);
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error connecting to service", e);
            // The exception is rethrown so PostMemo shows the failure toast, and the finally block
            // still disconnects before it propagates.
            throw new IOException("Error connecting to service", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // json is final so the posted Runnable can capture it. Parsing runs on the main thread
        // because ShowOrderReply uses Toast and the Activity. A reply that is not JSON, or that
        // lacks success, is only printed and no toast appears.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    SendAdminMemoDialog.this.ShowOrderReply(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void ShowOrderReply(String json1) throws JSONException {
        JSONObject jsonObject = new JSONObject(json1);
        int success = jsonObject.getInt("success");
        // A success value of 0 means failure. Any other integer counts as success and finishes the
        // host Activity, not just this dialog.
        if (success == 0) {
            Toast.makeText(this.c, "Fail...Try again", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.c, "Post Successfully....", Toast.LENGTH_SHORT).show();
            this.c.finish();
        }
    }
}
