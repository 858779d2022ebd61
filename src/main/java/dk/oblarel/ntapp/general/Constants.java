/*
 * Central string and integer constants for the app, grouped into nested classes so that callers
 * write Constants.Group.NAME. The strings serve as keys and tags, and the integers are request and
 * result codes that a calling screen and the screen it starts must agree on. The class holds no
 * state and no methods. Every member is a compile-time constant, so the compiler copies each value
 * into the code that reads it, and changing one means rebuilding those callers.
 */
package dk.oblarel.ntapp.general;

import android.app.Activity;

public final class Constants {

    /**
     * Declared abstract with only static constants, so the class acts purely as a namespace. Each
     * key string must keep its exact text, because a value saved under an older string would not
     * be found under a new one.
     */
    public abstract class SharedPrefs {
        public static final String SHARED_PREFS = "SHARED_PREFS";
        public static final String CLIENT_GUID = "ClientGuid";
        public static final String TERMS_OF_USE = "TermsOfUse";
        public static final String PRIVACY_POLICY = "PrivacyPolicy";
        public static final String FIRST_TIME = "FirstTime";
        public static final String PAYMENT_METHOD = "PaymentMethod";
        public static final String DID_SHOW_NEWSLETTER_SUBSCRIPTION = "DID_SHOW_NEWSLETTER_SUBSCRIPTION";

        /**
         * 0 is the value of the platform's Context.MODE_PRIVATE, which limits the preferences file
         * to this app.
         */
        public static final int SP_PRIVATE_MODE = 0;
    }

    /**
     * Each string equals its constant's name, so renaming a constant while keeping the pairing
     * still changes the stored key.
     */
    public abstract class StoreHandlerKeys {
        public static final String FILE_AUTH_TOKEN = "FILE_AUTH_TOKEN";
        public static final String FILE_BIRTHDAY = "FILE_BIRTHDAY";
        public static final String FILE_EMAIL = "FILE_EMAIL";
        public static final String FILE_BUSSTOPS = "FILE_BUSSTOPS";
        public static final String FILE_FAVOURITES = "FILE_FAVOURITES";
        public static final String FILE_RECENT = "FILE_RECENT";
        public static final String FILE_CURRENT_ADDRESS = "FILE_CURRENT_ADDRESS";
        public static final String CACHE_DIRECTORY = "CACHE_DIRECTORY";
    }

    public abstract class General {
        /**
         * 1000 ms × 60 × 2 gives 120000 milliseconds.
         */
        public static final int TWO_MINUTES = 1000 * 60 * 2;

        /**
         * Each of these three keys is a string equal to its own constant name.
         */
        public static final String DAY = "DAY";
        public static final String MONTH = "MONTH";
        public static final String YEAR = "YEAR";
    }

    public abstract class FragmentTags {
        public static final String MAIN_MENU = "MAIN_MENU";
        public static final String MAIN_PURCHASE = "MAIN_PURCHASE";
        public static final String MAIN_TICKETS = "MAIN_TICKETS";
        public static final String MAIN_FAVOURITES = "MAIN_FAVOURITES";
    }

    /**
     * Most screens use a block based on a multiple of 1000. The request code is the base, the
     * result code is base + 1 and the cancel code is base + 2; for example, destination uses 3000,
     * 3001 and 3002. Favourite cancel breaks this pattern at 7003. The new-favourite pair sits at
     * 7010 and 7011 inside the favourite block, and the location permission code is 3003, next to
     * the destination codes. The largest value, 15001, stays below 65536, and androidx fragments
     * reject request codes that use more than the lower 16 bits.
     */
    public abstract class RequestCodes {
        public static final int DATEPICKER = 1000;

        // Fragments
        public static final int REQUEST_TICKET_TYPE = 2000;
        public static final int REQUEST_DESTINATION = 3000;
        public static final int REQUEST_ADDRESS = 4000;
        public static final int REQUEST_DEPARTURE = 5000;
        public static final int REQUEST_ADDITIONS = 6000;
        public static final int REQUEST_FAVOURITE = 7000;
        public static final int REQUEST_QUICKPAY = 10000;
        public static final int REQUEST_SINGLE_TICKET = 11000;
        public static final int REQUEST_SINGLE_ADDITION = 12000;
        public static final int REQUEST_SPECIAL = 13000;
        public static final int REQUEST_SPECIAL_EXCURSION = 14000;
        public static final int REQUEST_SPECIAL_EVENT = 15000;
        /**
         * 7010 falls inside the favourite block but clashes with none of its other codes: 7000,
         * 7001, 7003 and 7011.
         */
        public static final int REQUEST_NEW_FAVOURITE = 7010;

        public static final int RESULT_TICKET_TYPE = 2001;
        public static final int RESULT_TICKET_TYPE_CANCEL = 2002;
        public static final int RESULT_DESTINATION = 3001;
        public static final int RESULT_DESTINATION_CANCEL = 3002;
        public static final int RESULT_ADDRESS = 4001;
        public static final int RESULT_ADDRESS_CANCEL = 4002;
        public static final int RESULT_DEPARTURE = 5001;
        public static final int RESULT_ADDITIONS = 6001;
        public static final int RESULT_ADDITIONS_CANCEL = 6002;
        public static final int RESULT_FAVOURITE = 7001;
        public static final int RESULT_FAVOURITE_CANCEL = 7003;
        public static final int RESULT_NEW_FAVOURITE = 7011;
        public static final int RESULT_QUICKPAY = 10001;
        public static final int RESULT_QUICKPAY_CANCEL = 10002;
        public static final int RESULT_SINGLE_TICKET = 11001;
        public static final int RESULT_SINGLE_ADDITION = 12001;
        public static final int RESULT_SPECIAL_EXCURSION = 14001;
        public static final int RESULT_SPECIAL_EVENT = 15001;

