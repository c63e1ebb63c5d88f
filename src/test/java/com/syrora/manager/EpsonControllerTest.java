/*
 * Tests EpsonController under Robolectric. The Epson shadow of NativesShadows records what reaches
 * the native side, and a loopback ServerSocket plays a network printer whose accepted connections
 * carry the print jobs. setUp lists three printers, one per transport, in the system property
 * epos2.printers that Discovery reads, and resets the controller's static state. Discovery reports
 * wait on the main looper's fake clock, so tests move that clock with idleFor or poll with
 * idleUntil while jobs run on other threads.
 */
package com.syrora.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.epson.epos2.discovery.Discovery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativesShadows.Epson.class)
public class EpsonControllerTest {

    /**
     * The shadow's list is static and outlives each test; setUp clears it so that a test sees only
     * its own calls.
     */
    private final List<String> nativeCalls = NativesShadows.Epson.calls;
    /** Plays the network printer. */
    private ServerSocket printer;
    private String tcpTarget;

    @Before
    public void setUp() throws Exception {
        // Discovery keeps a static running flag, and start throws while it is set; stopping first
        // clears any discovery an earlier test left running.
        Discovery.stop();
        printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // accept gives up after 5 s with a SocketTimeoutException, so a job that never connects
        // fails the test rather than hanging it.
        printer.setSoTimeout(5000);
        tcpTarget = "TCP:127.0.0.1:" + printer.getLocalPort();
        // Discovery splits this on commas and on each entry's '=', and a connection filter lets
        // through only targets with its prefix, such as BT: for Bluetooth.
        System.setProperty("epos2.printers", "TM-T20II=" + tcpTarget + ",TM-P20=BT:00:01:90:AA:BB:CC,Kitchen=USB:/dev/usb0");
        EpsonController.mPrintersInfoList = null;
        // setContext also ends any session left from before, as setContextEndsTheSession checks.
        EpsonController.setContext(RuntimeEnvironment.getApplication());
        nativeCalls.clear();
    }

    @After
    public void tearDown() throws Exception {
        printer.close();
    }

    /**
     * 10 s of looper time is the wait after which discovery reports its finds.
     */
    private void discover(String connection) {
        EpsonController.startDiscovery(connection);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** Idles the main looper until the condition holds, as the app's main thread would run. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // idle runs only tasks already due, without moving the fake clock; the sleep gives
            // worker threads time to post work or finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * For example, bytes(3, 100) is 100, 101, 102; distinct runs let assertArrayEquals catch lost
     * or reordered bytes.
     */
    private static byte[] bytes(int count, int first) {
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) data[i] = (byte) (first + i);
        return data;
    }

    @Test
    public void discoveryReportsAfterTenSecondsWhatTheConnectionLetsThrough() {
        EpsonController.startDiscovery("ALL");
        // Nothing is reported after 9 s; the tenth second brings the ALL report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(nativeCalls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        discover("BT");
        discover("USB");
        assertEquals(List.of(
                "Epson didLookupPrinters [TM-T20II, TM-P20, Kitchen] [" + tcpTarget + ", BT:00:01:90:AA:BB:CC, USB:/dev/usb0]",
                "Epson didLookupPrinters [TM-P20] [BT:00:01:90:AA:BB:CC]",
                "Epson didLookupPrinters [Kitchen] [USB:/dev/usb0]"), nativeCalls);
    }

    @Test
    public void connectAfterDiscoveryNamesThePrinterByItsSeriesWhenGiven() {
        discover("ALL");
        nativeCalls.clear();
        // With no series, the discovered name TM-T20II is used. A given series, TM-m30II, replaces
        // the discovered TM-P20, and the USB connect is expected to fail without any didConnect.
        assertTrue(EpsonController.connectPrinter(tcpTarget, ""));
        assertTrue(EpsonController.connectPrinter("BT:00:01:90:AA:BB:CC", "TM-m30II"));
        assertFalse(EpsonController.connectPrinter("USB:/dev/usb0", ""));
        assertEquals(List.of("Epson didConnect TM-T20II " + tcpTarget,
                "Epson didConnect TM-m30II BT:00:01:90:AA:BB:CC"), nativeCalls);
    }

    @Test
    public void connectWithNoFindsDiscoversFirstWithoutReportingTheFinds() throws Exception {
        boolean[] connected = new boolean[1];
        // Runs on its own thread because, with no finds yet, connectPrinter is expected to wait
        // for a discovery that the main looper completes.
        Thread nativeThread = new Thread(() -> connected[0] = EpsonController.connectPrinter(tcpTarget, ""));
        nativeThread.start();
        while (nativeThread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            nativeThread.join(100);
        }
        assertTrue(connected[0]);
        assertEquals(List.of("Epson didConnect TM-T20II " + tcpTarget), nativeCalls);
    }

