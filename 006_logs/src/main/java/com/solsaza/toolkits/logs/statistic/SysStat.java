/*
 * Accumulates a running sum and call count of long values per string key, and writes them to the
 * log sorted by key with their averages. AddStat, PrintStat and Get are synchronized on the
 * instance and share the key map, the longest-key length and a change flag. start schedules a
 * Swing timer that calls PrintStat(true) every interval seconds, so a tick with no new data since
 * the last print logs nothing. stop cancels the timer and prints once more regardless of changes.
 */
package com.solsaza.toolkits.logs.statistic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Timer;

import org.apache.log4j.Logger;

public class SysStat implements iSysStat
{
    private static final Logger Log4 = Logger.getLogger(SysStat.class);

    /**
     * The constructor counts the first value, so callCnt is at least 1 and the average in
     * PrintStat never divides by zero.
     */
    class Value
    {
        long sum = 0;
        long callCnt = 0;

        public Value(long i)
        {
            Add(i);
        }

        public void Add(long i)
        {
            sum += i;
            callCnt++;
        }

    }

    private volatile HashMap<String, Value> values = new HashMap<>(0);
    /**
     * Only grows, because keys are never removed; it sets the column where the colons line up in
     * the printout.
     */
    int maxKeyLength = 0;

    @Override
    public synchronized void AddStat(String key, long value)
    {
        Value v = values.get(key);
        if (v != null)
        {
            v.Add(value);
        } else
        {
            v = new Value(value);
            values.put(key, v);

            // Only a new key can raise the maximum, since existing keys were measured when first
            // inserted.
            int len = key.length();
            if (maxKeyLength < len)
            {
                maxKeyLength = len;
            }
        }   
        thereWereChanges = true;
    }

    boolean thereWereChanges = false;
    
    
    public int getPriority()
    {
        return 1;
    }

    public String getShortName()
    {
        return "SystemStatistics";
    }

    /**
     * In seconds; zero makes start create no timer. A new value takes effect on the next start
     * call.
     */
    int statisticsPrintingInterval = 60 * 60; // 1 hour    

    @Override
    public int getStatisticsPrintingInterval()
    {
        return statisticsPrintingInterval;
    }

    @Override
    public void setStatisticsPrintingInterval(int statisticsPrintingInterval)
    {
        this.statisticsPrintingInterval = statisticsPrintingInterval;
    }

    private Timer timer = null;

    public void start()
    {
        // Stopping the old timer first keeps repeated start calls from leaving two timers
        // printing.
        if (timer != null)
        {
            timer.stop();
        }

        if (statisticsPrintingInterval != 0)
        {
            // The delay is in milliseconds, so 3600 seconds becomes 3,600,000. Swing timers repeat
            // by default.
            timer = new Timer(statisticsPrintingInterval * 1000, new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    PrintStat(true);
                }
            });
            timer.start();
        }
    }

    public void stop()
    {
        if (timer != null)
        {
            timer.stop();
            timer = null;
        }
        
        PrintStat(false);
    }

    

    private class Pairs
    {
        public String str;
        public Value val;

        public Pairs(String s, Value v)
        {
            str = s;
            val = v;
        }
    }

    @Override
    public synchronized void PrintStat(boolean maySkipIfNoChanges)
    {
        // A timer tick skips printing unless AddStat ran since the last print.
        if (maySkipIfNoChanges && (!thereWereChanges))
        {
            return;
        }

        if (values.isEmpty())
        {
            return;
        }

        Set<Map.Entry<String, Value>> entrySet = values.entrySet();

        ArrayList<Pairs> arr = new ArrayList<>();

        for (Map.Entry<String, Value> me : entrySet)
        {
            arr.add(new Pairs(me.getKey(), me.getValue()));
        }

        // Repeated swap passes until one makes no swap, giving ascending String.compareTo order.
        boolean sorted = false;
        while (sorted == false)
        {
            sorted = true;
            //sort
            for (int i = 0; i < arr.size() - 1; i++)
            {
                if (arr.get(i).str.compareTo(arr.get(i + 1).str) > 0)
                {
                    Pairs forSwap = arr.get(i);
                    arr.set(i, arr.get(i + 1));
                    arr.set(i + 1, forSwap);
                    sorted = false;
                }
            }
        }

        if (!entrySet.isEmpty())
        {
            Log4.info("-------------------------------------------------");
            Log4.info("  Accumulated System Statistics Start");
            String spaces = new String("                                : ");
            for (Pairs pair : arr)
            {
                // The padding string is 34 characters. With a longest key of 10, a 4-character key
                // gives offset 25 and 9 characters of padding, and the 10-character key gets 3.
                // Both lines reach 13 characters, so their colons align.
                int offset = spaces.length() - 3 - maxKeyLength + pair.str.length();
                String space;
                if (offset < 0)
                {
                    space = new String(": ");
                } else
                {
                    space = spaces.substring(offset);
                }
                // A sum of 7 over 2 calls prints "7 / 2 ( 3.50 )".
                Log4.info(String.format("%s%s %d / %d ( %.2f )", pair.str, space, pair.val.sum, pair.val.callCnt, ((double) pair.val.sum) / pair.val.callCnt));
            }
            Log4.info("   Accumulated System Statistics End");
            Log4.info("-------------------------------------------------");
        }
        
        thereWereChanges = false;
    }

    @Override
    public synchronized long Get(String key)
    {
        Value v = values.get(key);
        if (v == null)
        {
            // An unknown key yields -1, as iSysStat documents.
            return -1;
        }
        return v.sum;
    }

}
