/*
 * Produces maxItem distinct integers from 0 to inputRange - inputSeed - 1 in draw order, redrawing
 * any value already recorded in a Hashtable.
 */
package com.renrarex.mymotoexam.data;

import java.util.Hashtable;
import java.util.Random;

public class UniqueRandom
{

    /**
     * A negative maxItem makes the array allocation throw, and the method returns null; maxItem 0
     * returns an empty array.
     */
    public static int[] pickUniqueRandoms(int inputSeed, int inputRange, int maxItem)
    {
        int[] retVal = null;
        try
        {
            int ceil = 0;

            int[] resultArr = new int[maxItem];
            Hashtable ht = new Hashtable();
            long seed = System.currentTimeMillis();

            Random rRandom = new Random();
            rRandom.setSeed(seed);
            double exTemp = 0;
            // 取 maxItem 個不重複的整數亂數
            for (int i = 0; i < maxItem;)
            {
                exTemp = Math.random();
                // With inputSeed 0 and inputRange 10, a draw of 0.73 times 10 is truncated to 7,
                // so values run from 0 to 9.
                ceil = (int) (exTemp * (inputRange - inputSeed));
                // 若沒有這個數
                if (!ht.containsKey(ceil))
                {
                    // 把這個亂數放入陣列
                    resultArr[i] = ceil;
                    // 設定成已出現過
                    ht.put(ceil, "");
                    i++;
                }
            }
            retVal = resultArr;
        } catch (Exception ex)
        {
            retVal = null;
        }
        return retVal;
    }
}
