package keystore;

/**
 * A key store that also carries the transaction being signed.
 */
public class TransactionStore extends SecureStore {

  /**
   * These fields are not in fields, so serialize leaves them out.
   */
  public String amount;
  public String currency;
  public String challenge;

  public String getAmount() {
    return amount;
  }

  public String getCurrency() {
    return currency;
  }

  public String getChallenge() {
    return challenge;
  }
}
