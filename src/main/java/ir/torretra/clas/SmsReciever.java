/*
 * Receives incoming SMS broadcasts, joins the message parts, and stores the text under every saved
 * card whose bank lists the sender among its SMS numbers. onReceive builds the message with a date
 * footer, collects the matching card slots into ListCard, and hands each one to SaveSms. SaveSms
 * writes the text into that card's first empty message key, raises the unread counters and calls
 * MsgNoti. MsgNoti either updates the badge view on the main screen when the app is in the
 * foreground or, if enabled in settings, posts a notification.
 */
package ir.torretra.clas;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.telephony.gsm.SmsMessage;
import android.view.View;

import ir.torretra.Date.ChangeDate;
import ir.torretra.card_bank.Main;
import ir.torretra.card_bank.Password;
import ir.torretra.card_bank.R;
import ir.torretra.card_bank.Tab1;
import me.leolin.shortcutbadger.ShortcutBadger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Saves bank SMS into the card slots whose bank's sender number matches. Fields start anew and
 * accumulate over each onReceive call.
 */
public class SmsReciever extends BroadcastReceiver {

    /**
     * Full text to store: every message body followed by a newline, then a separator line with the
     * date and time.
     */
    private String msg = "";
    private String PhoneNumber = "";
    /**
     * Each saved card number is appended as "(x)", for example "(3)(7)", so MsgNoti can test
     * membership with indexOf. The brackets keep slot 1 from matching inside 12.
     */
    private String nCard = "";
    /**
     * Message bodies alone, without the date footer; used as the notification text.
     */
    private String NMmsg = "";
    /**
     * Index 0 holds a dummy 0 added in onReceive, so real card numbers start at index 1.
     */
    private ArrayList<Integer> ListCard = new ArrayList<Integer>();
    private int NMDefault = Notification.DEFAULT_ALL;

    @Override
    public void onReceive(Context context, Intent intent) {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        msg = PhoneNumber = nCard = NMmsg = "";
        ListCard.clear();
        NMDefault = Notification.DEFAULT_ALL;
        // pdus is the standard extra of the SMS broadcast and holds one raw PDU per message part.
        // A long SMS arrives as several parts, which are joined below.
        Object[] messages = (Object[]) intent.getSerializableExtra("pdus");
        final SmsMessage[] msgs = new SmsMessage[messages.length];

        for (int i = 0; i < messages.length; i++) {
            msgs[i] = SmsMessage.createFromPdu((byte[]) messages[i]);
        }
        if (msgs != null) {
            for (int i = 0; i < msgs.length; i++) {
                // Each part overwrites PhoneNumber, so the sender of the last part is the one used
                // for matching.
                PhoneNumber = msgs[i].getOriginatingAddress();
                msg += msgs[i].getMessageBody();
                msg += "\n";
            }
            NMmsg = msg;
            String time = new SimpleDateFormat("HH:mm").format(new Date());
            msg += "\n-----------------------------\nData: " + ChangeDate.getCurrentDate() + "\nTime: " + time;
            // Counts matches whose card has a non-empty sms_filter. If there are none, every
            // matched card gets the message; otherwise only cards whose filter text occurs in msg
            // get it, and matched cards without a filter are skipped.
            int filterCount = 0;
            ListCard.add(0);
            // Scans card slots 1 to 50, where a slot with Bank 0 is empty. A card matches when the
            // sender equals one of its bank's '-'-separated numbers, either bare or with a 0098,
            // 98 or +98 prefix; for example, a stored 12345 matches +9812345.
            for (int x = 1; x <= 50; x++) {
                int b = App.Share_card.getInt("Bank" + x, 0);
                if (b != 0) {
                    String[] NumSmsBank = App.Share_Bank_info.getString("Sms" + b, "").split("-");
                    for(int N=0;N<NumSmsBank.length;N++) {
                        if (!NumSmsBank[N].equals("") && PhoneNumber.equals(NumSmsBank[N]) || PhoneNumber.equals("0098" + NumSmsBank[N]) || PhoneNumber.equals("98" + NumSmsBank[N]) || PhoneNumber.equals("+98" + NumSmsBank[N])) {
                            if (!App.Share_card.getString("sms_filter" + x, "").equals(""))
                                filterCount++;
                            ListCard.add(x);
                        }
                    }
                }
            }
            if (filterCount == 0) {
                for (int x = 1; x < ListCard.size(); x++) {
                    int card = ListCard.get(x);
                    int b = App.Share_card.getInt("Bank" + card, 0);
                    SaveSms(context, b, card);
                }
            } else {
                for (int x = 1; x < ListCard.size(); x++) {
                    int card = ListCard.get(x);
                    int b = App.Share_card.getInt("Bank" + card, 0);
                    String filter = App.Share_card.getString("sms_filter" + card, "");
                    if (!filter.equals("")) {
                        // The filter is searched in msg, which also contains the date footer, not
                        // only the body.
                        if (msg.indexOf(filter) != -1) {
                            SaveSms(context, b, card);
                        }
                    }
                }
            }
            //-------- Icon Number --------//
            ShortcutBadger.applyCount(context, App.Share_setting.getInt("NumIconApp", 0));
        }
    }

