/*
 * Walks through the app and prints what happens instead of asserting. It launches the launcher
 * activity on a normal and then a large screen, prints a short receipt through EpsonController to
 * a loopback socket, and then drives each SunmiController call against PrinterService. The
 * NativesShadows shadows print every callback, and ShadowLog prints what the Sunmi service
 * receives, so the console shows the whole run.
 */
package com.syrora.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import woyou.aidlservice.jiuiv5.PrinterService;

/**
 * The start: Robolectric plays Android and the shadows of NativesShadows play the native Qt side.
 * Run with mvn test -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativesShadows.Epson.class, NativesShadows.Sunmi.class})
public class Example {

    @Test
    public void run() throws Exception {
        Activity activity = null;
        // Setting the qualifier before each launch picks the screen size; the large-screen
        // activity is the one the printers use afterwards.
        for (String size : new String[]{"normal", "large"}) {
            RuntimeEnvironment.setQualifiers(size);
            activity = MainTest.launch();
            System.out.println("launched on a " + size + " screen: " + (activity.getRequestedOrientation()
                    == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape" : "portrait"));
        }
        epson(activity);
        sunmi(activity);
    }

    private static void epson(Activity activity) throws Exception {
        // Try-with-resources closes the printer's socket when the Epson part ends; no accept
        // timeout is set here, so accept waits as long as it takes.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String target = "TCP:127.0.0.1:" + printer.getLocalPort();
            System.setProperty("epos2.printers", "TM-T20II=" + target + ",TM-P20=BT:00:01:90:AA:BB:CC");
            EpsonController.setContext(activity);
            EpsonController.startDiscovery("ALL");
            // Moves the fake clock through the 10 s after which discovery reports, before
            // connecting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            System.out.println("Epson connectPrinter: " + EpsonController.connectPrinter(target, ""));

            ByteArrayOutputStream received = new ByteArrayOutputStream();
            Thread device = new Thread(() -> {
                // Takes one job's connection and copies its bytes until the controller closes it.
                try (Socket job = printer.accept(); InputStream in = job.getInputStream()) {
                    in.transferTo(received);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            device.start();
            // ESC @ is the ESC/POS initialize command. The three lines come to about 60 bytes, so
            // the third chunk takes the total past the 50 bytes that EpsonControllerTest shows are
            // held back, and the job goes out.
            for (String chunk : new String[]{"\u001b@Coffee        2,50\n", "Cheese bread   4,00\n", "Total          6,50\n\n\n"}) {
                EpsonController.sendToIO(chunk.getBytes(StandardCharsets.US_ASCII));
                Thread.sleep(50);
            }
            // Idling the main looper lets the printer's answer be handled; after that the
            // connection closes and the device thread's copy ends.
            while (device.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                device.join(50);
            }
            System.out.print("the Epson printer got " + received.size() + " bytes:\n" + received.toString(StandardCharsets.US_ASCII));
        }
    }

    private static void sunmi(Activity activity) {
        // Sends Android log output, including each call PrinterService logs, to the console.
        ShadowLog.stream = System.out;
        Intent intent = new Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5");
        // Binding to this intent is answered with the binder of a PrinterService built through
        // Robolectric, so SunmiController reaches it in process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("woyou.aidlservice.jiuiv5", PrinterService.class.getName()),
                Robolectric.buildService(PrinterService.class, intent).create().get().onBind(intent));
        SunmiController.setContext(activity);
        SunmiController.startDiscovery("ALL");
        // The address is the one the Sunmi discovery reports for InnerPrinter.
        SunmiController.connectPrinter("00:11:22:33:44:55", "");
        // Runs the posted service connection so the controller holds the service before anything
        // is sent.
        shadowOf(Looper.getMainLooper()).idle();

        // With these widths SunmiControllerTest expects font sizes 24 and 18, and mode 1 prints
        // images in black and white.
        SunmiController.sendSettings(32, 42, 384, 1);
        SunmiController.sendAlignment(1);
        SunmiController.sendTextDouble(true, true);
        SunmiController.sendText("Receipt\n");
        SunmiController.sendCondensed(true);
        SunmiController.sendEmphasized(true);
        SunmiController.sendText("Total 6,50\n");
        SunmiController.sendEmphasized(false);
        // An 8 by 8 transparent bitmap with a black diagonal.
        Bitmap logo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 8; i++) logo.setPixel(i, i, Color.BLACK);
        SunmiController.sendImage(logo);
        SunmiController.sendCut();
        SunmiController.sendPulse();
        SunmiController.disconnectPrinter();
        SunmiController.closePrinter();
    }
}
