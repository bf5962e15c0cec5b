/*
 * Immutable ProductData holding one product id that may be null, with value equality against any
 * ProductData and a hash derived from that id.
 */
package transport;

final class AutoValueProductData extends ProductData {

  private final Integer productId;

  AutoValueProductData(
      Integer productId) {
    this.productId = productId;
  }

  @Override
  public Integer getProductId() {
    return productId;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ProductData) {
      ProductData that = (ProductData) o;
      // Two null ids are equal; a null id never equals a non-null one.
      return (this.productId == null) ? (that.getProductId() == null) : this.productId.equals(that.getProductId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With a null id the result is 1 * 1000003 ^ 0, which is 1000003.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (productId == null) ? 0 : productId.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "ProductData{"
        + "productId=" + productId
        + "}";
  }

}
