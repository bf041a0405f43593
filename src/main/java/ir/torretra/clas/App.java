/*
 * Sets up process-wide state when the app starts and supplies static helpers that screens call.
 * onCreate opens five private SharedPreferences stores and keeps each store, with one editor for
 * it, in static fields, so any class can read and write them once the Application exists; code
 * that reads these fields before onCreate runs sees null. It then applies the saved font, and
 * either seeds the per-bank data once on a background task or checks for an update. It also
 * cancels all of the app's notifications whenever an activity resumes. The other static methods
 * wrap clipboard, dialog, camera, keyboard, random-number and number-format tasks.
 */
package ir.torretra.clas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import ir.torretra.card_bank.Password;
import ir.torretra.card_bank.R;

import java.util.Random;

public class App extends Application {

    public static final String DefaultFont = "Homa.ttf";
    /**
     * Number of bank slots seeded by BankInfo. Its loop reads indices 1 through this value, so
     * each data table there needs at least AllBank + 1 entries.
     */
    public static final int AllBank = 41;
    public static boolean isPassword = false;
    /**
     * Each store below is paired with one editor that is created once in onCreate and then reused.
     * Because every caller writes through the same editor, an apply from one caller also commits
     * anything another caller has put but not yet applied.
     */
    public static SharedPreferences Share_setting;
    public static SharedPreferences.Editor Sh_edit_setting;
    public static SharedPreferences Share_Bank_info;
    public static SharedPreferences.Editor Sh_edit_Bank_info;
    public static SharedPreferences Share_pass;
    public static SharedPreferences.Editor Sh_edit_pass;
    public static SharedPreferences.Editor Sh_edit_card;
    public static SharedPreferences Share_card;
    public static SharedPreferences.Editor Sh_edit_Backup;
    public static SharedPreferences Share_Backup;


