/*
 * Tests SunmiController against PrinterService.LoggingPrinter, which Robolectric binds in process
 * and which logs each call it receives under PrinterService.TAG. setUp binds the service,
 * connects, runs the main looper so the connection is delivered, applies settings with image mode
 * 0 and clears the log. printed then drains the log, so each test sees only the calls it made. The
 * Sunmi shadow of NativesShadows records what goes to the native side.
 */
package com.syrora.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.PrinterService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativesShadows.Sunmi.class)
public class SunmiControllerTest {

    private final List<String> nativeCalls = NativesShadows.Sunmi.calls;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last bitmap that printBitmap got, kept so the image test can check the converted copy.
     */
    private Bitmap printedBitmap;

    @Before
    public void setUp() {
        nativeCalls.clear();
        // Android's part: the printer service answers the intent that connectPrinter binds with.
        Intent intent = new Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5");
        // Binding to this intent is answered with the logging printer below, the same component
        // Example registers.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("woyou.aidlservice.jiuiv5", PrinterService.class.getName()),
                new PrinterService.LoggingPrinter() {
                    @Override
                    public void printBitmap(Bitmap bitmap, ICallback callback) {
                        printedBitmap = bitmap;
                        super.printBitmap(bitmap, callback);
                    }
                });
        SunmiController.setContext(app);
        // Empty address and name; connectBindsTheServiceAndReportsTheInnerPrinter shows that
        // InnerPrinter is still reported.
        SunmiController.connectPrinter("", "");
        // Runs the posted service connection so that later sends reach the service.
        shadowOf(Looper.getMainLooper()).idle();
        // Mode 0 here so that imageGoesAsItIsInMode0AndBlackAndWhiteInMode1 starts with images
        // sent as they are.
        SunmiController.sendSettings(32, 42, 384, 0);
        // Drops the printerInit and setFontName that the settings logged, so tests see only their
        // own calls.
        ShadowLog.clear();
    }

    /** What the printer service received since the last check. */
    private static List<String> printed() {
        List<String> calls = new ArrayList<>();
        // Messages come in the order the service logged them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PrinterService.TAG)) calls.add(item.msg);
        ShadowLog.clear();
        return calls;
    }

    @Test
    public void discoveryReportsTheInnerPrinter() {
        nativeCalls.clear();
        SunmiController.startDiscovery("ALL");
        assertEquals(List.of("Sunmi didLookupPrinters [InnerPrinter] [00:11:22:33:44:55]"), nativeCalls);
    }

    @Test
    public void connectBindsTheServiceAndReportsTheInnerPrinter() {
        // This didConnect was recorded during setUp, before the test body ran; the UUID is the
        // standard Bluetooth serial port profile one.
        assertEquals(List.of("Sunmi didConnect InnerPrinter {00001101-0000-1000-8000-00805F9B34FB}"), nativeCalls);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void settingsTurnLineWidthsIntoFontSizesAndInitThePrinter() {
        // At 384 dots, a 32-character line maps to font size 24 and a 42-character line to 18.
        SunmiController.sendSettings(32, 42, 384, 1);
        assertEquals(24, SunmiController.normalSize);
        assertEquals(18, SunmiController.condensedSize);
        assertEquals(1, SunmiController.imagePrintMode);
        assertEquals(List.of("printerInit", "setFontName gh"), printed());
    }

    @Test
    public void fontSizeFollowsTheNarrowTableBelow504DotsAndTheWideOneFrom504() {
        // dotSize is set directly, so nothing is sent. Each group checks the table edges on one
        // side of 504: at 503 dots, 64 characters give 12 and 63 give 14, while at 504 that step
        // comes at 96 and 95.
        SunmiController.dotSize = 503;
        assertEquals(12, SunmiController.dotSizeToPixelSize(64));
        assertEquals(14, SunmiController.dotSizeToPixelSize(63));
        assertEquals(30, SunmiController.dotSizeToPixelSize(25));
        assertEquals(32, SunmiController.dotSizeToPixelSize(24));
        SunmiController.dotSize = 504;
        assertEquals(12, SunmiController.dotSizeToPixelSize(96));
        assertEquals(14, SunmiController.dotSizeToPixelSize(95));
        assertEquals(36, SunmiController.dotSizeToPixelSize(32));
        assertEquals(38, SunmiController.dotSizeToPixelSize(31));
    }

    @Test
    public void textAndItsStylesReachTheService() {
        SunmiController.sendText("Total 9,90\n");
        SunmiController.sendEmphasized(true);
        SunmiController.sendEmphasized(false);
        SunmiController.sendAlignment(1);
        // Emphasis goes as the raw ESC/POS bytes ESC E 1 and ESC E 0, while alignment uses the
        // service's own call.
        assertEquals(List.of("printText Total 9,90\n", "sendRAWData 1B 45 01", "sendRAWData 1B 45 00", "setAlignment 1"),
                printed());
    }

    @Test
    public void doubleSizeNeedsBothFlagsAndScalesFromTheCondensedChoice() {
        SunmiController.sendTextDouble(true, true);
        SunmiController.sendTextDouble(true, false);
        SunmiController.sendTextDouble(false, true);
        SunmiController.sendCondensed(true);
        SunmiController.sendTextDouble(true, true);
        SunmiController.sendCondensed(false);
        // Double size needs both flags. 24 doubles to 48, and one flag alone keeps 24; after
        // condensed sets 18, both flags give 36, and turning condensed off restores 24.
        assertEquals(List.of("setFontSize 48", "setFontSize 24", "setFontSize 24", "setFontSize 18", "setFontSize 36",
                "setFontSize 24"), printed());
    }

    @Test
    public void imageGoesAsItIsInMode0AndBlackAndWhiteInMode1() {
        Bitmap image = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // A dark gray pixel and a transparent one show how each mode treats dark and empty pixels.
        image.setPixel(0, 0, Color.rgb(40, 40, 40));
        image.setPixel(1, 0, Color.TRANSPARENT);
        SunmiController.sendImage(image);
        // Mode 0 sends the bitmap unchanged through printBitmapCustom with type 2, then feeds one
        // line.
        assertEquals(List.of("printBitmapCustom 2x1 2", "lineWrap 1"), printed());

        SunmiController.sendSettings(32, 42, 384, 1);
        // Drains the init calls that the new settings logged.
        printed();
        SunmiController.sendImage(image);
        assertEquals(List.of("printBitmap 2x1", "lineWrap 1"), printed());
        // Mode 1 converts a copy: dark gray becomes black and transparent becomes white, while the
        // caller's bitmap keeps its color.
        assertNotSame(image, printedBitmap);
        assertEquals(Color.BLACK, printedBitmap.getPixel(0, 0));
        assertEquals(Color.WHITE, printedBitmap.getPixel(1, 0));
        assertEquals(Color.rgb(40, 40, 40), image.getPixel(0, 0));
    }

    @Test
    public void cutPulseAndRawBytesReachTheService() {
        SunmiController.sendCut();
        SunmiController.sendPulse();
        SunmiController.sendToIO(new byte[]{0x1B, 0x40, 0x0A});
        // The cut feeds three lines first, and raw bytes are passed on as given.
        assertEquals(List.of("lineWrap 3", "cutPaper", "openDrawer", "sendRAWData 1B 40 0A"), printed());
    }

    @Test
    public void fontTestPagePrintsLabelAndDigitsAtEachSizeFrom10To40() {
        SunmiController.printTestFontSizes();
        List<String> calls = printed();
        // 16 sizes from 10 to 40 in steps of 2, with four calls each (label, line wrap, digits,
        // line wrap), so size 40 is i = 15 at calls 60 to 63.
        assertEquals(64, calls.size());
        for (int i = 0; i < 16; i++) {
            int size = 10 + 2 * i;
            assertEquals("printTextWithFont " + size + "  Linha com " + size + "px: \n", calls.get(4 * i));
            // Only the start of the digit line is checked.
            assertTrue(calls.get(4 * i + 2).startsWith("printTextWithFont " + size + "  1234567890"));
            assertEquals("lineWrap 1", calls.get(4 * i + 1));
            assertEquals("lineWrap 1", calls.get(4 * i + 3));
        }
    }

    @Test
    public void afterDisconnectSendsReachNothing() {
        SunmiController.disconnectPrinter();
        // Disconnect unbinds the service and clears haveService; after that, sends log nothing,
        // and the test expects no exception.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertFalse(SunmiController.haveService);
        SunmiController.sendText("lost");
        SunmiController.sendCut();
        assertTrue(printed().isEmpty());
    }
}