    /**
     * Stores msg in the first empty key among CardSms<x>#1, #2 and so on, probing upward until a
     * key reads empty. It then raises NewSms<x> for card x and the app-wide NumIconApp count. When
     * BankSecurity<b> is on, abortBroadcast stops lower-priority receivers from getting the
     * ordered SMS broadcast.
     */
    private void SaveSms(Context context, int b, int x) {
        nCard += "(" + x + ")";
        boolean save = false;
        for (int xSms = 1; !save; xSms++) {
            save = App.Share_card.getString("CardSms" + x + "#" + xSms, "").equals("");
            if (save) {
                int Ns = App.Share_card.getInt("NewSms" + x, 0) + 1;
                App.Sh_edit_card.putInt("NewSms" + x, Ns);
                App.Sh_edit_card.putString("CardSms" + x + "#" + xSms, msg);
                App.Sh_edit_card.apply();

                App.Sh_edit_setting.putInt("NumIconApp", App.Share_setting.getInt("NumIconApp", 0) + 1);
                App.Sh_edit_setting.apply();
                //--------- Security ----------//
                if (App.Share_setting.getBoolean("BankSecurity" + b, false))
                    abortBroadcast();
                MsgNoti(context, b);
            }
        }
    }

    private void MsgNoti(Context context, int Bank) {
        NotificationManager NM;
        Resources GR = context.getResources();
        // The bank name and icon are looked up by the resource name bank<Bank> in strings and
        // drawables, so every bank number needs both resources.
        String bankN = context.getString(GR.getIdentifier("bank" + Bank, "string", context.getPackageName()));
        int Icon = GR.getIdentifier("bank" + Bank, "drawable", context.getPackageName());
        int WH = GR.getDimensionPixelSize(R.dimen.dp40);
        Bitmap bm = BitmapFactory.decodeResource(GR, Icon);
        Bitmap BIcon = Bitmap.createScaledBitmap(bm, WH, WH, true);
        boolean isRun = false;
        ActivityManager AManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The app counts as running when it is first in the running-process list and in the
        // foreground (API 21+) or owns the top activity of the first running task (older versions).
        if (Build.VERSION.SDK_INT >= 21) {
            List<ActivityManager.RunningAppProcessInfo> tasks;
            tasks = AManager.getRunningAppProcesses();
            if (tasks.get(0).processName.equalsIgnoreCase(context.getPackageName())
                    && tasks.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                isRun = true;
        } else {
            ActivityManager.RunningTaskInfo mInfo = AManager.getRunningTasks(Integer.MAX_VALUE).get(0);
            if (mInfo.topActivity.getPackageName().equalsIgnoreCase(context.getPackageName()))
                isRun = true;
        }
        // In the foreground no notification is posted. The unread badge is refreshed only when the
        // card selected on Tab1 is among the cards just saved.
        if (isRun) {
            int Selec = Tab1.Selec;
            if (Main.IconNum != null) {
                if (nCard.indexOf("(" + Selec + ")") != -1) {
                    int Ns = App.Share_card.getInt("NewSms" + Selec, 0);
                    Main.IconNum.setText("" + Ns);
                    Main.IconNum.setVisibility(View.VISIBLE);
                }
            }
        } else if (App.Share_setting.getBoolean("chBox_notifi", false)) {
            NM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Tapping the notification opens the Password screen.
            PendingIntent PI = PendingIntent.getActivity(context, 0, new Intent(context, Password.class), 0);
            // NMDefault starts at DEFAULT_ALL, so the first notification for this SMS uses
            // all defaults and later ones use lights only.
            Notification noti = new Notification.Builder(context).setDefaults(NMDefault)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(Icon, 100)
                    .setLargeIcon(BIcon)
                    .setTicker(context.getString(R.string.Sms_notification) + " " + bankN)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(NMmsg)
                    .setContentInfo(bankN)
                    .setContentIntent(PI)
                    .build();
            // Bank is used as the notification id, so a new SMS for the same bank replaces that
            // bank's earlier notification.
            NM.notify(Bank, noti);
            NMDefault = Notification.DEFAULT_LIGHTS;
        }
    }
}