    @Override
    public void onCreate() {
        super.onCreate();
        // The store names are the file keys on disk; renaming one would start from empty data.
        Share_setting = getSharedPreferences("Setting", MODE_PRIVATE);
        Sh_edit_setting = Share_setting.edit();
        Share_Bank_info = getSharedPreferences("Bank_info", MODE_PRIVATE);
        Sh_edit_Bank_info = Share_Bank_info.edit();
        Share_pass = getSharedPreferences("Password", MODE_PRIVATE);
        Sh_edit_pass = Share_pass.edit();
        Share_card = getSharedPreferences("Cart_Bank", MODE_PRIVATE);
        Sh_edit_card = Share_card.edit();
        Share_Backup = getSharedPreferences("Backup", MODE_PRIVATE);
        Sh_edit_Backup = Share_Backup.edit();

        // Tries the saved font first. Any failure, including a missing asset, falls back to
        // DefaultFont and rewrites the setting, so the next start does not fail the same way.
        try {
            String font = Share_setting.getString("Font", DefaultFont);
            // Throws if the saved font is missing from the assets
            getAssets().open("Fonts/" + font).close();
            FontsOverride.setDefaultFont(this, "MONOSPACE", "Fonts/" + font);
        } catch (Exception e) {
            FontsOverride.setDefaultFont(this, "MONOSPACE", "Fonts/" + DefaultFont);
            Sh_edit_setting.putString("Font", DefaultFont);
            Sh_edit_setting.apply();
        }

        // Info9 defaults to true, so on a fresh install, or whenever the flag is absent, the
        // seeding task runs; BankInfo sets the flag to false when done. The update check only runs
        // on starts that needed no seeding.
        if (Share_Bank_info.getBoolean("Info9", true)) {
            // execute runs doInBackground off the main thread, so onCreate returns without waiting
            // for the writes to finish.
            new BankInfo("Info9").execute();
        } else {
            Update.CheckUpdate(App.this);
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Clears every notification this app has posted, including the SMS notices from
                // SmsReciever, as soon as any activity comes to the front.
                NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nManager.cancelAll();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle bundle) {
            }
        });
    }

    /**
     * Puts the text on the system clipboard under the label "text". It then shows a short toast
     * that quotes the copied text, followed by the CopyClipboard string.
     */
    public static void TextToClipboard(final Context mContext, String matn) {
        ClipboardManager Clipboard = (ClipboardManager) mContext.getSystemService(CLIPBOARD_SERVICE);
        Clipboard.setPrimaryClip(ClipData.newPlainText("text", matn));
        Toast.makeText(mContext, "\"" + matn + "\" " + mContext.getString(R.string.CopyClipboard), Toast.LENGTH_SHORT).show();
    }


    /**
     * Method check Tablet or Mobile device
     **/
    public static boolean isTablet(Context mContext) {
        return mContext.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Only asks the package manager whether the camera feature is declared; it neither opens nor
     * counts cameras.
     */
    public static boolean isDeviceSupportCamera(Context mContext) {
        if (mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the id of the first camera with the given facing, or -1 if there is none.
     */
    public static int FindCameraID(int Cam_Prop) {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            // Cam_Prop is compared with CameraInfo.facing, so callers pass a Camera.CameraInfo
            // facing constant. The break keeps the lowest matching id.
            if (info.facing == Cam_Prop) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Returns a value in the closed range A to B: nextInt(B - A + 1) yields 0 through B - A, and A
     * is then added. For A = 3 and B = 5 the bound is 3, which gives 0..2 and so 3..5. B must be
     * at least A, because nextInt rejects a bound of zero or less. A new Random is created on each
     * call.
     */
    public static int OnRandom(int A, int B) {
        Random Ra = new Random();
        return Ra.nextInt((B - A) + 1) + A;
    }

    /**
     * Shows an error dialog with the app_Err title, a warning icon and one Ok button that only
     * closes it, then vibrates for 100 ms. mContext must be able to host a dialog, such as an
     * Activity.
     */
    public static void OnDialog(final Context mContext, String Message) {
        AlertDialog.Builder aDialog = new AlertDialog.Builder(mContext);
        aDialog.setTitle(R.string.app_Err);
        aDialog.setIcon(R.drawable.ic_warning);
        aDialog.setMessage(Message);
        aDialog.setPositiveButton("Ok", null);
        aDialog.show();
        Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);
    }

    /**
     * Inserts thousands separators by counting from the right, for up to four groups. For
     * "1234567", n is 7, so the middle branch builds "1" + "," + "234" + "," + "567" =
     * "1,234,567". Strings of three or fewer characters come back unchanged. Past twelve
     * characters the leading part stays ungrouped, so 13 digits give a four-digit first group. The
     * input is expected to be plain digits, with no sign or existing commas.
     */
    public static String OnStringMoney(String Sub) {
        int n = Sub.length();
        if (n > 9) {
            Sub = Sub.substring(0, n - 9) + "," + Sub.substring(n - 9, n - 6) + "," + Sub.substring(n - 6, n - 3) + "," + Sub.substring(n - 3, n);
        } else if (n > 6) {
            Sub = Sub.substring(0, n - 6) + "," + Sub.substring(n - 6, n - 3) + "," + Sub.substring(n - 3, n);
        } else if (n > 3) {
            Sub = Sub.substring(0, n - 3) + "," + Sub.substring(n - 3, n);
        }
        return Sub;
    }

    /**
     * Uses the window token of edittext, so the view must be attached to a window for the keyboard
     * to be hidden.
     */
    public static void KeyboardHide(final Context mContext, EditText edittext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
    }

    /**
     * Starts the Password activity, sends the user to the home screen, then ends the process with
     * System.exit. FLAG_ACTIVITY_NEW_TASK lets the home intent start in its own task. Because the
     * process ends right away, the static stores are rebuilt by onCreate on the next start.
     */
    public static void OnExit(final Context mContext) {
        Intent In = new Intent(mContext, Password.class);
        mContext.startActivity(In);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        System.exit(0);
    }

    /**
     * Seeds the Bank_info store for every bank slot on a background thread. As an inner class, it
     * holds a reference to the App that created it.
     */
    private class BankInfo extends AsyncTask<Void, Void, Void> {
        String nInfo = "";

        public BankInfo(String nInfo) {
            this.nInfo = nInfo;
        }

        /**
         * The tables below are parallel: entry x of each belongs to bank x, and index 0 is a
         * placeholder that the loop never reads. Entries holding several values join them with
         * '-', and SmsReciever splits the Sms entries on that character to get sender numbers.
         */
        @Override
        protected Void doInBackground(Void... params) {
            String[] phone = {"0", "02164096", "0212784", "0218132", "02181277", "02122901500", "02182891999", "02184841000",
                    "02164058", "0218525", "0218922", "02182487", "02184270", "02182470", "0212726", "02184292", "02109604",
                    "02182470", "0218254", "0216422", "02123640", "02189539", "02124760", "0212493", "02122260272", "02148049",
                    "02187611", "02123950", "02189555", "0211553", "0212975", "", "05119717107", "", "", "", "", "", "", "",
                    "", "",};
            String[] Sms = {"0", "10002503", "200044-20004000", "20003304-30007505-30007501-200033", "100080", "300081301", "1000900-30009000-20009000",
                    "300054-200082-500024", "200015", "300066", "20006438", "300028", "100022", "30008528", "20004002-200043-30002726",
                    "200050", "200029", "30004321", "300058", "2000", "30004321", "20006901", "300069000", "20004747", "", "200036", "",
                    "2000300", "30008955", "200060-200040-20004008-700719", "200042-20004001", "50002477", "200074274", "", "", "", "", "",
                    "", "", "", ""
            };
            String[] pin_card = {"0", "628023", "603799", "610433-991975", "627353", "603770-639217", "502220-639347", "622106-627884-639194",
                    "589210", "589463", "502908", "639346", "639599", "606373", "502938", "627412", "627760", "639370", "639607", "621986",
                    "502910-627488", "", "505785", "", "627961", "627381", "", "505416", "636949", "603769", "", "5055801", "", "636314",
                    "", "", "", "", "", "", "", ""
            };
            String[] ussd = {"0", "*714#", "*717#", "*712#", "", "*730#", "*720#", "*708#", "", "", "*729#", "*727#",
                    "", "", "", "*780#", "*747#", "", "", "", "", "", "", "", "*711#", "*763#", "", "*764#", "*765#",
                    "*719#", "*745#", "*744#", "", "", "", "", "", "", "", "", "", "",
            };
            String[] mojode = {"0", "https://ib.bank-maskan.ir/fa/Users/LoginPage.aspx?ReturnUrl=%2f", "https://ebank.bmi.ir/mbsweb/bankmelli/login.aspx",
                    "https://ebanking.bankmellat.ir/ebanking/", "https://pg.tejaratbank.ir/paymentGateway/getBalance", "https://ib.bki.ir/pid46.lmx",
                    "https://ib.bpi.ir/", "https://pib724.com/webbank/login.html", "https://www.ebanksepah.ir/", "https://www.rb24.ir/login.html",
                    "https://epayment.ttbank.ir/BalanceInquiry.aspx", "https://www.sina24h.com/gprs/mobi/login/loginPage.action",
                    "https://ib.ghbi.ir/login/auth;jsessionid=kTrvXJnSzYwgQkTb6sY2LyFV3Ghd11yF7Zv52wbZg14YFnTtphZK!-792761257",
                    "https://modern.qmbi24.com/webbank/login/loginPage.action", "https://ebank.bdi24.com/webbank/login/loginPage.action",
                    "https://modern.enbank.net/ibmob/mobi/login/loginPage.action", "https://ib.postbank.ir/Login.aspx",
                    "", "https://pg.sbank.ir/balanceRequest.do", "https://ib.sb24.com/login", "https://e.karafarinbank.ir/login/auth;jsessionid=DZvcXJ0TWn2517SRFrRhGgQGk8TppWMSpkQjgJnxhBw1D5HmL17y!278949890",
                    "https://www.ebsamen.com/WebSimia/login.htm", "https://modern.izbank.ir/webbank/login/loginPage.action", "https://ibank.rqb.ir/", "https://ibs.bim-secure.com/public-page.ib",
                    "https://ebank.ansarbank.com/webbank/login/loginPage.action", "https://ebank.city-bank.net/ebank/login/loginPage.action",
                    "https://ibank.tourism-bank.com/", "https://ib.hibank24.ir/webbank/login/loginPage.action", "https://ib.bsi.ir/public-page.ib",
                    "", "https://modernkosarfci.net/simiaweb/login.htm", "", "", "https://ib.middleeastbank.ir/ib/loginPage?lang=fa",
                    "https://esafir.edbi.ir/public-page.ib", "", "", "", "", "", ""
            };
            String[] CardToCard = {"0", "https://ib.bank-maskan.ir/fa/Users/LoginPage.aspx?ReturnUrl=%2f", "https://ebank.bmi.ir/mbsweb/bankmelli/login.aspx",
                    "https://ebanking.bankmellat.ir/ebanking/", "https://pg.tejaratbank.ir/paymentGateway/moneyTransferLogin", "https://ib.bki.ir/pid43.lmx",
                    "https://ib.bpi.ir/", "https://pib724.com/webbank/login.html", "https://www.ebanksepah.ir/", "https://www.rb24.ir/login.html",
                    "https://epayment.ttbank.ir/PayOrder.aspx", "https://www.sina24h.com/gprs/mobi/login/loginPage.action",
                    "https://ib.ghbi.ir/login/auth;jsessionid=kTrvXJnSzYwgQkTb6sY2LyFV3Ghd11yF7Zv52wbZg14YFnTtphZK!-792761257",
                    "https://modern.qmbi24.com/webbank/login/loginPage.action", "https://ebank.bdi24.com/webbank/login/loginPage.action",
                    "https://modern.enbank.net/ibmob/mobi/login/loginPage.action", "https://ib.postbank.ir/Login.aspx",
                    "", "https://ebanking.sbank.ir/IB-New/login/loginPage.action", "https://ib.sb24.com/login",
                    "https://e.karafarinbank.ir/login/auth;jsessionid=DZvcXJ0TWn2517SRFrRhGgQGk8TppWMSpkQjgJnxhBw1D5HmL17y!278949890",
                    "https://epay.ebsamen.com/payments/deposit/charge;jsessionid=z4NlD9VnRcreaC1ng8pQgA47.undefined",
                    "https://modern.izbank.ir/webbank/login/loginPage.action", "https://ibank.rqb.ir/", "https://ibs.bim-secure.com/public-page.ib",
                    "https://ebank.ansarbank.com/webbank/login/loginPage.action", "https://ebank.city-bank.net/ebank/login/loginPage.action",
                    "https://ibank.tourism-bank.com/", "https://ib.hibank24.ir/webbank/login/loginPage.action", "https://ib.bsi.ir/public-page.ib",
                    "", "https://modernkosarfci.net/simiaweb/login.htm", "", "", "https://ib.middleeastbank.ir/ib/loginPage?lang=fa",
                    "https://esafir.edbi.ir/public-page.ib", "", "", "", "", "", ""
            };
            String[] TColor = {"0", "#000000", "#000000", "#000000", "#ffffff", "#000000", "#ffffff", "#ffffff", "#000000", "#000000", "#000000",
                    "#000000", "#000000", "#000000", "#000000", "#000000", "#000000", "#ffffff", "#000000", "#000000", "#000000", "#000000",
                    "#000000", "#000000", "#ffffff", "#000000", "#000000", "#000000", "#ffffff", "#ffffff", "#ffffff", "#000000", "#000000",
                    "#000000", "#000000", "#000000", "#ffffff", "#ffffff", "#000000", "#ffffff", "#ffffff", "#ffffff",
            };
            // phone, Sms, ussd and pin_card are only written when the stored value is empty, so
            // any non-empty value already saved is kept. Tcolor, CardToCard and mojode are
            // overwritten on every run. An empty table entry leaves its key empty.
            for (int x = 1; x <= AllBank; x++) {
                if (App.Share_Bank_info.getString("pin_card" + x, "").equals(""))
                    App.Sh_edit_Bank_info.putString("pin_card" + x, pin_card[x]);
                if (App.Share_Bank_info.getString("Sms" + x, "").equals(""))
                    App.Sh_edit_Bank_info.putString("Sms" + x, Sms[x]);
                if (App.Share_Bank_info.getString("ussd" + x, "").equals(""))
                    App.Sh_edit_Bank_info.putString("ussd" + x, ussd[x]);
                if (App.Share_Bank_info.getString("phone" + x, "").equals(""))
                    App.Sh_edit_Bank_info.putString("phone" + x, phone[x]);
                App.Sh_edit_Bank_info.putString("Tcolor" + x, TColor[x]);
                App.Sh_edit_Bank_info.putString("CardToCard" + x, CardToCard[x]);
                App.Sh_edit_Bank_info.putString("mojode" + x, mojode[x]);
                App.Sh_edit_Bank_info.apply();
            }
            // Clearing the flag after the loop makes onCreate skip seeding on later starts. If the
            // process dies before this apply, seeding repeats on the next start, which the
            // fill-if-empty checks tolerate.
            App.Sh_edit_Bank_info.putBoolean(nInfo, false);
            App.Sh_edit_Bank_info.apply();
            return null;
        }
    }
}
