/*
 * Immutable value form of Event. The constructor rejects a null payload or priority, while code
 * and product data may be null. Equality, hashing and the string form cover all four fields, and
 * each null-aware comparison treats two nulls as equal.
 */
package transport;

import com.google.android.datatransport.Priority;

final class AutoValueEvent extends Event {

  private final Integer code;
  private final Object payload;
  private final Priority priority;
  private final ProductData productData;

  AutoValueEvent(
      Integer code,
      Object payload,
      Priority priority,
      ProductData productData) {
    this.code = code;
    if (payload == null) {
      throw new NullPointerException("Null payload");
    }
    this.payload = payload;
    if (priority == null) {
      throw new NullPointerException("Null priority");
    }
    this.priority = priority;
    this.productData = productData;
  }

  @Override
  public Integer getCode() {
    return code;
  }

  @Override
  public Object getPayload() {
    return payload;
  }

  @Override
  public Priority getPriority() {
    return priority;
  }

  @Override
  public ProductData getProductData() {
    return productData;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the Event accessors, so any Event subclass with equal fields is equal to
    // this one.
    if (o instanceof Event) {
      Event that = (Event) o;
      return ((this.code == null) ? (that.getCode() == null) : this.code.equals(that.getCode()))
          && (this.payload.equals(that.getPayload()))
          && (this.priority.equals(that.getPriority()))
          && ((this.productData == null) ? (that.getProductData() == null) : this.productData.equals(that.getProductData()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field in order multiplies by 1000003 and XORs in that field's
    // hash, with null fields adding 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (code == null) ? 0 : code.hashCode();
    h$ *= 1000003;
    h$ ^= payload.hashCode();
    h$ *= 1000003;
    h$ ^= priority.hashCode();
    h$ *= 1000003;
    h$ ^= (productData == null) ? 0 : productData.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "Event{"
        + "code=" + code + ", "
        + "payload=" + payload + ", "
        + "priority=" + priority + ", "
        + "productData=" + productData
        + "}";
  }

}
