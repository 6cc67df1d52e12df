/*
 * A list of strings paired with a running byte total. addItem and addBytes are independent, so the
 * caller keeps the count in step with the list; the list passed in is kept and mutated, not
 * copied.
 */
package app.session;

import java.util.List;

public class TimedItemList {
   public List<String> items;
   public long byteCount;

   public TimedItemList(List<String> items, long byteCount) {
      this.items = items;
      this.byteCount = byteCount;
   }

   public List<String> getItems() {
      return this.items;
   }

   public void addBytes(long delta) {
      this.byteCount += delta;
   }

   /**
    * Adds to the caller's own list, which must support add.
    */
   public void addItem(String item) {
      this.items.add(item);
   }

   public long getByteCount() {
      return this.byteCount;
   }
}
