package ir.torretra.Date;

import java.util.Calendar;
import java.util.Locale;

public class ChangeDate {

    public static String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        int gy = c.get(Calendar.YEAR), gm = c.get(Calendar.MONTH) + 1, gd = c.get(Calendar.DAY_OF_MONTH);
        int[] g_d_m = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = (gm > 2) ? (gy + 1) : gy;
        // Days since the Solar Hijri epoch, then whole 33-year cycles, 4-year groups and years
        int days = 355666 + (365 * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400) + gd + g_d_m[gm - 1];
        int jy = -1595 + (33 * (days / 12053));
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six months have 31 days, the rest 30 (29 in the last month of a common year)
        int jm = (days < 186) ? 1 + (days / 31) : 7 + ((days - 186) / 30);
        int jd = 1 + ((days < 186) ? (days % 31) : ((days - 186) % 30));
        return String.format(Locale.ENGLISH, "%04d/%02d/%02d", jy, jm, jd);
    }

    public static String getDayName() {
        return "((" + String.format(Locale.ENGLISH, "%tA", Calendar.getInstance()) + "))";
    }
}
