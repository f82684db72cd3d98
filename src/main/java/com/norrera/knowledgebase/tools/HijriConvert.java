/*
 * Converts a Gregorian day, month and year into day, month and year fields in the constructor,
 * using integer arithmetic. Before that, moonPhase stores a phase index from 0 to 7. calibrate can
 * afterwards shift the computed day by a whole number of days.
 */
package com.norrera.knowledgebase.tools;

public class HijriConvert {
    private int day, month, year, phase;

    // A function to calculate the integer part of the number
    private int intPart(double floatNum) {
        return (int) floatNum;
    }

    public HijriConvert(int mday, int mmonth, int myear) {
        double jd, l, n, j;
        moonPhase(myear, mmonth, mday);
        // The (mmonth - 14) / 12 terms use integer division: they give -1 for months 1 and 2 (for
        // example -13 / 12 = -1) and 0 for months 3 to 12.
        jd = (((1461 * (myear + 4800 + (mmonth - 14) / 12)) / 4 + (367 * (mmonth - 2 - 12 * ((mmonth - 14) / 12))) / 12 - (3 * ((myear + 4900 + (mmonth - 14) / 12) / 100)) / 4 + mday - 32075) - 1948440 + 10632);
        // Splits the day count into n whole blocks of 10631 days; the year later counts each block
        // as 30 years.
        n = (int) ((jd - 1) / 10631);
        l = jd - 10631 * n + 354;
        j = ((int) ((10985 - l) / 5316)) * ((int) ((50 * l) / 17719)) + ((int) (l / 5670)) * ((int) ((43 * l) / 15238));
        l = l - ((int) ((30 - j) / 15)) * ((int) ((17719 * j) / 50)) - ((int) (j / 16)) * ((int) ((15238 * j) / 43)) + 29;
        month = (int) ((24 * l) / 709);
        day = (int) (l - (709 * month) / 24);
        year = (int) (30 * n + j - 30);
    }

    public int getDay() {
        return this.day;
    }

    public int getMonth() {
        return this.month;
    }

    public int getYear() {
        return this.year;
    }

    /**
     * Moves the day by adjust and handles one month boundary: day 29 plus 2 gives 31, so day 1 of
     * the next month; day 1 minus 1 gives day 29 of the previous month. Month 12 rolls over to
     * month 1 of the next year.
     */
    public void calibrate(int adjust) {
        this.day = this.day + adjust;
        if (this.day > 30) {
            this.day = this.day % 30;
            this.month++;
            if (this.month > 12) {
                this.month = 1;
                this.year++;
            }
        } else if (this.day < 1) {
            this.day = 29 + this.day;
            this.month--;
            if (this.month < 1) {
                this.month = 12;
                this.year--;
            }

        }
    }

    private void moonPhase(int y, int m, int d) {
        if (m < 3) {
            y -= 1;
            m += 12;
        }
        ++m;
        double c = 365.25 * y;
        double e = 30.6 * m;
        // January and February are counted as months 13 and 14 of the previous year before this
        // day count is formed.
        double jd = c + e + d - 694039.09;
        jd /= 29.53;
        int b = (int) jd;
        jd -= b;
        // Keeps only the fraction of the count divided by 29.53 and scales it to eighths, rounding
        // to the nearest. The & 7 maps 8 back to 0, so a fraction of 0.97 gives 8.26, then 8, then
        // phase 0.
        b = (int) (jd * 8 + 0.5);
        b = b & 7;
        this.phase = b;
    }

    public int getPhase() {
        return this.phase;
    }



}
