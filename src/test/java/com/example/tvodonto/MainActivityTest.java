/*
 * Robolectric tests of MainActivity. They cover the greeting and button visibility, which depend
 * on the saved CodigoID token, as well as the repeating alarm, the Wi-Fi and token dialogs, and
 * the buttons and menu items that open Login, Canais and Atualizacao. servidor starts
 * DownloadServer on a free port and makes it the JVM's HTTP proxy, so the app's downloads are
 * answered from files under stubs/downloads. The static helpers read preferences and app files,
 * wait for queued downloads and press dialog buttons, and TelasTest reuses them.
 */
package com.example.tvodonto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import downloads.DownloadServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // the app's requests for http://downloads.example/... go to the stand-in in stubs/
    @BeforeClass
    public static void servidor() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the proxy setting below.
        HttpServer server = DownloadServer.start(0, new File("stubs/downloads"));
        // With these properties HttpURLConnection sends plain http requests to the local server,
        // which serves the request path from the given folder.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    static SharedPreferences pref() {
        // The preferences file in which the tests set CodigoID and CanalID before building an
        // activity.
        return RuntimeEnvironment.getApplication().getSharedPreferences("TVOdonto", Context.MODE_PRIVATE);
    }

    static File arquivo(String nome) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), nome);
    }

    static String ler(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static String servido(String nome) throws Exception {
        // The expected content is the file the server sends from public_html.
        return ler(new File("stubs/downloads/public_html", nome));
    }

    // the downloads run one after another: when a task queued now runs, all earlier ones have ended
    static void esperarDownloads() throws Exception {
        CountDownLatch fim = new CountDownLatch(1);
        // The latch is counted down only when the serial executor reaches this runnable, that is,
        // after every download queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(fim::countDown);
        fim.await(20, TimeUnit.SECONDS);
        // onPostExecute is posted to the main looper, so idling it runs the dialog dismissal and
        // any screen closing before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String texto(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
    }

    static void assertBotoes(int visibilidade, MainActivity activity) {
        assertEquals(visibilidade, activity.findViewById(R.id.ibPlayer).getVisibility());
        assertEquals(visibilidade, activity.findViewById(R.id.ibAtualizacao).getVisibility());
    }

    static void assertAbriu(String screen, MainActivity activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls check
        // successive launches in order.
        assertEquals(screen, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    static void clicarDialogo(String titulo) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(titulo, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Entendi", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Clicking posts the dialog's handling to the main looper, and the idle call below runs it
        // before the test checks what was started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchGreetsSchedulesTheAlarmAndDownloadsTheProgramme() throws Exception {
        // commit writes synchronously, so the token is in place before onCreate reads it.
        pref().edit().putString("CodigoID", "11111111").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Seja bem vindo, TVOdonto", texto(activity));
        assertBotoes(View.VISIBLE, activity);
        AlarmManager alarme = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The alarm is expected to repeat every two days.
        assertEquals(AlarmManager.INTERVAL_DAY * 2, shadowOf(alarme).getNextScheduledAlarm().getIntervalMs());
        esperarDownloads();
        assertEquals(servido("canais.txt"), ler(arquivo("canais.txt")));
        assertEquals(servido("11111111.txt"), ler(arquivo("11111111.txt")));
        // With no CanalID saved, the programme served is TVOdonto1.mp4, and it is stored locally
        // as TVOdonto.mp4.
        assertEquals(servido("TVOdonto1.mp4"), ler(arquivo("TVOdonto.mp4")));
    }

    @Test
    public void unconfiguredTokenHidesTheButtonsAndAsksForTheSettings() {
        // first launch: no token saved yet
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Token não configurado", texto(activity));
        assertBotoes(View.GONE, activity);
        clicarDialogo("Configuração do TOKEN Obrigatória");
        assertAbriu(Login.class.getName(), activity);
    }

    @Test
    public void offlineAsksForWifiOnCreateAndOnResume() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app behave as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Two dialogs are expected, one shown by onCreate and one by onResume.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        clicarDialogo("Configuração WI-FI Obrigatória");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void startAndResumeRefreshTheTokenAndTheAuthorization() throws Exception {
        pref().edit().putString("CodigoID", "11111111").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        esperarDownloads();

        // The token 00000000 is treated like a missing token, as the assertions below show.
        pref().edit().putString("CodigoID", "00000000").commit();
        // The screen updates the text and buttons already in onStart, without waiting for
        // onResume.
        controller.pause().stop().restart().start();
        assertEquals("Token não configurado", texto(controller.get()));
        assertBotoes(View.GONE, controller.get());

        // Deleting the authorization file lets the last assertion prove that start and resume
        // downloaded it again.
        arquivo("11111111.txt").delete();
        pref().edit().putString("CodigoID", "11111111").commit();
        controller.stop().restart().start().resume();
        assertEquals("Seja bem vindo, TVOdonto", texto(controller.get()));
        assertBotoes(View.VISIBLE, controller.get());
        esperarDownloads();
        assertEquals(servido("11111111.txt"), ler(arquivo("11111111.txt")));
    }

    @Test
    public void mainButtonsOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Each click is checked against the next started intent before the next click.
        activity.findViewById(R.id.ibConfiguracoes).performClick();
        assertAbriu(Login.class.getName(), activity);
        activity.findViewById(R.id.ibPlayer).performClick();
        assertAbriu(Canais.class.getName(), activity);
        activity.findViewById(R.id.ibAtualizacao).performClick();
        assertAbriu(Atualizacao.class.getName(), activity);
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.login);
        assertAbriu(Login.class.getName(), activity);
        shadowOf(activity).clickMenuItem(R.id.canais);
        assertAbriu(Canais.class.getName(), activity);
        shadowOf(activity).clickMenuItem(R.id.atualizacao);
        assertAbriu(Atualizacao.class.getName(), activity);
    }
}