    @Test
    public void connectWithNoFindsReturnsWhenItsDiscoveryCannotStart() throws Exception {
        // This discovery is still running, so Discovery throws when connectPrinter starts its own;
        // connectPrinter is expected to return within 3 s instead of waiting.
        EpsonController.startDiscovery("ALL");
        Thread nativeThread = new Thread(() -> EpsonController.connectPrinter(tcpTarget, ""));
        nativeThread.start();
        nativeThread.join(3000);
        boolean stillWaiting = nativeThread.isAlive();
        EpsonController.closePrinter();
        assertFalse("a second discovery cannot start while one runs", stillWaiting);
    }

    @Test
    public void printSendsTheGatheredChunksOncePast50BytesAndTheAnswerFreesTheNextCaller() throws Exception {
        discover("ALL");
        EpsonController.connectPrinter(tcpTarget, "");
        // Two 25-byte chunks make 50 bytes, not yet past the limit, so they are held and counted
        // as 1 and then 2; the 10 more make 60 and start the job.
        EpsonController.sendToIO(bytes(25, 0));
        idleUntil(() -> EpsonController.current == 1);
        EpsonController.sendToIO(bytes(25, 25));
        idleUntil(() -> EpsonController.current == 2);
        assertFalse("50 bytes are held", EpsonController.isPrinting);
        EpsonController.sendToIO(bytes(10, 50));

        Socket job = printer.accept();
        InputStream in = job.getInputStream();
        assertArrayEquals(bytes(60, 0), in.readNBytes(60));
        assertTrue(EpsonController.isPrinting);
        // Runs on its own thread since it is expected to wait until the printing job's answer is
        // handled.
        Thread nextCaller = new Thread(() -> EpsonController.sendToIO(bytes(3, 100)));
        nextCaller.start();
        idleUntil(() -> !nextCaller.isAlive());
        assertEquals(-1, in.read());
        assertArrayEquals(bytes(3, 100), EpsonController.textData);
        assertFalse(EpsonController.isPrinting);
    }

    @Test
    public void chunksSentAtOnceFromSeveralThreadsAllGoOut() throws Exception {
        discover("ALL");
        EpsonController.connectPrinter(tcpTarget, "");
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Appends each job connection's bytes in turn; the loop ends when accept times out or
        // tearDown closes the socket. ByteArrayOutputStream is synchronized, so size can be read
        // meanwhile.
        new Thread(() -> {
            try {
                while (true) printer.accept().getInputStream().transferTo(received);
            } catch (IOException e) {
            }
        }).start();
        for (int round = 1; round <= 3; round++) {
            CountDownLatch go = new CountDownLatch(1);
            for (int i = 0; i < 8; i++) {
                new Thread(() -> {
                    try {
                        go.await();
                    } catch (InterruptedException e) {
                    }
                    EpsonController.sendToIO(new byte[1 << 18]);
                }).start();
            }
            go.countDown();
            // Multiplication binds before shift, so this is (round * 8) << 18, with each of 8
            // threads sending 262144 bytes: 2097152 after round 1 and 6291456 after round 3.
            int sent = round * 8 << 18;
            idleUntil(() -> received.size() == sent);
        }
    }

    @Test
    public void aJobThatCannotConnectIsDropped() throws Exception {
        discover("ALL");
        EpsonController.connectPrinter(tcpTarget, "");
        // Closing the listening socket makes the job's connect get refused.
        printer.close();
        EpsonController.sendToIO(bytes(60, 0));
        idleUntil(() -> EpsonController.textData.length == 0 && EpsonController.last == 0);
        assertFalse(EpsonController.isPrinting);
        assertEquals(0, EpsonController.current);
        assertNull(EpsonController.mPrinter);
    }

    @Test
    public void setContextEndsTheSession() throws Exception {
        discover("ALL");
        EpsonController.connectPrinter(tcpTarget, "");
        // 10 bytes stay under the limit, so they are still pending when setContext runs.
        EpsonController.sendToIO(bytes(10, 0));
        idleUntil(() -> EpsonController.current == 1);
        EpsonController.setContext(RuntimeEnvironment.getApplication());
        assertNull(EpsonController.selectedPrinterInfo);
        assertEquals("", EpsonController.selectedPrinterAddress);
        assertEquals("", EpsonController.deviceName);
        assertEquals(0, EpsonController.textData.length);
        assertNull(EpsonController.mPrinter);
    }
}
