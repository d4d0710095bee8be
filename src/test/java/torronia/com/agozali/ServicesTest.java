/*
 * Robolectric tests that drive the Services activity against a local Backend HTTP server, which
 * the JVM reaches through the http proxy system properties. The helpers run in order: start waits
 * for rows, show ticks rows and presses Show, pick sets date or time through the picker dialogs,
 * and send presses the send button and waits for a toast. Replies only take effect when the test
 * idles the main looper, so the helpers poll with sleeps. The proxy port and the backend's order
 * list are shared across tests, so port changes are undone after each test and order checks count
 * from a saved size.
 */
package torronia.com.agozali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * One server for the whole class; its orders list keeps growing across all tests.
     */
    static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 lets the OS choose a free port, which is then read back from the server's
        // address.
        backend = new Backend(0, Path.of("stubs/services.txt"));
        // Java's URL connections honour http.proxyHost and http.proxyPort, so plain-http requests
        // reach this local server, which routes them by path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + backend.server.getAddress().getPort());
    }

    @AfterClass
    public static void stopBackend() {
        backend.server.stop(0);
    }

    @After
    public void useBackend() {
        // Runs after every test, failing ones included, to point the proxy back at the shared
        // backend after errorPage or a second Backend moved it.
        System.setProperty("http.proxyPort", "" + backend.server.getAddress().getPort());
    }

    /** Answers every call with a page that isn't JSON, as a failing script does, from now on. */
    static HttpServer errorPage() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] page = "<b>Fatal error</b>".getBytes();
            // Status 200 with a body that isn't JSON, so the request succeeds and only reading the
            // reply fails.
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        server.start();
        // Moves the proxy to this server; useBackend moves it back after the test.
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        return server;
    }

    /** Waits until the app's thread posts its reply to the main thread, and runs it. */
    static void runReply() throws InterruptedException {
        // Polls up to 1000 times 10 ms (about 10 s) while nothing is queued, then runs what
        // arrived; on timeout idle runs nothing and the caller's assertions decide.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Idles the main looper on each round so posted replies, toasts and list updates happen;
        // after about 10 s the assertTrue fails the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static Services start() throws InterruptedException {
        // setup() takes the activity through create, start and resume; start returns only once at
        // least one row is laid out.
        Services services = Robolectric.buildActivity(Services.class).setup().get();
        RecyclerView list = services.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getChildCount() > 0);
        return services;
    }

    /** Sets each row's tick as given, presses Show and returns the dialog. */
    static Dialog show(Services services, boolean... ticks) {
        RecyclerView list = services.findViewById(R.id.my_recycler_view);
        for (int i = 0; i < ticks.length; i++) {
            // getChildAt(i) is the i-th laid-out row, so this needs row i on screen, which holds
            // for the three rows these tests use.
            CheckBox tick = list.getChildAt(i).findViewById(R.id.chkSelected);
            // performClick both toggles the box and fires the adapter's click listener, which is
            // what records the selection; setChecked would skip the listener.
            if (tick.isChecked() != ticks[i]) tick.performClick();
        }
        services.findViewById(R.id.btnShow).performClick();
        // The most recently created dialog, or null when none was shown, as
        // browseWithNoServicesToasts expects.
        return ShadowDialog.getLatestDialog();
    }

    static void pick(Dialog dialog, boolean date) {
        dialog.findViewById(date ? R.id.tvdate : R.id.tvtime).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 11 is December, which pickersSetDateAndTime expects
        // back as "2026-12-24".
        if (date) ((DatePickerDialog) picker).updateDate(2026, 11, 24);
        else ((TimePickerDialog) picker).updateTime(9, 5);
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the OK click so the dialog's date or time text is updated before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void send(Services services, Dialog dialog, String toast) throws InterruptedException {
        // The order's id comes from this preference; sendKeepsTheOrderAndFinishes expects "7" in
        // the stored order.
        services.getSharedPreferences("Login", 0).edit().putString("id", "7").commit();
        dialog.findViewById(R.id.btnsendmemo).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void browseShowsEachServiceWithItsPrice() throws Exception {
        RecyclerView list = start().findViewById(R.id.my_recycler_view);
        // Three rows come from stubs/services.txt; row 1 must show Shave priced 400.
        assertEquals(3, list.getChildCount());
        assertEquals("Shave", ((TextView) list.getChildAt(1).findViewById(R.id.tvName)).getText().toString());
        assertEquals("400", ((TextView) list.getChildAt(1).findViewById(R.id.tvPrice)).getText().toString());
    }

    @Test
    public void browseWithNoServicesToasts() throws Exception {
        // An empty services file makes the backend reply with an empty success array.
        Path empty = Files.createTempFile("services", ".txt");
        Backend none = new Backend(0, empty);
        System.setProperty("http.proxyPort", "" + none.server.getAddress().getPort());
        try {
            Services services = Robolectric.buildActivity(Services.class).setup().get();
            waitFor(() -> "opppps...NO Staff Member Found".equals(ShadowToast.getTextOfLatestToast()));
            // With no services loaded, Show must open no dialog.
            services.findViewById(R.id.btnShow).performClick();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            none.server.stop(0);
        }
    }

    @Test
    public void browseWithAnErrorPageStaysUp() throws Exception {
        HttpServer page = errorPage();
        try {
            Robolectric.buildActivity(Services.class).setup();
            runReply();
            // A reply that can't be read must neither crash the activity nor raise a toast.
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void chooseListsTheTickedServicesAndTheirTotal() throws Exception {
        // Ticks rows 0 and 1, so the dialog lists Haircut 250 and Shave 400 as price then name,
        // with a total of 250 + 400 = 650.
        Dialog dialog = show(start(), true, true, false);
        ListView list = dialog.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("250\nHaircut", list.getAdapter().getItem(0));
        assertEquals("400\nShave", list.getAdapter().getItem(1));
        assertEquals("Total Amount :650", text(dialog, R.id.tvTotalAmount));
        assertEquals("Required Time :2hrs", text(dialog, R.id.tvTime));
    }

    @Test
    public void pickersSetDateAndTime() throws Exception {
        Dialog dialog = show(start(), true);
        pick(dialog, true);
        pick(dialog, false);
        assertEquals("2026-12-24", text(dialog, R.id.tvdate));
        // Hour and minute appear without zero padding, so 9 and 5 give "9:5".
        assertEquals("9:5", text(dialog, R.id.tvtime));
    }

    @Test
    public void sendKeepsTheOrderAndFinishes() throws Exception {
        Services services = start();
        Dialog dialog = show(services, true, true, false);
        pick(dialog, true);
        pick(dialog, false);
        // Earlier tests may already have added orders, so the new one is looked up at this saved
        // index.
        int before = backend.orders.size();
        send(services, dialog, "Post Successfully....");
        // Rows 0 and 1 send service ids 1 and 2 and the total 650 computed in the dialog.
        assertEquals(new Backend.Order("7", "2026-12-24", "9:5", List.of("1", "2"), "650"), backend.orders.get(before));
        assertTrue(services.isFinishing());
    }

    @Test
    public void sendWithoutDateFailsAndKeepsNothing() throws Exception {
        Services services = start();
        Dialog dialog = show(services, true);
        // Only the time is picked; the backend answers success 0 when the date is empty, so the
        // app toasts failure.
        pick(dialog, false);
        int before = backend.orders.size();
        send(services, dialog, "Fail...Try again");
        assertEquals(before, backend.orders.size());
    }

    @Test
    public void secondShowSendsOnlyItsOwnServices() throws Exception {
        Services services = start();
        // The first dialog had rows 0 and 1 ticked; the second unticks row 1 and ticks row 2, so
        // only ids 1 and 3 may be sent, not anything left over from the first Show.
        show(services, true, true, false).dismiss();
        Dialog dialog = show(services, true, false, true);
        pick(dialog, true);
        pick(dialog, false);
        int before = backend.orders.size();
        send(services, dialog, "Post Successfully....");
        assertEquals(List.of("1", "3"), backend.orders.get(before).servicesid());
    }

    @Test
    public void sendWithAnErrorPageKeepsTheDialog() throws Exception {
        Services services = start();
        Dialog dialog = show(services, true);
        pick(dialog, true);
        pick(dialog, false);
        // Started after the pickers so that only the send request gets the error page.
        HttpServer page = errorPage();
        try {
            dialog.findViewById(R.id.btnsendmemo).performClick();
            runReply();
            // After an unreadable reply the dialog stays open and the activity does not finish,
            // unlike a successful send.
            assertTrue(dialog.isShowing());
            assertFalse(services.isFinishing());
        } finally {
            page.stop(0);
        }
    }
}
