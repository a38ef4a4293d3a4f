/*
 * Compares strings holding decimal integers by numeric value: ascending when built with 1,
 * descending with -1, and with any other value, including the no-argument constructor's 0, every
 * pair compares equal, so a stable sort keeps input order.
 */
package cn.quavonix.aq.util;

import java.util.Comparator;

public class StringListSortUtil implements Comparator<String>{
    private static final int UP = 1;
    private static final int DOWM = -1;
    private String sortKey = "";
    private int sortVal;



    public StringListSortUtil(){
    }

    public StringListSortUtil(int sortVal){
        this.sortVal = sortVal;
    }

    @Override
    public int compare(String o1, String o2) {
            return sortVal == UP ? sortUp(o1,o2) : sortVal == DOWM ? sortDown(o1,o2) : 0;
        }

      private int sortUp(String o1, String o2) {
          // Non-integer text throws NumberFormatException; "9" sorts before "10" here, unlike
          // string order.
          int val1 =Integer.valueOf(o1);
          int val2 =Integer.valueOf(o2);
          return (val1 < val2 ? -1 : (val1 == val2 ? 0 : 1));
      }

      private int sortDown(String o1, String o2) {
          int val1 =Integer.valueOf(o1);
          int val2 =Integer.valueOf(o2);
          return (val1 > val2 ? -1 : (val1 == val2 ? 0 : 1));
      }

}
