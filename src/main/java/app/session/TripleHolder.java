/*
 * Holds three untyped values, of which only the second and third have getters. isIncomplete is
 * true when any of the three is null, so (a, b, null) is incomplete.
 */
package app.session;

public class TripleHolder {
   public Object first;
   public Object second;
   public Object third;

   public TripleHolder(Object first, Object second, Object third) {
      this.first = null;
      this.second = null;
      this.third = null;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   public Object getThird() {
      return this.third;
   }

   public Object getSecond() {
      return this.second;
   }

   public boolean isIncomplete() {
      return this.first == null || this.second == null || this.third == null;
   }
}
