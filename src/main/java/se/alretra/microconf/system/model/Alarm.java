/*
 * Holds one alarm's index, occurrence count, first and latest occurrence values and active flag,
 * all fixed at construction. It also keeps a localized description and a row of display values
 * built once from these fields. Identity and ordering go by index alone, while same compares every
 * numeric field and the flag.
 */
package se.alretra.microconf.system.model;

import se.alretra.microconf.gui.lang.LanguageManager;

public class Alarm implements Comparable<Alarm>
{
   public final int index;

   public final int counter;

   public final int firstOccurrence;

   public final int latestOccurrence;

   public final boolean active;

   public String description;
   
   /**
    * Six slots, of which the constructor fills the first five in the order active, description,
    * counter, firstOccurrence, latestOccurrence; getData hands out this same array.
    */
   Object[] data = new Object[6];
   
   private boolean updated;
   
   private long latestTimestamp;

   /**
    * Note that latestOccurrence comes before firstOccurrence in the parameter list.
    */
   public Alarm(int index, int counter, int latestOccurrence, boolean active, int firstOccurrence)
   {
      super();
      this.index = index;
      this.counter = counter;
      this.firstOccurrence = firstOccurrence;
      this.latestOccurrence = latestOccurrence;
      this.active = active;
      this.description = LanguageManager.getLanguage().getString("alarmNames.alarmIndex." + index);
      // For index 7 the key is "alarmNames.alarmIndex.7"; a null lookup result falls back to a
      // fixed placeholder.
      if (this.description == null) this.description = "description missing";
      
      data[0] = new Boolean(active);
      data[1] = description;
      data[2] = new Integer(counter);
      data[3] = new Integer(firstOccurrence);
      data[4] = new Integer(latestOccurrence);
   }
   
   public Object[] getData()
   {
     return data;
   }
   
   @Override
   public String toString()
   {
      return "index :" + index + " Counter :" + counter
            + " firstOccurrence:" + firstOccurrence
            + " latestOccurrence:" + latestOccurrence;
   }

   /**
    * Compares index, counter, firstOccurrence, latestOccurrence and
    * active.
    */
   public boolean same(Alarm alarm)
   {
      if (alarm == null) return false;
      return (index == alarm.index) && (counter == alarm.counter)
            && (firstOccurrence == alarm.firstOccurrence)
            && (latestOccurrence == alarm.latestOccurrence)
            && (active == alarm.active);
   }

   @Override
   public int compareTo(Alarm o)
   {
     if(o.index > index) return -1;
     if(o.index < index) return 1;
     return 0;
   }

   @Override
   public boolean equals(Object other)
   {
      if (other == null) return false;
      
      if (((Alarm)other).index == this.index) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * This flag has no effect inside this class; it is only set and read by callers.
    */
   public void setIsUpdated(boolean b)
   {
      updated = b;
   }
   
   public boolean getUpdated()
   {
      return updated;
   }


}
