/*
 * Shows how long any tracked function has been active. valueChanged records values for indexes in
 * the shared currentValues set. updateState starts the clock when the first value goes above 200
 * and stops it when none does. A background thread calls updateTimer about every 80 ms, which
 * sends the elapsed seconds to the listener, or an empty string while stopped.
 */
package se.alretra.microconf.gui.components;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import se.alretra.microconf.system.util.event.IListener;

public class FunctionTimer
{
   
   /**
    * Latest value per index, filled only for indexes in currentValues; any entry above 200 keeps
    * the timer running.
    */
   private final Map<Integer, Integer> valueMap = new HashMap<Integer, Integer>();
   
   private boolean isRunning;
   
   /**
    * Reference time, time first functions where started.
    */
   private long referenceValue;

   IListener timerListener;
   Set<Integer> currentValues;
   
   public FunctionTimer(IListener timerListener, Set<Integer> currentValues)
   {
      this.timerListener = timerListener;
      this.currentValues = currentValues;
      
      // The polling thread is started from the constructor and loops forever; an interrupt only
      // prints a trace and the loop goes on.
      new Thread(new Runnable() {
         
         @Override
         public void run()
         {
            while(true)
            {
               try
               {
                  Thread.sleep(80);
               }
               catch (InterruptedException e)
               {
                  e.printStackTrace();
               }
               updateTimer();
            }
         }
      }).start();
   }
   
   public void valueChanged(int index, int value)
   {
      // Values for indexes outside currentValues are ignored; otherwise the value replaces the
      // earlier one and the running state is checked again at once.
      if (!isFunctionCurrentValue(index))
      {
         return;
      }
      
      valueMap.put(index, value);
      updateState();
   }
   
   private synchronized void updateTimer()
   {
      if (isRunning)
      {
         int timerValue = (int) (Calendar.getInstance().getTimeInMillis() - referenceValue);
         timerListener.eventOccured(getTimeAsString(timerValue));
      }
      else
      {
         timerListener.eventOccured("");
      }
   }
   
   /**
    * Formats milliseconds as whole seconds plus one tenths digit, capped at 99999: 12345 gives
    * "12.3" and 150000 gives "99.9".
    */
   private String getTimeAsString(int timerValue)
   {
      String time = "";
      timerValue = timerValue > 99999 ? 99999 : timerValue;
      
      time += timerValue / 1000;
      time += ".";
      // The leftover milliseconds divided by 100 give the tenths digit, truncated rather than
      // rounded.
      time += (timerValue - ((timerValue / 1000) * 1000)) / 100;
      return time;
   }
   
   private synchronized void updateState()
   {
      if (isRunning)
      {
         // All functions turned off
         if (!anyFunctionIsActive())
         {
            isRunning = false;
         }
      }
      else
      {
         // First function if turned on...
         if (anyFunctionIsActive())
         {
            // Elapsed time is measured from this moment, so it restarts at zero each time the
            // timer goes from stopped to running.
            referenceValue = Calendar.getInstance().getTimeInMillis();
            isRunning = true;
         }
      }
   }
   
   private boolean anyFunctionIsActive()
   {
      for (Integer i : valueMap.values())
      {
         if (i > 200)
         {
            return true;
         }
      }
      return false;
   }
   
   private boolean isFunctionCurrentValue(int index)
   {
      return currentValues.contains(index);
   }
}
