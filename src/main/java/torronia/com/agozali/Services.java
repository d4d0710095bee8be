/*
 * Activity that downloads the service catalogue, shows it in a RecyclerView and passes the user's
 * selection to SendAdminMemoDialog. onCreate starts GetServiceList, whose thread runs
 * FetchServices. FetchServices buffers the whole response and posts ShowServices to the main
 * thread, which builds the list and installs the adapter. The selection button does nothing until
 * that adapter exists; after that it copies the selected names, prices and ids into Global and
 * opens the dialog, which reads them back.
 */
package torronia.com.agozali;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Services extends AppCompatActivity {
    private static final String URL_GetServices = "http://backend.example/agozalik/GetServices.php";
    private Button btnSelection;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private Toolbar toolbar;
    private static String LOG_TAG = "CardViewActivity";
    /**
     * Filled only by ShowServices, and stays null when the response contains no services.
     */
    private List<AdminMemoDataObject> serviceList;
    /**
     * Comma-joined ids of the selected services, reset to empty on every click so repeated clicks
     * do not accumulate ids.
     */
    String ServiceId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);
        this.toolbar = findViewById(R.id.toolbar);
        this.btnSelection = findViewById(R.id.btnShow);
        this.mRecyclerView = findViewById(R.id.my_recycler_view);
        // Declares that adapter changes never alter the RecyclerView's own size, so it can skip
        // re-measuring itself.
        this.mRecyclerView.setHasFixedSize(true);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        GetServiceList();
        this.btnSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAdapter is set only after a non-empty catalogue has been parsed, so clicks made
                // before that, after a failed fetch, or with an empty catalogue are ignored.
                if (Services.this.mAdapter == null) {
                    return;
                }
                String data = "";
                Services.this.ServiceId = "";
                List<AdminMemoDataObject> serviceList = ((AdminMemoAdapter) Services.this.mAdapter).getServiceList();
                ArrayList<String> servicenamelist = new ArrayList<>();
                ArrayList<String> servicepricelist = new ArrayList<>();
                for (int i = 0; i < serviceList.size(); i++) {
                    AdminMemoDataObject service = serviceList.get(i);
                    if (service.isSelected()) {
                        data = data + "\n" + service.getName().toString();
                        // Every selected id is prefixed with a comma, so ids 3 and 7 give ",3,7".
                        // With nothing selected the string stays empty.
                        Services.this.ServiceId = Services.this.ServiceId + "," + service.getServiceId().toString();
                        // Names and prices are added in the same step so their indexes line up,
                        // which the dialog relies on when it pairs them.
                        servicenamelist.add(service.getName().toString());
                        servicepricelist.add(service.getPrice().toString());
                    }
                }
                // Global must hold all three values before the dialog is created, because the
                // dialog reads them in its onCreate. With no selection, the dialog shows a total
                // of 0 and 0hrs.
                Global g = (Global) Services.this.getApplicationContext();
                g.setServiceIds(Services.this.ServiceId);
                g.setServicenamelist(servicenamelist);
                g.setServicepricelist(servicepricelist);
                SendAdminMemoDialog cd = new SendAdminMemoDialog(Services.this);
                cd.show();
            }
        });
    }

    private void GetServiceList() {
        // The fetch runs off the main thread because network I/O is not allowed there. Only
        // IOException is caught, and its toast is posted to the main looper.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Services.this.FetchServices();
                } catch (IOException e) {
                    Log.e(Services.LOG_TAG, "Cannot retrive cities", e);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Services.this, "Fail...Try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        t.start();
    }

    protected void FetchServices() throws IOException {
        HttpURLConnection conn = null;
        final StringBuilder json = new StringBuilder();
        try {
            URL url = new URL(URL_GetServices);
            conn = (HttpURLConnection) url.openConnection();
            // Appends exactly the count each read returns, stopping when read returns -1 at the
            // end of the stream.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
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
            // The exception is rethrown so GetServiceList shows the failure toast, and the
            // connection is still closed in finally.
            throw new IOException("Error connecting to service", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Parsing is posted to the main thread because ShowServices creates a Toast and sets the
        // RecyclerView adapter. Malformed JSON is only printed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Services.this.ShowServices(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void ShowServices(String json1) throws JSONException {
        JSONObject jsonObject = new JSONObject(json1);
        // Expects a top-level object whose success key holds an array of service objects. A
        // missing key or a non-array value throws JSONException, which the posting Runnable
        // prints.
        JSONArray ServiceArray = jsonObject.getJSONArray("success");
        if (ServiceArray.length() == 0) {
            // For an empty array only a toast is shown, so mAdapter stays null and the selection
            // button stays inert.
            Toast.makeText(this, "opppps...NO Staff Member Found", Toast.LENGTH_SHORT).show();
        } else {
            this.serviceList = new ArrayList<>();
            for (int i = 0; i < ServiceArray.length(); i++) {
                try {
                    jsonObject = ServiceArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String services_id_pk = jsonObject.getString("services_id_pk");
                String services_Name = jsonObject.getString("services_Name");
                // Prices stay strings here; SendAdminMemoDialog later parses them with
                // Integer.parseInt, so they must be whole numbers.
                String services_price = jsonObject.getString("services_price");
                AdminMemoDataObject st = new AdminMemoDataObject(services_Name, services_price, services_id_pk, false);
                this.serviceList.add(st);
            }
            // Installing the adapter is the step that makes the selection button respond.
            this.mAdapter = new AdminMemoAdapter(this.serviceList);
            this.mRecyclerView.setAdapter(this.mAdapter);
        }
    }
}
