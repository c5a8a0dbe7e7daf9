/*
 * Holds one summarised value with its column and date, plus an optional row index; toString
 * formats them as column.value@date.
 */
package reports;

import java.util.Date;

/**
 * encapsulation of summary result.
 */
public class SummaryResult {
        public int column;
        /**
         * Stays -1 until set, and toString adds " in row" only otherwise.
         */
        public int row = -1;
        public String value;
        public Date date;

        public String toString() {
            String s = column+"."+value+"@"+Utils.toString(date);
            if (row != -1) {
                s+=" in row "+row;
            }
            return s;
        }
    }
