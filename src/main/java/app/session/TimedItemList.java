package app.session;

import java.util.List;

public class TimedItemList {
   public List<String> items;
   public long duration;

   /**
    * Keeps the given list itself, so addItem also changes the caller's list.
    */
   public TimedItemList(List<String> items, long duration) {
      this.items = items;
      this.duration = duration;
   }

   public List<String> getItems() {
      return this.items;
   }

   public void addDuration(long delta) {
      this.duration += delta;
   }

   public void addItem(String item) {
      this.items.add(item);
   }

   public long getDuration() {
      return this.duration;
   }
}
