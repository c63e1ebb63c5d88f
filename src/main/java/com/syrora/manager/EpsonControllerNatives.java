/*
 * Native hooks reporting discovered printers and a finished printer connection to C++.
 */
package com.syrora.manager;

import java.util.ArrayList;

class EpsonControllerNatives {

    public static native void didLookupPrinters(ArrayList<String> printerNamesList, ArrayList<String> printerAddressesList);

    public static native void didConnect(String devicename, String target);

}