        /**
         * A generic cancel result, 1001, separate from the per-screen cancel codes above.
         */
        public static final int RESULT_CANCEL = 1001;

        public static final int REQUEST_LOCATION_PERMISSION = 3003;

        public static final int MOBILE_PAYMENT_REQUEST_CODE = 8000;
        /**
         * These four map payment outcomes onto platform result codes. RESULT_OK is -1,
         * RESULT_CANCELED is 0 and RESULT_FIRST_USER is 1, so UNKNOWN works out to 2. All four
         * values are distinct, which lets a result handler branch on them one by one.
         */
        public static final int MOBILE_PAY_RESULT_CODE_SUCCESS = Activity.RESULT_OK;
        public static final int MOBILE_PAY_RESULT_CODE_REJECT = Activity.RESULT_CANCELED;
        public static final int MOBILE_PAY_RESULT_CODE_FAILED = Activity.RESULT_FIRST_USER;
        public static final int MOBILE_PAY_RESULT_CODE_UNKNOWN = Activity.RESULT_FIRST_USER + 1;
    }

    public abstract class BundleIntents {
        public static final String MAIN_REPURCHASE_TICKET = "MAIN_REPURCHASE_TICKET";
        public static final String SEND_TICKETS_TICKET = "SEND_TICKETS_TICKET";
    }

    /**
     * Referring to this class as Constants.Intent keeps it apart from android.content.Intent in
     * files that use both. Its strings act as extra keys, so the screen that puts a value and the
     * screen that reads it must use the same constant.
     */
    public abstract class Intent {
        public static final String RETURN_TICKET_TYPE = "RETURN_TICKET_TYPE";
        public static final String RETURN_DESTINATION = "RETURN_DESTINATION";
        public static final String RETURN_ADDRESS = "RETURN_ADDRESS";
        public static final String RETURN_DEPARTURE = "RETURN_DEPARTURE";
        public static final String RETURN_ADDITIONS = "RETURN_ADDITIONS";
        public static final String RETURN_FAVOURITE = "RETURN_FAVOURITE";
        public static final String RETURN_NEW_FAVOURITE = "RETURN_NEW_FAVOURITE";
        public static final String EDIT_FAVOURITE = "EDIT_FAVOURITE";
        public static final String SEND_FAVOURITE = "SEND_FAVOURITE";
        public static final String TICKET_HISTORY_TARGET = "TICKET_HISTORY_TARGET";
        public static final String TICKET_TYPE_ADDITIONAL_TICKET = "TICKET_TYPE_ADDITIONAL_TICKET";
        public static final String SINGLE_ADDITIONAL_TICKET = "SINGLE_ADDITIONAL_TICKET";
        public static final String START_SINGLE_ADDITION = "START_SINGLE_ADDITION";
        public static final String EVENT_TICKET_ID = "TICKET_TYPE_ADDITIONAL_TICKET";
        public static final String EVENT_CUSTOM_TICKET_TYPES = "EVENT_CUSTOM_TICKET_TYPES";
        public static final String RETURN_ZONES = "RETURN_ZONES";
        public static final String START_SPECIAL = "START_SPECIAL";
		public static final String RETURN_QUICKPAY_SUCCESS = "RETURN_QUICKPAY_SUCCESS";
        public static final String RETURN_QUICKPAY_ORDERID = "RETURN_QUICKPAY_ORDERID";
		public static final String QUICKPAY_URL = "QUICKPAY_URL";
		public static final String QUICKPAY_ORDER_ID = "QUICKPAY_ORDER_ID";

        // Shortcut intents
        public static final String SHORTCUT_PURCHASE = "SHORTCUT_PURCHASE";
        public static final String SHORTCUT_TICKETS = "SHORTCUT_TICKETS";
        public static final String SHORTCUT_HOME = "SHORTCUT_HOME";
        public static final String SHORTCUT_WORK = "SHORTCUT_WORK";
        public static final String SHORTCUT_EDU = "SHORTCUT_EDU";
    }

    public abstract class DatePicker {
        public static final String DATEPICKER = "DATEPICKER";
        public static final String TIMEPICKER = "TIMEPICKER";
    }

    /**
     * As with Intent, qualifying this class as Constants.Fragment avoids clashing with the library
     * Fragment class in files that import it.
     */
    public abstract class Fragment {
        public static final String SPECIAL_TRAVEL = "SPECIAL_TRAVEL";
        public static final String SPECIAL_EVENTS = "SPECIAL_EVENTS";
        public static final String SPECIAL_EXCURSION = "SPECIAL_EXCURSION";
        public static final String SPECIAL_EVENT = "SPECIAL_EVENT";
        public static final String SINGLE_ADDITION_BICYCLE = "SINGLE_ADDITION_BICYCLE";
        public static final String SINGLE_ADDITION_NIGHT = "SINGLE_ADDITION_NIGHT";
        public static final String SINGLE_ADDITION_DOG = "SINGLE_ADDITION_DOG";
        public static final String SINGLE_ADDITION_TICKET = "SINGLE_ADDITION_TICKET";
    }
}
