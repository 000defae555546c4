/*
 * Robolectric tests of the other screens. Login saves the token and channel, Canais plays the
 * programme in a loop, and Atualizacao replaces the programme and closes itself. The alarm opens
 * Atualizacao only when a programme file exists, and failed downloads keep the old programme. The
 * tests reuse MainActivityTest's local download server and helpers. gravar seeds files in the
 * app's files directory, and esperarDownloads lets each download finish before the files are
 * checked.
 */
package com.example.tvodonto;

import static com.example.tvodonto.MainActivityTest.arquivo;
import static com.example.tvodonto.MainActivityTest.esperarDownloads;
import static com.example.tvodonto.MainActivityTest.ler;
import static com.example.tvodonto.MainActivityTest.pref;
import static com.example.tvodonto.MainActivityTest.servido;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TelasTest {

    @BeforeClass
    public static void servidor() throws Exception {
        // This starts a server of its own and points the proxy properties at its port, replacing
        // any values set earlier.
        MainActivityTest.servidor();
    }

    static void gravar(File file, String texto) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(texto.getBytes(StandardCharsets.UTF_8));
        }
    }

    // the update screen for a channel, over an older programme, once its download has ended
    static Atualizacao atualizarCanal(int canal) throws Exception {
        pref().edit().putInt("CanalID", canal).commit();
        // The old content lets the tests tell whether the download replaced the file.
        gravar(arquivo("TVOdonto.mp4"), "programação antiga");
        Atualizacao atualizacao = Robolectric.buildActivity(Atualizacao.class).setup().get();
        // Waiting also runs DownloadTask.onPostExecute, which is where Atualizacao closes itself.
        esperarDownloads();
        return atualizacao;
    }

    @Test
    public void loginShowsAndSavesTheTokenAndTheChannel() throws Exception {
        // With no token saved, Login shows 00000000.
        assertEquals("00000000", ((EditText) Robolectric.buildActivity(Login.class).setup().get().findViewById(R.id.editTextCodigoID)).getText().toString());
        pref().edit().putString("CodigoID", "12345678").commit();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        EditText codigo = login.findViewById(R.id.editTextCodigoID);
        Spinner canal = login.findViewById(R.id.spinner1);
        assertEquals("12345678", codigo.getText().toString());
        // With no CanalID saved, the spinner starts at position 0.
        assertEquals(0, canal.getSelectedItemPosition());

        codigo.setText("11111111");
        // Position 1 selects the channel whose programme is TVOdonto2.mp4, as the last assertion
        // checks.
        canal.setSelection(1);
        login.findViewById(R.id.button).performClick();
        assertEquals("Configurações salvas com sucesso!", ShadowToast.getTextOfLatestToast());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());

        Login nova = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("11111111", ((EditText) nova.findViewById(R.id.editTextCodigoID)).getText().toString());
        assertEquals(1, ((Spinner) nova.findViewById(R.id.spinner1)).getSelectedItemPosition());
        // A new MainActivity downloads with the saved token and channel.
        Robolectric.buildActivity(MainActivity.class).setup();
        esperarDownloads();
        assertEquals(servido("TVOdonto2.mp4"), ler(arquivo("TVOdonto.mp4")));
    }

    @Test
    public void playerLoopsTheProgrammeFullScreen() {
        Canais canais = Robolectric.buildActivity(Canais.class).setup().get();
        VideoView videoView = canais.findViewById(R.id.videoView1);
        ShadowVideoView video = shadowOf(videoView);

        // Full screen here means the action bar is hidden.
        assertFalse(canais.getSupportActionBar().isShowing());
        assertEquals(arquivo("TVOdonto.mp4").toString(), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The error listener reports playback failures with a toast.
        video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("Error playing video", ShadowToast.getTextOfLatestToast());
        // After a pause, the completion listener must put the video back into START, which is what
        // makes playback loop.
        videoView.pause();
        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void updateScreenReplacesTheProgrammeAndClosesItself() throws Exception {
        Atualizacao atualizacao = atualizarCanal(2);
        assertEquals(servido("TVOdonto2.mp4"), ler(arquivo("TVOdonto.mp4")));
        assertTrue(atualizacao.isFinishing());
    }

    @Test
    public void alarmStartsTheUpdateOnlyWhenTheProgrammeExists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        esperarDownloads();
        // operation is the PendingIntent that MainActivity scheduled as the repeating alarm.
        PendingIntent alarme = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;

        arquivo("TVOdonto.mp4").delete();
        // With no programme file, the alarm only shows a toast and starts no screen.
        alarme.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alarme de Programação", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        gravar(arquivo("TVOdonto.mp4"), "programação");
        alarme.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Atualizacao.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedDownloadsLeaveNoFileAndKeepTheOldProgramme() throws Exception {
        // The download for channel 3 fails, so the seeded old content must survive.
        Atualizacao atualizacao = atualizarCanal(3);
        assertEquals("programação antiga", ler(arquivo("TVOdonto.mp4")));
        assertFalse(arquivo("TVOdonto.mp4.tmp").exists());
        // The screen closes even on failure, because onPostExecute closes it whatever the result.
        assertTrue(atualizacao.isFinishing());

        int fechada;
        // Binding port 0 and then closing the socket yields a port with nothing listening, so the
        // connection fails with an IOException.
        try (ServerSocket socket = new ServerSocket(0)) {
            fechada = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + fechada + "/canais.txt";
        File canais = arquivo("canais.txt");
        // DownloadDados shows no dialog. get waits up to 20 seconds for baixar's result.
        assertFalse(new DownloadDados(RuntimeEnvironment.getApplication(), canais, "", url).execute(url).get(20, TimeUnit.SECONDS));
        // The target file is never created, and the temporary file is deleted in baixar's finally
        // block.
        assertFalse(canais.exists());
    }
}
