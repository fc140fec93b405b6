/*
 * Sends billing messages to Logger.d under the BillingLogger tag.
 */
package billing;

import com.ss.common.Logger;

public class BillingLogger {

    public static void log(String message){
        Logger.d("BillingLogger", message);
    }
}
